/*
 * Saves images to the device gallery from either a remote URL or a base64 data URI. A remote image
 * is first prefetched into Fresco's disk cache, then the cached file is found by cache key, its
 * MIME type is read from the header alone, and its bytes are copied into a new MediaStore entry.
 * When the MediaStore insert returns null, the bytes go into a timestamp-named file in
 * AppConfig.imagesDir instead, and a media-scan broadcast is sent for it. A data URI is decoded on
 * an RxJava io thread, written through saveBitmap, and its result is shown as a toast on the main
 * thread.
 */
package info.quanovan.superdownload.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.umeng.umcrash.UMCrash;

import info.quanovan.superdownload.AppConfig;
import info.quanovan.superdownload.base.BaseObserver;
import info.quanovan.superdownload.fresco.FrescoImageFactory;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.Headers;

/**
 * Saves remote and base64 images to the gallery. Uses Fresco's pipeline to check for and use
 * cached copies of the image, and each image is saved with a filename taken from the current time.
 */
public class ImageSaver {


  /**
   * Copies src into dest, asks the media scanner to index dest, then deletes src in the finally
   * block whether or not the copy succeeded. A failure is logged and shown as a failure toast; the
   * caller gets no result.
   */
  public static void copyFile(File src, File dest) {

    FileInputStream in = null;
    FileOutputStream out = null;

    try {
      com.blankj.utilcode.util.FileUtils.createOrExistsDir(AppConfig.imagesDir);
      in = new FileInputStream(src);
      out = new FileOutputStream(dest);

      byte[] buffer = new byte[1024];
      int count;
      while ((count = in.read(buffer)) > 0) {
        out.write(buffer, 0, count);
      }
      scanFile(dest.getPath());

      ToastUtils.showSuccess("已保存");
    } catch (Exception e) {
      UMCrash.generateCustomLog(e, "GlideUtils");
      e.printStackTrace();
      ToastUtils.showFailure("保存失败, 请重试");
    } finally {
      try {
        if (in != null) {
          in.close();
        }
        if (out != null) {
          out.close();
        }
        src.delete();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

  }

  public static void saveImage(Context context, String imageUrl) {
    downloadImage(context, imageUrl, null);
  }

  /**
   * A "data:image" URI skips the network path entirely. For a URL, the Referer header is attached
   * only when refererUrl passes CollectionUtils.isNotEmpty. The subscriber runs on
   * CallerThreadExecutor, so its callbacks, including the Thread.sleep retries, run on whichever
   * thread delivers the prefetch result.
   */
  public static void downloadImage(Context context, final String imageUrl, String refererUrl) {
    if (imageUrl.startsWith("data:image")) {
      saveBase64Image(imageUrl);
      return;
    }
    FrescoImageFactory.create(context,
            CollectionUtils.isNotEmpty(refererUrl)
                ? new Headers.Builder().add("Referer", refererUrl).build()
                : null,
            true)
        .getImagePipeline()
        .prefetchToDiskCache(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build(), context, Priority.HIGH)
        .subscribe(
        new DataSubscriber<Void>() {

          // Counts cache-lookup retries for this single download; each call to downloadImage
          // creates a new subscriber, so the count starts at zero for every download.
          private int retryCount = 0;

          @Override
          public void onCancellation(DataSource<Void> dataSource) {

          }

          @Override
          public void onFailure(DataSource<Void> dataSource) {
            // A finished source whose file never reached the cache comes here without a cause.
            if (dataSource.getFailureCause() != null) dataSource.getFailureCause().printStackTrace();
            ToastUtils.showFailure("保存失败, 请重试");
          }

          @Override
          public void onNewResult(DataSource<Void> dataSource) {
            // prefetchToDiskCache produces no value, so only the finished signal matters;
            // intermediate results are ignored.
            if (!dataSource.isFinished()) {
              return;
            }
            File cachedFile = getCachedFile(imageUrl);
            // the cache may not hold the file yet, so retry a few times
            if (cachedFile == null) {
              // Tries up to 5 more times, 100 ms apart, so this thread waits about 500 ms at most
              // before the failure path in onFailure() runs. Each retry calls onNewResult() again, so the recursion
              // is at most 6 deep.
              if (retryCount < 5) {
                try {
                  Thread.sleep(100);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
                retryCount++;
                onNewResult(dataSource);
              } else {
                onFailure(dataSource);
              }
              return;
            }
            String path = cachedFile.getPath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is parsed here, which fills outMimeType without decoding any pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            String type = options.outMimeType;

            String fileName = String.valueOf(System.currentTimeMillis());
            String savePath = AppConfig.imagesDir + "/" + fileName;
            // The default case shares the JPEG branch, so any other type, such as "image/webp",
            // gets ".jpg". A null or empty type leaves savePath with no extension.
            if (CollectionUtils.isNotEmpty(type)) {
              switch (type) {
                case "image/jpeg":
                default:
                  savePath += ".jpg";
                  break;
                case "image/png":
                  savePath += ".png";
                  break;
                case "image/gif":
                  savePath += ".gif";
                  break;
              }
            }
            // fileName is the extension-less timestamp used as DISPLAY_NAME, while savePath is
            // used only if the MediaStore insert fails.
            saveToGallery(context, cachedFile, fileName, type, savePath);
          }

          @Override
          public void onProgressUpdate(DataSource<Void> dataSource) {
            // The progress value is read but not used.
            dataSource.getProgress();
          }
        },
        com.facebook.common.executors.CallerThreadExecutor.getInstance());
  }

  /**
   * Returns the file of the image from Fresco's caches, or null when it is not cached.
   */
  public static File getCachedFile(final String url) {
    com.facebook.imagepipeline.cache.DefaultCacheKeyFactory cacheKeyFactory = com.facebook.imagepipeline.cache.DefaultCacheKeyFactory.getInstance();
    ImageRequest request = ImageRequest.fromUri(url);
    File cachedFile = null;
    // The key is built from the URL alone with a null caller context, so it must match the key
    // Fresco used for the prefetch request built from the same URI in downloadImage.
    com.facebook.cache.common.CacheKey cacheKey = cacheKeyFactory.getEncodedCacheKey(request, null);
    // The main disk cache is checked before the small-image cache; the result is cast to
    // FileBinaryResource to reach the file on disk.
    if (com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
      cachedFile = ((com.facebook.binaryresource.FileBinaryResource) com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey)).getFile();
    } else if (com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey)) {
      cachedFile = ((com.facebook.binaryresource.FileBinaryResource) com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(cacheKey)).getFile();
    }
    return cachedFile;
  }

  public static Uri getFileUri(File file) {
    Uri contentUri;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      contentUri = UriUtils.getUriForFile(AppContextHolder.getContext(), "image/*", file);
    } else {
      contentUri = Uri.fromFile(file);
    }

    return contentUri;
  }

