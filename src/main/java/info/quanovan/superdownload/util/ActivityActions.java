package info.quanovan.superdownload.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * What a page's script asks of the activity (through JsInterface). The bridge calls on its own
 * thread, so each action runs on the activity's main thread.
 */
public class ActivityActions {

    public static void openLink(Activity activity, String link) {
        activity.runOnUiThread(() -> {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            } catch (ActivityNotFoundException e) {
                ToastUtils.show("无法打开链接");
            }
        });
    }

    public static void close(Activity activity) {
        activity.runOnUiThread(activity::finish);
    }

    public static void showToast(Activity activity, String message) {
        ToastUtils.show(message);
    }

    public static void copyToClipboard(Activity activity, String text) {
        activity.runOnUiThread(() -> ClipboardUtils.copyWithToast(text, "已复制"));
    }
}
