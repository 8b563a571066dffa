package info.quanovan.superdownload.fresco;

import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.producers.NetworkFetcher;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Fresco's OkHttp network fetcher that sends the given headers (for example a Referer that an
 * image host checks) with every image request.
 */
public class HeaderInterceptor extends OkHttpNetworkFetcher {
    private final Headers headers;

    public HeaderInterceptor(OkHttpClient client, Headers headers) {
        super(client);
        this.headers = headers;
    }

    @Override
    protected void fetchWithRequest(OkHttpNetworkFetchState fetchState, NetworkFetcher.Callback callback, Request request) {
        Request.Builder builder = request.newBuilder();
        for (int i = 0; i < headers.size(); i++) {
            builder.header(headers.name(i), headers.value(i));
        }
        super.fetchWithRequest(fetchState, callback, builder.build());
    }
}
