/*
 * Builds a service against the API base URL for two calls. parseUrl fetches whatever URL it is
 * given and parses the JSON body into a VimeoConfig, and reportError posts a form-encoded url and
 * errorType to the submitError path.
 */
package info.quanovan.superdownload.api;

import info.quanovan.superdownload.api.base.BaseApi;
import info.quanovan.superdownload.bean.BaseResponse;
import info.quanovan.superdownload.bean.vimeo.VimeoConfig;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class ParseApi extends BaseApi<ParseApi.ParseService> {

    public Observable<VimeoConfig> parseUrl(String url) {
        return createService().fetchInfo(url);
    }

    public Observable<BaseResponse> reportError(String url, String errorType) {
        return createService().submitError(url, errorType);
    }


    interface ParseService {

        @GET
        Observable<VimeoConfig> fetchInfo(@Url String url);

        @POST("submitError")
        @FormUrlEncoded
        Observable<BaseResponse> submitError(@Field("url") String url, @Field("errorType") String errorType);
    }

}
