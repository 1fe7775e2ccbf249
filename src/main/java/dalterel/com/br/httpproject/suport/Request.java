package dalterel.com.br.httpproject.suport;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Runs a prepared call off the UI thread and reports to the listener on the UI thread:
 * onPreExecute before, onSuccess(body, success) and onFinally after. success is true for a 2xx
 * reply with a JSON body whose "success" field, when present, is true (or 1). A failed call
 * reports false with whatever JSON could be read (an empty object when none).
 */
public class Request {
    private static final OkHttpClient client = new OkHttpClient();

    private final Tasked tasked;
    private AsyncTaskListener listener;

    public Request(Tasked tasked) {
        this.tasked = tasked;
    }

    public void setListener(AsyncTaskListener listener) {
        this.listener = listener;
    }

    public void execute() {
        listener.onPreExecute();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject body = new JSONObject();
                boolean success = false;
                try (Response response = client.newCall(tasked.prepare()).execute()) {
                    body = new JSONObject(response.body().string());
                    String flag = String.valueOf(body.opt("success"));
                    success = response.isSuccessful()
                            && (!body.has("success") || flag.equals("true") || flag.equals("1"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final JSONObject result = body;
                final boolean isSuccess = success;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(result, isSuccess);
                    }
                });
            }
        }).start();
    }

    private void deliver(JSONObject body, boolean success) {
        try {
            listener.onSuccess(body, success);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            listener.onFinally();
        }
    }
}
