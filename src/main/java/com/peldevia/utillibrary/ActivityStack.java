package com.peldevia.utillibrary;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The open activities that register themselves (in their onCreate), oldest first. */
public class ActivityStack {
    public static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Whether an activity of exactly this class is open. */
    public static boolean contains(Class<? extends Activity> cls) {
        for (Activity activity : activities) {
            if (activity.getClass() == cls && !activity.isFinishing()) return true;
        }
        return false;
    }

    public static boolean hasActivity(Class<? extends Activity> cls) {
        return contains(cls);
    }

    public static boolean isActivityOpen(Class<? extends Activity> cls) {
        return contains(cls);
    }

    /** Finishes every open activity of this class. */
    public static void finishActivity(Class<? extends Activity> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }

    public static void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) activity.finish();
        activities.clear();
    }

    /** Finishes every registered activity and the given one. */
    public static void clear(Activity current) {
        finishAll();
        if (current != null) current.finish();
    }
}
