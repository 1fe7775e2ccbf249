/*
 * Small stand-in for the libzoomableimageview library's ZoomableImageDialog (not served by any
 * registry here), written from the app's calls only: a dialog that shows one image, loaded from its
 * address with Universal Image Loader (which the caller initialises first), on a chosen background.
 */
package com.iriis.libzoomableimageview;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ZoomableImageDialog extends Dialog {

    private final ImageView imageView;

    public ZoomableImageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setCanceledOnTouchOutside(true);
    }

    public void setImage(String url) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    public void setBackgroundColor(int color) {
        imageView.setBackgroundColor(color);
    }
}
