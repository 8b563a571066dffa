/*
 * Sends a HEAD request to any URL with a four-second timeout and returns the raw response. The
 * cancelHandelError header makes DefaultHttpConfig's handler leave error statuses alone, so
 * callers read the status themselves.
 */
package info.quanovan.superdownload.api.base;

import io.reactivex.rxjava3.core.Observable;

import java.util.concurrent.TimeUnit;

import retrofit2.Response;
import retrofit2.http.HEAD;
import retrofit2.http.Headers;
import retrofit2.http.Url;

public class HeadApi extends BaseApi<HeadApi.HeadService> {


    public Observable<Response<Void>> checkUrl(String url) {
        return createService().headUrl(url).timeout(4, TimeUnit.SECONDS);
    }

    interface HeadService {
        @HEAD
        @Headers("cancelHandelError: true")
        Observable<Response<Void>> headUrl(@Url String url);
    }
}
