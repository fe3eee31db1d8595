package com.zenrevo.wvrplayer.vrplayer.render;

import android.graphics.SurfaceTexture;

/**
 * Control surface of the video renderer; setters take effect on the next drawn frame.
 */
public interface VideoRenderEvent {
    SurfaceTexture getSurfaceTexture();

    /**
     * 设置播放格式
     *
     * @param renderType 格式
     */
    void setRenderType(int renderType);

    /**
     * 得到当前播放的格式
     *
     * @return 格式
     */
    int getRenderType();

    /**
     * 设置是否为单目
     *
     * @param isMonocular 默认双目
     */
    void setMonocular(boolean isMonocular);

    /**
     * 是否处于单目状态
     *
     * @return 单目状态
     */
    boolean getMonocular();

    /**
     * 重置陀螺仪，使其恢复初始状态
     */
    void orientationReset();

    /**
     * 设置帧的旋转角度
     *
     * @param frameRotateAngle 度数
     */
    void setFrameRotateAngle(int frameRotateAngle);

    /**
     * 设置帧宽高比
     *
     * @param frameRatio 宽高比
     */
    void setFrameRatio(float frameRatio);

    /**
     * 旋转视角
     *
     * @param tempValue 旋转的值
     */
    void touchRotation(float tempValue);

    /**
     * 设置视角大小
     *
     * @param fov 视角参数
     */
    void setFov(float fov);

    /**
     * The FOV in degrees, used as the vertical angle of both the mono and stereo projections.
     */
    float getFov();

    /**
     * 升高瞳距,变大0.00001
     */
    void raisePupillary();

    /**
     * 降低瞳距,变小0.00001
     */
    void reducePupillary();

    /**
     * 升高桶形畸变参数k,变大0.001
     */
    void raiseDistortionCoefficient();

    /**
     * 降低桶形畸变参数k，变小0.001
     */
    void reduceDistortionCoefficient();

    /**
     * 设置渲染事件回调
     *
     * @param renderEventListener 结果回调
     */
    void setOnSurfaceCreated(RenderEventListener renderEventListener);

    /**
     * onFirstFrame is called on the thread delivering frames; onSurfaceCreated is called on the GL
     * thread.
     */
    interface RenderEventListener {
        void onSurfaceCreated();

        void onFirstFrame();
    }
}
