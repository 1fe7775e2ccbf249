/*
 * Declares two no-argument hooks meant to run before and after a task.
 */
package dalterel.com.br.httpproject.suport;

public interface HalfAsync {
    void onPreExecute();

    public void onFinally();
}
