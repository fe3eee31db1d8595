/*
 * Runs ExampleActivity under Robolectric with an intent carrying absolute file paths, mirroring
 * its log output to standard output. The main looper is then advanced in steps so work posted from
 * the player thread gets handled. Finally the activity is torn down, which reaches onDestroy and
 * releasePlayer.
 */
package com.zenrevo.wvrplayer.vrplayer.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

/**
 * Runs ExampleActivity under Robolectric on the files named by -Dexample.video and
 * -Dexample.picture (the shipped samples by default), for two seconds of its clock.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws InterruptedException {
        ShadowLog.stream = System.out;
        Intent intent = new Intent()
                .putExtra("video", new File(System.getProperty("example.video", "example/sample.mp4")).getAbsolutePath())
                .putExtra("picture", new File(System.getProperty("example.picture", "example/sample.png")).getAbsolutePath());
        ActivityController<ExampleActivity> controller =
                Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        // Twenty steps of 100 ms give two seconds of looper time, and each real 50 ms sleep lets
        // the background thread post before the next step.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        controller.pause().stop().destroy();
        ShadowLog.stream = null;
    }
}
