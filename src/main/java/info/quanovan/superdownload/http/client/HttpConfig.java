/*
 * Settings RetrofitManager reads once per base URL when it builds an OkHttp client: timeouts in
 * seconds, where 0 means 10, an optional cookie jar, exchange handler and extra interceptors, a
 * logging flag, and a hook on the builder.
 */
package info.quanovan.superdownload.http.client;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public interface HttpConfig {

    /**
     * 配置 Client
     *
     * @param builder
     */
    void configureClient(OkHttpClient.Builder builder);

    boolean isLoggingEnabled();

    long getReadTimeout();

    long getWriteTimeout();

    long getConnectTimeout();

    /**
     * add http interceptors
     */
    ExchangeHandler getExchangeHandler();


    /**
     * add http interceptors
     */
    Interceptor[] getInterceptors();


    /**
     * CookieJar
     */
    CookieJar getCookieJar();

}
