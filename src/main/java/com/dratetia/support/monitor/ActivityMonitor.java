/*
 * Tracks living activities through Application lifecycle callbacks, holding each one in a
 * WeakReference so the list never keeps an activity alive. attach() registers the monitor once per
 * Application and adds the given activity; after that onActivityCreated adds and
 * onActivityDestroyed removes, then notifies listeners. The list methods synchronize on the
 * singleton, while listeners sit in a copy-on-write list so one can be added during a
 * notification.
 */
package com.dratetia.support.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the app's living activities. attach() starts the watch from the given activity on: every
 * activity created later joins the list and leaves it when it is destroyed.
 */
public class ActivityMonitor implements Application.ActivityLifecycleCallbacks {

    private static final ActivityMonitor INSTANCE = new ActivityMonitor();

    /**
     * Guarded by this monitor's lock; entries whose activity was collected are pruned whenever
     * remove() runs.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private Application application;

    /**
     * Told after each activity that the monitor knows is destroyed.
     */
    public interface Listener {
        void onActivityDestroyed(Activity activity);
    }

    public static ActivityMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void attach(Activity activity) {
        // Registration happens only when the Application changes, so calling attach() from every
        // screen registers the callbacks once and otherwise just adds the activity.
        if (application != activity.getApplication()) {
            application = activity.getApplication();
            application.registerActivityLifecycleCallbacks(this);
        }
        add(activity);
    }

    /**
     * Finishes every living activity that the monitor knows.
     */
    public synchronized void finishAll() {
        // Iterates a snapshot, so changes made to the list while activities finish cannot disturb
        // the loop.
        for (WeakReference<Activity> ref : new ArrayList<>(activities)) {
            Activity activity = ref.get();
            // Activities already finishing are skipped, so calling finishAll twice finishes each
            // activity once.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * True while a living activity's class name starts with the prefix.
     */
    public synchronized boolean hasLiving(String classPrefix) {
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            // Matched on the fully qualified class name, so a prefix made of a package name and a
            // dot matches every activity class in that package and its subpackages.
            if (activity != null && activity.getClass().getName().startsWith(classPrefix)) {
                return true;
            }
        }
        return false;
    }

    private synchronized void add(Activity activity) {
        // Compared by identity, so attaching the same activity twice keeps one entry.
        for (WeakReference<Activity> ref : activities) {
            if (ref.get() == activity) {
                return;
            }
        }
        activities.add(new WeakReference<>(activity));
    }

    private synchronized void remove(Activity activity) {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            // Also drops references whose activity was already collected, so dead entries do not
            // pile up.
            if (a == null || a == activity) {
                it.remove();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removed before listeners run, so a listener calling hasLiving() already sees this
        // activity gone.
        remove(activity);
        for (Listener listener : listeners) {
            listener.onActivityDestroyed(activity);
        }
    }
}
