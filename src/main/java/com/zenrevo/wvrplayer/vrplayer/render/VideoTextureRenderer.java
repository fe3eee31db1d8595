/*
 * Draws video frames through the shared scene, either over the whole surface or as two
 * side-by-side eye views rendered into the video source's framebuffer and then passed on by its
 * render call. onSurfaceCreated makes an external OES texture and a SurfaceTexture on it.
 * onFrameAvailable marks a frame ready under the object lock, and onDrawFrame, on the GL thread,
 * latches it under the same lock. onDrawFrame then recomputes projection from the surface size,
 * applies head tracking, recentering and a per-mode yaw turn, and draws. Setters record settings
 * and pending bitmaps that the next ready onDrawFrame applies. Nothing is drawn until
 * RenderManager reports ready, but a render is requested after every frame.
 */
package com.zenrevo.wvrplayer.vrplayer.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.zenrevo.wvrplayer.vrplayer.mesh.FlatQuadRenderer;
import com.zenrevo.wvrplayer.vrplayer.mesh.ScreenQuadMesh;
import com.zenrevo.wvrplayer.vrplayer.mesh.StereoQuadMesh;
import com.zenrevo.wvrplayer.vrplayer.render.sensor.DisplayHelper;
import com.zenrevo.wvrplayer.vrplayer.render.utils.MatrixHelper;
import com.zenrevo.wvrplayer.vrplayer.render2.LensDistortionRenderer;
import com.zenrevo.wvrplayer.vrplayer.util.Logger;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implements both the frame callback and the GL renderer, so the lock on this one object guards
 * frameReady across the two threads.
 */
