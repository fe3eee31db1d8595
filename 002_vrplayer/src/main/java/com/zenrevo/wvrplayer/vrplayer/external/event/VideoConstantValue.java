package com.zenrevo.wvrplayer.vrplayer.external.event;

/**
 * Shared integer codes: MODE_ values select the projection passed to setRenderType, and
 * ORIENTATION_ values are what getDeviceOrientation returns and what the touch handler switches
 * on.
 */
public class VideoConstantValue {
    public static final int MODE_RECTANGLE = 0;
    public static final int MODE_RECTANGLE_STEREO = 1;  //平面左右3D
    public static final int MODE_OCTAHEDRON = 2;
    public static final int MODE_SPHERE = 3;
    public static final int MODE_RECTANGLE_STEREO_TD = 4;  //平面上下3D
    public static final int MODE_SPHERE_STEREO_LR = 5;     //全景左右3D
    public static final int MODE_SPHERE_STEREO_TD = 6;     //全景上下3D
    public static final int MODE_HALF_SPHERE_LR = 7;
    public static final int MODE_HALF_SPHERE_TD = 8;
    public static final int MODE_HALF_SPHERE = 9;

    /**
     * The touch handler in VRPlayerView relies on these four values to choose the drag axis and
     * direction.
     */
    public static final int ORIENTATION_LANDSCAPE_LEFT = 0;
    public static final int ORIENTATION_LANDSCAPE_RIGHT = 1;
    public static final int ORIENTATION_PORTRAIT = 2;
    public static final int ORIENTATION_PORTRAIT_UPSIDEDOWN = 3;
}
