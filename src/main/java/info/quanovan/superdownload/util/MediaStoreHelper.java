/*
 * Deletes gallery images through MediaStore, either one at a time or as one batch. When Android Q
 * or later throws a RecoverableSecurityException, it asks the user's consent instead, through the
 * host fragment with request code 1001, and the result is delivered to that fragment. It also
 * lists the images whose DATA path starts with AppConfig.imagesDir, newest first, and reads
 * missing dimensions by decoding only the image header.
 */
package info.quanovan.superdownload.util;

import android.app.RecoverableSecurityException;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.IntentSender;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import info.quanovan.superdownload.AppConfig;
import info.quanovan.superdownload.bean.ImageData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreHelper {


  /**
   * Returns false without deleting anything when data is empty. data is used as the DATA selection
   * only when uri is null; otherwise uri is deleted directly. true means the delete call did not
   * throw, not that a row was removed.
   */
  public static boolean deleteImage(Fragment host, Uri uri, String data) {
    ContentResolver contentResolver = host.getContext().getContentResolver();
    if (!TextUtils.isEmpty(data)) {
      try {
        if (uri == null) {
          contentResolver.delete(
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              MediaStore.MediaColumns.DATA + "=?",
              new String[] {data});
        } else {
          contentResolver.delete(uri, null, null);
        }
        return true;
      } catch (SecurityException e) {
        // On Q+ a recoverable exception launches the system consent prompt and the method falls
        // through to return false; the delete is not retried here. Any other SecurityException is
        // rethrown unchecked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          // 判断异常是否是RecoverableSecurityException异常
          if (e instanceof RecoverableSecurityException) {
            RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) e;
             IntentSender intentSender = recoverableSecurityException.getUserAction().getActionIntent().getIntentSender();
             try {
               host.startIntentSenderForResult(intentSender, 1001, null, 0, 0, 0, null);
             } catch (IntentSender.SendIntentException ex) {
               ex.printStackTrace();
             }
          } else {
            throw new RuntimeException(e.getMessage(), e);
          }
        } else {
          throw new RuntimeException(e.getMessage(), e);
        }
      }
    }
    return false;
  }

  public static boolean deleteImages(Fragment host, List<ImageData> images) {
    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
    for (int i = 0; i < images.size(); i++) {
      // Builds one delete per image, matching the DATA column to getUrl(), so every image must
      // carry its file path in url.
      operations.add(
          ContentProviderOperation.newDelete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
              .withSelection(
                  MediaStore.MediaColumns.DATA + " =? ", new String[]{images.get(i).getUrl()})
              .build());
    }
    ContentResolver contentResolver = host.getContext().getContentResolver();
    try {
      // "media" is the MediaStore authority, so all deletes go to the media provider as one batch.
      // An empty list gives an empty batch and returns true.
      contentResolver.applyBatch("media", operations);
      return true;
    } catch (SecurityException e) {
      // Consent is handled as in deleteImage: on Q+ with a recoverable exception the prompt is
      // launched and false is returned, and other security errors are rethrown. Remote or
      // operation failures are logged and give false.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // 判断异常是否是RecoverableSecurityException异常
        if (e instanceof RecoverableSecurityException) {
          RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) e;
          IntentSender intentSender = recoverableSecurityException.getUserAction().getActionIntent().getIntentSender();
          try {
            host.startIntentSenderForResult(intentSender, 1001, null, 0, 0, 0, null);
          } catch (IntentSender.SendIntentException ex) {
            ex.printStackTrace();
          }
        } else {
          throw new RuntimeException(e.getMessage(), e);
        }
      } else {
        throw new RuntimeException(e.getMessage(), e);
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    } catch (OperationApplicationException e) {
      e.printStackTrace();
    }
    return false;
  }

  public static List<ImageData> queryLocalImages(Context context) {
    ContentResolver contentResolver = context.getContentResolver();
    // Selects by DATA path prefix; imagesDir is concatenated into the LIKE pattern, so everything
    // under that directory matches.
    String selection = MediaStore.MediaColumns.DATA + " like '" + AppConfig.imagesDir +"%'";

    List<ImageData> result = new ArrayList<>();
    try (Cursor cursor = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, null, "date_added DESC");) {
      final int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
      final int idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
      final int widthColumn =
          cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH);
      final int heightColumn =
          cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT);
      final int sizeColumn =
          cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
      while (cursor.moveToNext()) {
        String url = cursor.getString(dataColumn);
        long id = cursor.getLong(idColumn);
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        int w = cursor.getInt(widthColumn);
        int h = cursor.getInt(heightColumn);
        long size = cursor.getLong(sizeColumn);
        // A zero width or height in MediaStore is replaced by decoding the file's bounds; a row
        // whose stream cannot be opened is left out of the result.
        if (w == 0 || h == 0) {
          int[] wh = getImageSize(contentResolver, uri);
          if (wh == null) {
            continue;
          }
          w = wh[0];
          h = wh[1];
        }
        ImageData imageData = new ImageData(url);
        imageData.setUri(uri);
        imageData.setLocal(true);
        imageData.setW(w);
        imageData.setH(h);
        imageData.setSize(size);
        result.add(imageData);
      }
    }
    return result;
  }

  public static int[] getImageSize(ContentResolver resolver, Uri uri) {
    InputStream is;
    try {
      is = resolver.openInputStream(uri);
      BitmapFactory.Options options = new BitmapFactory.Options();
      // inJustDecodeBounds makes decodeStream return no bitmap and only fill outWidth and
      // outHeight, so the image is never fully decoded in memory.
      options.inJustDecodeBounds = true;
      options.inDither = true;
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      BitmapFactory.decodeStream(is, null, options);
      is.close();
      return new int[] {options.outWidth, options.outHeight};
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reached only when opening, decoding or closing the stream throws.
    return null;
  }
}
