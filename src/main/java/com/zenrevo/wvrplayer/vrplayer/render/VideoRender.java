/*
 * Draws decoded video frames from a SurfaceTexture-backed external OES texture on the
 * GLSurfaceView's GL thread. It draws either full-screen for one eye, or into two half-width
 * viewports for two eyes, wrapped by the distortion mesh's framebuffer when one exists. The frame
 * callback only raises a flag. onDrawFrame then latches the image, pushes aspect and rotation
 * values into the shared Rectangle model classes, rebuilds projection and view matrices from head
 * tracking, touch offset and render type, and passes them to the shared Renderer. Settings from
 * the VideoRenderEvent methods are only stored, and take effect on the next frame. Every frame
 * ends by requesting another render.
 */
package com.zenrevo.wvrplayer.vrplayer.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.zenrevo.wvrplayer.vrplayer.render.distortion.DistortionMesh;
import com.zenrevo.wvrplayer.vrplayer.render.model.Rectangle;
import com.zenrevo.wvrplayer.vrplayer.render.model.RectangleStereoLR;
import com.zenrevo.wvrplayer.vrplayer.render.model.RectangleStereoTD;
import com.zenrevo.wvrplayer.vrplayer.render.sensor.DisplayHelper;
import com.zenrevo.wvrplayer.vrplayer.render.utils.GLErrorChecker;
import com.zenrevo.wvrplayer.vrplayer.render.utils.MatrixHelper;
import com.zenrevo.wvrplayer.vrplayer.util.Logger;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRender implements GLSurfaceView.Renderer, VideoRenderEvent, SurfaceTexture.OnFrameAvailableListener {

    private Context mContext;
    /**
     * Held weakly so this renderer does not keep the view alive; once the view is collected,
     * onDrawFrame stops requesting renders.
     */
    private WeakReference<GLSurfaceView> glSurfaceView;
    private Renderer renderer;

    /**
     * Passed unchanged to the Renderer draw calls; here only values 2, 7, 8 and 9 matter, as they
     * turn the starting heading in both view-rotation methods.
     */
    private int renderType = 3;
    private boolean isMonocular = false;

    private boolean useGyroscope = true;

    private int frameRotateAngle = 0;

    /**
     * Both start at 16:9 and are compared with static fields on the Rectangle model classes each
     * frame; setMonocular replaces screenRatio from the surface size.
     */
    private float screenRatio = 1.77777777777778f;
    private float frameRatio = 1.77777777777778f;
    private float currentFov = 90f;

    /**
     * 头部追踪，恢复初始位置
     */
    private boolean isOrientationReset = false;
    /**
     * Yaw in degrees added by touch; each touchRotation call adds a twelfth of its argument, and
     * an orientation reset clears it. Only the monocular gyroscope path reads it.
     */
    private float accumulateTouchValue;
    /**
     * Stereo eye offset along x: the left view is translated by +0.015, the right by -0.015.
     */
    private float virtualPupillary = 0.015f;
    private float realPupillary = 0.0f;
    private float distortionK = 0.46f;
    private int mScreenWidth, mScreenHeight;

    private DisplayHelper mHeadTracker;

    /**
     * Filled from the head tracker only while it is tracking; otherwise it keeps identity or its
     * last value.
     */
    final float[] headView = new float[16];
    final float[] rotateMatrix = new float[16];
    final float[] touchRotateMatrix = new float[16];
    final float[] projectMatrix = new float[16];
    final float[] viewMatrix = new float[16];
    final float[] viewRotation = new float[16];
    final float[] mMVPMatrix = new float[16];

    final float[] stereoProjectMatrix = new float[16];

    /**
     * Scratch matrices: translated, used, then reset to identity each frame so the eye offset does
     * not build up.
     */
    final float[] mLeftEyeTranslate = new float[16];
    final float[] mRightEyeTranslate = new float[16];
    final float[] mLeftPupillaryViewRotation = new float[16];
    final float[] mRightPupillaryViewRotation = new float[16];

    final float[] mLeftViewRotation = new float[16];
    final float[] mRightViewRotation = new float[16];
    final float[] mLeftMVPMatrix = new float[16];
    final float[] mRightMVPMatrix = new float[16];
    /**
     * Texture transform of the latest latched frame; it is updated only when a new frame is taken
     * in onDrawFrame.
     */
    final float[] mSTMatrix = new float[16];
    private SurfaceTexture surfaceTexture;
    private VideoRenderEvent.RenderEventListener renderEventListener;

    /**
     * Written on the thread delivering frame callbacks and cleared on the GL thread, both under
     * the lock on this.
     */
    private volatile boolean frameAvailable = false;
    private int texture;
    /**
     * Makes onFirstFrame fire once per opened video; broadcastVideoOpened clears it to arm it
     * again.
     */
    private boolean firstFramed = false;

    private DistortionMesh distortionMesh;


    /**
     * Reference heading on the horizontal plane, x = 1 and z = 0; index 1 is never read.
     */
    final float[] originRotationVector = new float[3];
    final float[] currentAngleVector = new float[3];
    /**
     * Yaw in radians removed from the head view; it starts at π/2 and calculateRotateAngle
     * replaces it on reset.
     */
    private float orientationResetAngle;
    //下角标文字
    private boolean isBottomChanged = false;
    /**
     * Pending overlay values; setBottomOverlayView only stores them, and onDrawFrame uploads them
     * on the GL thread.
     */
    private float scale;
    private Bitmap bmp;

    /**
     * Matrices start as identity so frames drawn before head tracking runs still have valid
     * transforms.
     */
    public VideoRender(Context context,
                       GLSurfaceView glSurfaceView,
                       DisplayHelper headTracker) {
        this.mContext = context;
        this.glSurfaceView = new WeakReference<>(glSurfaceView);
        this.mHeadTracker = headTracker;

        initMatrix();
        initOrientationVector();

        // Shared from RenderData, so the mesh and renderer may be null until its data is ready;
        // onDrawFrame then takes them.
        distortionMesh = RenderData.instance().getDistortionMesh();
        renderer = RenderData.instance().getRenderer();
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setBottomOverlayView(float scale, Bitmap bmp) {
        this.scale = scale;
        this.bmp = bmp;
        isBottomChanged = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new GL context needs a new texture and SurfaceTexture; it is made before the listener
        // is told, so getSurfaceTexture is non-null inside onSurfaceCreated.
        initTexture();

        // Skipped when RenderData was not ready at construction; onDrawFrame does the same setup
        // once it is.
        if (distortionMesh != null && renderer != null) {
            distortionMesh.initShaderProgram();
            distortionMesh.initFBO();
            renderer.initShader(mContext);
        }
        if (renderEventListener != null) {
            renderEventListener.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
        // The full-width ratio for one eye, the half-width one for each of two.
        setMonocular(isMonocular);
    }

    private void initMatrix() {
        // 初始化这些矩阵
        Matrix.setIdentityM(headView, 0);
        Matrix.setIdentityM(rotateMatrix, 0);
        Matrix.setIdentityM(touchRotateMatrix, 0);
        Matrix.setIdentityM(projectMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(viewRotation, 0);
        Matrix.setIdentityM(mMVPMatrix, 0);
        Matrix.setIdentityM(stereoProjectMatrix, 0);
        Matrix.setIdentityM(mLeftEyeTranslate, 0);
        Matrix.setIdentityM(mRightEyeTranslate, 0);
        Matrix.setIdentityM(mLeftPupillaryViewRotation, 0);
        Matrix.setIdentityM(mRightPupillaryViewRotation, 0);
        Matrix.setIdentityM(mLeftViewRotation, 0);
        Matrix.setIdentityM(mRightViewRotation, 0);
        Matrix.setIdentityM(mLeftMVPMatrix, 0);
        Matrix.setIdentityM(mRightMVPMatrix, 0);
        Matrix.setIdentityM(mSTMatrix, 0);
    }

    private void initProjectionMatrix() {
        // Full-width aspect for one eye, half of it for each stereo eye. For example, 1920x1080
        // gives 1.78 and 0.89, with near 0.1 and far 100.
        float currentRatio = (float) mScreenWidth / mScreenHeight;
        MatrixHelper.perspectiveM(projectMatrix, currentFov, currentRatio, 0.1f, 100f);

        MatrixHelper.perspectiveM(stereoProjectMatrix, currentFov, (float) currentRatio / 2, 0.1f, 100f);
    }

    /**
     * SurfaceTexture needs an external OES texture; linear filtering and edge clamping apply to
     * it, and it is unbound at the end so later binds start clean.
     */
    private void initTexture() {
        int[] args = new int[1];
        GLES20.glGenTextures(1, args, 0);
        GLErrorChecker.checkGlError("gen texture");
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, args[0]);
        GLErrorChecker.checkGlError("bind texture");
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        texture = args[0];
        surfaceTexture = new SurfaceTexture(texture);
        surfaceTexture.setOnFrameAvailableListener(this);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    private void initOrientationVector() {
        originRotationVector[0] = 1;
        originRotationVector[2] = 0;
        orientationResetAngle = (float) Math.PI / 2;
    }

    /**
     * Arms the first-frame callback again for the next video.
     */
    public void broadcastVideoOpened() {
        firstFramed = false;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // surfaceTexture.updateTexImage() 不能在任意线程中调用，
        // 只能在创建这个SurfaceTexture的 GLES 上下文（GLThread）里执行，
        // 这里只记录有新帧，在 onDrawFrame 中更新
        synchronized (this) {
            // updateTexImage is left to the GL thread; the lock makes this wait while a frame is
            // being drawn.
            frameAvailable = true;
            if (!firstFramed) {
                firstFramed = true;
                if (renderEventListener != null)
                    renderEventListener.onFirstFrame();
            }
        }
    }

    /**
     * 检查屏幕与视频的宽高比，旋转90度与180度不需要调整，只用比较原始宽高比
     */
    public void checkRectangleRatio() {
        // Returns only when all six static values already match; otherwise it writes all six and
        // rebuilds the model once. For example, switching to stereo on 1920x1080 moves screenRatio
        // from 1.78 to 0.89, so the next frame resets the rectangle.
        if (!((Rectangle.mScreenRatio != screenRatio || Rectangle.mFrameRatio != frameRatio)
                || (RectangleStereoLR.mScreenRatio != screenRatio || RectangleStereoLR.mFrameRatio != frameRatio)
                || (RectangleStereoTD.mScreenRatio != screenRatio || RectangleStereoTD.mFrameRatio != frameRatio))) {
            return;
        }
        Rectangle.mScreenRatio = screenRatio;
        Rectangle.mFrameRatio = frameRatio;
        RectangleStereoLR.mScreenRatio = screenRatio;
        RectangleStereoLR.mFrameRatio = frameRatio;
        RectangleStereoTD.mScreenRatio = screenRatio;
        RectangleStereoTD.mFrameRatio = frameRatio;
        if (renderer != null) {
            renderer.resetRectangle();
        }
        Logger.log("Rectangle模型宽高改变：" + frameRatio + "|" + screenRatio);
    }

    public void checkRectangleFrameRotateAngle() {
        // Only Rectangle carries a rotation angle; the stereo rectangle classes are not updated
        // here.
        if (Rectangle.mFrameRotateAngle == frameRotateAngle) {
            return;
        }
        Rectangle.mFrameRotateAngle = frameRotateAngle;
        if (renderer != null) {
            renderer.resetRectangle();
        }
        Logger.log("Rectangle旋转角改变：" + frameRotateAngle);
    }

    /**
     * Uses the x and z entries of the head view's third row as the horizontal gaze. Its dot
     * product with (1, 0) gives acos in [0, π], and the sign of asin of z picks the direction. For
     * example, x = 0 and z = 1 gives +π/2, and z = -1 gives -π/2. The log prints the previous
     * angle before it is replaced.
     */
    public void calculateRotateAngle() {
        if (mHeadTracker != null && mHeadTracker.isTracking()) {
            mHeadTracker.getHeadView(headView, 0);
        }
        //只取视线方向在水平面（x、z）上的分量
        currentAngleVector[0] = headView[2];
        currentAngleVector[2] = headView[10];

        //点积求角度
        float angled = currentAngleVector[0] * originRotationVector[0] + currentAngleVector[2] * originRotationVector[2];
        float angle = (float) Math.acos(angled);
        //计算当前角度是CW还是CCW
        float theta = (float) Math.asin(currentAngleVector[2]);
        angle = theta < 0 ? -angle : angle;
        Logger.log("重置角度=" + (orientationResetAngle * 180 / Math.PI));
        orientationResetAngle = angle;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Nothing is drawn until the shared data is ready, but the render request at the end still
        // runs, so the loop keeps polling.
        if (RenderData.instance().isDataInited()) {
            // Covers data that became ready after surface creation; shader and framebuffer setup
            // must happen here on the GL thread.
            if (distortionMesh == null || renderer == null) {
                distortionMesh = RenderData.instance().getDistortionMesh();
                renderer = RenderData.instance().getRenderer();
                distortionMesh.initShaderProgram();
                distortionMesh.initFBO();
                renderer.initShader(mContext);
            }
            //更新底部水印文字
            if (isBottomChanged) {
                // Cleared before the upload so one change causes one upload.
                isBottomChanged = false;
                if (renderer != null) {
                    renderer.initBottomOverlayView(mContext, scale, bmp);
                }
            }

            // The whole frame runs under the lock, so a frame callback arriving mid-draw waits
            // until the frame is done.
            synchronized (this) {
                if (frameAvailable) {
                    frameAvailable = false;
                    //surface texture 更新图像
                    surfaceTexture.updateTexImage();
                    surfaceTexture.getTransformMatrix(mSTMatrix);
                }

                //是否要更新rect
                checkRectangleRatio();
                checkRectangleFrameRotateAngle();

                //初始化投影矩阵
                initProjectionMatrix();

                //恢复初始位置
                if (isOrientationReset && mHeadTracker != null) {
                    // Needs a head tracker; without one the reset flag stays set. The touch offset
                    // is cleared and the current heading becomes the new zero.
                    accumulateTouchValue = 0f;
                    calculateRotateAngle();
                    isOrientationReset = false;
                }

                //单眼模式
                if (isMonocular) {
                    // With one eye there is no distortion pass, so the scene is cleared and drawn
                    // straight to the screen.
                    GLES20.glClearColor(0f, 0f, 0f, 1f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                    GLES20.glEnable(GLES20.GL_BLEND);
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                    // When the gyroscope is off or not tracking, viewRotation keeps its previous
                    // value.
                    initViewRotationMatrix(useGyroscope);

                    // 把本来需要渲染到FBO的，在这里直接渲染到屏幕即可
                    GLES20.glViewport(0, 0, mScreenWidth, mScreenHeight);
                    //先进行视角变换
                    Matrix.multiplyMM(mMVPMatrix, 0, projectMatrix, 0, viewRotation, 0);

                    // The MVP is projection × view rotation, using the full-width projection.
                    if (renderer != null) {
                        renderer.onDrawMonocular(renderType, mMVPMatrix, texture, mSTMatrix);
                    }
                }
                //双眼模式
                else {
                    // With a distortion mesh, both eyes draw into its framebuffer and afterDraw
                    // puts the result on screen; without one they draw directly.
                    if (distortionMesh != null) {
                        //开启fbo
                        distortionMesh.beforeDraw();
                    }
                    GLES20.glClearColor(0f, 0f, 0f, 1f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    GLES20.glEnable(GLES20.GL_BLEND);
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                    initViewRotationMatrixStereo();
                    //左屏模型
                    GLES20.glViewport(0, 0, mScreenWidth / 2, mScreenHeight);
                    // Each eye gets half the width, so 1920 gives 0–959 for the left and 960–1919
                    // for the right; an odd width loses one column.
                    Matrix.multiplyMM(mLeftMVPMatrix, 0, stereoProjectMatrix, 0, mLeftViewRotation, 0);
                    if (renderer != null) {
                        renderer.onDrawLeftEye(renderType, mLeftMVPMatrix, texture, mSTMatrix);
                    }

                    //右屏模型
                    GLES20.glViewport(mScreenWidth / 2, 0, mScreenWidth / 2, mScreenHeight);
                    Matrix.multiplyMM(mRightMVPMatrix, 0, stereoProjectMatrix, 0, mRightViewRotation, 0);
                    if (renderer != null) {
                        renderer.onDrawRightEye(renderType, mRightMVPMatrix, texture, mSTMatrix);
                    }
                    if (distortionMesh != null) {
                        //绑定整体内容0号纹理，绘制到屏幕
                        distortionMesh.afterDraw();
                    }
                }
            }
        }
        // Asking for the next frame here keeps drawing continuous.
        if (glSurfaceView != null && glSurfaceView.get() != null) {
            glSurfaceView.get().requestRender();
        }
    }

    /**
     * 初始化视角变换矩阵
     */
    public void initViewRotationMatrix(boolean useGyroscope) {
        // Eye at z = 0.01 looking at the origin. The result is headView × (touch yaw × lookAt),
        // with the reset angle turned to degrees, so π/2 gives -90°. rotateMatrix goes back to
        // identity after use, so only accumulateTouchValue carries the total and the yaw is not
        // compounded each frame.
        Matrix.setLookAtM(viewMatrix, 0,
                0f, 0f, 0.01f,
                0.0f, 0.0f, 0f,
                0.0f, 1.0f, 0.0f);
        if (useGyroscope && mHeadTracker != null && mHeadTracker.isTracking()) {
            mHeadTracker.getHeadView(headView, 0);
            Matrix.rotateM(headView, 0, -(float) (orientationResetAngle * 180 / Math.PI), 0f, 1f, 0f);

            //按渲染格式调整初始朝向
            if (renderType == 2) {
                // Render type 2 turns the starting view by +90° about y, and types 7, 8 and 9 by
                // -90°.
                Matrix.rotateM(headView, 0, 90f, 0f, 1f, 0f);
            } else if (renderType == 9
                    || renderType == 7
                    || renderType == 8) {
                Matrix.rotateM(headView, 0, -90f, 0f, 1f, 0f);
            }

            Matrix.rotateM(rotateMatrix, 0, -accumulateTouchValue, 0f, 1f, 0f);
            Matrix.multiplyMM(touchRotateMatrix, 0, rotateMatrix, 0, viewMatrix, 0);
            Matrix.setIdentityM(rotateMatrix, 0);
            Matrix.multiplyMM(viewRotation, 0, headView, 0, touchRotateMatrix, 0);
        }
    }

    /**
     * Same head and reset rotation as the one-eye path but with no touch yaw or gyroscope flag.
     * Each eye's view is translate(±offset) × headView × lookAt, and both views keep their last
     * values while tracking is off.
     */
    public void initViewRotationMatrixStereo() {
        Matrix.setLookAtM(viewMatrix, 0,
                0f,
                0.0f, 0.01f,
                0.0f, 0.0f, 0f,
                0.0f, 1.0f, 0.0f);
        if (mHeadTracker != null && mHeadTracker.isTracking()) {
            mHeadTracker.getHeadView(headView, 0);
            Matrix.rotateM(headView, 0, -(float) (orientationResetAngle * 180 / Math.PI), 0f, 1f, 0f);

            //头部追踪视角旋转
            if (renderType == 2) {
                Matrix.rotateM(headView, 0, 90f, 0f, 1f, 0f);
            } else if (renderType == 9
                    || renderType == 7
                    || renderType == 8) {
                Matrix.rotateM(headView, 0, -90f, 0f, 1f, 0f);
            }

            Matrix.translateM(mLeftEyeTranslate, 0, virtualPupillary, 0f, 0f);
            Matrix.translateM(mRightEyeTranslate, 0, -virtualPupillary, 0f, 0f);

            Matrix.multiplyMM(mLeftPupillaryViewRotation, 0, mLeftEyeTranslate, 0, headView, 0);
            Matrix.multiplyMM(mRightPupillaryViewRotation, 0, mRightEyeTranslate, 0, headView, 0);

            // Reset so the next frame's translateM starts from identity rather than adding to this
            // offset.
            Matrix.setIdentityM(mLeftEyeTranslate, 0);
            Matrix.setIdentityM(mRightEyeTranslate, 0);

            Matrix.multiplyMM(mLeftViewRotation, 0, mLeftPupillaryViewRotation, 0, viewMatrix, 0);
            Matrix.multiplyMM(mRightViewRotation, 0, mRightPupillaryViewRotation, 0, viewMatrix, 0);
        }
    }

    /**
     * 设置渲染格式
     *
     * @param renderType
     */
    @Override
    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }

    @Override
    public int getRenderType() {
        return renderType;
    }

    @Override
    public void setMonocular(boolean isMonocular) {
        // For example, 1920x1080 gives 1.78 for one eye and 960 / 1080 = 0.89 for two;
        // checkRectangleRatio picks up the change on the next frame.
        this.isMonocular = isMonocular;
        if (this.isMonocular) {
            screenRatio = (float) mScreenWidth / mScreenHeight;
        } else {
            screenRatio = (float) mScreenWidth / 2 / mScreenHeight;
        }
    }

    @Override
    public boolean getMonocular() {
        return isMonocular;
    }

    /**
     * 重置陀螺仪，恢复初始位置
     */
    @Override
    public void orientationReset() {
        // Only sets a flag; the heading is read on the GL thread in onDrawFrame.
        isOrientationReset = true;
    }

    @Override
    public void setFrameRotateAngle(int frameRotateAngle) {
        this.frameRotateAngle = frameRotateAngle;
    }

    @Override
    public void setFrameRatio(float frameRatio) {
        this.frameRatio = frameRatio;
    }

    @Override
    public void touchRotation(float tempValue) {
        // A value of 120 adds 10 degrees of yaw.
        accumulateTouchValue += tempValue / 12;
    }

    @Override
    public void setFov(float currentFov) {
        this.currentFov = currentFov;
    }

    @Override
    public float getFov() {
        return currentFov;
    }

    /**
     * 提高瞳距
     */
    @Override
    public void raisePupillary() {
        // Each call moves the value by 0.00001.
        realPupillary = realPupillary + 0.00001f;
    }

    /**
     * 降低瞳距
     */
    @Override
    public void reducePupillary() {
        realPupillary = realPupillary - 0.00001f;
    }

    /**
     * 提高畸变率
     */
    @Override
    public void raiseDistortionCoefficient() {
        // Each call moves the coefficient by 0.001.
        distortionK = 0.001f + distortionK;
    }

    /**
     * 降低畸变率
     */
    @Override
    public void reduceDistortionCoefficient() {
        distortionK = distortionK - 0.001f;
    }

    /**
     * 播放器执行完surfaceCreated的回调
     *
     * @param renderEventListener 结果回调
     */
    @Override
    public void setOnSurfaceCreated(VideoRenderEvent.RenderEventListener renderEventListener) {
        this.renderEventListener = renderEventListener;
    }

    /**
     * Contract for the shared scene renderer. onDrawFrame calls initShader and
     * initBottomOverlayView on the GL thread. Each draw call receives the MVP, the OES texture id
     * and the SurfaceTexture transform for the current frame.
     */
    public interface Renderer {
        //产生模型
        void newModel();

        //初始化shader
        void initShader(Context mContext);

        //初始化模型数据
        void initModelData();

        void initBottomOverlayView(Context mContext, float scale, Bitmap bmp);

        //重新绘制rectangle
        void resetRectangle();

        void onDrawMonocular(int typeMono, float[] mMVPMatrix, int texture, float[] texMatrix);

        void onDrawLeftEye(int typeStereo, float[] mLeftMVPMatrixL, int texture, float[] texMatrix);

        void onDrawRightEye(int typeStereo, float[] mRightMVPMatrix, int texture, float[] texMatrix);

        void deleteProgram();
    }
}
