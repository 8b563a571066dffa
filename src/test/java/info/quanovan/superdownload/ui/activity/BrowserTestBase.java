package info.quanovan.superdownload.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.blankj.utilcode.util.SPUtils;

import info.quanovan.superdownload.AppConfig;
import info.quanovan.superdownload.server.ConfigServer;
import info.quanovan.superdownload.util.prefs.PermissionSettings;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

import static info.quanovan.superdownload.ui.activity.ShellTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The browser's tests start the app as a user does (SplashActivity with the config-server stand-in,
 * then MainActivity) and follow the screens it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BrowserTestBase {
    private static ConfigServer server;
    static ActivityController<MainActivity> mainController;
    private static final String BASE_URL = AppConfig.apiBaseUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ConfigServer(new File("stubs/info/quanovan/superdownload/server/config.json"), 0);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() throws Exception {
        AppConfig.apiBaseUrl = server.getBaseUrl();
        // ButterKnife drops clicks until a posted message runs; a test that ended before it ran leaves clicks off.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    @After
    public void restoreStatics() {
        idle(); // lets ButterKnife turn clicks back on for the next test
        AppConfig.apiBaseUrl = BASE_URL;
        // SPUtils keeps its preferences in a static map, past Robolectric's reset.
        SPUtils.getInstance("BROWSE").clear();
    }

    /** Splash (config, default tags) -> MainActivity on its browse tab, privacy agreed earlier. */
    static MainActivity startApp() throws InterruptedException {
        PermissionSettings.setAgreePrivacy(true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] main = new Intent[1];
        waitFor(() -> (main[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        splash.pause().stop().destroy();
        mainController = Robolectric.buildActivity(MainActivity.class, main[0]).setup();
        mainController.get().bottomNavigationBar.selectTab(1);
        idle();
        return mainController.get();
    }

    /** Back on MainActivity from a screen it started. */
    static void backToMain() {
        mainController.pause().resume();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the app started last, checking its class. */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = nextIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent nextIntent() {
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The row of the list that shows the given text, waiting for it and laying the list out. */
    static View row(ViewGroup list, String text) throws InterruptedException {
        View[] row = new View[1];
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (hasText(row[0] = list.getChildAt(i), text)) return true;
            }
            return false;
        });
        return row[0];
    }

    static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
