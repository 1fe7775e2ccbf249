/*
 * Single method that produces a finished okhttp Request from the prepared state.
 */
package dalterel.com.br.httpproject.suport;

public interface Tasked {
    okhttp3.Request prepare();
}
