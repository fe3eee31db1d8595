/*
 * Stand-in for ijkplayer's IjkMediaPlayer, written for this library's build and tests: the real
 * ijkplayer is a native media engine that no package registry here serves, and it takes this
 * place on a device. This one decodes no frame: it plays a local MP4 file (a path or a file:// URI)
 * on its own clock, from what the file's header says, and reports to its listeners on the looper of
 * the thread that created it (else the main looper). Only the members that the library calls are
 * here.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int IJK_LOG_ERROR = 6;
    public static final int SDL_FCC_RV32 = 0x32335652;

    private final Handler handler;
    private final Runnable endOfStream = new Runnable() {
        @Override
        public void run() {
            reachEnd();
        }
    };

    private File file;
    private String dataSource;
    private boolean looping;
    private boolean prepared;
    private boolean playing;
    private long durationMs;
    private int width;
    private int height;
    private int rotationDegrees;
    private float frameRate;
    /** Position at anchorUptime; while playing, the clock runs on from there. */
    private long anchorPosition;
    private long anchorUptime;

    private OnPreparedListener onPreparedListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;
    private OnCompletionListener onCompletionListener;

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public static void native_setLogLevel(int level) {
        // Nothing native to configure here.
    }

    public void setLogEnabled(boolean enabled) {
        // Nothing native to configure here.
    }

    /**
     * Every option is ignored here, while ijkplayer passes options on to FFmpeg and to its own
     * player.
     */
    public void setOption(int category, String name, long value) {
        // Decoder, output and network options have nothing to act on without a decoder.
    }

    @Override
    public synchronized void setDataSource(String path) throws IOException {
        File source = new File(path.startsWith("file://") ? path.substring("file://".length()) : path);
        if (!source.isFile()) {
            throw new IOException("no such file: " + path);
        }
        file = source;
        dataSource = path;
    }

    @Override
    public synchronized String getDataSource() {
        return dataSource;
    }

    @Override
    public synchronized void prepareAsync() {
        final File source = file;
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepare(source);
            }
        });
    }

    /**
     * Only MP4 boxes are parsed here, so another container, or an MP4 with no video track, reports
     * an error. ijkplayer opens many formats through FFmpeg's demuxers.
     */
    private void prepare(File source) {
        int rotation;
        synchronized (this) {
            try {
                readHeader(source);
            } catch (IOException e) {
                if (onErrorListener != null) {
                    onErrorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
                }
                return;
            }
            prepared = true;
            anchorPosition = 0;
            rotation = rotationDegrees;
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
        if (rotation != 0 && onInfoListener != null) {
            onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_ROTATION_CHANGED, rotation);
        }
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(this, 100);
        }
    }

    @Override
    public synchronized void start() {
        if (!prepared || playing) {
            return;
        }
        if (anchorPosition >= durationMs) {
            anchorPosition = 0;
        }
        playing = true;
        anchorUptime = SystemClock.uptimeMillis();
        scheduleEnd();
    }

    @Override
    public synchronized void pause() {
        if (!playing) {
            return;
        }
        anchorPosition = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(endOfStream);
    }

    @Override
    public synchronized boolean isPlaying() {
        return playing;
    }

    @Override
    public synchronized void seekTo(long msec) {
        if (!prepared) {
            return;
        }
        anchorPosition = Math.max(0, Math.min(msec, durationMs));
        anchorUptime = SystemClock.uptimeMillis();
        if (playing) {
            scheduleEnd();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onInfoListener != null) {
                    onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_BUFFERING_START, 0);
                }
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
                if (onInfoListener != null) {
                    onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_BUFFERING_END, 0);
                }
            }
        });
    }

    @Override
    public synchronized long getCurrentPosition() {
        if (!playing) {
            return anchorPosition;
        }
        return Math.min(durationMs, anchorPosition + SystemClock.uptimeMillis() - anchorUptime);
    }

    @Override
    public synchronized long getDuration() {
        return prepared ? durationMs : 0;
    }

    @Override
    public synchronized int getVideoWidth() {
        return width;
    }

    @Override
    public synchronized int getVideoHeight() {
        return height;
    }

    /** Frames a second shown while playing: the file's frame rate, none while stopped. */
    public synchronized float getVideoOutputFramesPerSecond() {
        // ijkplayer reports the rate at which frames are actually output. Here it is the rate
        // taken from the file's sample table, fixed while playing.
        return playing ? frameRate : 0f;
    }

    /** Bytes a second read while playing: the file's mean byte rate, none while stopped. */
    public synchronized long getTcpSpeed() {
        // ijkplayer measures this speed on the network. Here it is the file's length over its
        // duration: a 10 000 000-byte file lasting 100 000 ms gives 100 000 bytes a second while
        // playing.
        return playing && durationMs > 0 ? file.length() * 1000 / durationMs : 0;
    }

    /** The whole local file is at hand: what lies ahead of the position counts as cached. */
    public synchronized long getVideoCachedBytes() {
        return durationMs > 0 ? file.length() * (durationMs - getCurrentPosition()) / durationMs : 0;
    }

    public synchronized long getVideoCachedDuration() {
        return prepared ? durationMs - getCurrentPosition() : 0;
    }

    @Override
    public synchronized void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // No screen is held without a device.
    }

    @Override
    public void setAudioStreamType(int streamType) {
        // No audio is played without a decoder.
    }

    @Override
    public void setSurface(Surface surface) {
        // No frame is decoded, so nothing is drawn on the surface.
    }

    @Override
    public synchronized void reset() {
        handler.removeCallbacksAndMessages(null);
        file = null;
        dataSource = null;
        prepared = false;
        playing = false;
        anchorPosition = 0;
        durationMs = 0;
        width = 0;
        height = 0;
        rotationDegrees = 0;
        frameRate = 0;
    }

    @Override
    public synchronized void release() {
        reset();
        onPreparedListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onInfoListener = null;
        onErrorListener = null;
        onCompletionListener = null;
    }

    @Override
    public synchronized void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public synchronized void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public synchronized void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public synchronized void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    /**
     * ijkplayer calls this listener when the decoder learns the video size. The listener is
     * dropped here, so the size can only be read through getVideoWidth and getVideoHeight.
     */
    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        // The size never changes after the header is read, so this is never called back.
    }

    @Override
    public synchronized void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public synchronized void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfStream);
        handler.postDelayed(endOfStream, Math.max(0, durationMs - anchorPosition));
    }

    private void reachEnd() {
        synchronized (this) {
            if (!playing) {
                return;
            }
            if (looping) {
                anchorPosition = 0;
                anchorUptime = SystemClock.uptimeMillis();
                scheduleEnd();
                return;
            }
            anchorPosition = durationMs;
            playing = false;
        }
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    /**
     * Reads the movie header (duration) and the video track's header (size and turn), media header
     * and sample table (frame rate) from the file's MP4 boxes.
     */
    private void readHeader(File source) throws IOException {
        durationMs = -1;
        width = 0;
        try (RandomAccessFile in = new RandomAccessFile(source, "r")) {
            readBoxes(in, 0, in.length(), new Track());
        }
        if (durationMs < 0 || width == 0) {
            throw new IOException("no MP4 video track in " + source);
        }
    }

    /** What one track's boxes say; kept only when its handler is video. */
    private static final class Track {
        int width;
        int height;
        int rotation;
        long timescale;
        long duration;
        long samples;
        boolean video;
    }

    private void readBoxes(RandomAccessFile in, long start, long end, Track track) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL;
            String type = readType(in);
            long body = pos + 8;
            if (size == 1) {
                size = in.readLong();
                body += 8;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < body - pos || pos + size > end) {
                throw new IOException("broken box " + type);
            }
            long boxEnd = pos + size;
            in.seek(body);
            switch (type) {
                case "moov":
                case "mdia":
                case "minf":
                case "stbl":
                    readBoxes(in, body, boxEnd, track);
                    break;
                case "trak":
                    Track trak = new Track();
                    readBoxes(in, body, boxEnd, trak);
                    if (trak.video && width == 0) {
                        width = trak.width;
                        height = trak.height;
                        rotationDegrees = trak.rotation;
                        frameRate = trak.duration > 0 ? trak.samples * trak.timescale / (float) trak.duration : 0;
                    }
                    break;
                case "mvhd": {
                    int version = in.readInt() >>> 24;
                    in.skipBytes(version == 1 ? 16 : 8);
                    long timescale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    durationMs = timescale > 0 ? duration * 1000 / timescale : 0;
                    break;
                }
                case "tkhd": {
                    int version = in.readInt() >>> 24;
                    in.skipBytes(version == 1 ? 32 : 20);
                    in.skipBytes(16);
                    int[] matrix = new int[9];
                    for (int i = 0; i < 9; i++) {
                        matrix[i] = in.readInt();
                    }
                    track.width = in.readInt() >>> 16;
                    track.height = in.readInt() >>> 16;
                    int degrees = (int) Math.round(Math.toDegrees(Math.atan2(matrix[3], matrix[0])));
                    track.rotation = (degrees + 360) % 360;
                    break;
                }
                case "mdhd": {
                    int version = in.readInt() >>> 24;
                    in.skipBytes(version == 1 ? 16 : 8);
                    track.timescale = in.readInt() & 0xffffffffL;
                    track.duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    break;
                }
                case "hdlr":
                    in.skipBytes(8);
                    track.video = "vide".equals(readType(in));
                    break;
                case "stts": {
                    in.skipBytes(4);
                    long entries = in.readInt() & 0xffffffffL;
                    for (long i = 0; i < entries; i++) {
                        track.samples += in.readInt() & 0xffffffffL;
                        in.skipBytes(4);
                    }
                    break;
                }
                default:
                    break;
            }
            pos = boxEnd;
        }
    }

    private static String readType(RandomAccessFile in) throws IOException {
        byte[] type = new byte[4];
        in.readFully(type);
        return new String(type, "ISO-8859-1");
    }
}
