/*
 * Attaches a LifecycleFragment to a resumed Robolectric activity and checks that its listener
 * hears pause, resume and a configuration change, in that order, each once.
 */
package com.zenrevo.wvrplayer.vrplayer.util.lifecycle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleFragmentTest {

    @Test
    public void passesTheActivitysPauseResumeAndConfigurationChangeToItsListener() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        final List<String> heard = new ArrayList<>();
        LifecycleFragment fragment = new LifecycleFragment();
        fragment.setListener(new LifecycleListener() {
            @Override
            public void onPaused() {
                heard.add("pause");
            }

            @Override
            public void onResumed() {
                heard.add("resume");
            }

            @Override
            public void onConfigurationChanged() {
                heard.add("configuration");
            }
        });
        // commitNow adds the fragment at once. Because the activity is already resumed, adding the
        // fragment may itself bring callbacks, and clear drops them so that only the three steps
        // below are counted.
        controller.get().getFragmentManager().beginTransaction().add(fragment, "life").commitNow();
        heard.clear();

        controller.pause();
        controller.resume();
        // Activity.onConfigurationChanged passes the change on to the activity's fragments, so the
        // fragment hears it without a real rotation.
        controller.get().onConfigurationChanged(new Configuration());

        assertEquals(List.of("pause", "resume", "configuration"), heard);
    }
}
