/*
 * Checks that the choice and the order set in the measures list decide which measures the report
 * form's measures tab shows. The list is reached through a steps screen. One row is switched off
 * and another is dragged to the top with raw touch events, then the list is saved. Today's first
 * consultation is then opened into its report form, and the names of its measure rows must match
 * the expected order exactly.
 */
package timo.ecocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timo.ecocloud.laudoAB.activities.LaudarABActivity;

public class ListaMedidasTest extends DrawerTest {

    @Test
    public void choiceAndOrderOfMeasuresShapeTheReportsMedidasTab() {
        MainActivity main = openMain();
        // Index 1 of the drawer's button table is the measures list.
        ListaMedidasActivity first = drawer(main, 1, ListaMedidasActivity.class);
        // The first list screen finishes at once and starts a steps screen, and only that screen's
        // button starts the list again.
        HoldStepsActivity step = next(first, HoldStepsActivity.class);
        assertTrue(first.isFinishing());
        click(step, R.id.bt_entendi);
        ListaMedidasActivity lista = next(step, ListaMedidasActivity.class);

        DragSortListView list = lista.findViewById(R.id.ll_lista_medidas);
        // The switch of row 5 must come disabled, so that measure cannot be turned off here.
        assertFalse(row(list, 5).isEnabled());
        row(list, 6).performClick();   // Aorta ascendente off
        // Septo interventricular held by its handle past the long-press timeout, then dragged to the top
        int[] from = new int[2], to = new int[2];
        // The drag starts 20 px inside the handle of the third visible row and aims at the first
        // visible row, which moves that row to the top.
        list.getChildAt(2).findViewById(R.id.ic_order).getLocationOnScreen(from);
        list.getChildAt(0).getLocationOnScreen(to);
        long down = SystemClock.uptimeMillis();
        touch(lista, down, MotionEvent.ACTION_DOWN, from[0] + 20, from[1] + 20);
        idleFor(1);    // held past the long-press timeout
        // The moves step up 10 px at a time, with a sleep and an idle after each one. With from[1]
        // = 300 and to[1] = 100, the moves go to y = 310, 300 and so on down to 120.
        for (int y = from[1]; y > to[1]; y -= 10)
            touch(lista, down, MotionEvent.ACTION_MOVE, from[0] + 20, y + 10);
        // The finger is lifted 20 px inside the first row, so the row is dropped there.
        touch(lista, down, MotionEvent.ACTION_UP, from[0] + 20, to[1] + 20);
        // Saving through the menu must finish the screen; the form below reads the saved choice.
        shadowOf(lista).clickMenuItem(R.id.action_salvar_medidas);
        assertTrue(lista.isFinishing());

        // the report of today's first consultation
        ListView agenda = main.findViewById(R.id.horarios_lv);
        // The agenda row is clicked, and then the dialog it opens is confirmed before the report
        // form starts.
        agenda.performItemClick(agenda.getAdapter().getView(0, null, agenda), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LaudarABActivity laudar = next(main, LaudarABActivity.class);
        ViewGroup medidas = laudar.findViewById(R.id.laudar_medidas_ll);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < medidas.getChildCount(); i++)
            names.add(((TextView) medidas.getChildAt(i).findViewById(R.id.line_tv_name)).getText().toString());
        // Septo interventricular comes first because of the drag, and Aorta ascendente is missing
        // because it was switched off.
        assertEquals(Arrays.asList("Septo interventricular", "Raiz aórtica", "Átrio esquerdo",
                "Diâmetro diastólico do VE", "Parede posterior do VE", "Diâmetro sistólico do VE", "Volume do átrio esquerdo",
                "Ventrículo direito basal", "Ventrículo direito médio", "Átrio direito dilatado", "Ventrículo direito dilatado"), names);
    }

    /**
     * Every event reuses the same down time, so the list reads the sequence as one gesture.
     */
    private static void touch(Activity activity, long down, int action, int x, int y) {
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        SystemClock.sleep(200);   // past the list's 150 ms animations, which repost themselves until their time is up
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A new row view is built from the adapter for the position, so rows that are not on screen
     * can be checked too.
     */
    private static Switch row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.sv_item);
    }
}
