/*
 * Copies plain text through the system ClipboardManager under the label "text", using
 * AppContextHolder's context, so AppContextHolder.init must have run first. copyWithToast shows a
 * success toast after copying.
 */
package info.quanovan.superdownload.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Plain-text clipboard.
 */
public class ClipboardUtils {

    public static void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) AppContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void copyText(String text) {
        copy(text);
    }

    public static void copyWithToast(String text, String toast) {
        copy(text);
        ToastUtils.showSuccess(toast);
    }
}
