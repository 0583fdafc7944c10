// Stand-in for the publisher's SDK: its manager, which follows the game's activity.
package com.bigfishgames.bfglib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class bfgManager {
    static final String TAG = "bfg";

    private static Activity parentViewController;

    public static void activityCreated(Activity activity) {
        Log.d(TAG, "activityCreated");
    }

    public static void initializeWithActivity(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "initializeWithActivity");
        parentViewController = activity;
    }

    public static Activity getParentViewController() {
        return parentViewController;
    }

    public static void pause(Activity activity) {
        Log.d(TAG, "pause");
        NSNotificationCenter.defaultCenter().postNotificationName("bfg_app_pause", null);
    }

    public static void resume(Activity activity) {
        Log.d(TAG, "resume");
        NSNotificationCenter.defaultCenter().postNotificationName("bfg_app_resume", null);
    }

    public static void stop(Activity activity) {
        Log.d(TAG, "stop");
    }

    public static void activityFinished(Activity activity) {
        Log.d(TAG, "activityFinished");
    }

    /** Shuts the SDK down: the activity is dropped and no observer is served any more. */
    public static void destroy() {
        Log.d(TAG, "destroy");
        parentViewController = null;
        NSNotificationCenter.defaultCenter().removeAllObservers();
    }
}
