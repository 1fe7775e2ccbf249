/*
 * Shows a full-screen, non-cancelable loading dialog with a transparent background and the given
 * message as soon as it is constructed. loaderViewClose dismisses it. Since the user cannot cancel
 * it, the caller must keep the instance and call loaderViewClose itself.
 */
package timo.ecocloud.supports;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import timo.ecocloud.R;

public class LoaderView {

    private Dialog dialog;

    //#######################################
    // initialization
    //#######################################

    public LoaderView(Activity activity, String message) {
        dialog = new Dialog(activity);
        dialog.setCancelable(false);
        // Window features must be requested before setContentView, so this line has to stay ahead
        // of the layout call.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.fragment_dialog_loader);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // The text view is looked up after setContentView and show, once the layout is in the
        // window.
        TextView view = dialog.getWindow().findViewById(R.id.fragment_dialog_tv);
        view.setText(message);
    }

    //#######################################
    // operations
    //#######################################

    public void loaderViewClose() {
        dialog.dismiss();
    }
}
