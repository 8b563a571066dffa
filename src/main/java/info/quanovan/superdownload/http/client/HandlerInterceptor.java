/*
 * Adapts an ExchangeHandler to an OkHttp interceptor, letting it rewrite the request before the
 * rest of the chain runs and check the response on the way back.
 */
package info.quanovan.superdownload.http.client;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HandlerInterceptor implements Interceptor {
  private ExchangeHandler exchangeHandler;

  public HandlerInterceptor(ExchangeHandler exchangeHandler) {
    this.exchangeHandler = exchangeHandler;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    if (exchangeHandler != null) {
      request = exchangeHandler.handleRequest(request, chain);
    }
    Response response = chain.proceed(request);
    if (exchangeHandler != null) {
      // What handleResponse returns is ignored and the chain's response is passed back unchanged,
      // so the handler can only inspect it or throw.
      exchangeHandler.handleResponse(response, chain);
    }
    return response;
  }
}
