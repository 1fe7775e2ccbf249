package dalterel.com.br.httpproject.suport;

public class Post extends PrepareRequest implements Tasked {
    public Post(String url) {
        super(url);
    }

    @Override
    public okhttp3.Request prepare() {
        return request.url(url + parameters).build();
    }
}
