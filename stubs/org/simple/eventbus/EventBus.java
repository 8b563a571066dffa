// Stand-in for AndroidEventBus (org.simple.eventbus), which no registry here serves. An event is
// delivered to every registered @Subscriber method whose tag equals the posted tag and whose
// parameter type accepts the event (primitives match their boxes). MAIN delivery is posted to the
// Android main thread. Sticky events are kept until removed and handed to registerSticky callers.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    private final Map<Object, List<Method>> subscribers = new IdentityHashMap<>();
    /** Each entry is {event, tag}. */
    private final List<Object[]> stickyEvents = new ArrayList<>();
    private Handler mainHandler;

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        List<Method> methods = findMethods(subscriber.getClass());
        synchronized (this) {
            subscribers.put(subscriber, methods);
        }
    }

    public void registerSticky(Object subscriber) {
        register(subscriber);
        List<Object[]> sticky;
        synchronized (this) {
            sticky = new ArrayList<>(stickyEvents);
        }
        for (Object[] entry : sticky) {
            deliver(subscriber, entry[0], (String) entry[1]);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event, String tag) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers.keySet());
        }
        for (Object subscriber : targets) {
            deliver(subscriber, event, tag);
        }
    }

    public void postSticky(Object event, String tag) {
        synchronized (this) {
            stickyEvents.add(new Object[]{event, tag});
        }
        post(event, tag);
    }

    public synchronized void removeStickyEvent(Class<?> eventType, String tag) {
        for (int i = stickyEvents.size() - 1; i >= 0; i--) {
            Object[] entry = stickyEvents.get(i);
            if (eventType.isInstance(entry[0]) && tag.equals(entry[1])) {
                stickyEvents.remove(i);
            }
        }
    }

    private void deliver(Object subscriber, Object event, String tag) {
        List<Method> methods;
        synchronized (this) {
            methods = subscribers.get(subscriber);
        }
        if (methods == null) {
            return;
        }
        for (Method method : methods) {
            if (method.getAnnotation(Subscriber.class).tag().equals(tag) && box(method.getParameterTypes()[0]).isInstance(event)) {
                mainHandler().post(() -> invoke(subscriber, method, event));
            }
        }
    }

    private void invoke(Object subscriber, Method method, Object event) {
        synchronized (this) {
            // unregistered while the delivery waited for the main thread
            if (!subscribers.containsKey(subscriber)) {
                return;
            }
        }
        // An exception thrown by the subscriber method is rethrown here on the main thread, and a
        // failed reflective call becomes an IllegalStateException, so either one can crash the
        // app; AndroidEventBus instead catches these invocation errors and only prints the stack
        // trace.
        try {
            method.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** The @Subscriber methods of the class and its own superclasses; an override is taken once. */
    private static List<Method> findMethods(Class<?> type) {
        List<Method> methods = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Class<?> c = type; c != null && !isFramework(c.getName()); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscriber.class) && method.getParameterTypes().length == 1
                        && seen.add(method.getName() + method.getParameterTypes()[0].getName())) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        return methods;
    }

    private static boolean isFramework(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.") || name.startsWith("androidx.");
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }
}
