/*
 * Renders the scene into an offscreen framebuffer the size of the landscape screen, then draws
 * that texture twice, onto the left and right halves of the screen, through a grid mesh whose
 * vertices are pulled toward each eye's centre. Every method must run on the thread that owns the
 * GL context. The order is initShaderProgram, initData, initVBOS and initFBO, then beforeDraw, the
 * scene's own drawing and afterDraw for each frame, and finally deleteProgram. The screen size
 * read in the constructor sizes the bitmap, the grid columns, the framebuffer storage and both
 * viewports.
 */
package com.zenrevo.wvrplayer.vrplayer.render.distortion;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.zenrevo.wvrplayer.vrplayer.render.utils.GLErrorChecker;
import com.zenrevo.wvrplayer.vrplayer.util.Logger;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * "畸变网格"绘制工具类
 */
public class DistortionMesh {

    //畸变参数
    private float realPupillary = 0f;
    /**
     * Scales the inward pull: a vertex at normalised distance d from the eye centre keeps the
     * fraction 1 - k·d of its offset from that centre.
     */
    private float k = 0.46f; //桶形畸变系数

    /**
     * Linked by initShaderProgram and used by draw; 0 until then.
     */
    private int mProgram;

    /**
     * Attribute and uniform locations, looked up once after linking and reused on every draw call.
     */
    private int mPositionHandle;
    private int mTextureHandle;
    private int mMVPMatrixHandle;
    private int mTextureCoordinateHandle;

    /**
     * 每只眼高度方向上的网格行数
     */
    private int perVertexH = 32;

    //宽高
    private int mTextureWidth;
    private int mTextureHeight;

    /**
     * Smallest inward shift found along each outer edge of the mesh; initData reduces them to one
     * value that sets the scale.
     */
    private float topBorder;
    private float bottomBorder;
    private float leftBorder;
    private float rightBorder;


    /**
     * Eye centre as a fraction of the grid; the right eye mirrors the horizontal value with 1 -
     * centerW.
     */
    private float centerW = 0.5f;
    private float centerH = 0.5f;

    //FBO
    int[] fbo;
    /**
     * Single-element id arrays filled by initFBO; beforeDraw and draw read index 0, so initFBO
     * must run before them.
     */
    int[] rbo;
    int[] fboTexture;
    private Bitmap bitmap;

    private boolean fboInited = false;

    public boolean isFboInited() {
        return fboInited;
    }

    /**
     * Filled by initData, copied into direct buffers by initVBOS, and released by deleteProgram;
     * initData on the same instance would then throw.
     */
    private ArrayList<Float> leftVertexList = new ArrayList<>(); //顶点坐标
    private ArrayList<Float> rightVertexList = new ArrayList<>();
    private ArrayList<Float> leftTextureList = new ArrayList<>(); //纹理坐标
    private ArrayList<Float> rightTextureList = new ArrayList<>(); //纹理坐标

    /**
     * Native-order direct buffers, because GL reads client-side vertex arrays straight from native
     * memory.
     */
    private FloatBuffer leftVertexBuffer;
    private FloatBuffer rightVertexBuffer;

    private FloatBuffer leftTextureBuffer;
    private FloatBuffer rightTextureBuffer;

    // 缩放矩阵中使用的画面大小比例
    private float mMVPFrameSize = 0.98f;

    /**
     * Diagonal scale with z set to 0; because it is diagonal, the shader's row-vector product
     * gives the same result as the usual order.
     */
    private float[] scaleMatrix = new float[16];

    /**
     * perVertexW gives square cells per eye. At 2560×1440, 32 × (1280/1440) truncates to 28, so
     * each strip has 58 vertices and the whole mesh has 1856.
     */
    private int perVertexW;
    private int vertexCountPerStrip;
    private int vertexCount;

