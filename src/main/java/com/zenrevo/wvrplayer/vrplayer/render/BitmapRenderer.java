package com.zenrevo.wvrplayer.vrplayer.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.zenrevo.wvrplayer.vrplayer.mesh.SphereMesh2;
import com.zenrevo.wvrplayer.vrplayer.render.sensor.DisplayHelper;
import com.zenrevo.wvrplayer.vrplayer.render.shader.PanoPictureShader;
import com.zenrevo.wvrplayer.vrplayer.render.utils.MatrixHelper;
import com.zenrevo.wvrplayer.vrplayer.render.utils.TextureHelper;
import com.zenrevo.wvrplayer.vrplayer.shader.GlProgram;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one bitmap onto the shared sphere model. Drawing waits until RenderManager reports ready,
 * but render requests are issued every frame either way.
 */
public final class BitmapRenderer implements GLSurfaceView.Renderer {
    // 渲染相关对象
    private WeakReference viewRef;       // 视图弱引用
    private DisplayHelper headTracker;  // 头部追踪器
    private SphereMesh2 model;       // 球形模型
    private GlProgram shader;    // 着色器程序
    // 视图参数
    private int viewWidth;
    private int viewHeight;

    private float aspectRatio = 16f / 9f; // 宽高比（初始默认值）
    // 位图纹理
    private int[] textureIds = new int[1]; // 纹理ID数组
    /**
     * Set by setBitmap on the caller's thread and read on the GL thread, because uploading a
     * texture needs the GL context. bitmapDirty is volatile and set last, so the GL thread that
     * sees it also sees the bitmap and flag set before it.
     */
    private Bitmap pendingBitmap;          // 待加载的位图
    private volatile boolean bitmapDirty = false;   // 位图是否需要更新
    private boolean recycleBitmap = true;    // 上传后是否回收位图

    private float[] projectionMatrix = new float[16]; // 投影矩阵
    private float[] viewMatrix = new float[16];       // 视图矩阵
    private float[] headMatrix = new float[16];       // 头部追踪矩阵
    private float[] tempMatrix = new float[16];       // 临时矩阵
    /**
     * Projection times view, turned by the head while it is tracked.
     */
    private float[] mvpMatrix = new float[16];        // 最终模型视图投影矩阵

    // 就绪回调
    private SurfaceReadyListener readyListener;

    // 构造函数
    public BitmapRenderer(Context context, GLSurfaceView surfaceView,
                          DisplayHelper headTracker) {
        // 初始化所有成员变量
        viewRef = new WeakReference(surfaceView);
        this.headTracker = headTracker;
        // 初始化矩阵为单位矩阵
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(headMatrix, 0);
        Matrix.setIdentityM(tempMatrix, 0);
        Matrix.setIdentityM(mvpMatrix, 0);

        // If RenderInitTask has not set the model yet, onDrawFrame takes it once the data is ready.
        this.model = RenderManager.getInstance().getModel();
    }

    @Override
    public final void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        // 创建纹理着色器
        this.shader = new PanoPictureShader();
        // 加载模型的GPU句柄
        if (this.model != null) {
            // Handles are tied to this shader. A recreated surface builds a new shader, so the
            // handles must be loaded again.
            this.model.loadHandles(this.shader);
        }


        if (readyListener != null) {
            readyListener.onReady();
        }
    }

    @Override
    public final void onSurfaceChanged(GL10 glUnused, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        // 计算宽高比
        this.aspectRatio = (float) this.viewWidth / this.viewHeight;
        // 构建透视投影矩阵（FOV 110度）
        MatrixHelper.perspectiveM(this.projectionMatrix, 110f, this.aspectRatio,
                0.1f, 100f);
    }

    @Override
    public final void onDrawFrame(GL10 glUnused) {
        // Before background init finishes the frame is skipped, but requestRender below still runs
        // so readiness is polled every frame.
        if(RenderManager.getInstance().isReady()){
            if (this.model == null) {
                this.model = RenderManager.getInstance().getModel();
                this.model.loadHandles(this.shader);
            }
            // 处理位图加载
            if (this.bitmapDirty) {
                // The flag is cleared before uploading, so each setBitmap causes one upload. A
                // null bitmap only clears the flag and keeps the previous texture.
                this.bitmapDirty = false;
                if (this.pendingBitmap != null) {
                    TextureHelper.loadTextureWithBitmap(this.textureIds, this.pendingBitmap, this.recycleBitmap);
                }
            }
            // 清除屏幕并设置背景色
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
            GLES20.glClear(16640);
            // 启用混合
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            // 更新头部矩阵
            this.updateHeadMatrix();
            // Uses the size from the latest onSurfaceChanged. It is set after updateHeadMatrix,
            // before drawing.
            GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
            // 绘制球形模型
            if (this.model != null) {
                this.model.drawSphere(this.mvpMatrix, this.textureIds[0]);
            }
        }

        // The weak reference keeps the renderer from holding the view alive. Once the view is
        // collected, render requests stop.
        if (viewRef != null && viewRef.get() != null) {
            ((GLSurfaceView) viewRef.get()).requestRender();
        }

    }

    // 设置位图
    public final void setBitmap(Bitmap bitmap, boolean recycle) {
        // Read by the GL thread in onDrawFrame; bitmapDirty goes last.
        this.pendingBitmap = bitmap;
        this.recycleBitmap = recycle;
        this.bitmapDirty = true;
    }

    // 设置就绪监听器
    public final void setReadyListener(SurfaceReadyListener listener) {
        this.readyListener = listener;
    }

    // 更新头部矩阵
    private void updateHeadMatrix() {
        // 设置视图矩阵（相机在原点朝向Z轴负方向）
        Matrix.setLookAtM(this.viewMatrix, 0, 0.0f, 0.0f, 0.01f, 0.0f, 0.0F, 0.0F, 0.0f, 1.0f, 0.0f);

        // 如果头部追踪器可用
        if (this.headTracker != null && this.headTracker.isTracking()) {
            // 获取头部矩阵
            this.headTracker.getHeadView(this.headMatrix, 0);
            // 应用变换（绕Y轴旋转-90度）

            Matrix.rotateM(this.headMatrix,0,-90,0,1,0);
        }

        // 计算最终矩阵：投影 * (头部 * 视图)
        // Without tracking the last head matrix (identity at first) is used.
        Matrix.multiplyMM(this.tempMatrix, 0, this.headMatrix, 0, this.viewMatrix, 0);
        Matrix.multiplyMM(this.mvpMatrix, 0, this.projectionMatrix, 0, this.tempMatrix, 0);
    }
}
