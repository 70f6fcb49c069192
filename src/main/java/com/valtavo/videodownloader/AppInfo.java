package com.valtavo.videodownloader;

import android.app.Activity;

import androidx.core.content.ContextCompat;

/**
 * Status bar set-up shared by activities.
 */
public class AppInfo {

    /**
     * Colours the activity's status bar with the app's dark primary colour.
     */
    public static void setupActivity(Activity activity) {
        // Window.setStatusBarColor exists only from API level 21, so callers need that level or
        // newer.
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }
}
