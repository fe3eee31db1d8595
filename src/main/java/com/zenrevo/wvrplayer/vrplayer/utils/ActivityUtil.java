/*
 * Finds the Activity behind a Context, or returns null if there is none.
 */
package com.zenrevo.wvrplayer.vrplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ActivityUtil {

    public static Activity contextToActivity(Context context) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) activity = (Activity) baseContext;
        }
        return activity;
    }


}
