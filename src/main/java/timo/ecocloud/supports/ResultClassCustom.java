package timo.ecocloud.supports;

import android.app.Activity;

import dalterel.com.br.httpproject.suport.AsyncTaskListener;

/**
 * Listener of a Request that shows the message in a LoaderView while the call runs and closes it
 * in onFinally. Subclasses write onSuccess.
 */
public abstract class ResultClassCustom implements AsyncTaskListener {

    private Activity activity;
    private String message;
    private LoaderView loaderView;

    //#######################################
    // initialization
    //#######################################

    public ResultClassCustom(Activity activity, int titleRes, String message) {
        this.activity = activity;
        this.message = message;
    }

    //#######################################
    // operations
    //#######################################

    @Override
    public void onPreExecute() {
        loaderView = new LoaderView(activity, message);
    }

    @Override
    public void onFinally() {
        if (loaderView != null) {
            loaderView.loaderViewClose();
            loaderView = null;
        }
    }
}
