package info.quanovan.superdownload.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class UriUtils {

    /**
     * Returns the content uri under which MediaStore holds the file with a type matching mimeType
     * (e.g. "image/*"), or null when it holds none.
     */
    public static Uri getUriForFile(Context context, String mimeType, File file) {
        Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = context.getContentResolver().query(files,
                new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=? AND " + MediaStore.MediaColumns.MIME_TYPE + " LIKE ?",
                new String[]{file.getAbsolutePath(), mimeType.replace('*', '%')}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(files, cursor.getLong(0));
            }
        }
        return null;
    }
}
