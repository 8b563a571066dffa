package com.shuyu.gsyvideoplayer.h;

/**
 * Stand-in for GSYVideoPlayer's PlayerFactory: remembers the chosen player manager class and
 * creates a manager of it for each playback.
 */
public class e {
    private static Class<? extends BasePlayerManager> managerClass = f.class;

    public static void b(Class<? extends BasePlayerManager> playManager) {
        managerClass = playManager;
    }

    public static BasePlayerManager a() {
        try {
            return managerClass.newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Cannot create player manager " + managerClass, ex);
        }
    }
}
