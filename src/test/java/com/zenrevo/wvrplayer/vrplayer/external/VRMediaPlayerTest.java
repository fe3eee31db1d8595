/*
 * Drives VRMediaPlayer end to end under Robolectric with small test videos and records each
 * listener callback as a short string in heard. Each test starts from a fresh activity and player
 * made in setUp, and tearDown releases the player. Time on the main looper is fake: idle runs the
 * queued tasks, and idleFor moves the clock ahead, which is what advances the play position. await
 * combines idling with real sleeps for work the player finishes off the test thread. The tests
 * cover the package check, playback control, activity pause, start positions, settings made before
 * the first frame, decoder switching and error reports.
 */
package com.zenrevo.wvrplayer.vrplayer.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.zenrevo.wvrplayer.vrplayer.external.event.AbsVRPlayer;
import com.zenrevo.wvrplayer.vrplayer.external.event.DataParam;
import com.zenrevo.wvrplayer.vrplayer.external.event.VideoConstantValue;
import com.zenrevo.wvrplayer.vrplayer.external.event.callback.MediaPlayerListener;
import com.zenrevo.wvrplayer.vrplayer.external.view.VRPlayerView;
import com.zenrevo.wvrplayer.vrplayer.mesh.ScreenQuadMesh;
import com.zenrevo.wvrplayer.vrplayer.render.RecordingGl;
import com.zenrevo.wvrplayer.vrplayer.render.SharedRenderData;
import com.zenrevo.wvrplayer.vrplayer.render.VideoTextureRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.Buffer;
import java.net.URISyntaxException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class VRMediaPlayerTest {
    private Activity activity;
    private VRMediaPlayer player;
    /**
     * Synchronized so that callbacks can add entries while the test thread reads the list. One
     * test asserts the exact order of the entries.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws InterruptedException {
        // setup() brings the activity through resume, so the player and views built on it see a
        // running activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedRenderData.ready(activity);
        player = new VRMediaPlayer(activity);
        player.setMediaPlayerListener(new MediaPlayerListener() {
            public void onVideoPrepared(AbsVRPlayer mp, String url) { heard.add("prepared " + new File(url).getName()); }
            public void onFirstFrame(AbsVRPlayer mp, String url) { heard.add("first frame"); }
            public void onBufferingUpdate(AbsVRPlayer mp, int percent) { heard.add("buffered " + percent); }
            public void onSeekComplete(AbsVRPlayer mp) { heard.add("seek complete"); }
            public void onBuffering(AbsVRPlayer mp) { heard.add("buffering"); }
            public void onBufferingOff(AbsVRPlayer mp) { heard.add("buffering off"); }
            public void onCompletion(AbsVRPlayer mp) { heard.add("completion"); }
            public boolean onError(AbsVRPlayer mp, int what, String message) {
                heard.add("error " + what + " " + message);
                return true;
            }
        });
    }

    @After
    public void tearDown() {
        player.releasePlayer();
    }

    static String video(String name) throws URISyntaxException {
        // getResource returns null for a missing resource, so a misspelled name throws here rather
        // than giving a bad path.
        return new File(VRMediaPlayerTest.class.getResource("/" + name).toURI()).getPath();
    }

    private static DataParam param(String path) {
        // The second argument is the start position; aStartPositionIsSoughtAtTheFirstFrame passes
        // 1500 in the same slot.
        return new DataParam(path, 0, false, VideoConstantValue.MODE_SPHERE, true, false);
    }

    /** Runs the main looper until the listener has heard the given callback, for at most 5 s. */
    private void await(String callback) throws InterruptedException {
        // 500 rounds of a 10 ms sleep give the limit, and the failure message lists everything
        // heard so far.
        for (int i = 0; i < 500 && !heard.contains(callback); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(heard + " lacks " + callback, heard.contains(callback));
    }

    @Test
    public void theHostPackageCheckRefusesAndNothingReachesTheEngine() throws Exception {
        VRMediaPlayer.isLogger(true);
        ShadowLog.clear();
        // Both calls, one with a real file and one with an empty path, are refused before any
        // callback and before duration or playing state change, and each logs one mismatch line.
        player.setParamAndPlay(param(video("video.mp4")));
        player.setParamAndPlay(param(""));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(), heard);
        assertEquals(0, player.getDuration());
        assertFalse(player.isPlaying());
        assertEquals(2, ShadowLog.getLogsForTag("VRPlayer").stream().filter(l -> l.msg.equals("包名不匹配")).count());
        // With logging switched off, the same refusal writes no line, so the mismatch message goes
        // through the switchable log.
        VRMediaPlayer.isLogger(false);
        ShadowLog.clear();
        player.setParamAndPlay(param(""));
        assertEquals(0, ShadowLog.getLogsForTag("VRPlayer").size());
    }

    @Test
    public void playsPausesSeeksWithinTheVideoCompletesAndReleases() throws Exception {
        String path = video("video.mp4");
        player.play(param(path));
        await("prepared video.mp4");
        // A local file reports buffered 100 after prepared.
        await("buffered 100");

        assertTrue(player.isPlaying());
        assertEquals(2000, player.getDuration());
        assertEquals(10f, player.getFps(), 0.01f);
        long size = new File(path).length();
        // Speed is bytes per second over the duration: a file of 300000 bytes played in 2000 ms
        // gives 300000 * 1000 / 2000 = 150000.
        assertEquals(size * 1000 / 2000, player.getTcpSpeed());
        assertEquals(size, player.getVideoCacheByte());
        assertEquals(2000, player.getVideoCacheDuration());

        // While playing, 400 ms on the looper clock moves the position by 400 ms. After pause the
        // same move leaves it at 400, and the frame rate reads 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(400, player.getCurrentPosition());
        player.pause();
        assertFalse(player.isPlaying());
        assertTrue(player.isPaused());
        assertEquals(0, player.getFps(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(400, player.getCurrentPosition());

        // past the end is held a second before it, and the seek resumes playback
        player.seekTo(5000);
        await("seek complete");
        assertTrue(player.isPlaying());
        assertEquals(1000, player.getCurrentPosition());
        // The seek lands at 1000, so the cached duration left is 2000 - 1000 = 1000.
        assertEquals(1000, player.getVideoCacheDuration());
        // Buffering starts before the seek completes and stops after it; nothing else came
        // between.
        assertEquals(List.of("prepared video.mp4", "buffered 100", "buffering", "seek complete", "buffering off"), heard);

        // 1100 ms covers the 1000 ms left after the seek, so completion follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        await("completion");
        assertFalse(player.isPlaying());
        // a completed video starts over
        player.start();
        assertTrue(player.isPlaying());
        assertEquals(0, player.getCurrentPosition());

        player.releasePlayer();
        assertFalse(player.isPlaying());
        // isPlaying turns false at once, while duration may take up to 5 s of real time to drop to
        // 0.
        for (int i = 0; i < 500 && player.getDuration() != 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, player.getDuration());
    }

    @Test
    public void theActivitysPauseHoldsPlaybackUntilItResumes() throws Exception {
        player.play(param(video("video.mp4")));
        await("prepared video.mp4");

        // Activity lifecycle events are passed to the player by hand.
        player.onPaused();
        assertFalse(player.isPlaying());
        // start while the activity is paused waits for its resume
        player.start();
        assertFalse(player.isPlaying());
        player.onResumed();
        assertTrue(player.isPlaying());

        // a pause of the user's own outlasts the activity's resume
        player.pause();
        player.onPaused();
        player.onResumed();
        assertFalse(player.isPlaying());
    }

    @Test
    public void aStartPositionIsSoughtAtTheFirstFrame() throws Exception {
        player.play(new DataParam(video("video.mp4"), 1500, false, VideoConstantValue.MODE_SPHERE, true, false));
        // 300 ms of real time and one idle give the player time to open the file, yet prepared
        // must still be absent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // prepared waits for the start position
        assertFalse(heard.contains("prepared video.mp4"));

        // The first frame is signalled by hand here; the seek to 1500 and the prepared report
        // follow it.
        player.onFirstFrame();
        await("prepared video.mp4");
        assertTrue(heard.contains("first frame"));
        assertEquals(1500, player.getCurrentPosition());
        assertTrue(player.isPlaying());
    }

    @Test
    @Config(shadows = {RecordingGl.class, RecordingGl.Gles10.class})
    public void settingsMadeBeforeTheFirstFrameReachTheViewWhenItComes() throws Exception {
        VRPlayerView view = new VRPlayerView(activity);
        // renderer is package-private in the view, so reflection reaches it from this package to
        // drive the GL callbacks directly.
        Field field = VRPlayerView.class.getDeclaredField("renderer");
        field.setAccessible(true);
        VideoTextureRenderer renderer = (VideoTextureRenderer) field.get(view);
        player.setPlayerView(view);
        player.play(new DataParam(video("turned.mp4"), 0, false, VideoConstantValue.MODE_RECTANGLE, true, false));
        await("prepared turned.mp4");
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // All four settings are made before the surface exists.
        player.setRenderType(VideoConstantValue.MODE_HALF_SPHERE);
        player.setBottomOverlayView(0.5f, picture);
        player.setBackImageView(picture);
        player.setFov(100);

        // The renderer's callbacks accept null GL arguments here. A 2000 x 1000 surface gives the
        // aspect of 2 checked at the end.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 2000, 1000);
        assertTrue(view.isSurfaceReady());
        // setFov(100) is still held: before the first frame the player reports the default 90.
        assertEquals(90, player.getFov(), 0);

        // A frame from the surface texture brings the first frame, and with it the held settings
        // reach the view.
        renderer.onFrameAvailable(renderer.getSurfaceTexture());
        await("first frame");
        assertEquals(100, player.getFov(), 0);
        RecordingGl.reset();
        renderer.onDrawFrame(null);
        // both the bottom overlay and the back image are drawn over the half sphere
        assertEquals(2, pictures());
        // once the surface is ready a setting goes to the view at once
        player.setBackImageView(null);
        RecordingGl.reset();
        renderer.onDrawFrame(null);
        assertEquals(1, pictures());

        // the engine's turn and frame ratio reach the flat mode
        player.setRenderType(VideoConstantValue.MODE_RECTANGLE);
        renderer.onDrawFrame(null);
        assertEquals(90, ScreenQuadMesh.rotation);
        assertEquals(2f, ScreenQuadMesh.screenAspect, 0);
    }

    /**
     * Counts distinct picture meshes over every recorded viewport. Keying the identity set on each
     * mesh's first buffer makes one mesh drawn in several viewports count once, while two meshes
     * with equal contents still count twice, which Buffer.equals would merge.
     */
    private static int pictures() {
        int kinds = 0;
        Set<Buffer> meshes = Collections.newSetFromMap(new IdentityHashMap<Buffer, Boolean>());
        for (List<RecordingGl.Draw> draws : RecordingGl.viewports) {
            for (RecordingGl.Draw draw : draws) {
                if (draw.picture && meshes.add(draw.buffers.get(0))) {
                    kinds++;
                }
            }
        }
        return kinds;
    }

    @Test
    public void switchingTheDecoderReopensTheVideoWhereItWas() throws Exception {
        // Switching before any video is opened reports nothing.
        player.switchDecoder(true);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), heard);

        player.play(param(video("video.mp4")));
        await("prepared video.mp4");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Cleared so that the second await cannot be met by the first prepared.
        heard.clear();

        player.switchDecoder(true);
        // The reopened video waits for the first frame, then seeks back to 700.
        player.onFirstFrame();
        await("prepared video.mp4");
        assertEquals(700, player.getCurrentPosition());
        assertTrue(player.isPlaying());
    }

    @Test
    public void anEmptyPathAMissingFileAndABrokenFileEachReportAnError() throws Exception {
        player.play(param(""));
        // Each error is matched by its exact message, with code 1 in all three cases.
        await("error 1 播放链接不存在");

        player.play(param(new File(activity.getCacheDir(), "none.mp4").getPath()));
        await("error 1 ijk error : 1,0");

        // A file holding plain text instead of video data gives an error different from the
        // missing file's.
        File broken = new File(activity.getCacheDir(), "broken.mp4");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a video".getBytes("UTF-8"));
        }
        player.play(param(broken.getPath()));
        await("error 1 ijk error : 1,-1007");
        assertFalse(player.isPlaying());
    }
}
