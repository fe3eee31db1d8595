/*
 * Forwards this Fragment's pause, resume and configuration-change callbacks to one optional
 * LifecycleListener. Each forward runs after the superclass handler, and with no listener set
 * nothing extra happens.
 */
package com.zenrevo.wvrplayer.vrplayer.util.lifecycle;

import android.app.Fragment;
import android.content.res.Configuration;

public class LifecycleFragment extends Fragment {
    private LifecycleListener lifeCall;

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setListener(LifecycleListener call) {
        lifeCall = call;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (lifeCall != null) {
            lifeCall.onPaused();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lifeCall != null) {
            lifeCall.onResumed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super. onConfigurationChanged(newConfig);
        if (lifeCall != null){
            lifeCall.onConfigurationChanged();
        }
    }

}