  public static void sendScanBroadcast(Uri path) {
    try {
      // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the file at the URI. Any
      // exception is logged to UMCrash and swallowed, so the caller never sees a failure.
      Intent broadcastIntent =
          new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, path);
      AppContextHolder.getContext().sendBroadcast(broadcastIntent);
    } catch (Exception e) {
      UMCrash.generateCustomLog(e, "GlideUtils");
      e.printStackTrace();
    }
  }

  public static void scanFile(String path) {
    try {
      Uri contentUri = getFileUri(new File(path));
      sendScanBroadcast(contentUri);

      Uri uri = Uri.fromFile(new File(path));
      sendScanBroadcast(uri);
    } catch (Exception e) {
      UMCrash.generateCustomLog(e, "GlideUtils");
      e.printStackTrace();
    }
  }

  /**
   * Copies the file into the gallery through MediaStore, or into the images directory when the
   * MediaStore insert fails.
   */
  private static void saveToGallery(Context context, File srcFile, String fileName, String mimeType, String outFilePath) {
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
    values.put(
        MediaStore.MediaColumns.RELATIVE_PATH,
        Environment.DIRECTORY_DCIM + "/SD_IMAGES");

    Uri localImageUri =
        context
            .getContentResolver()
            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    // A null URI means MediaStore made no entry, so the image is copied to outFilePath instead. A
    // file already at that path is removed first so the copy replaces it.
    if (localImageUri == null) {
      File outFile = new File(outFilePath);
      if (outFile.exists()) {
        outFile.delete();
      }
      copyFile(srcFile, outFile);
      return;
    }
    OutputStream outStream = null;
    FileInputStream in = null;
    try {
      outStream = context.getContentResolver().openOutputStream(localImageUri);
      in = new FileInputStream(srcFile);

      byte[] buffer = new byte[1024];
      int count;
      while ((count = in.read(buffer)) > 0) {
        outStream.write(buffer, 0, count);
      }
      // The streams are closed before the success toast; the finally block closes them quietly
      // again for the error paths.
      in.close();
      outStream.close();
      ToastUtils.showSuccess("已保存");
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      // Removing the inserted row keeps an empty or partly written entry out of the gallery when
      // the copy fails.
      context.getContentResolver().delete(localImageUri, null, null);
      ToastUtils.showFailure("保存失败, 请重试");
    } catch (IOException e) {
      e.printStackTrace();
      context.getContentResolver().delete(localImageUri, null, null);
      ToastUtils.showFailure("保存失败, 请重试");
    } finally {
      com.blankj.utilcode.util.CloseUtils.closeIOQuietly(in, outStream);
    }

  }

  public static void saveBase64Image(String base64Str) {
    // The work is deferred through map and subscribeOn(io), so base64 decoding and file I/O run
    // off the main thread; only the toast is shown on the main thread.
    Observable<Boolean> observable =
        Observable.just(base64Str)
            .map(
                s -> {
                  // For "data:image/png;base64,AAAA", splits[0] is "data:image/png;base64", which
                  // becomes mimeType "image/png", and splits[1] is the payload. Input with no
                  // comma throws at splits[1], and that error reaches onError as a failure toast.
                  String[] splits = base64Str.split(",");
                  String base64 = splits[1];
                  byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
                  // The bitmap is decoded even for a GIF, because saveBitmap returns false when it
                  // is null; an undecodable payload therefore shows the failure toast.
                  Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                  String mimeType = splits[0].replace("data:", "").replace(";base64", "");
                  String fileName = String.valueOf(System.currentTimeMillis());
                  String savePath = AppConfig.imagesDir + "/" + fileName;
                  Bitmap.CompressFormat compressFormat = null;
                  // An empty mimeType leaves compressFormat null, so the raw decoded bytes are
                  // written to a path with no extension.
                  if (CollectionUtils.isNotEmpty(mimeType)) {
                    switch (mimeType) {
                      case "image/jpeg":
                      default:
                        compressFormat = Bitmap.CompressFormat.JPEG;
                        savePath += ".jpg";
                        break;
                      case "image/png":
                        savePath += ".png";
                        compressFormat = Bitmap.CompressFormat.PNG;
                        break;
                      // No Bitmap format holds a GIF's frames, so its decoded bytes are written as
                      // they are.
                      case "image/gif":
                        savePath += ".gif";
                        compressFormat = null;
                        break;
                    }
                  }
                  return saveBitmap(bitmap, decoded, mimeType, fileName, savePath, compressFormat);
                });
    observable
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new BaseObserver<Boolean>() {
              @Override
              public void onNext(@NonNull Boolean saved) {
                if (saved) {
                  ToastUtils.showSuccess("已保存");
                } else {
                  ToastUtils.showFailure("保存失败, 请重试");
                }
              }

              @Override
              public void onError(Throwable e) {
                super.onError(e);
                ToastUtils.showFailure("保存失败, 请重试");
              }
            });
  }

  /**
   * Returns false for a null or recycled bitmap. Otherwise it compresses at quality 90 (or, with a
   * null compressFormat, writes data as it is) into a new MediaStore entry under DCIM/SD_IMAGES,
   * or into savePath when the insert returns null. An entry that was not written is deleted.
   * source is recycled after compress, so callers must not use it again.
   */
  public static boolean saveBitmap(
      Bitmap source,
      byte[] data,
      String mimeType,
      String fileName,
      String savePath,
      Bitmap.CompressFormat compressFormat) {

    if (source == null || source.isRecycled()) return false;

    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
    values.put(
        MediaStore.MediaColumns.RELATIVE_PATH,
        Environment.DIRECTORY_DCIM + "/SD_IMAGES");

    Uri localImageUri =
        AppContextHolder.getContext()
            .getContentResolver()
            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    if (localImageUri == null) {
      // The directory is created here because this branch writes straight to a file path rather
      // than going through MediaStore.
      com.blankj.utilcode.util.FileUtils.createOrExistsDir(AppConfig.imagesDir);
      File outFile = new File(savePath);
      if (outFile.exists()) {
        outFile.delete();
      }
      OutputStream fOutputStream = null;
      boolean success = false;

      try {
        fOutputStream =
            new BufferedOutputStream(new FileOutputStream(outFile));
        // With no format, the original bytes are written unchanged and success is true; otherwise
        // success is whatever compress returns.
        if (compressFormat == null) fOutputStream.write(data);
        success =
                compressFormat == null || source.compress(
                        compressFormat,
                        90,
                        fOutputStream);

        // The bitmap is recycled once its pixels are written, whichever branch ran.
        if (!source.isRecycled()) {
          source.recycle();
        }
        scanFile(savePath);
      } catch (IOException e) {
        e.printStackTrace();
      } finally {

        if (fOutputStream != null) {
          try {
            fOutputStream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }

      return success;
    }
    boolean success = false;

    OutputStream outputStream = null;
    try {
      outputStream =
          new BufferedOutputStream(
              AppContextHolder.getContext().getContentResolver().openOutputStream(localImageUri));

      if (compressFormat == null) outputStream.write(data);
      success = compressFormat == null || source.compress(compressFormat, 90, outputStream);

      if (!source.isRecycled()) {
        source.recycle();
      }
      scanFile(savePath);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    if (!success) AppContextHolder.getContext().getContentResolver().delete(localImageUri, null, null);
    return success;
  }
}
