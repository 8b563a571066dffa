/*
 * Builds the launcher activity under Robolectric and follows the app through up to three screens,
 * printing each screen's visible text before moving on. The class-level server starts before any
 * activity exists, and its address reaches the app through a system property. After each screen is
 * printed, next() runs the main looper until that screen starts another activity, then builds the
 * activity the recorded intent names. The print overloads walk the view tree from the window's
 * decor view.
 */
package info.quanovan.superdownload;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.quanovan.superdownload.server.ConfigServer;
import info.quanovan.superdownload.ui.activity.SplashActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test suite): Robolectric hosts the app from its manifest
 * (SdApplication, then the launcher SplashActivity) with the config-server stand-in running, lets each screen
 * navigate, prints what each one shows, and taps "同意" on the privacy screen as the user would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static ConfigServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ConfigServer(new File("stubs/info/quanovan/superdownload/server/config.json"), 0);
        // The property has to be set here, before the test builds any activity, so that the app
        // reads the server's address and not its default.
        System.setProperty("superdownload.apiBaseUrl", server.start());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Stops after three screens, or sooner when next() returns null because no new screen was
        // started in time.
        for (int screen = 0; screen < 3 && activity != null; screen++) {
            print(activity);
            // Matches by simple class name, so the agree button is clicked only on the activity
            // named PrivacyActivity.
            if (activity.getClass().getSimpleName().equals("PrivacyActivity")) {
                System.out.println("(user taps 同意)");
                // The click comes before next(), so the activity that agreeing starts is the one
                // next() finds.
                activity.findViewById(R.id.btn_agree).performClick();
            }
            activity = next();
        }
    }

    /** Waits up to ten seconds for the current screen to start the next one, and starts it. */
    private static Activity next() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 100; i++) {
            // Idling runs main-thread work that has been posted, such as delayed navigation, so
            // that its startActivity call is recorded before the check below.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent from the recorded queue, so each start is
            // seen once.
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                // Building with the intent itself hands its extras to the new screen.
                return Robolectric.buildActivity(loadActivity(intent), intent).setup().get();
            }
            Thread.sleep(100);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadActivity(Intent intent) {
        try {
            // Expects an explicit intent, because the class is read from its component.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        // Idles first so that text set by posted work appears in the printout.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is not visible hides its whole subtree, so its children are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become " | " so that each text view prints on one line.
            System.out.println(indent + ((TextView) view).getText().toString().replace("\n", " | "));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list of texts in tree
                // order.
                print(group.getChildAt(i), indent);
            }
        }
    }
}
