/*
 * Turns the shared builder into a GET request whose URL is the base URL followed by the
 * accumulated parameter suffix.
 */
package dalterel.com.br.httpproject.suport;

public class Get extends PrepareRequest implements Tasked {
    public Get() {
        super();
    }

    public Get(okhttp3.Request.Builder requestBuilder){
        super(requestBuilder);
    }

    public Get(String url){
        super(url);
    }

    @Override
    public okhttp3.Request prepare() {
        return request.url(url + parameters).build();
    }
}
