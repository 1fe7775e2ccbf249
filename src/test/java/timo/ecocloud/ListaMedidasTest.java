package timo.ecocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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
        ListaMedidasActivity first = drawer(main, 1, ListaMedidasActivity.class);
        HoldStepsActivity step = next(first, HoldStepsActivity.class);
        assertTrue(first.isFinishing());
        click(step, R.id.bt_entendi);
        ListaMedidasActivity lista = next(step, ListaMedidasActivity.class);

        DragSortListView list = lista.findViewById(R.id.ll_lista_medidas);
        assertFalse(row(list, 5).isEnabled());
        row(list, 6).performClick();   // Aorta ascendente off
        list.moveItem(9, 0);           // Ventrículo direito médio first
        shadowOf(lista).clickMenuItem(R.id.action_salvar_medidas);
        assertTrue(lista.isFinishing());

        // the report of today's first consultation
        ListView agenda = main.findViewById(R.id.horarios_lv);
        agenda.performItemClick(agenda.getAdapter().getView(0, null, agenda), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LaudarABActivity laudar = next(main, LaudarABActivity.class);
        ViewGroup medidas = laudar.findViewById(R.id.laudar_medidas_ll);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < medidas.getChildCount(); i++)
            names.add(((TextView) medidas.getChildAt(i).findViewById(R.id.line_tv_name)).getText().toString());
        assertEquals(Arrays.asList("Ventrículo direito médio", "Raiz aórtica", "Átrio esquerdo", "Septo interventricular",
                "Diâmetro diastólico do VE", "Parede posterior do VE", "Diâmetro sistólico do VE", "Volume do átrio esquerdo",
                "Ventrículo direito basal", "Átrio direito dilatado", "Ventrículo direito dilatado"), names);
    }

    private static Switch row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.sv_item);
    }
}
