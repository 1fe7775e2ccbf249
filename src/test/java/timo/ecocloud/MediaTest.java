/*
 * Tests the exam images in the report form against the server replacement. The first test opens
 * the first consultation's report and checks the two-column grid, the zoom dialog on a double tap
 * and the cap of six chosen images. It then follows the chosen images into the images screen, back
 * through the preview and the form, and into the next patient's report after a discard. The second
 * test makes the server refuse the media call and waits for the loading text to go. The helpers
 * log in, open a report, and type the measures to generate it, and the static preview field keeps
 * the return path.
 */
package timo.ecocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iriis.libzoomableimageview.ZoomableImageDialog;
import com.google.gson.JsonObject;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import timo.ecocloud.adapters.MediaAdapter;
import timo.ecocloud.commons.activities.ActivityLaudarInserirImagens;
import timo.ecocloud.laudoAB.activities.LaudarABActivity;
import timo.ecocloud.laudoAB.activities.LaudoGeradoAActivity;

/** Job 24: the patient's exam images of the day, listed in the report form, chosen (at most six) and shown in the images screen. */
public class MediaTest extends EcoTest {
    @Test
    public void chosenExamImagesFillTheImagesScreen() {
        MainActivity main = openAgenda();
        LaudarABActivity form = openReport(main, 0);

        RecyclerView grid = form.findViewById(R.id.rv_medias);
        waitUntil(() -> grid.getVisibility() == View.VISIBLE);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // More than six items are needed so the loop below can go past the cap.
        assertTrue(grid.getAdapter().getItemCount() > 6);
        doubleTap(item(grid, 0).findViewById(R.id.iv_media));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ZoomableImageDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // Seven checks are clicked. The seventh is refused with the toast, so the stored choice
        // stays at six.
        for (int i = 0; i < 7; i++)
            item(grid, i).findViewById(R.id.iv_check).performClick();
        assertEquals("Escolha no máximo 6 imagens para serem incluídas no laudo", lastToast());
        // Hawk keeps the chosen images as URLs under the server's media path.
        List<String> chosen = Hawk.get(MediaAdapter.CHOSEN_MEDIAS);
        assertEquals(6, chosen.size());
        assertTrue(chosen.get(0).startsWith(server.baseUrl() + "media/"));

        ActivityLaudarInserirImagens images = imagesScreen(form);
        // The images screen takes the choice through its static images list, which must equal the
        // list in Hawk.
        assertEquals(chosen, ActivityLaudarInserirImagens.images);
        ImageButton sixth = images.findViewById(R.id.inserir_imagens_6);
        // The slot shows a Picasso drawable once its image has loaded from the server.
        waitUntil(() -> sixth.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

        // back in the form, an image left out and chosen again: the six slots still hold each image once
        shadowOf(images).clickMenuItem(R.id.action_concluir);
        // The way back: the images screen's result goes to the preview, and the preview's correct
        // button hands its result back to the form.
        giveResult(images, preview);
        click(preview, R.id.laudo_gerado_bt_corrigir);
        giveResult(preview, form);
        // Unchecking and then checking the first image again must not duplicate it or change the
        // list.
        item(grid, 0).findViewById(R.id.iv_check).performClick();
        item(grid, 0).findViewById(R.id.iv_check).performClick();
        imagesScreen(form);
        assertEquals(chosen, ActivityLaudarInserirImagens.images);

        // one image left out again, the report discarded: the next patient's images screen starts empty
        item(grid, 0).findViewById(R.id.iv_check).performClick();
        // Going back asks in a platform AlertDialog whether to discard, and the positive button
        // confirms.
        form.onBackPressed();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The read permission is granted before the next report opens, so the gallery pick below
        // runs with it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        images = imagesScreen(openReport(main, 1));
        // There is one empty string per slot, so after the discard no slot carries over.
        assertEquals(Arrays.asList("", "", "", "", "", ""), ActivityLaudarInserirImagens.images);

        // a gallery image whose provider gives no file path: the screen takes it without crashing
        Uri picked = Uri.parse("content://fotos.nuvem/imagens/7");
        // The cursor answers column 0 and null for every string, so the file path the screen reads
        // for this URI is null.
        shadowOf(images.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return null; }
            @Override public void close() { }
        });
        click(images, R.id.inserir_imagens_1);
        // The second item of the slot's dialog starts an activity for a result, and that result is
        // answered here with the content URI.
        pickInDialog(1);
        shadowOf(images).receiveResult(shadowOf(images).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The list still holds six slots after the null path.
        assertEquals(6, ActivityLaudarInserirImagens.images.size());
    }

