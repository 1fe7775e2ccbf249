package timo.ecocloud.interfaces;

import android.app.Activity;

import org.json.JSONObject;

public interface CallBackGetClinicas {
    Activity context();

    void setValueRequested(JSONObject object);

    void called();
}
