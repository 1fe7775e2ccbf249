/*
 * Holds a base URL, an okhttp request builder and a parameter suffix that subclasses combine in
 * prepare(). Parameters accumulate in call order, so path segments must be set before a query map.
 */
package dalterel.com.br.httpproject.suport;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class PrepareRequest {
    protected String url;
    protected StringBuilder parameters = new StringBuilder();
    protected okhttp3.Request.Builder request;

    public PrepareRequest() {
        request = new okhttp3.Request.Builder();
    }

    public PrepareRequest(String url) {
        this();
        this.url = url;
    }

    /**
     * This constructor leaves url null, so setUrl must be called before the request is prepared.
     */
    public PrepareRequest(okhttp3.Request.Builder requestBuilder) {
        this.request = requestBuilder;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Each segment is prefixed with '/', e.g. ("a","b") appends "/a/b" to the suffix.
     */
    public void setParameters(String... parameters) {
        StringBuilder aux = new StringBuilder();
        for(String s : parameters){
            aux.append('/');
            aux.append(s);
        }

        this.parameters.append(aux);
    }

    public void setParameters(HashMap<String, String> parameters) {
        StringBuilder aux = new StringBuilder();
        aux.append('?');
        for (String s : parameters.keySet()) {
            aux.append(s);
            aux.append('=');
            aux.append(parameters.get(s));
            aux.append('&');
        }
        // Drops the trailing '&'; for an empty map it drops the '?' itself, so nothing is
        // appended.
        aux.deleteCharAt(aux.length() - 1);
        this.parameters.append(aux);
    }

    public void setBody(JSONObject json) {
        request.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString()));
    }
}
