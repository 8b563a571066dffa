// Stand-in for lib.core.app.ResumeManager, an app-resume hook of a library that no registry here
// serves. It only records when the app last came back to the foreground.
package lib.core.app;

public class ResumeManager {

    private static final ResumeManager INSTANCE = new ResumeManager();

    private long lastResumeTime;

    public static ResumeManager getInstance() {
        return INSTANCE;
    }

    public void onResume() {
        lastResumeTime = System.currentTimeMillis();
    }
}
