package com.zenrevo.wvrplayer.vrplayer.render.model.base;

import com.zenrevo.wvrplayer.vrplayer.render.model.Rectangle;

import static org.junit.Assert.assertArrayEquals;

import org.junit.After;
import org.junit.Test;

public class RectangleTest {

    @After
    public void restoreSharedRatios() {
        Rectangle.mScreenRatio = 16 / 9.0f;
        Rectangle.mFrameRatio = 16 / 9.0f;
        Rectangle.mFrameRotateAngle = 0;
    }

    private static float[] quad(float screenRatio, float frameRatio, int angle) {
        Rectangle.mScreenRatio = screenRatio;
        Rectangle.mFrameRatio = frameRatio;
        Rectangle.mFrameRotateAngle = angle;
        Rectangle rectangle = new Rectangle();
        rectangle.initData();
        rectangle.initVBOS();
        return rectangle.vertexArray;
    }

    @Test
    public void aWideFrameLetterboxesAndANarrowOnePillarboxes() {
        // a 2:1 frame on a 1:1 screen keeps the full width, half the height
        assertArrayEquals(new float[] {-1, 0.5f, -1, -0.5f, 1, 0.5f, 1, -0.5f}, quad(1, 2, 0), 1e-6f);
        // a 1:1 frame on a 2:1 screen keeps the full height, half the width
        assertArrayEquals(new float[] {-0.5f, 1, -0.5f, -1, 0.5f, 1, 0.5f, -1}, quad(2, 1, 0), 1e-6f);
    }

    @Test
    public void aTurnedFrameStandsTheOtherWayAndTakesItsCornersRound() {
        // a 2:1 frame turned a quarter stands 1:2 on a 2:1 screen: full height, a quarter width
        assertArrayEquals(new float[] {-0.25f, 1, -0.25f, -1, 0.25f, 1, 0.25f, -1}, quad(2, 2, 90), 1e-6f);

        Rectangle.mFrameRotateAngle = 90;
        Rectangle turned = new Rectangle();
        turned.initData();
        // top-left shows the frame's bottom-left, bottom-left its bottom-right, and so on
        assertArrayEquals(new float[] {0, 1, 1, 1, 0, 0, 1, 0}, turned.textureArray, 0);
        Rectangle.mFrameRotateAngle = 180;
        turned.initData();
        assertArrayEquals(new float[] {1, 1, 1, 0, 0, 1, 0, 0}, turned.textureArray, 0);
    }
}
