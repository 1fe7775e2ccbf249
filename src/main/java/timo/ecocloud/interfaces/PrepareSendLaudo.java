package timo.ecocloud.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

public interface PrepareSendLaudo {
    JSONObject getObjectDone() throws JSONException;

    String url();
}
