/*
 * Adds a callback that receives a parsed JSON result and a success flag.
 */
package dalterel.com.br.httpproject.suport;

import org.json.JSONObject;

public interface AsyncTaskListener extends HalfAsync {
    public void onSuccess(JSONObject object, boolean success) throws Exception;
}
