// Stand-in for AndroidEventBus (org.simple.eventbus), which no registry here serves: the thread a
// subscriber is called on. MAIN is the Android main thread.
package org.simple.eventbus;

public enum ThreadMode {
    MAIN
}
