/*
 * Shared numeric constants for rendering and buffering, all compile-time finals.
 */
package com.zenrevo.wvrplayer.vrplayer.render.utils;

public class RenderConstantValue {
    /**
     * 9f makes this float division, about 1.778; with two ints, 16 / 9 would give 1.
     */
    public static final float SCREEN_RATIO = 16 / 9f;
    public static final float FRAME_RATIO = 16 / 9f;
    public static final float CAMERA_Z = 0.01f;
    public static final float mZNear = 0.1f;
    public static final float mZFar = 100f;
    public static final float panoramaFov = 90;
    public static final float VirtualPupillary = 0.015f;
    public static final float RealPupillary = 0f;
    public static final float distortionK = 0.46f;
    public static final float distortionFrameScale = 0.98f;
    public static final int BUFFERING_THRESHOLD = 10;
}
