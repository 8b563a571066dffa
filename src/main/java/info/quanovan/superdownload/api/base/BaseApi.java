/*
 * Base for API classes whose service interface is the class's generic argument; createService
 * reads that argument by reflection and builds the service from the Retrofit that RetrofitManager
 * holds for the API base URL.
 */
package info.quanovan.superdownload.api.base;

import info.quanovan.superdownload.AppConfig;
import info.quanovan.superdownload.http.client.RetrofitManager;

import io.reactivex.rxjava3.core.Observable;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

public abstract class BaseApi<T> {

    private Class<T> getServiceClass() {
        Type type = getClass().getGenericSuperclass();
        // The cast needs the runtime class to extend BaseApi directly with a concrete interface
        // argument; a deeper subclass or a raw extension gets a ClassCastException here.
        Type[] types = ((ParameterizedType) type).getActualTypeArguments();
        return (Class<T>) types[0];
    }


    protected T createService() {
        return RetrofitManager.getInstance()
                .getRetrofit(AppConfig.apiBaseUrl)
                .create(getServiceClass());
    }


    public interface GetService {
        @GET
        Observable<Response<ResponseBody>> fetchUrl(@Url String url);
    }
}
