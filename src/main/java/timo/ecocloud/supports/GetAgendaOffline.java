/*
 * Fetches the agenda for a date from the agenda web service and stores the raw JSON response in
 * the local offline database, keyed by that date. It then chains requests for the following days.
 * getAgendaForDate builds the body from the stored user token and the formatted date, then posts
 * it. On success, saveData stores the result and, while countDays is below 3, calls
 * getAgendaForDate again, so each request starts only after the previous one succeeded.
 */
package timo.ecocloud.supports;

import android.app.Activity;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import dalterel.com.br.httpproject.suport.Post;
import dalterel.com.br.httpproject.suport.Request;

import timo.ecocloud.R;
import timo.ecocloud.fragments.DBHelperAgendaOffline;

public class GetAgendaOffline {

    /**
     * Counts the follow-up days already requested by this instance. It starts at 0 and only grows,
     * so one instance chains at most three extra requests in its lifetime.
     */
    int countDays;

    public void getAgendaForDate(Calendar calendar, final Activity activity) throws JSONException {
        final UserDefaults userDefaults = new UserDefaults(activity);

        JSONObject body = new JSONObject();
        body.put("token", userDefaults.read("UserTokenTAG"));

        // The yyyy-MM-dd string is both the request date and the database key, captured as final
        // for the callback.
        final String data = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        body.put("date", data);

        Post post = new Post(WSConfig.URL_AGENDA);
        post.setBody(body);
        Request request = new Request(post);
        request.setListener(new ResultClassCustom(activity, R.string.app_name, "") {
            @Override
            public void onSuccess(JSONObject result, boolean isSuccess) throws Exception {
                // A failed response stores nothing and ends the chain, because saveData is never
                // reached.
                if (!isSuccess) return;

                saveData(result, activity, data);

            }

            @Override
            public void onFinally() {
                super.onFinally();
            }
        });
        request.execute();
    }

    void saveData(JSONObject result, Activity activity, String date) {
        HashMap<String, String> map = new HashMap<>();
        map.put("date", date);
        map.put("json", result.toString());
        DBHelperAgendaOffline dbHelperAgendaOffline = new DBHelperAgendaOffline(activity);
        dbHelperAgendaOffline.storeEach(map);


        // fetch the following days, one request at a time
        if (countDays < 3) {
            Calendar instance = Calendar.getInstance();
            // The offset is counted from the current date, not from the calendar passed in.
            // Starting at countDays 0, the chain asks for today+1, today+2 and today+3, then
            // stops.
            countDays++;
            instance.add(Calendar.DAY_OF_YEAR, countDays);
            try {
                getAgendaForDate(instance, activity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.i("", "");
    }
}
