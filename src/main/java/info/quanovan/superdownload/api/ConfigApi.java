/*
 * Fetches the app configuration with a GET to the config path under the API base URL. Each attempt
 * times out after three seconds, and one failure is retried after 500 milliseconds before the
 * error reaches the subscriber.
 */
package info.quanovan.superdownload.api;

import info.quanovan.superdownload.api.base.BaseApi;
import info.quanovan.superdownload.bean.AppConfig;
import info.quanovan.superdownload.http.client.RetryHandler;

import io.reactivex.rxjava3.core.Observable;

import java.util.concurrent.TimeUnit;

import retrofit2.http.GET;

public class ConfigApi extends BaseApi<ConfigApi.ConfigService> {


    public Observable<AppConfig> getConfig() {
        return createService().fetchConfig()
                .timeout(3, TimeUnit.SECONDS)
                .retryWhen(new RetryHandler(1, 500, TimeUnit.MILLISECONDS));
    }

    interface ConfigService {

        @GET("config")
        Observable<AppConfig> fetchConfig();

    }
}
