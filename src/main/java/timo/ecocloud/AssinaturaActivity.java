/*
 * Shows the user's stored signature and lets them draw and upload a new one. On start, a Base64
 * string saved under USER_SIGN_64 is decoded into the preview image. The redraw button swaps the
 * preview for a cleared drawing view and sets waitForNew. A menu action then either finishes or,
 * once redrawing has begun, asks for confirmation, after which SetSign renders the drawing to a
 * JPEG, Base64-encodes it and posts it with the saved token. Only when the server reports success
 * is the new encoding written back locally and the screen closed.
 */
package timo.ecocloud;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import dalterel.com.br.httpproject.suport.Post;
import dalterel.com.br.httpproject.suport.Request;

import timo.ecocloud.supports.MainDrawingView;
import timo.ecocloud.supports.ResultClassCustom;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public class AssinaturaActivity extends AppCompatActivity {

    private MainDrawingView touch;
    private ImageView ass;
    /**
     * Set only by the redraw button; it gates the upload so the drawing view is visible before it
     * is rendered.
     */
    private boolean waitForNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assinatura);
        Utils.setBar(getSupportActionBar(), "Assinatura");
        touch = (MainDrawingView) findViewById(R.id.single_touch_view);
        ass = (ImageView) findViewById(R.id.signature_ivPreview);

        String userSign = (String) new UserDefaults(this).read("USER_SIGN_64");
        if (userSign != null) {
            byte[] decodedString = Base64.decode(userSign, Base64.DEFAULT);
            // BitmapFactory returns null for undecodable bytes, which leaves the preview empty
            // rather than failing.
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ass.setImageBitmap(decodedByte);
        }

        ((Button) findViewById(R.id.signature_bt_redraw)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ass.setVisibility(View.GONE);
                touch.setVisibility(View.VISIBLE);
                touch.clearCanvasDrawing();
                waitForNew = true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_assinatura, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow always leaves without sending, even in the middle of a redraw.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            // Any other menu item sends only if a new drawing was started; otherwise it just
            // closes.
            if (waitForNew) {
                confirmaAssinatura(this).show();
            } else {
                finish();
            }
        }
        return true;
    }

    /**
     * Throws IllegalArgumentException if the view has zero width or height because it was never
     * laid out. The white fill matters because the result is later saved as JPEG, which has no
     * alpha channel.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        } else {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    private AlertDialog.Builder confirmaAssinatura(Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // Setting Dialog Title
        alertDialog.setTitle(R.string.app_name);

        // Setting Dialog Message
        alertDialog.setMessage("Confirmar o envio da nova assinatura?");

        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // A JSONException from building the body is only logged, and the dialog still
                    // closes below.
                    new SetSign(getBitmapFromView(touch));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return alertDialog;
    }

    public String encodeToBase64(Bitmap bmp) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 50 is lossy, so the stored image is not pixel-identical to the drawing.
        // The DEFAULT flags wrap lines, which the DEFAULT decode in onCreate reads back.
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] byte_arr = stream.toByteArray();
        return Base64.encodeToString(byte_arr, Base64.DEFAULT);
    }

    /**
     * The constructor does all the work: it builds the body, attaches the listener and starts the
     * request.
     */
    private class SetSign {
        public SetSign(final Bitmap bitmapFromView) throws JSONException {
            final UserDefaults defaults = new UserDefaults(AssinaturaActivity.this);
            JSONObject body = new JSONObject();
            // The token goes in exactly as UserDefaults returns it; JSONObject.put drops the key
            // if the value is null.
            body.put("token", defaults.read("UserTokenTAG"));
            body.put("sign", encodeToBase64(bitmapFromView));

            // The URL comes from the shared configuration, and no path or query parameters are
            // added to it.
            Post p = new Post(timo.ecocloud.supports.WSConfig.URL_SIGN);

            p.setBody(body);

            Request r = new Request(p);

            r.setListener(new ResultClassCustom(AssinaturaActivity.this, R.string.app_name, "Enviando dados...") {
                @Override
                public void onSuccess(JSONObject object, boolean success) throws Exception {
                    String msg;
                    // The stored signature is replaced only on success, so a failed upload keeps
                    // the old one for the next visit.
                    if (success) {
                        defaults.write("USER_SIGN_64", encodeToBase64(bitmapFromView));
                        finish();
                        msg = "Assinatura salva com sucesso.";
                    } else {
                        msg = "Erro ao alterar assinatura.";
                    }
                    Toast.makeText(AssinaturaActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            });

            r.execute();
        }
    }
}
