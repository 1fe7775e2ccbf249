/*
 * Draws a horizontal stroke on the signature pad with synthetic touch events and saves it through
 * the menu and its confirmation dialog. It then checks the stroke twice: in the JPEG the server
 * returns and in the preview shown when the screen is opened again.
 */
package timo.ecocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import timo.ecocloud.supports.MainDrawingView;

/**
 * NATIVE graphics makes bitmaps hold real pixels, which assertStroke reads.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssinaturaTest extends DrawerTest {

    @Test
    public void drawnSignatureIsSavedAndShown() throws Exception {
        MainActivity main = openMain();
        AssinaturaActivity assinatura = drawer(main, 2, AssinaturaActivity.class);
        click(assinatura, R.id.signature_bt_redraw);
        MainDrawingView pad = assinatura.findViewById(R.id.single_touch_view);
        int w = pad.getWidth(), h = pad.getHeight();
        // The pad must be laid out larger than 100 pixels so that a stroke from x=20 to w-20
        // crosses the centre.
        assertTrue(w > 100 && h > 100);
        // one horizontal stroke across the middle
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, h / 2f, 0));
        // Move events every 20 pixels from x=40 to w-20, all along the pad's vertical middle.
        for (int x = 40; x <= w - 20; x += 20)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, h / 2f, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w - 20, h / 2f, 0));

        shadowOf(assinatura).clickMenuItem(R.id.action_salvar_assinatura);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(assinatura::isFinishing);
        assertEquals("Assinatura salva com sucesso.", lastToast());

        // The stored signature comes back as Base64 JPEG data under "assinatura".
        byte[] jpeg = Base64.decode(ask("buscar-assinatura").get("assinatura").getAsString(), Base64.DEFAULT);
        assertStroke(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        ImageView shown = drawer(main, 2, AssinaturaActivity.class).findViewById(R.id.signature_ivPreview);
        assertStroke(((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    /** Dark along the drawn line, white above it. */
    private static void assertStroke(Bitmap sign) {
        int w = sign.getWidth(), h = sign.getHeight();
        // The points are taken relative to the bitmap's own size: a red channel under 100 at the
        // centre means ink, over 200 a quarter down means white background.
        assertTrue(Color.red(sign.getPixel(w / 2, h / 2)) < 100);
        assertTrue(Color.red(sign.getPixel(w / 2, h / 4)) > 200);
    }
}
