package com.shuyu.gsyvideoplayer.player;

/**
 * Stand-in for GSYVideoPlayer's PlayerFactory: remembers the chosen player manager class and
 * creates a manager of it for each playback.
 */
public class PlayerFactory {
    private static Class<? extends BasePlayerManager> managerClass = SystemPlayerManager.class;

    public static void setPlayManager(Class<? extends BasePlayerManager> playManager) {
        managerClass = playManager;
    }

    public static BasePlayerManager getPlayManager() {
        try {
            return managerClass.newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Cannot create player manager " + managerClass, ex);
        }
    }
}