public final class VideoTextureRenderer implements SurfaceTexture.OnFrameAvailableListener,
        GLSurfaceView.Renderer, RenderMarker {

    private Context context;
    private WeakReference viewRef;
    private SceneTransformer scene;
    /**
     * Mode id passed to the scene's draw calls; modes 2, 12 and 13 also turn the head view +90
     * degrees about Y, modes 7, 8, 9 and 14 to 17 turn it -90, and other modes get no turn.
     */
    private int displayMode = 3;
    /**
     * True draws one view over the whole surface; false splits it into left and right eye
     * viewports drawn through videoSource's framebuffer.
     */
    private boolean singleView = true;
    private boolean enableHeadTracking = true;
    private int rotationDegrees = 0;
    /**
     * Surface width over height, with the width halved when split; 1920x1080 gives 1.78 single and
     * 0.89 split. It is pushed into the mesh classes' static aspect fields in onDrawFrame.
     */
    private float aspectRatio = 16f / 9f;
    /**
     * Set through setFrameRatio and pushed as the mesh classes' second static aspect value.
     */
    private float frameRatio = 16f / 9f;
    private float fov = 90.0f;
    private boolean recenterRequested = false;
    /**
     * Angle in degrees built up by adjustYaw and applied about Y, in single view with tracking
     * only; zeroed on recenter.
     */
    private float rollAdjustment = 0f;
    /**
     * Left eye is shifted +0.015 and right eye -0.015 along X.
     */
    private float vertexConvergence = 0.015f;
    private int surfaceWidth;
    private int surfaceHeight;
    private DisplayHelper headTracker;
    /**
     * Latest pose from the tracker; it keeps the last pose when tracking stops.
     */
    private float[] headMatrix = new float[16];
    private float[] eyeTransform = new float[16];
    /**
     * Scratch rotation, reset to identity right after each use because rotateM composes in place
     * and would otherwise add up across frames.
     */
    private float[] rollCorrection = new float[16];
    private float[] perspectiveMatrix = new float[16];
    private float[] viewMatrix = new float[16];
    /**
     * Head times the yaw-adjusted view in single view; stays as last computed (identity at first)
     * while tracking is off or unavailable.
     */
    private float[] mvpMatrix = new float[16];
    private float[] mvmpMatrix = new float[16];
    private float[] eyeProjection = new float[16];
    /**
     * Scratch eye translations, reset after each use for the same reason as rollCorrection, since
     * translateM also composes in place.
     */
    private float[] leftEyeTransform = new float[16];
    private float[] rightEyeTransform = new float[16];
    private float[] leftEyeMvmp = new float[16];
    private float[] leftEyeMvp = new float[16];
    private float[] rightEyeMvmp = new float[16];
    private float[] rightEyeMvp = new float[16];
    private float[] leftEyeFinal = new float[16];
    private float[] rightEyeFinal = new float[16];
    /**
     * Texture coordinate transform the SurfaceTexture gives for the most recently latched frame.
     */
    private float[] textureTransform = new float[16];
    private SurfaceTexture surfaceTexture;
    private Lifecycle frameListener;
    private volatile boolean frameReady = false;
    private int textureId;
    /**
     * Set when frameListener.onFirstFrame() is called and cleared through clearPollFlag, so
     * onFirstFrame() runs at most once until the flag is cleared.
     */
    private boolean pollQueued = false;
    private LensDistortionRenderer videoSource;
    /**
     * Reference direction (1, 0) in the XZ plane against which recentering measures the head's
     * facing angle.
     */
    private float[] forwardDir = new float[3];
    private float[] currentDir = new float[3];
    /**
     * Yaw in radians removed from the head matrix each frame; starts at pi/2 (1.5707964) and is
     * replaced by the measured angle on each recenter.
     */
    private float headForwardX;
    /**
     * Bitmaps handed in by the setters wait here and go to the scene in the next ready drawn
     * frame; a later call before then replaces the earlier one.
     */
    private boolean deferPanoramaLoad = false;
    private float panoramaBitmapTag;
    private Bitmap deferredBitmap;
    private boolean deferOverlayLoad = false;
    private Bitmap deferredOverlay;

    public VideoTextureRenderer(Context context, GLSurfaceView surfaceView,
                                DisplayHelper headTracker) {
        this.context = context;
        viewRef = new WeakReference(surfaceView);
        this.headTracker = headTracker;
        Matrix.setIdentityM(headMatrix, 0);
        Matrix.setIdentityM(eyeTransform, 0);
        Matrix.setIdentityM(rollCorrection, 0);
        Matrix.setIdentityM(perspectiveMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(mvmpMatrix, 0);
        Matrix.setIdentityM(eyeProjection, 0);
        Matrix.setIdentityM(leftEyeTransform, 0);
        Matrix.setIdentityM(rightEyeTransform, 0);
        Matrix.setIdentityM(leftEyeMvmp, 0);
        Matrix.setIdentityM(rightEyeMvmp, 0);
        Matrix.setIdentityM(leftEyeMvp, 0);
        Matrix.setIdentityM(rightEyeMvp, 0);
        Matrix.setIdentityM(leftEyeFinal, 0);
        Matrix.setIdentityM(rightEyeFinal, 0);
        Matrix.setIdentityM(textureTransform, 0);

        // Only elements 0 and 2 are read, as X and Z, so the reference starts along +X.
        forwardDir[0] = 1.0f;
        forwardDir[2] = 0.0f;
        headForwardX = 1.5707964f;

        videoSource = RenderManager.getInstance().getVideoSource();
        scene = RenderManager.getInstance().getScene();

    }

    /**
     * Null until onSurfaceCreated has run on the GL thread.
     */
    public final SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Stores the value and bitmap for scene.setPanoramaBitmap, which onDrawFrame calls together
     * with the context.
     */
    public final void setPendingRect(float f, Bitmap bitmap) {

        panoramaBitmapTag = f;
        deferredBitmap = bitmap;
        deferPanoramaLoad = true;
    }


    /**
     * Same hand-off as setPendingRect, for scene.setOverlayBitmap.
     */
    public final void setPendingImage(Bitmap bitmap) {
        deferredOverlay = bitmap;
        deferOverlayLoad = true;
    }

    public final void onSurfaceCreated(GL10 gl10, EGLConfig config) {
        int[] textureHandles = new int[1];
        // One texture on the external OES target with linear filtering and edge clamping; the
        // SurfaceTexture built on it writes each frame it receives into this texture.
        GLES20.glGenTextures(1, textureHandles, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureHandles[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        textureId = textureHandles[0];
        surfaceTexture = new SurfaceTexture(textureId);
        // Makes onFrameAvailable run for each new frame.
        surfaceTexture.setOnFrameAvailableListener(this);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

        // Both are null if init had not finished when this renderer was constructed; program,
        // framebuffer and texture setup then wait for onDrawFrame.
        if (videoSource != null && scene != null) {
            videoSource.initProgram();
            videoSource.initFramebuffer();
            scene.loadPrograms();
        }

        // Called after the SurfaceTexture exists, so getSurfaceTexture returns it from inside this
        // callback.
        if (frameListener != null) {
            frameListener.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        // Only stores the size and aspect; projections are rebuilt from surfaceWidth and
        // surfaceHeight in every drawn frame.
        surfaceWidth = width;
        surfaceHeight = height;

        if (singleView) {
            aspectRatio = (float) surfaceWidth / (float) surfaceHeight;
            return;
        }

        aspectRatio = ((float) surfaceWidth / 2.0f) / (float) surfaceHeight;

    }

    @Override
    public void clearPollFlag() {
        pollQueued = false;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Shares the object lock with the latch in onDrawFrame, so a frame flagged here is not
        // lost between the check and the clear there.
        synchronized (this) {
            frameReady = true;
            if (!pollQueued) {
                pollQueued = true;
                if (frameListener != null) {
                    frameListener.onFirstFrame();
                }
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        // Until init finishes nothing is drawn, but requestRender at the end still runs, so this
        // check repeats each frame.
        if(RenderManager.getInstance().isReady()){
            // A null scene means the constructor ran before init finished and onSurfaceCreated
            // skipped setup; it is done here once, on the first ready frame.
            if (scene == null) {
                videoSource = RenderManager.getInstance().getVideoSource();
                scene = RenderManager.getInstance().getScene();
                videoSource.initProgram();
                videoSource.initFramebuffer();
                scene.loadPrograms();
            }
            if (deferPanoramaLoad) {
                // The flag is cleared before the call, so each setPendingRect call is applied only
                // once.
                deferPanoramaLoad = false;
                if (scene != null) {
                    scene.setPanoramaBitmap(context, panoramaBitmapTag, deferredBitmap);
                }
            }

            if (deferOverlayLoad) {
                deferOverlayLoad = false;
                if (scene != null) {
                    scene.setOverlayBitmap(context, deferredOverlay);
                }
            }

            synchronized (this) {
                // start:获取一帧视频数据
                if (frameReady) {
                    frameReady = false;
                    // updateTexImage latches the newest frame into the texture, so several frames
                    // arriving between draws give a single update.
                    surfaceTexture.updateTexImage();
                    surfaceTexture.getTransformMatrix(textureTransform);
                }
                // end:获取一帧视频数据
                // 更新宽高信息
                if (ScreenQuadMesh.aspectRatio != aspectRatio
                        || ScreenQuadMesh.screenAspect != frameRatio
                        || StereoQuadMesh.aspectRatio != aspectRatio
                        || StereoQuadMesh.screenAspect != frameRatio
                        || FlatQuadRenderer.aspectWidth != aspectRatio
                        || FlatQuadRenderer.aspectHeight != frameRatio) {

                    ScreenQuadMesh.aspectRatio = aspectRatio;
                    ScreenQuadMesh.screenAspect = frameRatio;
                    StereoQuadMesh.aspectRatio = aspectRatio;
                    StereoQuadMesh.screenAspect = frameRatio;
                    FlatQuadRenderer.aspectWidth = aspectRatio;
                    FlatQuadRenderer.aspectHeight = frameRatio;
                    if (scene != null) {
                        scene.resetOverlayRenderers();
                    }

                    Logger.log("Rectangle模型宽高改变：" + String.valueOf(frameRatio) + "|" + String.valueOf(aspectRatio));
                }
                // 更新旋转角度信息
                if (ScreenQuadMesh.rotation != rotationDegrees) {
                    ScreenQuadMesh.rotation = rotationDegrees;
                    if (scene != null) {
                        scene.resetOverlayRenderers();
                    }

                    Logger.log("Rectangle旋转角改变：" + String.valueOf(rotationDegrees));
                }
                // 根据分辨率计算不同的fov
                if (surfaceWidth > surfaceHeight) {
                    fov = 90.0f;
                } else {
                    fov = 90.0f + (((float) (surfaceHeight - surfaceWidth) / surfaceWidth) * 30.0f);
                }
                // 生成透视矩阵
                float perspectiveAspectRatio = surfaceWidth / (float) surfaceHeight;
                MatrixHelper.perspectiveM(perspectiveMatrix, fov, perspectiveAspectRatio, 0.1f, 100.0f);
                // 生成左右眼透视投影矩阵
                MatrixHelper.perspectiveM(eyeProjection, fov, perspectiveAspectRatio / 2.0f, 0.1f, 100.0f);

                // start:处理重置数据
                if (this.recenterRequested && headTracker != null) {
                    rollAdjustment = 0.0f;
                    if (headTracker != null && headTracker.isTracking()) {
                        headTracker.getHeadView(headMatrix, 0);
                    }
                    currentDir[0] = headMatrix[2];
                    currentDir[2] = headMatrix[10];
                    float dot = (currentDir[0] * forwardDir[0]) + (currentDir[2] * forwardDir[2]);
                    float dirForwardX = (float) Math.acos(dot);
                    if (((float) Math.asin(currentDir[2])) < 0.0f) {
                        dirForwardX = -dirForwardX;
                    }


                    Logger.log("重置角度=" + String.valueOf((headForwardX * 180.0f) / 3.141592653589793d));

                    headForwardX = dirForwardX;
                    recenterRequested = false;
                }
                // end:处理重置数据

                if (singleView) {

                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                    GLES20.glDisable(GLES20.GL_BLEND);


                    // 生成视图矩阵
                    Matrix.setLookAtM(viewMatrix, 0, 0.0f, 0.0f, 0.01f, 0.0f, 0.0F, 0.0F, 0.0f, 1.0f, 0.0f);

                    // With tracking off or unavailable, mvpMatrix keeps its last value and only
                    // the projection below is refreshed.
                    if (enableHeadTracking) {
                        // enableHeadTracking 为true的情况下（3dof功能）

                        if (headTracker != null && headTracker.isTracking()) {

                            headTracker.getHeadView(headMatrix, 0);


                            // 对矩阵绕y轴进行旋转
                            Matrix.rotateM(headMatrix, 0, -((float) ((headForwardX * 180.0f) / 3.141592653589793d)), 0, 1, 0);

                            if (displayMode == 2 || displayMode == 12 || displayMode == 13) {
                                Matrix.rotateM(headMatrix, 0, 90, 0, 1, 0);
                            } else if (displayMode == 9 || displayMode == 7 || displayMode == 8 || displayMode == 17) {
                                Matrix.rotateM(headMatrix, 0, -90, 0, 1, 0);
                            } else if (displayMode == 14 || displayMode == 15 || displayMode == 16) {
                                Matrix.rotateM(headMatrix, 0, -90, 0, 1, 0);
                            }

                            // The adjustYaw angle turns the view about Y before the head rotation,
                            // because mvpMatrix = head x (yaw x view).
                            Matrix.rotateM(rollCorrection, 0, -rollAdjustment, 0.0f, 1.0f, 0.0f);
                            Matrix.multiplyMM(eyeTransform, 0, rollCorrection, 0, viewMatrix, 0);


                            Matrix.setIdentityM(rollCorrection,0);
                            Matrix.multiplyMM(mvpMatrix, 0, headMatrix, 0, eyeTransform, 0);
                        }
                    }

                    // 设置viewport区域
                    GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);

                    // 最终的矩阵
                    Matrix.multiplyMM(mvmpMatrix, 0, perspectiveMatrix, 0, mvpMatrix, 0);
                    // start 绘制
                    if (scene != null) {

                        scene.draw(displayMode, mvmpMatrix, textureId, textureTransform);
                    }

                } else {
                    // 帧缓存中绘制
                    if (videoSource != null) {
                        videoSource.bindFramebuffer();
                    }
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                    GLES20.glDisable(GLES20.GL_BLEND);


                    // 生成视图矩阵
                    Matrix.setLookAtM(viewMatrix, 0, 0.0f, 0.0f, 0.01f, 0.0f, 0.0F, 0.0F, 0.0f, 1.0f, 0.0f);
                    // Split mode ignores enableHeadTracking; without tracking, the eye matrices
                    // keep their last values.
                    if (headTracker != null && headTracker.isTracking()) {
                        headTracker.getHeadView(headMatrix, 0);
                        // 对矩阵绕y轴进行旋转
                        Matrix.rotateM(headMatrix, 0, -((float) ((headForwardX * 180.0f) / 3.141592653589793d)), 0, 1, 0);

                        if (displayMode == 2 || displayMode == 12 || displayMode == 13) {
                            Matrix.rotateM(headMatrix, 0, 90, 0, 1, 0);
                        } else if (displayMode == 9 || displayMode == 7 || displayMode == 8 || displayMode == 17) {
                            Matrix.rotateM(headMatrix, 0, -90, 0, 1, 0);
                        } else if (displayMode == 14 || displayMode == 15 || displayMode == 16) {
                            Matrix.rotateM(headMatrix, 0, -90, 0, 1, 0);
                        }
                        // 单眼模型生成
                        Matrix.translateM(leftEyeTransform, 0, vertexConvergence, 0, 0);
                        Matrix.translateM(rightEyeTransform, 0, -vertexConvergence, 0, 0);

                        Matrix.multiplyMM(leftEyeMvmp, 0, leftEyeTransform, 0, headMatrix, 0);
                        Matrix.multiplyMM(rightEyeMvmp, 0, rightEyeTransform, 0, headMatrix, 0);

                        Matrix.setIdentityM(leftEyeTransform,0);
                        Matrix.setIdentityM(rightEyeTransform,0);

                        Matrix.multiplyMM(leftEyeMvp, 0, leftEyeMvmp, 0, viewMatrix, 0);
                        Matrix.multiplyMM(rightEyeMvp, 0, rightEyeMvmp, 0, viewMatrix, 0);
                    }

                    // 左侧绘制
                    // 设置viewport区域
                    GLES20.glViewport(0, 0, surfaceWidth / 2, surfaceHeight);
                    // 最终的矩阵
                    Matrix.multiplyMM(leftEyeFinal, 0, eyeProjection, 0, leftEyeMvp, 0);

                    // start 绘制
                    if (scene != null) {
                        scene.drawLeftEye(displayMode, leftEyeFinal, textureId, textureTransform);
                    }


                    // 右侧绘制
                    // 设置viewport区域
                    GLES20.glViewport(surfaceWidth / 2, 0, surfaceWidth / 2, surfaceHeight);
                    // 最终的矩阵
                    Matrix.multiplyMM(rightEyeFinal, 0, eyeProjection, 0, rightEyeMvp, 0);

                    // start 绘制
                    if (scene != null) {
                        scene.drawRightEye(displayMode, rightEyeFinal, textureId, textureTransform);
                    }


                    // 左右眼绘制结束

                    // 将帧缓存区所有内容绘制到屏幕上
                    if (videoSource != null) {
                        // Runs after both eyes so the framebuffer holds the full side-by-side
                        // image.
                        videoSource.render();
                    }
                }
            }
        }
        // Requesting a render after every frame keeps drawing going, including while init is still
        // pending.
        if (viewRef != null && viewRef.get() != null) {
            ((GLSurfaceView) viewRef.get()).requestRender();
        }

    }

    /**
     * Read by the next drawn frame for the per-mode yaw turn and by the scene's draw calls.
     */
    public final void setDisplayMode(int mode) {
        displayMode = mode;
    }

    /**
     * Recomputes aspectRatio at once, the same way onSurfaceChanged does, from the last stored
     * surface size.
     */
    public final void setSingleView(boolean singleView) {
        this.singleView = singleView;
        if (singleView) {
            aspectRatio = (float) surfaceWidth / (float) surfaceHeight;
            return;
        }

        aspectRatio = ((float) surfaceWidth / 2.0f) / (float) surfaceHeight;
    }

    public final boolean isSingleView() {
        return singleView;
    }

    /**
     * Handled in the next ready drawn frame when a head tracker is present.
     */
    public final void requestRecenter() {
        recenterRequested = true;
    }

    public final void setRotationDegrees(int degrees) {
        rotationDegrees = degrees;
    }

    public final void setFrameRatio(float ratio) {
        frameRatio = ratio;
    }

    /**
     * Each unit of yawDelta turns the view by 1/12 degree; a delta of 120 adds 10 degrees.
     */
    public final void adjustYaw(float yawDelta) {
        rollAdjustment += yawDelta / 12.0f;
    }

    /**
     * onDrawFrame overwrites fov from the surface size in each ready frame, so a value set here
     * lasts only until then.
     */
    public final void setFov(float newFov) {
        fov = newFov;
    }

    public final float getFov() {
        return fov;
    }

    /**
     * Set it before the surface is created to receive onSurfaceCreated; onFirstFrame runs on the
     * thread delivering onFrameAvailable while it holds this renderer's lock.
     */
    public final void setFrameListener(Lifecycle listener) {
        this.frameListener = listener;
    }

}
