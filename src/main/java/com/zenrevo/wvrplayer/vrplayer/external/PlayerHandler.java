/*
 * Runs player commands on the looper it is built with, which VRMediaPlayer takes from a dedicated
 * HandlerThread, so engine creation, preparation, surface changes and release happen off the
 * caller's thread, one at a time, in send order. A prepare releases any existing engine, then
 * builds and configures a new IjkMediaPlayer and stores it in the player's mediaPlayer field. It
 * registers the player as every engine listener and starts an asynchronous prepare, whose outcome
 * arrives through those listeners. Because messages run in order, a surface message sent after a
 * prepare message reaches the new engine.
 */
package com.zenrevo.wvrplayer.vrplayer.external;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.zenrevo.wvrplayer.vrplayer.external.event.DataParam;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

final class PlayerHandler extends Handler {
    private VRMediaPlayer player;
    public PlayerHandler(VRMediaPlayer player,Looper looper) {
        super(looper);
        this.player = player;
    }

    // message codes: 0 prepare, 1 set surface, 2 release
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                // Tearing down the previous engine first means at most one engine holds the
                // surface and decoder at a time.
                player.releaseMediaPlayer();
                try {
                    IjkMediaPlayer ijkMp =new IjkMediaPlayer();
                    ijkMp.setLogEnabled(false);
                    IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);
                    //硬解码
                    if (((DataParam)msg.obj).useHardDecoder){
                        ijkMp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
                        ijkMp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 1);
                    }else{
                        ijkMp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
                    }
                    // Auto-start is off; onPrepared starts the engine itself so it can first
                    // record the frame ratio and handle a start position.
                    ijkMp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
                    ijkMp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
                    ijkMp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
                    ijkMp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
                    ijkMp.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
                    ijkMp.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
                    // Stored before setDataSource, so if that call throws, onError receives the
                    // new engine rather than null.
                    player.mediaPlayer = ijkMp;
                    player.mediaPlayer.setDataSource(((DataParam)msg.obj).path);
                    player. mediaPlayer.setLooping(((DataParam)msg.obj).isLooping);
                    player. mediaPlayer.setScreenOnWhilePlaying(true);
                    player. mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.mediaPlayer.setOnPreparedListener(player);
                    player.mediaPlayer.setOnBufferingUpdateListener(player);
                    player.mediaPlayer.setOnSeekCompleteListener(player);
                    player.mediaPlayer.setOnInfoListener(player);
                    player.mediaPlayer.setOnVideoSizeChangedListener(player);
                    player.mediaPlayer.setOnErrorListener(player);
                    player.mediaPlayer.setOnCompletionListener(player);
                    player.mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    // Open failures become error code 1 with extra 0, which reaches the listener
                    // through onError and ErrorRunnable as "ijk error : 1,0".
                    player.onError(player.mediaPlayer, 1, 0);
                } catch (IllegalArgumentException e) {
                    player.onError(player.mediaPlayer, 1, 0);
                } catch (Throwable e) {
                    // Any other failure propagates out of handleMessage on the worker thread.
                    throw e;
                }
                break;
            case 2:
                player.releaseMediaPlayer();
                break;
            case 1:
                // A null object detaches the current surface; a surface that is no longer valid is
                // ignored, and when no engine exists yet the message has no effect.
                if (msg.obj == null) {
                    if (player.mediaPlayer != null) {
                        player.mediaPlayer.setSurface(null);
                    }
                } else {
                    Surface surface = (Surface) msg.obj;
                    if (player.mediaPlayer != null && surface.isValid()) {
                        player.mediaPlayer.setSurface((Surface) msg.obj);
                    }
                }
                break;
            default:
                break;
        }
    }

}