    /**
     * Reads the full physical resolution, including system bars, through reflection. If that call
     * fails, both sizes stay 0 and the later bitmap creation fails with them.
     */
    public DistortionMesh(Context context) {
        //根据设备不同获取是否存在真实的屏幕分辨率
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            mTextureWidth = displayMetrics.widthPixels;
            mTextureHeight = displayMetrics.heightPixels;

        } catch (Exception e) {
            Log.e(e.toString(), "getScreenResolution");
        }
        //保证宽为长边（横屏）
        if (mTextureHeight > mTextureWidth) {
            int temp = mTextureWidth;
            mTextureWidth = mTextureHeight;
            mTextureHeight = temp;
        }
    }

    /**
     * Compiles and links the pass-through shaders and caches their locations; the program is
     * unbound again so that the caller's GL state is left as it was.
     */
    public void initShaderProgram() {
        int vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        String vertexCode = "uniform mat4 uMVPMatrix;\n" +
                "attribute vec4 vPosition;\n" +
                "attribute vec2 a_TexCoordinate;\n" +
                "varying vec2 vTexCoordinate;\n" +
                "void main(){\n" +
                "gl_Position = vPosition * uMVPMatrix;\n" +
                "vTexCoordinate = a_TexCoordinate;\n" +
                "}";


        GLES20.glShaderSource(vertexShader, vertexCode);

        GLES20.glCompileShader(vertexShader);

        int fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        String fragmentCode =
                "precision mediump float;\n" +
                        "uniform sampler2D uTexture;\n" +
                        "varying vec2 vTexCoordinate;\n" +
                        "void main(){\n" +
                        "gl_FragColor = texture2D(uTexture,vTexCoordinate);\n" +
                        "}";
        GLES20.glShaderSource(fragmentShader, fragmentCode);
        GLES20.glCompileShader(fragmentShader);
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, vertexShader);
        GLES20.glAttachShader(mProgram, fragmentShader);
        GLES20.glLinkProgram(mProgram);
        // The linked program keeps what it needs; the shaders go with it.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        final int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // A failed link is only reported through GLErrorChecker here; the handles below are still
        // queried.
        if (linkStatus[0] == 0) {
            GLErrorChecker.checkGlError("link program");
        }
        GLES20.glUseProgram(mProgram);
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
        mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgram, "a_TexCoordinate");
        mTextureHandle = GLES20.glGetUniformLocation(mProgram, "uTexture");
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        GLES20.glUseProgram(0);
    }

    /**
     * Builds both eye meshes as rows of triangle strips. Each column adds one vertex on row h and
     * one on row h+1, so the strip zigzags across the row.
     */
    public void initData() {

        bitmap = Bitmap.createBitmap(mTextureWidth, mTextureHeight, Bitmap.Config.ARGB_8888);
        // Half the width, because each eye gets half the screen.
        perVertexW = (int) (perVertexH * ((float) mTextureWidth / 2f / (float) mTextureHeight));
        vertexCountPerStrip = (perVertexW + 1) * 2;
        vertexCount = (perVertexW + 1) * 2 * perVertexH;
        for (int h = 0; h < perVertexH; h++) {
            for (int w = 0; w <= perVertexW; w++) {

                float u0 = (float) w / (float) perVertexW;
                float v0 = (float) h / (float) perVertexH;
                float u1 = (float) w / (float) perVertexW;
                float v1 = (float) (h + 1) / (float) perVertexH;
                //左眼使用纹理左半部分，右眼使用右半部分
                leftTextureList.add(u0 / 2f);
                leftTextureList.add(v0);
                leftTextureList.add(u1 / 2f);
                leftTextureList.add(v1);
                rightTextureList.add(0.5f + u0 / 2f);
                rightTextureList.add(v0);
                rightTextureList.add(0.5f + u1 / 2f);
                rightTextureList.add(v1);


                // The distance from the eye centre is measured in grid cells and divided by
                // perVertexW for both axes. With a 28×32 grid, the corner cell (0,0) gives
                // sqrt(14²+16²)/28 ≈ 0.759, a factor of 1 − 0.46·0.759 ≈ 0.651, and x ≈ −0.651.
                float distance_l1 = (float) (Math.sqrt(Math.pow((w - perVertexW * this.centerW), 2) + Math.pow((h - perVertexH * this.centerH), 2)) / perVertexW);
                float distance_l2 = (float) (Math.sqrt(Math.pow((w - perVertexW * this.centerW), 2) + Math.pow(((h + 1) - perVertexH * this.centerH), 2)) / perVertexW);
                // Maps u,v from 0..1 to −1..1 and shrinks the result by the distortion factor. v =
                // 0 lands near y = −1, which matches the bottom row of the rendered texture, so
                // the image stays upright.
                float x_l1 = (u0 - 0.5f) * 2f * (1 - this.k * distance_l1);
                float y_l1 = (v0 - 0.5f) * 2f * (1 - this.k * distance_l1);
                float z_l1 = 0f;
                float x_l2 = (u1 - 0.5f) * 2f * (1 - this.k * distance_l2);
                float y_l2 = (v1 - 0.5f) * 2f * (1 - this.k * distance_l2);
                float z_l2 = 0f;
                leftVertexList.add(x_l1 - this.realPupillary);
                leftVertexList.add(y_l1);
                leftVertexList.add(z_l1);
                leftVertexList.add(x_l2 - this.realPupillary);
                leftVertexList.add(y_l2);
                leftVertexList.add(z_l2);

                // With centerW at 0.5 and realPupillary at 0, the right mesh comes out identical
                // to the left one.
                float distance_r1 = (float) (Math.sqrt(Math.pow((w - perVertexW * (1f - this.centerW)), 2) + Math.pow((h - perVertexH * this.centerH), 2)) / perVertexW);
                float distance_r2 = (float) (Math.sqrt(Math.pow((w - perVertexW * (1f - this.centerW)), 2) + Math.pow(((h + 1) - perVertexH * this.centerH), 2)) / perVertexW);
                float x_r1 = (u0 - 0.5f) * 2f * (1 - this.k * distance_r1);
                float y_r1 = (v0 - 0.5f) * 2f * (1 - this.k * distance_r1);
                float z_r1 = 0f;
                float x_r2 = (u1 - 0.5f) * 2f * (1 - this.k * distance_r2);
                float y_r2 = (v1 - 0.5f) * 2f * (1 - this.k * distance_r2);
                float z_r2 = 0f;
                rightVertexList.add(x_r1 + this.realPupillary);
                rightVertexList.add(y_r1);
                rightVertexList.add(z_r1);
                rightVertexList.add(x_r2 + this.realPupillary);
                rightVertexList.add(y_r2);
                rightVertexList.add(z_r2);

                // Each edge keeps the minimum pull along it; 0 also means not set yet, so a zero
                // value gets replaced by the next one.
                if (h == 0) {
                    // On the top row v0 is 0, so the value reduces to k·distance. On the 28×32
                    // grid this is smallest at the middle column: 0.46 × 16/28 ≈ 0.263.
                    float tempBorder = Math.abs((0.5f - v0) * 2f * (this.k * distance_l1));
                    topBorder = (topBorder == 0 ? tempBorder : (topBorder <= tempBorder ? topBorder : tempBorder));
                }
                if (h == perVertexH - 1) {
                    float tempBorder = Math.abs((0.5f - v1) * 2f * (this.k * distance_l2));
                    bottomBorder = (bottomBorder == 0 ? tempBorder : (bottomBorder <= tempBorder ? bottomBorder : tempBorder));
                }
                // Down the left edge the smallest value comes at the middle row: 0.46 × 14/28 =
                // 0.23. The right edge gives the same 0.23 through distance_l2.
                if (w == 0) {
                    float tempBorder = Math.abs((u0 - 0.5f) * 2f * (this.k * distance_l1));
                    leftBorder = (leftBorder == 0 ? tempBorder : (leftBorder <= tempBorder ? leftBorder : tempBorder));
                }
                if (w == perVertexW) {
                    float tempBorder = Math.abs((u0 - 0.5f) * 2f * (this.k * distance_l2));
                    rightBorder = (rightBorder == 0 ? tempBorder : (rightBorder <= tempBorder ? rightBorder : tempBorder));
                }
            }
        }
        // The edge that moves least decides the scale, so that edge ends up at mMVPFrameSize of
        // the viewport.
        float minBorder = (leftBorder <= rightBorder ? leftBorder : rightBorder);
        minBorder = (minBorder <= topBorder ? minBorder : topBorder);
        minBorder = (minBorder <= bottomBorder ? minBorder : bottomBorder);

        Matrix.setIdentityM(this.scaleMatrix, 0);
        //计算缩放比例
        Matrix.scaleM(this.scaleMatrix, 0, mMVPFrameSize / (1f - minBorder), mMVPFrameSize / (1f - minBorder), 0f);
    }

    /**
     * Copies the boxed lists into the float buffers that draw hands to glVertexAttribPointer; it
     * requires initData to have filled the lists.
     */
    public void initVBOS() {
        //初始化顶点坐标BUFFER
        float[] leftVertex = new float[leftVertexList.size()];
        for (int i = 0; i < leftVertex.length; i++) {
            leftVertex[i] = leftVertexList.get(i);
        }
        // Four bytes per float. The position is reset to 0 because GL starts reading at the
        // buffer's current position.
        leftVertexBuffer = ByteBuffer.allocateDirect(leftVertex.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        leftVertexBuffer.put(leftVertex);
        leftVertexBuffer.position(0);
        float[] rightVertex = new float[rightVertexList.size()];
        for (int i = 0; i < rightVertex.length; i++) {
            rightVertex[i] = rightVertexList.get(i);
        }
        rightVertexBuffer = ByteBuffer.allocateDirect(rightVertex.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        rightVertexBuffer.put(rightVertex);
        rightVertexBuffer.position(0);
        //初始化纹理坐标BUFFER
        float[] leftTexture = new float[leftTextureList.size()];
        for (int i = 0; i < leftTexture.length; i++) {
            leftTexture[i] = leftTextureList.get(i);
        }
        leftTextureBuffer = ByteBuffer.allocateDirect(leftTexture.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        leftTextureBuffer.put(leftTexture);
        leftTextureBuffer.position(0);
        float[] rightTexture = new float[rightTextureList.size()];
        for (int i = 0; i < rightTexture.length; i++) {
            rightTexture[i] = rightTextureList.get(i);
        }
        rightTextureBuffer = ByteBuffer.allocateDirect(rightTexture.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        rightTextureBuffer.put(rightTexture);
        rightTextureBuffer.position(0);
    }

    /**
     * Creates a colour texture plus a 16-bit depth renderbuffer at the screen size and attaches
     * both to one framebuffer. The bitmap upload only allocates RGBA storage of the right size,
     * since rendering overwrites its pixels.
     */
    public void initFBO() {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(mTextureWidth, mTextureHeight, Bitmap.Config.ARGB_8888);
            Logger.log("FBO的Bitmap需重新初始化！");
        }
        fbo = new int[1];
        rbo = new int[1];
        fboTexture = new int[1];
        GLES20.glGenFramebuffers(1, fbo, 0);
        GLES20.glGenRenderbuffers(1, rbo, 0);
        GLES20.glGenTextures(1, fboTexture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, rbo[0]);
        // Depth storage must match the colour texture's size for the framebuffer to be complete.
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, mTextureWidth, mTextureHeight);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, rbo[0]);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fboTexture[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // A screen-sized texture is seldom a power of two; ES 2.0 samples such a texture only
        // when it is clamped to its edges.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0,
                bitmap, 0);

        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, fboTexture[0], 0);
        // The completeness status is only logged.
        int error = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (error == GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Logger.log("success");
        } else {
            Logger.log("error");
        }
        // Rebinding the default framebuffer keeps later drawing on screen until beforeDraw
        // redirects it.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        fboInited = true;
    }

    /**
     * Everything drawn between this and afterDraw lands in fboTexture.
     */
    public void beforeDraw() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
    }

    /**
     * Switches back to the screen, clears it, and draws the texture once per eye, each into a
     * viewport half the screen wide and the full height.
     */
    public void afterDraw() {
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glEnable(32925); //GL_MULTISAMPLE
        // Both eyes' meshes span −1..1 in clip space, so the viewport alone decides which half of
        // the screen each covers.
        GLES20.glViewport(0, 0, mTextureWidth / 2, mTextureHeight);
        draw(true);
        GLES20.glViewport(mTextureWidth / 2, 0, mTextureWidth / 2, mTextureHeight);
        draw(false);
    }

    /**
     * Binds the chosen eye's position and texture buffers and the framebuffer texture on unit 0,
     * then issues one strip per grid row.
     */
    public void draw(boolean isLeft) {
        GLES20.glUseProgram(mProgram);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        //注意最后一个属性值设置为 False 是关闭规格化，并且顶点坐标为 float
        //第二个参数是坐标对象中 size 参数正确的描述。（即对于顶点来说是 3 维还是 2 维的）
        if (isLeft) {
            GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, leftVertexBuffer);
        } else {
            GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, rightVertexBuffer);
        }
        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
        if (isLeft) {
            GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, leftTextureBuffer);
        } else {
            GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, rightTextureBuffer);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fboTexture[0]);
        GLES20.glUniform1i(mTextureHandle, 0);


        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, scaleMatrix, 0);
        // The rows are drawn separately so that the end of one strip does not join the start of
        // the next; for 1856 vertices in strips of 58, that is 32 calls.
        for (int i = 0; i < vertexCount; i += vertexCountPerStrip) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, i, vertexCountPerStrip);
        }

        // The arrays are disabled again so that later drawing with other programs does not read
        // these client buffers.
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);
    }

    /**
     * Frees the GL objects and the bitmap and drops the mesh data; the instance needs new init
     * calls before it can draw again, and initData would fail on the nulled lists.
     */
    public void deleteProgram() {
        GLES20.glDeleteProgram(mProgram);
        GLES20.glDeleteFramebuffers(1, fbo, 0);
        GLES20.glDeleteRenderbuffers(1, rbo, 0);
        GLES20.glDeleteTextures(1, fboTexture, 0);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        leftTextureList = null;
        rightTextureList = null;
        leftVertexList = null;
        rightVertexList = null;
        leftTextureBuffer = null;
        leftVertexBuffer = null;
        rightTextureBuffer = null;
        rightVertexBuffer = null;
    }


}
