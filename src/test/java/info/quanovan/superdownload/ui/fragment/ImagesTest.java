/*
 * Robolectric tests for the images page of the main activity, the all-images activity and the
 * image saver. They run against a media store backed by Robolectric's fake provider, a provider
 * that takes no rows, and a local web server whose default dispatcher answers every path with the
 * same decoded bytes. Storage permission requests are answered by handing the activity the result
 * the system would deliver, so the page lists nothing until answer() runs. Two shadows let the
 * pipeline run on the JVM: one keeps Fresco's native memory in Java arrays, the other routes
 * decodeFile through decodeStream. setUp empties the images folder, so file counts and
 * listFiles()[0] only see files from the running test.
 */
package info.quanovan.superdownload.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import info.quanovan.superdownload.AppConfig;
import info.quanovan.superdownload.R;
import info.quanovan.superdownload.bean.ImageData;
import info.quanovan.superdownload.ui.activity.MainActivity;
import info.quanovan.superdownload.ui.activity.ShowAllImagesActivity;
import info.quanovan.superdownload.util.ImageSaver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static info.quanovan.superdownload.ui.activity.ShellTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The images page of the transport tab and the image preview (delete, save) on Robolectric's MediaStore.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.facebook.imagepipeline.memory",
        shadows = {ImagesTest.ShadowNativeMemoryChunk.class, ImagesTest.ShadowDecodeFile.class})
