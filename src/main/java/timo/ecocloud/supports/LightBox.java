/*
 * Inflates a layout once at construction and shows it inside an AlertDialog sized to wrap its
 * content. The view field is protected, so subclasses can fill in its children before show().
 * inflate returns extra detached views without replacing view. Each show() builds a new dialog
 * around the same view.
 */
package timo.ecocloud.supports;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

public class LightBox {
    /**
     * Both dimensions are WRAP_CONTENT, so the dialog window shrinks to the inflated content
     * rather than using the default dialog width.
     */
    public final int WIDTH = WindowManager.LayoutParams.WRAP_CONTENT;
    public final int HEIGHT = WindowManager.LayoutParams.WRAP_CONTENT;

    private Activity activity;
    protected View view;

    //#######################################
    // initialization
    //#######################################

    public LightBox(Activity activity, int resourceLayout) {
        this.activity = activity;
        // Inflating with a null parent leaves the view detached, so the dialog builder can attach
        // it later.
        view = activity.getLayoutInflater().inflate(resourceLayout, null);
    }

    public View inflate(int resourceLayout){
        return activity.getLayoutInflater().inflate(resourceLayout, null);
    }

    //#######################################
    // operations
    //#######################################

    public View getView() {
        // This only logs to stderr and still returns the view, which may be null.
        if (view == null)
            System.err.println("View not be must null");

        return view;
    }

    public void show() {
        //Instantiate builder variable
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);

        //Create the dialog
        final Dialog dialog = builder.create();

        //Set dialog dimensions
        final WindowManager.LayoutParams layoutParams;
        layoutParams = new WindowManager.LayoutParams();
        // The current window attributes are copied so that only width and height change.
        // Everything else stays as created.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());

        //Set width and height
        layoutParams.width = WIDTH;
        layoutParams.height = HEIGHT;

        //Apply the width and height
        dialog.show();
        // The sizes are applied to the window after the dialog is showing.
        dialog.getWindow().setAttributes(layoutParams);
    }
  
}
