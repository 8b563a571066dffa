// Stand-in for lib.core.app.ResumeManager, an app-resume hook of a library that no registry here
// serves. Nothing in the app reads what the hook would keep, so it does nothing.
package lib.core.app;

public class ResumeManager {

    private static final ResumeManager INSTANCE = new ResumeManager();

    public static ResumeManager getInstance() {
        return INSTANCE;
    }

    public void onResume() {
    }
}
