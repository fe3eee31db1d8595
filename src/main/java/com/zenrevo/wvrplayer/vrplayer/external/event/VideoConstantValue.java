/*
 * Holds integer codes only, with no logic: MODE_ values for rectangle, sphere, half-sphere and
 * octahedron layouts, each with LR and TD variants, plus four ORIENTATION_ values.
 */
package com.zenrevo.wvrplayer.vrplayer.external.event;

public class VideoConstantValue {
    public static final int MODE_RECTANGLE                      = 0;
    public static final int MODE_RECTANGLE_STEREO               = 1;
    public static final int MODE_OCTAHEDRON                     = 2;                 //8面体
    public static final int MODE_SPHERE                         = 3;
    public static final int MODE_RECTANGLE_STEREO_TD            = 4;
    public static final int MODE_SPHERE_STEREO_LR               = 5;
    public static final int MODE_SPHERE_STEREO_TD               = 6;
    public static final int MODE_HALF_SPHERE_LR                 = 7;
    public static final int MODE_HALF_SPHERE_TD                 = 8;
    public static final int MODE_HALF_SPHERE                    = 9;
    /**
     * The codes jump from 9 to 12, so 10 and 11 have no constant here; a check that only tests a
     * mode against the range 0 to 17 would accept those two as well.
     */
    public static final int MODE_OCTAHEDRON_STEREO_LR           = 12;                 //8面体
    public static final int MODE_OCTAHEDRON_STEREO_TD           = 13;                 //8面体
    public static final int MODE_OCTAHEDRON_HALF                = 14;                 //8面体
    public static final int MODE_OCTAHEDRON_HALF_STEREO_LR      = 15;                 //8面体
    public static final int MODE_OCTAHEDRON_HALF_STEREO_TD      = 16;                 //8面体
    public static final int MODE_HALF_SPHERE_VIP                = 17;

    /**
     * Orientation codes; the touch listener matches these against
     * DisplayHelper.getScreenRotation, so they must stay in step with that value.
     */
    public static final int ORIENTATION_LANDSCAPE_LEFT = 0;
    /**
     * The orientation codes reuse the numbers 0 to 3 that the MODE_ codes also use, so the two
     * sets are told apart only by where a value is passed.
     */
    public static final int ORIENTATION_LANDSCAPE_RIGHT = 1;
    public static final int ORIENTATION_PORTRAIT = 2;
    public static final int ORIENTATION_PORTRAIT_UPSIDEDOWN = 3;
}
