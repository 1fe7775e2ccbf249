/*
 * Base Retrofit callback that builds its own client, sends each response to the BaseCallBack hooks
 * by status code and drives the loading UI. Every instance builds a Retrofit with 60-second read
 * and connect timeouts and a Gson date format, exposed as rest, so a subclass constructor can
 * enqueue itself as the callback. Depending on the constructor, it shows a progress dialog or
 * switches a list fragment's progress bar, empty text and list; onResponse and onFailure undo this
 * when the call ends. Subclasses must implement onSuccess.
 */
package timo.ecocloud.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timo.ecocloud.supports.Utils;

abstract class SuccessCallback<T> extends BaseCallBack<T> implements Callback<T>
{
    private Activity activity;
    /**
     * Null unless the two-argument constructor set it; each list-view update checks it first.
     */
    private IBaseCustomRecycleViewFragment iBaseCustomRecycleViewFragment;

    public SuccessCallback(Activity activity)
    {
        this.activity = activity;
    }

    public SuccessCallback(Activity activity, IBaseCustomRecycleViewFragment iBaseCustomRecycleViewFragment)
    {
        this.activity = activity;
        this.iBaseCustomRecycleViewFragment = iBaseCustomRecycleViewFragment;
        // Enters the loading state at once: progress bar shown, empty text hidden; the getters
        // must return non-null views.
        iBaseCustomRecycleViewFragment.getProgressBar().setVisibility(View.VISIBLE);
        iBaseCustomRecycleViewFragment.getTextView().setVisibility(View.GONE);
    }

    private ProgressDialog dialog;
    /**
     * Field initializers run before any constructor body, so rest exists by the time a subclass
     * constructor calls it, although these fields sit below the first constructors.
     */
    private Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(RESTfulClient.API_URL)
            .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create()))
            .client(new OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build())
            .build();
    RESTfulClient rest = retrofit.create(RESTfulClient.class);

    /**
     * With a null activity neither the dialog nor the keyboard is touched; the indeterminate
     * dialog is dismissed when the call ends.
     */
    public SuccessCallback(Activity activity, boolean showProgress)
    {
        this(activity);
        if (activity != null)
        {
            if (showProgress)
                dialog = ProgressDialog.show(activity, "", "Carregando, aguarde...", true);
            Utils.closeKeyboard(activity);
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response)
    {
        // Codes not listed, such as 201, reach no hook; only the dialog is dismissed.
        switch (response.code())
        {
            case 200:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
                // Hooks run while the dialog is still showing; it is dismissed below.
                onSuccess(response);
                // The body is treated as a List: a non-empty list shows the list, while null or
                // empty shows the empty text.
                if (iBaseCustomRecycleViewFragment != null)
                    ctrViewsOnSuccess(response.body() != null && ((List<T>) response.body()).size() > 0);
                break;
            case 422:
                onFailureValidation(response);
                break;
            case 401:
            case 403:
            case 404:
            case 405:
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
                onFailure(response);
        }
        // A failure also ends the list's loading: the empty text shows
        if (iBaseCustomRecycleViewFragment != null && !response.isSuccessful())
            ctrViewsOnSuccess(false);

        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Runs for transport errors that have no HTTP response; an unresolvable host gets a fixed
     * no-connection message, and any other error shows its exception text.
     */
    @Override
    public void onFailure(Call<T> call, Throwable t)
    {
        if(t instanceof UnknownHostException)
            Toast.makeText(activity, "Sem conexão à internet", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(activity, t.getMessage(), Toast.LENGTH_SHORT).show();
        if (iBaseCustomRecycleViewFragment != null)
            ctrViewsOnSuccess(false);
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Default for the error codes listed in onResponse: shows the response's HTTP status message.
     */
    @Override
    public void onFailure(Response<T> response)
    {
        Toast.makeText(activity, response.message(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Expects the 422 error body to be a JSON array and shows the message field of its first
     * object. An empty array shows nothing, and unreadable or non-array bodies are only logged.
     */
    @Override
    public void onFailureValidation(Response<T> response)
    {
        JSONArray jsonArray;
        try
        {
            jsonArray = new JSONArray(response.errorBody().string());
            if (jsonArray.length() > 0)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        }
        catch (IOException | JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Hides the progress bar, then shows the list when it has items or the empty text otherwise
     * (also after a failure).
     */
    private void ctrViewsOnSuccess(boolean isGreaterThanZero)
    {
        iBaseCustomRecycleViewFragment.getProgressBar().setVisibility(View.GONE);
        if(isGreaterThanZero)
        {
            iBaseCustomRecycleViewFragment.getTextView().setVisibility(View.GONE);
            iBaseCustomRecycleViewFragment.getRecyclerView().setVisibility(View.VISIBLE);
        }
        else
        {
            iBaseCustomRecycleViewFragment.getTextView().setVisibility(View.VISIBLE);
            iBaseCustomRecycleViewFragment.getRecyclerView().setVisibility(View.GONE);
        }

    }
}
