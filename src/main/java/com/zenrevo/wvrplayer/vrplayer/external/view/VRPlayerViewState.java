/*
 * Holds a VR player view's render settings as public mutable fields; reset() restores the
 * defaults: sphere mode, monocular, 90 fov, no bitmaps, zero scale and no rotation.
 */
package com.zenrevo.wvrplayer.vrplayer.external.view;

import android.graphics.Bitmap;

import com.zenrevo.wvrplayer.vrplayer.external.event.VideoConstantValue;

public class VRPlayerViewState {
    public int renderType;
    public boolean isMonocular;
    public float fov;
    public Bitmap bitmap;
    public Bitmap backBitmap;
    public float scale;
    public float frameRatio;
    public int frameRotateAngle;

    public void reset(){
        this.renderType = VideoConstantValue.MODE_SPHERE;
        this.isMonocular = true;
        this.fov = 90f;
        this.bitmap = null;
        this.backBitmap = null;
        this.scale = 0f;
        // Float division gives about 1.778, where the int expression 16/9 would give 1.
        this.frameRatio = 16f/9;
        this.frameRotateAngle = 0;
    }
}
