package info.quanovan.superdownload.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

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
                Toast.makeText(activity, "无法打开链接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void close(Activity activity) {
        activity.runOnUiThread(activity::finish);
    }

    public static void showToast(Activity activity, String message) {
        activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
    }

    public static void copyToClipboard(Activity activity, String text) {
        activity.runOnUiThread(() -> {
            ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            manager.setPrimaryClip(ClipData.newPlainText("text", text));
            Toast.makeText(activity, "已复制", Toast.LENGTH_SHORT).show();
        });
    }
}
