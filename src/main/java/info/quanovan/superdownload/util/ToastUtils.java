/*
 * init stores the application context and a main-thread Handler. Until it runs, every toast is
 * dropped without error. The public methods differ only in duration: info, tip, success and short
 * toasts are short, while warning, error, failure and long toasts are long. The private show
 * chooses whether to post to the main thread.
 */
package info.quanovan.superdownload.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * App-wide toasts; callable from any thread. Errors, failures and warnings stay longer.
 */
public class ToastUtils {

    private static Context context;
    private static Handler handler;

    public static void init(Context ctx) {
        // The application context is kept instead of the caller's, so an activity passed in is not
        // held.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        handler = new Handler(Looper.getMainLooper());
    }

    public static void show(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void showShort(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void showLong(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    public static void showInfo(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void showTip(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void showSuccess(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void showWarning(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    public static void showError(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    public static void showFailure(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    private static void show(String message, int duration) {
        if (context == null) {
            return;
        }
        // On the main thread the toast is shown at once; from any other thread it is posted to the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, duration).show();
        } else {
            handler.post(() -> Toast.makeText(context, message, duration).show());
        }
    }
}
