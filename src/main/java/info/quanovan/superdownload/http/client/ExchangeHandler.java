/*
 * Hook run by HandlerInterceptor around each call: handleRequest returns the request actually
 * sent, and handleResponse checks the response afterwards and may throw to fail the call.
 */
package info.quanovan.superdownload.http.client;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public interface ExchangeHandler {


    Response handleResponse(Response response, Interceptor.Chain chain) throws IOException;

    Request handleRequest(Request request, Interceptor.Chain chain);

}
