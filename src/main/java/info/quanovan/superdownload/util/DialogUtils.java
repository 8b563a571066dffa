package info.quanovan.superdownload.util;

import android.app.Dialog;

/**
 * Dismisses dialogs that may never have been built or may already be hidden.
 */
public class DialogUtils {

    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void dismissAll(Dialog... dialogs) {
        for (Dialog dialog : dialogs) {
            dismiss(dialog);
        }
    }
}
