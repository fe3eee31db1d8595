/*
 * Splits the screen equally between a VR player view and a panorama picture view, and binds a
 * VRMediaPlayer to the player view. It then plays the intent's "video" path as a sphere-mode
 * source and hands the decoded "picture" file to the picture view. Every player callback and the
 * picture-ready signal only print to standard output. onDestroy releases the player.
 */
package com.zenrevo.wvrplayer.vrplayer.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.zenrevo.wvrplayer.vrplayer.external.VRMediaPlayer;
import com.zenrevo.wvrplayer.vrplayer.external.event.AbsVRPlayer;
import com.zenrevo.wvrplayer.vrplayer.external.event.DataParam;
import com.zenrevo.wvrplayer.vrplayer.external.event.VideoConstantValue;
import com.zenrevo.wvrplayer.vrplayer.external.event.callback.MediaPlayerListener;
import com.zenrevo.wvrplayer.vrplayer.external.event.callback.PanoPictureListener;
import com.zenrevo.wvrplayer.vrplayer.external.view.VRPictureView;
import com.zenrevo.wvrplayer.vrplayer.external.view.VRPlayerView;

/**
 * A host app's screen: a 360° video above a panorama picture. The intent names the video
 * ("video") and the picture ("picture").
 */
public class ExampleActivity extends Activity {
    private VRMediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logging and the shared render data are set up before any view or player is built; the
        // player and picture view constructors only load that data themselves if it is not yet
        // ready.
        VRMediaPlayer.isLogger(true);
        VRMediaPlayer.initPlayerData(this);

        VRPlayerView playerView = new VRPlayerView(this);
        VRPictureView pictureView = new VRPictureView(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Both children use height 0 with weight 1, so they split the height evenly: a 1920 px
        // tall layout gives each 960 px.
        layout.addView(playerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(pictureView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        // Built on the main thread inside onCreate, so the player's listener callbacks are posted
        // back to the UI thread.
        player = new VRMediaPlayer(this);
        // The view is attached before playback starts, so play can reset it and pass its surface
        // on once the surface is ready.
        player.setPlayerView(playerView);
        player.setMediaPlayerListener(new MediaPlayerListener() {
            public void onVideoPrepared(AbsVRPlayer mp, String url) {
                System.out.println("prepared " + url + ", " + mp.getDuration() + " ms");
            }

            public void onFirstFrame(AbsVRPlayer mp, String url) {
                System.out.println("first frame of " + url);
            }

            public void onBufferingUpdate(AbsVRPlayer mp, int percent) {
                System.out.println("buffered " + percent + " %");
            }

            public void onSeekComplete(AbsVRPlayer mp) {
                System.out.println("seek complete at " + mp.getCurrentPosition() + " ms");
            }

            public void onBuffering(AbsVRPlayer mp) {
                System.out.println("buffering");
            }

            public void onBufferingOff(AbsVRPlayer mp) {
                System.out.println("buffering off");
            }

            public void onCompletion(AbsVRPlayer mp) {
                System.out.println("completion");
            }

            public boolean onError(AbsVRPlayer mp, int what, String message) {
                // A null or empty "video" path arrives here as code 1, posted straight from play
                // without reaching the worker thread.
                System.out.println("error " + what + ": " + message);
                return true;
            }
        });
        // Arguments are path, start position 0, hard decoding off, sphere mode, monocular on and
        // no looping; position 0 lets onPrepared report prepared at once instead of deferring a
        // seek.
        player.setParamAndPlay(new DataParam(getIntent().getStringExtra("video"), 0, false,
                VideoConstantValue.MODE_SPHERE, true, false));

        pictureView.setPictureViewPreparedListener(new PanoPictureListener() {
            @Override
            public void onViewPrepared() {
                System.out.println("picture view prepared");
            }
        });
        // decodeFile returns null when the file is missing or cannot be decoded, and that null is
        // still passed to loadImage.
        Bitmap picture = BitmapFactory.decodeFile(getIntent().getStringExtra("picture"));
        System.out.println("picture " + (picture == null ? "not readable" : picture.getWidth() + "x" + picture.getHeight()));
        pictureView.loadImage(picture, true);
    }

    @Override
    protected void onDestroy() {
        // Detaches the view, releases its surface and queues release of the underlying player on
        // its own thread, before the Activity is torn down.
        player.releasePlayer();
        super.onDestroy();
    }
}
