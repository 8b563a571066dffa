/*
 * Default HttpConfig with a 6-second connect timeout, 10-second read and write timeouts, and no
 * cookie jar, extra interceptors or logging. Its exchange handler adds common headers to outgoing
 * requests and turns some error statuses into ApiException.
 */
package info.quanovan.superdownload.http.config;

import info.quanovan.superdownload.AppConfig;
import info.quanovan.superdownload.http.client.ExchangeHandler;
import info.quanovan.superdownload.http.client.HttpConfig;
import info.quanovan.superdownload.http.exception.ApiException;
import info.quanovan.superdownload.util.AppContextHolder;
import info.quanovan.superdownload.util.CollectionUtils;
import info.quanovan.superdownload.util.DeviceUtils;

import java.io.IOException;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DefaultHttpConfig implements HttpConfig {
    @Override
    public ExchangeHandler getExchangeHandler() {
        // Builds a new handler on each call; RetrofitManager asks once for each client it builds.
        return new ApiExchangeHandler();
    }

    @Override
    public CookieJar getCookieJar() {
        return null;
    }

    @Override
    public long getConnectTimeout() {
        return 6;
    }

    @Override
    public Interceptor[] getInterceptors() {
        return null;
    }

    @Override
    public void configureClient(OkHttpClient.Builder builder) {

    }

    @Override
    public boolean isLoggingEnabled() {
        return false;
    }

    @Override
    public long getReadTimeout() {
        return 10;
    }

    @Override
    public long getWriteTimeout() {
        return 10;
    }



    private class ApiExchangeHandler implements ExchangeHandler {


        @Override
        public Response handleResponse(Response response, Interceptor.Chain chain) throws IOException {
            // The status checks are skipped when the request carries a cancelHandelError header
            // that CollectionUtils.isNotEmpty accepts, as HeadApi's requests do.
            if (!CollectionUtils.isNotEmpty(response.request().header("cancelHandelError"))) {
                // Only 401, 403, 404, 500 and 503 throw, each with its own user-facing message;
                // any other code, including other 4xx and 5xx, is returned for the caller to
                // handle.
                if (401 == response.code()) {
                    throw new ApiException(response.code(), "登录已过期,请重新登录!");
                } else if (403 == response.code()) {
                    throw new ApiException(response.code(), "禁止访问!");
                } else if (404 == response.code()) {
                    throw new ApiException(response.code(), "加载链接错误");
                } else if (503 == response.code()) {
                    throw new ApiException(response.code(), "服务器升级中, 请稍后再试!");
                } else if (500 == response.code()) {
                    throw new ApiException(response.code(), "服务器内部错误!");
                }
            }
            return response;

        }

        @Override
        public Request handleRequest(Request request, Interceptor.Chain chain) {
            Request.Builder builder = request.newBuilder();
            // Image URLs go out unchanged; the match is case-sensitive and on the whole URL, so
            // "a.png?w=1" or "A.PNG" still gets the headers.
            if (request.url().toString().endsWith(".jpg")
                    || request.url().toString().endsWith(".jpeg")
                    || request.url().toString().endsWith(".png")
                    || request.url().toString().endsWith(".gif")) {
                return builder.build();
            }
            //添加公共请求头信息
            builder.addHeader("time", String.valueOf(System.currentTimeMillis()));
            // The handler runs for every host the client calls, so version and device headers go
            // only to URLs that start with the API base URL. The millisecond time header goes on
            // every non-image request.
            if (request.url().toString().startsWith(AppConfig.apiBaseUrl)) {
                builder.addHeader("app-version", "11");
                builder.addHeader("deviceId", DeviceUtils.getDeviceId(AppContextHolder.getContext()));
            }
            return builder.build();
        }
    }
}