public class ImagesTest {
    // Base64 text used both as the server's response body (after decoding) and inside data: URLs,
    // so the served path and the data path save the same bytes.
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    // Both storage permissions, granted or denied together through the shadow application.
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();
    // JUnit builds a new instance for each test, so each test gets its own server, started in
    // setUp and shut down in tearDown.
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws IOException {
        // the device's media store keeps files under the public DCIM folder the app names
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConfig.imagesDir).getParentFile().getParentFile().toPath());
        // Without this, files saved by an earlier test would change the counts checked by waitFor
        // in the saver tests.
        FileUtils.deleteAllInDir(AppConfig.imagesDir);
        // Any path gets the same body, so "/a.png" and "/b" both return these bytes; the SVG test
        // swaps in its own dispatcher before requesting.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(new Buffer().write(Base64.decode(PNG, 0)));
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    @Test
    public void imagesPageListsPreviewsAndDeletes() throws Exception {
        // MediaStore content URIs use the "media" authority, so registering here sends the app's
        // resolver calls to this provider; it must happen before any insert or activity setup.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Rows are inserted before the activity is built, so the first load after the grant finds
        // both of them.
        insertImage("a.png");
        insertImage("b.png");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageFragment page = openImagesPage(main);
        // The page holds no items until the storage request is answered.
        assertEquals(0, page.adapter.getItemCount());
        answer(main, true, false);
        // Both inserted rows must appear before any item view can be clicked.
        waitFor(() -> page.adapter.getItemCount() == 2);

        item(page, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PreviewImageFragment preview = (PreviewImageFragment) main.getSupportFragmentManager().findFragmentByTag("PreviewImageFragment");
        // Built from insertImage's values: WIDTH 40 and HEIGHT 20 give "40 x 20", and SIZE 1024
        // bytes is 1024 / 1024 = "1.00KB".
        assertEquals("40 x 20   1.00KB", preview.tv_resolution.getText().toString());
        ImageData first = page.adapter.getItem(0);
        // As asserted below, the preview's button removes the shown image from the list and from
        // the media store, so two rows become one.
        preview.iv_download.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.adapter.getData().contains(first));
        assertEquals(1, mediaRows());

        // The long click, the delete action and the dialog's positive button together delete the
        // one remaining image; that delete reaches MediaStoreProvider.delete, which the assertions
        // below rely on to leave zero rows.
        item(page, 0).performLongClick();
        main.findViewById(R.id.action_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, page.adapter.getItemCount());
        assertEquals(0, mediaRows());
    }

    @Test
    public void previewSavesServedAndDataImages() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ArrayList<ImageData> images = new ArrayList<>();
        // The two images cover both save paths: one fetched from the local server and one carried
        // inline as a data URL.
        images.add(new ImageData(server.url("/a.png").toString()));
        images.add(new ImageData("data:image/png;base64," + PNG));
        ShowAllImagesActivity activity = Robolectric.buildActivity(ShowAllImagesActivity.class,
                new Intent(app, ShowAllImagesActivity.class).putExtra("images", images)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // getChildAt(i) needs both item views to be laid out after setup().
        for (int i = 0; i < 2; i++) {
            list.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            PreviewImageFragment preview = (PreviewImageFragment) activity.getSupportFragmentManager().findFragmentByTag("PreviewImageFragment");
            preview.iv_download.performClick();
            // A final copy for the lambda; each save shows one toast, so after item i the count is
            // i + 1, giving 1 and then 2.
            int saved = i + 1;
            waitFor(() -> ShadowToast.shownToastCount() == saved);
            assertEquals("已保存", ShadowToast.getTextOfLatestToast());
            // The preview is dismissed so the next pass finds the newly shown preview under the
            // same tag.
            preview.dismiss();
        }
        assertEquals(2, mediaRows());
        // Every saved row must report a PNG mime type and point at a file that has bytes.
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA}, null, null, null)) {
            while (cursor.moveToNext()) {
                assertEquals("image/png", cursor.getString(0));
                assertTrue(new File(cursor.getString(1)).length() > 0);
            }
        }
    }

    @Test
    public void storagePermissionDeniedAndNeverAskAgain() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        insertImage("a.png");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageFragment page = openImagesPage(main);
        ShadowActivity shadow = shadowOf(main);

        // denied: the prompt's 确认 asks again
        answer(main, false, true);
        // With rationale true, the denial leaves this prompt on screen.
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the request queued, so the next answer() reads and answers this same
        // request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.peekNextStartedActivityForResult().intent.getAction());

        // denied for good: 确认 opens the app's settings, the grant made there loads the images
        answer(main, false, false);
        // This is the same dialog object as before; with rationale now false, its positive button
        // leads to the settings screen instead of a new request.
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // get (not peek) consumes the settings intent, so receiveResult below answers it.
        Intent settings = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(0, page.adapter.getItemCount());
        shadowOf(app).grantPermissions(STORAGE);
        // The settings screen returns RESULT_CANCELED, and the page still loads because the
        // permission is granted by then.
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitFor(() -> page.adapter.getItemCount() == 1);

        // 取消 with 不再提示 loads what it can, and later denials load without the prompt
        shadowOf(app).denyPermissions(STORAGE);
        // The list is cleared and reloaded, so the waits below only pass on a fresh load after
        // this denial.
        page.adapter.setList(null);
        page.refreshData("");
        answer(main, false, true);
        assertTrue(prompt.isShowing());
        // The checked box plus the negative button makes later denials skip the prompt, which is
        // asserted further down.
        prompt.setPromptCheckBoxChecked(true);
        prompt.getActionButton(DialogAction.NEGATIVE).performClick();
        waitFor(() -> page.adapter.getItemCount() == 1);
        page.adapter.setList(null);
        page.refreshData("");
        answer(main, false, true);
        // After the earlier choice the prompt stays hidden, yet the image is still listed.
        assertFalse(prompt.isShowing());
        waitFor(() -> page.adapter.getItemCount() == 1);
    }

    @Test
    public void savedFileTakesExtensionFromMimeType() throws Exception {
        // without a media store the image goes to the images folder
        Robolectric.setupContentProvider(NoMediaStore.class, "media");
        // The data URL declares image/gif while carrying the PNG text, so the .gif name comes from
        // the declared type and not from the bytes.
        ImageSaver.saveImage(app, "data:image/gif;base64," + PNG);
        // The path "/b" has no extension, yet the file is expected to end in .png.
        ImageSaver.saveImage(app, server.url("/b").toString());
        File dir = new File(AppConfig.imagesDir);
        // Saving finishes asynchronously, so the test waits until both files exist.
        waitFor(() -> dir.list() != null && dir.list().length == 2);
        String[] names = dir.list();
        // Sorting makes the two checks independent of the order dir.list() returns.
        Arrays.sort(names);
        // The name is passed as the message so a failure shows what was written.
        assertTrue(names[0], names[0].matches("\\d+\\.gif"));
        assertTrue(names[1], names[1].matches("\\d+\\.png"));
    }

    @Test
    public void gifKeepsItsBytesAndAnImageWithNoCachedFileFails() throws Exception {
        Robolectric.setupContentProvider(NoMediaStore.class, "media");
        String gif = "R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7";
        ImageSaver.saveImage(app, "data:image/gif;base64," + gif);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // The saved file must hold exactly the decoded input, with nothing re-encoded; index 0 is
        // the only file because setUp emptied the folder.
        assertArrayEquals(Base64.decode(gif, 0), FileIOUtils.readFile2BytesByStream(new File(AppConfig.imagesDir).listFiles()[0]));

        // an image the pipeline can't tell (an SVG) is fetched, but not kept in its disk cache
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("<svg xmlns=\"http://www.w3.org/2000/svg\"/>");
            }
        });
        // The save fails here and shows the retry toast, so the toast count reaches 2.
        ImageSaver.saveImage(app, server.url("/c.svg").toString());
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("保存失败, 请重试", ShadowToast.getTextOfLatestToast());
    }

    private ImageFragment openImagesPage(MainActivity main) {
        ((ViewPager2) main.findViewById(R.id.viewPager)).setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        // ViewPager2's FragmentStateAdapter tags each fragment "f" + item id, and with default ids
        // the page at position 3 is "f3".
        return (ImageFragment) main.getSupportFragmentManager().findFragmentByTag("f3");
    }

    private static View item(ImageFragment page, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers must wait for items first.
        return page.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The system's answer to the storage request, as the user gives it. */
    private void answer(Activity activity, boolean grant, boolean rationale) {
        // Idling first lets the page actually launch its request before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This consumes the next launched-for-result intent, which must be the permission request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < results.length; i++) {
            // Sets the rationale flag for each permission; the app reads it after a denial to
            // choose between asking again and opening settings.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(names[i], rationale);
            // 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
            results[i] = grant ? 0 : -1;
        }
        if (grant) {
            // Granting in the shadow application too keeps later permission checks in line with
            // the result sent back.
            shadowOf(app).grantPermissions(names);
        }
        // These are the extra keys the permission result contract reads names and grant results
        // from.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void insertImage(String name) {
        // The dimensions and size stored here are what the preview's resolution text is built
        // from.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/SD_IMAGES");
        values.put(MediaStore.MediaColumns.WIDTH, 40);
        values.put(MediaStore.MediaColumns.HEIGHT, 20);
        values.put(MediaStore.MediaColumns.SIZE, 1024);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private int mediaRows() {
        // A null projection and selection count every image row.
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** Robolectric's media store, which deletes by item uri only, also deleting by selection as a device's does. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * All calls delegate to Robolectric's fake media store; only delete adds behavior.
         */
        private final FakeMediaProvider store = new FakeMediaProvider();

        @Override
        public boolean onCreate() {
            // attachInfo gives the wrapped provider this provider's context and runs its onCreate.
            store.attachInfo(getContext(), null);
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return store.query(uri, projection, selection, args, order);
        }

        @Override
        public String getType(Uri uri) {
            return store.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return store.insert(uri, values);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // With no selection, the uri goes straight through as an item or table delete.
            if (selection == null) {
                return store.delete(uri, null, null);
            }
            // Matching ids are queried first and each row is then deleted by its item uri, summing
            // the counts; for example, a selection matching two rows returns 2.
            int deleted = 0;
            try (Cursor cursor = store.query(uri, new String[]{MediaStore.MediaColumns._ID}, selection, args, null)) {
                while (cursor.moveToNext()) {
                    deleted += store.delete(ContentUris.withAppendedId(uri, cursor.getLong(0)), null, null);
                }
            }
            return deleted;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return store.update(uri, values, selection, args);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return store.openFile(uri, mode);
        }
    }

    /** A media store that takes no rows. */
    public static class NoMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null cursor and a null uri from insert mean nothing can be recorded in this store.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Fresco's native memory (a device library) in Java arrays; a pointer is block << 32 | offset. */
    @Implements(NativeMemoryChunk.class)
    public static class ShadowNativeMemoryChunk {
        /**
         * Vector is synchronized, so allocations from several threads each get a distinct index.
         */
        static final List<byte[]> blocks = new Vector<>();

        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static long nativeAllocate(int size) {
            blocks.add(new byte[size]);
            // The size after add is the 1-based block number, shifted into the high 32 bits with
            // offset 0; for example, the second allocation returns 2 << 32.
            return (long) blocks.size() << 32;
        }

        @Implementation
        protected static void nativeCopyToByteArray(long pointer, byte[] array, int offset, int count) {
            // Casting the pointer to int keeps its low 32 bits, which are the offset into the
            // block.
            System.arraycopy(block(pointer), (int) pointer, array, offset, count);
        }

        @Implementation
        protected static void nativeCopyFromByteArray(long pointer, byte[] array, int offset, int count) {
            System.arraycopy(array, offset, block(pointer), (int) pointer, count);
        }

        @Implementation
        protected static void nativeMemcpy(long to, long from, int count) {
            System.arraycopy(block(from), (int) from, block(to), (int) to, count);
        }

        @Implementation
        protected static byte nativeReadByte(long pointer) {
            return block(pointer)[(int) pointer];
        }

        private static byte[] block(long pointer) {
            // The high 32 bits minus one give the list index, so block 1 is index 0.
            return blocks.get((int) (pointer >> 32) - 1);
        }
    }

    /** Robolectric's decodeFile leaves outMimeType empty where a device's decoder fills it in. */
    @Implements(BitmapFactory.class)
    public static class ShadowDecodeFile extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeFile(String path, BitmapFactory.Options options) {
            // A file that cannot be opened yields null, which is what decodeFile returns for an
            // unreadable file.
            try (InputStream in = new FileInputStream(path)) {
                return BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                return null;
            }
        }
    }
}
