/*
 * Holds one lazily created shared instance, built under a class lock on first access and returned
 * by getInstance; the private constructor prevents construction from outside.
 */
package info.quanovan.superdownload.ui.fragment;

import com.jeffmony.videocache.listener.IVideoCacheListener;

public class FragmentSingleton implements IVideoCacheListener {
    private static FragmentSingleton instance = null;
    private FragmentSingleton() {
    }

    public static FragmentSingleton getInstance() {
        if (instance == null) {
            synchronized (FragmentSingleton.class) {
                if (instance == null) {
                    instance = new FragmentSingleton();
                }
            }
        }
        return instance;
    }
}
