/*
 * Keeps a process-wide registry of live activities in the order they were pushed, exposed through
 * a lazily created singleton. push records non-null activities, and top returns the most recent
 * one or null. remove and finishActivity drop entries, while finishActivitiesOf and finishAll
 * finish matching or all entries, and exitApp finishes everything and then ends the process. The
 * backing stack is static and created only on the first push, so every query tolerates its
 * absence.
 */
package com.elrevex.enterprisehouse100.app;

import android.app.Activity;
import android.util.Log;

import java.util.Stack;

public class ActivityStack {
    private static ActivityStack instance;
    /**
     * Stays null until the first push, which is why each method checks it before use.
     */
    private static Stack<Activity> activities;

    private ActivityStack() {
    }

    /**
     * The null check is repeated inside the lock so two threads racing on first access still
     * create only one instance.
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    public void push(Activity activity) {
        if (activity != null) {
            if (activities == null) {
                activities = new Stack<>();
            }
            activities.add(activity);
        }
    }

    public Activity top() {
        if (activities == null || activities.isEmpty()) {
            return null;
        }
        // The last element is the most recently pushed activity.
        return activities.lastElement();
    }

    public void remove(Activity activity) {
        if (activity != null && activities != null) {
            // Only the first matching occurrence is removed, so an activity pushed twice stays
            // listed once.
            activities.remove(activity);
        }
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            if (activities != null) {
                activities.remove(activity);
            }
            activity.finish();
        }
    }

    public void finishActivitiesOf(Class<?> activityClass) {
        if (activities != null) {
            // Matches are gathered first because finishActivity removes from activities, and doing
            // that while iterating the same stack would throw ConcurrentModificationException.
            Stack<Activity> delActivities = new Stack<>();
            for (Activity activity : activities) {
                if (activity.getClass().equals(activityClass)) {
                    delActivities.add(activity);
                }
            }
            for (int i = 0; i < delActivities.size(); i++) {
                Log.i("111", "del_ac -----  i = " + i);
                finishActivity(delActivities.get(i));
            }
            activities.remove(delActivities);
        }
    }

    public void finishAll() {
        if (activities != null) {
            // BaseActivity.finish() removes itself from the stack, so the loop walks a copy.
            Activity[] pushed = activities.toArray(new Activity[0]);
            for (int i = 0; i < pushed.length; i++) {
                if (pushed[i] != null) {
                    pushed[i].finish();
                }
            }
            // Clearing after the loop drops any entry whose finish did not remove itself.
            activities.clear();
        }
    }

    public void exitApp() {
        // Any exception from finishing or exiting is swallowed, so callers never see a failure
        // here.
        try {
            finishAll();
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception ignore) {
        }
    }
}
