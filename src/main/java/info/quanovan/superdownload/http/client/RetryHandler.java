/*
 * Retry policy for RxJava's retryWhen: each upstream error either schedules a resubscription after
 * a fixed delay or ends the stream with that error.
 */
package info.quanovan.superdownload.http.client;

import android.util.Log;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

import java.util.concurrent.TimeUnit;

import javax.security.auth.login.LoginException;

public class RetryHandler implements
    Function<io.reactivex.rxjava3.core.Observable<Throwable>, ObservableSource<?>> {

  public final String TAG = RetryHandler.class.getSimpleName();
  private final int maxRetries;
  private final int delay;
  private TimeUnit timeUnit = TimeUnit.SECONDS;
  /**
   * Counts across the instance's whole life and is never reset, so a shared instance spends one
   * retry budget across all its subscriptions; ConfigApi builds a new one per call.
   */
  private int retryCount;

  /**
   * delay is in seconds unless a unit is given. ConfigApi passes 500 with MILLISECONDS.
   */
  public RetryHandler(int maxRetries, int delay) {
    this.maxRetries = maxRetries;
    this.delay = delay;
  }

  public RetryHandler(int maxRetries, int delay, TimeUnit timeUnit) {
    this(maxRetries, delay);
    this.timeUnit = timeUnit;
  }

  private ObservableSource retryOrError(Throwable throwable) throws Throwable {
    // A LoginException is passed through at once without using a retry.
    if (throwable instanceof LoginException) {
      return Observable.error(throwable);
    }
    // With maxRetries 1, the first error makes retryCount 1 and waits the delay before
    // resubscribing; the second makes it 2 and the error is emitted.
    if (++retryCount <= maxRetries) {
      Log.d(TAG,
          "Observable get error, it will try after " + delay + " second, retry\u00ac count "
              + retryCount);
      return Observable.timer(delay, timeUnit);
    }
    return Observable.error(throwable);
  }

  @Override
  public ObservableSource<?> apply(io.reactivex.rxjava3.core.Observable<Throwable> observable)
      throws Exception {
    return observable.flatMap(new Function<Throwable, ObservableSource<?>>() {
      @Override
      public ObservableSource<?> apply(Throwable throwable) throws Throwable {
        return retryOrError(throwable);
      }
    });
  }
}