    @Test
    public void aRefusedMediaCallEndsItsLoadingText() throws Exception {
        // The store's private config is reached by reflection to change the media token it
        // accepts.
        Field config = server.store().getClass().getDeclaredField("config");
        config.setAccessible(true);
        ((JsonObject) config.get(server.store())).addProperty("media_token", "expired"); // the app's token is refused (401)
        MainActivity main = openAgenda();
        LaudarABActivity form = openReport(main, 0);
        // The loading text must turn GONE even though the call failed.
        waitUntil(() -> form.findViewById(R.id.tv_media_is_loading).getVisibility() == View.GONE);
    }

    /** The preview imagesScreen went through last. */
    private static LaudoGeradoAActivity preview;

    /** The paid doctor logged in: the day's agenda. */
    private MainActivity openAgenda() {
        // This waits only for the agenda list view to exist.
        server.store().setPaid(CRM);
        LoginActivity login = login(CRM, 25, PASSWORD);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = next(login, MainActivity.class);
        waitUntil(() -> main.findViewById(R.id.horarios_lv) != null);
        return main;
    }

    /** The agenda's row tapped and confirmed: its report form. */
    private static LaudarABActivity openReport(MainActivity main, int row) {
        ((ListView) main.findViewById(R.id.horarios_lv)).performItemClick(null, row, row);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One second of looper time lets the confirmed row start its report form.
        idleFor(1);
        return next(main, LaudarABActivity.class);
    }

    /** The six required measures typed, the ID tab seen, the report generated: its images screen. */
    private static ActivityLaudarInserirImagens imagesScreen(LaudarABActivity form) {
        // The values are typed into the fields tagged "MEDIDAS_KEY" plus the name of each of the
        // first six Medidas constants; for example, the first constant gets "30".
        String[] values = {"30", "35", "9", "48", "9", "30"};
        for (int i = 0; i < values.length; i++)
            ((EditText) form.getWindow().getDecorView()
                    .findViewWithTag("MEDIDAS_KEY" + ListaMedidasActivity.Medidas.values()[i])).setText(values[i]);
        ((ViewGroup) ((ViewGroup) form.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(5).performClick();
        // The sixth tab (child 5 of the tab strip) is tapped, and the looper is idled before the
        // report is generated.
        idleFor(1);
        shadowOf(form).clickMenuItem(R.id.action_gerar_laudo);
        // The preview is kept in the field, so the test can later pass the images screen's result
        // back to it.
        preview = next(form, LaudoGeradoAActivity.class);
        click(preview, R.id.laudo_gerado_bt_inserir_imagens);
        return next(preview, ActivityLaudarInserirImagens.class);
    }

    /** The grid's item at that position, scrolled into view. */
    private static View item(RecyclerView grid, int position) {
        // Scrolling first makes the view holder exist, because positions that are not laid out
        // have no holder.
        grid.scrollToPosition(position);
        idleFor(1);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void doubleTap(View view) {
        long start = SystemClock.uptimeMillis();
        // Two taps at (10, 10), with event times 0, 60, 120 and 180 ms after start, and every
        // event sharing start as its down time.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 60 * i, actions[i], 10, 10, 0));
    }
}
