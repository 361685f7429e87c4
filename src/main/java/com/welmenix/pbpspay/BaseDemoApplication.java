/*
 * Application that keeps a static handle to itself and a list of every live activity. Lifecycle
 * callbacks registered in onCreate add and remove the activities. getInstance returns null until
 * onCreate has run. finishAllActivities finishes each tracked activity, so the whole flow can be
 * left at once.
 */
package com.welmenix.pbpspay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BaseDemoApplication extends Application {
    private static BaseDemoApplication instance;
    private static final List<Activity> activities = new ArrayList<>();

    public static BaseDemoApplication getInstance() {
        return instance;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public static void finishAllActivities() {
        // Iterates over a copy, because finishing can lead to onActivityDestroyed removing entries
        // while the loop runs.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Clears at once, so the list is empty even before the destroy callbacks arrive.
        activities.clear();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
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
        });
    }
}
