/*
 * Abstract Rx Observer that subclasses extend with onNext and optional hooks; it also acts as the
 * Disposable for its own subscription. onSubscribe stores the upstream Disposable once, and
 * dispose or isDisposed work through that reference. onError sorts the exception into a result
 * code. It shows the server message for HTTP 406 and then calls onHttpError, onFailure and
 * onFinally. onComplete runs only onFinally. All hooks are empty by default.
 */
package info.quanovan.superdownload.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import info.quanovan.superdownload.bean.BaseResponse;
import info.quanovan.superdownload.util.CollectionUtils;
import info.quanovan.superdownload.util.ToastUtils;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLHandshakeException;
import javax.security.auth.login.LoginException;

import retrofit2.HttpException;

/**
 * BaseObserver
 */

public abstract class BaseObserver<T> implements Observer<T>, Disposable {

    /**
     * Passed to onErrorMessage; stays null with the no-argument constructor.
     */
    private String tag;

    /**
     * Holds the upstream Disposable; after dispose it holds the DISPOSED marker that isDisposed
     * compares against.
     */
    final AtomicReference<Disposable> disposableRef = new AtomicReference<>();

    protected void onSubscribed() {
        // Empty
    }

    public BaseObserver() {
    }

    public BaseObserver(String tag) {
        this.tag = tag;
    }

    @Override
    public final void dispose() {
        DisposableHelper.dispose(disposableRef);
    }

    @Override
    public final boolean isDisposed() {
        return disposableRef.get() == DisposableHelper.DISPOSED;
    }

    @Override
    public void onComplete() {
        onFinally();
    }

    @Override
    public void onError(@NonNull Throwable e) {
        e.printStackTrace();
        // Runs for every error, including LoginException, before any classification.
        onErrorMessage(tag, e);
        int resultCode = -1;
        //自定义异常
        if (e instanceof LoginException) {
            //登录错误
            onFailure(e, -1);
            return;
        }
        if (e instanceof HttpException) {
            //httpException错误
            HttpException he = (HttpException) e;
            // Only a 406 body is read for a message; other HTTP codes go straight to the shared
            // path below.
            if (he.code() == 406) {
                try {
                    String errJson = new String(he.response().errorBody().bytes(), "UTF-8");
                    BaseResponse response = new Gson().fromJson(errJson, BaseResponse.class);
                    if (CollectionUtils.isNotEmpty(response.getMsg()))
                        ToastUtils.show(response.getMsg());

                } catch (IOException | RuntimeException bodyException) {
                    // An empty or non-JSON body leaves no msg to show; the failure still goes on.
                    bodyException.printStackTrace();
                }
            }
            // Every HttpException, whatever its status, gets code 0; all other errors keep -1.
            resultCode = 0;
        } else if (e instanceof UnknownHostException) {
            //网络问题
        } else if (e instanceof SSLHandshakeException) {
            //证书
        } else if (e instanceof SocketTimeoutException) {
            //请求超时
        } else if (e instanceof TimeoutException) {
            //请求超时
        }

        if (resultCode == 0) {
            onHttpError();
        }
        // For example, an HTTP 500 runs onErrorMessage, then onHttpError, then onFailure(e, 0),
        // then onFinally.
        onFailure(e, resultCode);
        onFinally();
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        // setOnce refuses a second Disposable, or one arriving after dispose, and then
        // onSubscribed is not called.
        if (DisposableHelper.setOnce(this.disposableRef, d)) {
            onSubscribed();
        }
    }

    /**
     * 请求失败时回调
     */
    public void onFailure(@Nullable Throwable e, int errorCode) {

    }

    /**
     * Server exception Handling
     */
    public void onHttpError() {

    }

    public void onErrorMessage(String tag, Throwable e) {

    }

    /**
     * Called after onComplete and after every error except LoginException.
     */
    public void onFinally() {
        // Empty
    }
}
