/*
 * Process-wide registry that builds and caches one Retrofit and one OkHttp client per base URL.
 * Its config comes from the caller, from the one recorded for that URL, or from the default set by
 * setProvider, so setProvider must run before the first getRetrofit. A config is applied only when
 * the client is built, so later changes leave cached URLs as they are.
 */
package info.quanovan.superdownload.http.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import info.quanovan.superdownload.AppConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {

    /**
     * Default config used when neither the caller nor an earlier registration supplies one for a
     * base URL.
     */
    private HttpConfig provider = null;

    /**
     * Config used for each base URL, so a later getRetrofit without a config reuses it.
     */
    private Map<String, HttpConfig> providers = new HashMap<>();

    private Map<String, Retrofit> retrofits = new HashMap<>();

    private Map<String, OkHttpClient> clients = new HashMap<>();

    private void checkProvider(HttpConfig provider) {
        if (provider == null) {
            throw new IllegalStateException("must register provider first");
        }
    }

    private boolean isBlank(String baseUrl) {
        return baseUrl == null || baseUrl.isEmpty();
    }

    private boolean hasNoInterceptors(Interceptor[] interceptors) {
        return interceptors == null || interceptors.length == 0;
    }

    /**
     * Only createRetrofit, which is synchronized, calls this, so the maps are touched under the
     * instance lock.
     */
    private OkHttpClient createClient(String baseUrl, HttpConfig provider) {
        if (isBlank(baseUrl)) {
            throw new IllegalStateException("baseUrl can not be null");
        }
        if (clients.get(baseUrl) != null) {
            return clients.get(baseUrl);
        }
        checkProvider(provider);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A config value of 0 gives the 10-second default; DefaultHttpConfig's 6 gives a 6-second
        // connect timeout.
        builder.connectTimeout(provider.getConnectTimeout() != 0 ? provider.getConnectTimeout() : 10, TimeUnit.SECONDS);
        builder.readTimeout(provider.getReadTimeout() != 0 ? provider.getReadTimeout() : 10, TimeUnit.SECONDS);
        builder.writeTimeout(provider.getWriteTimeout() != 0 ? provider.getWriteTimeout() : 10, TimeUnit.SECONDS);
        CookieJar cookieJar = provider.getCookieJar();
        if (cookieJar != null) {
            builder.cookieJar(cookieJar);
        }
        // The hook runs before the interceptors below are added, so any interceptor it adds sits
        // ahead of the exchange handler in the chain.
        provider.configureClient(builder);
        ExchangeHandler exchangeHandler = provider.getExchangeHandler();
        if (exchangeHandler != null) {
            builder.addInterceptor(new HandlerInterceptor(exchangeHandler));
        }
        Interceptor[] interceptors = provider.getInterceptors();
        if (!hasNoInterceptors(interceptors)) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        // Logging is added last, so it sees requests after the exchange handler has added its
        // headers.
        if (provider.isLoggingEnabled()) {
            // add logging interceptor
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(interceptor);
        }
        OkHttpClient okhttpClient = builder.build();
        clients.put(baseUrl, okhttpClient);
        providers.put(baseUrl, provider);
        return okhttpClient;
    }

    private static RetrofitManager instance;

    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until a Retrofit for the API base URL has been created.
     */
    public OkHttpClient getDefaultClient() {
        return clients.get(AppConfig.apiBaseUrl);
    }

    public Retrofit getRetrofit(String baseUrl) {

        return createRetrofit(baseUrl, null);

    }

    /**
     * A cached Retrofit is returned as it is, even when a different config is passed in.
     */
    public synchronized Retrofit createRetrofit(String baseUrl, HttpConfig provider) {
        if (isBlank(baseUrl)) {
            throw new IllegalStateException("baseUrl can not be null");
        }
        Retrofit cachedRetrofit = retrofits.get(baseUrl);
        if (cachedRetrofit != null) {
            return cachedRetrofit;
        }
        // The passed config comes first, then the one recorded for this URL, then the default; if
        // all are null, checkProvider throws IllegalStateException.
        if (provider == null) {
            provider = providers.get(baseUrl);
            if (provider == null) {
                provider = this.provider;
            }
        }
        checkProvider(provider);

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        Gson gson = gsonBuilder.create();
        // Retrofit rejects a base URL whose path does not end in a slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(createClient(baseUrl, provider))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        retrofits.put(baseUrl, retrofit);
        providers.put(baseUrl, provider);
        return retrofit;
    }


    /**
     * Affects only base URLs that have no cached Retrofit and no recorded config.
     */
    public void setProvider(HttpConfig provider) {
        this.provider = provider;
    }

}
