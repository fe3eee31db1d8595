/*
 * Draws a side-by-side stereo view in which each half of an off-screen image is warped so that
 * points farther from a lens center are pulled further inward. The scene is drawn into a
 * framebuffer whose color texture matches the landscape screen size, and render() then draws each
 * half of that texture onto its half of the screen through a grid mesh with pre-shifted vertices.
 * The constructor fixes the screen size. initProgram, buildMesh, uploadMeshBuffers and
 * initFramebuffer must then run where a GL context is current, with buildMesh before
 * uploadMeshBuffers because the buffers are copied from the lists it fills. The program, the
 * buffers, the shared scale matrix and the texture id are fields read by drawEye for both eyes.
 */
package com.zenrevo.wvrplayer.vrplayer.render2;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.zenrevo.wvrplayer.vrplayer.util.Logger;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public final class LensDistortionRenderer {
    /**
     * One-element id arrays filled by initFramebuffer; bindFramebuffer and drawEye index them, so
     * they are null until that call.
     */
    private int[] framebufferIds;
    private int[] renderbufferIds;
    private int[] textureIds;

    private int programId;
    private int positionLocation;
    private int texCoordLocation;
    private int textureLocation;
    private int mvpMatrixLocation;

    /**
     * Only supplies size and format for the color texture's storage in initFramebuffer; its pixels
     * are replaced by whatever is later drawn into the framebuffer.
     */
    private Bitmap bitmap;

    /**
     * Landscape size: the constructor swaps the values so width is the longer side.
     */
    private int screenWidth;
    private int screenHeight;

    // 网格划分的行数（单眼）
    private int meshRows = 32;
    // 网格划分的列数（单眼）
    private int meshColumns;

    /**
     * A row strip is one (top, bottom) vertex pair per column edge, so it holds 2 × (meshColumns +
     * 1) vertices, and the whole mesh holds meshRows such strips.
     */
    private int rowVertexCount;
    private int totalVertexCount;

    /**
     * 网格顶点列表
     */
    private ArrayList leftVertexList = new ArrayList();
    private FloatBuffer leftVertexBuffer;
    private ArrayList rightVertexList = new ArrayList();
    private FloatBuffer rightVertexBuffer;

    /**
     * 网格纹理坐标列表
     */
    private ArrayList leftTexCoordList = new ArrayList();
    private FloatBuffer leftTexCoordBuffer;
    private ArrayList rightTexCoordList = new ArrayList();
    private FloatBuffer rightTexCoordBuffer;

    /**
     * 畸变系数
     */
    private float distortionCoefficient = 0.46f;
    /**
     * 缩放系数
     */
    private float zoomScale = 1f;
    /**
     * 变换矩阵
     */
    private float[] mvpMatrix = new float[16];
    /**
     * Smallest inward shift found along the left eye's top mesh edge, with 0 read as "not yet
     * set"; buildMesh turns it into the zoom that pushes that edge back to the viewport border.
     */
    private float maxEdgeOffset;
    /**
     * Lens center as fractions of one eye's mesh; the right eye mirrors X to 1 − 0.45 = 0.55.
     */
    private float lensCenterX = 0.45f;
    private float lensCenterY = 0.5f;


    public LensDistortionRenderer(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            // Real metrics include system-bar areas; if the reflective call throws, both sizes
            // stay 0.
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        } catch (Exception e) {
            Log.e(e.toString(), "getScreenResolution");
        }
        // Forces landscape, e.g. a 1080×1920 reading becomes 1920×1080, since the two eyes are
        // laid out across the width.
        if (screenHeight>screenWidth){
            int temp=screenWidth;
            screenWidth=screenHeight;
            screenHeight=temp;
        }
    }

    /**
     * 初始化program
     */
    public final void initProgram() {
        // The position is multiplied as a row vector, which applies the transpose of uMVPMatrix;
        // with the diagonal scale built in buildMesh that gives the same result.
        String vertexShader = "uniform mat4 uMVPMatrix;\n" +
                "attribute vec4 vPosition;\n" +
                "attribute vec2 a_TexCoordinate;\n" +
                "varying vec2 vTexCoordinate;\n" +
                "void main(){\n" +
                "gl_Position = vPosition * uMVPMatrix;\n" +
                "vTexCoordinate = a_TexCoordinate;\n" +
                "}";
        int vertexShaderId = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(vertexShaderId, vertexShader);
        GLES20.glCompileShader(vertexShaderId);

        String fragmentShader = "precision mediump float;\n" +
                "uniform sampler2D uTexture;\n" +
                "varying vec2 vTexCoordinate;\n" +
                "void main(){\n" +
                "gl_FragColor = texture2D(uTexture,vTexCoordinate);\n" +
                "}";

        int fragmentShaderId = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(fragmentShaderId, fragmentShader);
        GLES20.glCompileShader(fragmentShaderId);

        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexShaderId);
        GLES20.glAttachShader(programId, fragmentShaderId);
        GLES20.glLinkProgram(programId);
        // The linked program keeps what it needs; the shaders go with it.
        GLES20.glDeleteShader(vertexShaderId);
        GLES20.glDeleteShader(fragmentShaderId);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] == 0) {
            String glslInfo = "link program";
        }
        // Attribute and uniform locations can only be queried from a linked program, so the
        // program is made current briefly and released afterwards.
        GLES20.glUseProgram(programId);
        positionLocation = GLES20.glGetAttribLocation(programId, "vPosition");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "a_TexCoordinate");
        textureLocation = GLES20.glGetUniformLocation(programId, "uTexture");
        mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "uMVPMatrix");

        GLES20.glUseProgram(0);
    }

    /**
     * 构建网格顶点和纹理坐标列表
     */
    public final void buildMesh() {
        // One ARGB bitmap the size of the full screen, reused by initFramebuffer so the texture
        // covers both eyes.
        bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);

        // Aspect ratio of one eye's viewport, e.g. 1920 / 2 / 1080 ≈ 0.889, so meshColumns =
        // (int)(32 × 0.889) = 28.
        float factor = screenWidth / 2f / screenHeight;
        meshColumns = (int) (meshRows * factor);
        // With 28 columns: 29 × 2 = 58 vertices per strip and 58 × 32 = 1856 in total, matching
        // the vertices added to each list below.
        rowVertexCount = (meshColumns + 1) << 1;
        totalVertexCount = ((meshColumns + 1) << 1) * meshRows;

        for (int i = 0; i < meshRows; i++) {
            for (int j = 0; j <= meshColumns; j++) {
                // Each step emits the top and bottom vertex of one column edge in row i, so
                // consecutive pairs build the quads of a triangle strip.
                float fromU = (float) j / meshColumns;
                float fromV = (float) i / meshRows;
                float toU = (float) j / meshColumns;
                float toV = (float) (i + 1) / meshRows;
                // The left eye samples the left half of the texture (u from 0 to 0.5) and the
                // right eye the right half (0.5 to 1).
                leftTexCoordList.add(fromU / 2f);
                leftTexCoordList.add(fromV);
                leftTexCoordList.add(toU / 2f);
                leftTexCoordList.add(toV);

                rightTexCoordList.add(0.5f + fromU / 2f);
                rightTexCoordList.add(fromV);
                rightTexCoordList.add(0.5f + toU / 2f);
                rightTexCoordList.add(toV);

                // Distance from the lens center in mesh cells, scaled by the column count. With 28
                // × 32 cells at j = 0, i = 0: sqrt(12.6² + 16²) / 28 ≈ 0.727.
                float squareCenterDistance = (float) (Math.sqrt(Math.pow(j - meshColumns * lensCenterX, 2) +
                        Math.pow(i - meshRows * lensCenterY, 2)) / meshColumns);
                float bottomDis = (float) (Math.sqrt(Math.pow(j - meshColumns * lensCenterX, 2) +
                        Math.pow((i + 1) - meshRows * lensCenterY, 2)) / meshColumns);

                // Maps u, v from 0..1 to clip space −1..1 and shrinks toward the viewport center
                // by 1 − 0.46 × distance. For the corner above, factor ≈ 0.665, so the vertex sits
                // at about (−0.665, −0.665).
                float fromxl = (fromU - 0.5f) * 2f * (1f - distortionCoefficient * squareCenterDistance);
                float fromyl = (fromV - 0.5f) * 2f * (1f - distortionCoefficient * squareCenterDistance);
                float toxl = (toU - 0.5f) * 2f * (1f - distortionCoefficient * bottomDis);
                float toyl = (toV - 0.5f) * 2f * (1f - distortionCoefficient * bottomDis);

                leftVertexList.add(fromxl);
                leftVertexList.add(fromyl);
                leftVertexList.add(0f);

                leftVertexList.add(toxl);
                leftVertexList.add(toyl);
                leftVertexList.add(0f);

                // Same warp with the lens center mirrored, so the two eyes are symmetric about the
                // screen's middle.
                float rightCenterDistance = (float) (Math.sqrt(Math.pow(j - meshColumns * (1f - lensCenterX), 2) +
                        Math.pow((i) - meshRows * lensCenterY, 2)) / meshColumns);
                float rightBottomDis = (float) (Math.sqrt(Math.pow(j - meshColumns * (1f - lensCenterX), 2) +
                        Math.pow((i + 1) - meshRows * lensCenterY, 2)) / meshColumns);

                float fromxR = (fromU - 0.5f) * 2f * (1f - distortionCoefficient * rightCenterDistance);
                float fromyR = (fromV - 0.5f) * 2f * (1f - distortionCoefficient * rightCenterDistance);
                float toxR = (toU - 0.5f) * 2f * (1f - distortionCoefficient * rightBottomDis);
                float toyR = (toV - 0.5f) * 2f * (1f - distortionCoefficient * rightBottomDis);

                rightVertexList.add(fromxR + 0.f);
                rightVertexList.add(fromyR);
                rightVertexList.add(0f);

                rightVertexList.add(toxR + 0.f);
                rightVertexList.add(toyR);
                rightVertexList.add(0f);
                // 记录左眼上边缘点的最小偏移量
                if (i == 0) {
                    // On the top row fromV is 0, so this is 0.46 × distance. The nearest cell to
                    // the center (j = 13) gives about 0.263, and that minimum is kept.
                    float currentEdgeOffset = Math.abs((0.5f - fromV) * 2f * (distortionCoefficient * squareCenterDistance));
                    maxEdgeOffset = (maxEdgeOffset == 0 ? currentEdgeOffset : (maxEdgeOffset > currentEdgeOffset ? currentEdgeOffset : maxEdgeOffset));
                }
            }
        }

        // 按上边缘偏移量放大网格，抵消畸变带来的收缩
        float offsetFactor = maxEdgeOffset;

        // Uniform X/Y zoom of 1 / (1 − 0.263) ≈ 1.357 moves the least-shifted top-edge vertex from
        // −0.737 back to −1; Z is scaled to 0 as the mesh is flat.
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.scaleM(mvpMatrix, 0,
                zoomScale / (1f - offsetFactor),
                zoomScale / (1f - offsetFactor),
                0f);
    }

    /**
     * 将顶点和纹理坐标列表转为FloatBuffer
     */
    public final void uploadMeshBuffers() {
        // Unboxes the Float list into a direct, native-order buffer as GL needs. Position is reset
        // to 0 because glVertexAttribPointer reads from the buffer's current position.
        float[] leftVertexArray = new float[leftVertexList.size()];
        for (int i = 0; i < leftVertexArray.length; i++) {
            leftVertexArray[i] = (float) leftVertexList.get(i);
        }
        leftVertexBuffer = ByteBuffer.allocateDirect(leftVertexArray.length << 2)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        leftVertexBuffer.put(leftVertexArray);
        leftVertexBuffer.position(0);

        float[] rightVertexArray = new float[rightVertexList.size()];
        for (int i = 0; i < rightVertexArray.length; i++) {
            rightVertexArray[i] = (float) rightVertexList.get(i);
        }
        rightVertexBuffer = ByteBuffer.allocateDirect(rightVertexArray.length << 2)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        rightVertexBuffer.put(rightVertexArray);
        rightVertexBuffer.position(0);

        float[] leftTexCoordArray = new float[leftTexCoordList.size()];
        for (int i = 0; i < leftTexCoordArray.length; i++) {
            leftTexCoordArray[i] = (float) leftTexCoordList.get(i);
        }
        leftTexCoordBuffer = ByteBuffer.allocateDirect(leftTexCoordArray.length << 2)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        leftTexCoordBuffer.put(leftTexCoordArray);
        leftTexCoordBuffer.position(0);

        float[] rightTexCoordArray = new float[rightTexCoordList.size()];
        for (int i = 0; i < rightTexCoordArray.length; i++) {
            rightTexCoordArray[i] = (float) rightTexCoordList.get(i);
        }
        rightTexCoordBuffer = ByteBuffer.allocateDirect(rightTexCoordArray.length << 2)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        rightTexCoordBuffer.put(rightTexCoordArray);
        rightTexCoordBuffer.position(0);
    }

    /**
     * 申请FBO和RBO，纹理附件保存一份bitmap
     */
    public final void initFramebuffer() {
        // If buildMesh has not run, a bitmap of the current screen size is made here so texture
        // storage can still be allocated.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            Logger.log("FBO的Bitmap需重新初始化！");
        }
        framebufferIds = new int[1];
        renderbufferIds = new int[1];
        textureIds = new int[1];

        GLES20.glGenFramebuffers(1, framebufferIds, 0);
        GLES20.glGenRenderbuffers(1, renderbufferIds, 0);
        GLES20.glGenTextures(1, textureIds, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);

        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbufferIds[0]);
        // 16-bit depth storage the size of the screen lets scenes drawn into this framebuffer use
        // depth testing.
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, screenWidth, screenHeight);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderbufferIds[0]);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // A screen-sized texture is seldom a power of two; ES 2.0 samples such a texture only
        // when it is clamped to its edges.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Allocates the screen-sized color texture from the bitmap; the texture stays bound to
        // unit 0's 2D target afterwards.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureIds[0], 0);

        // The result is only logged; the framebuffer is kept even when incomplete.
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status == GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Logger.log("success");
        } else {
            Logger.log("error");
        }
        // Restores the default framebuffer so later drawing goes to the screen until
        // bindFramebuffer is called.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Anything drawn while this is bound lands in the texture that render() samples; it requires
     * initFramebuffer to have run.
     */
    public final void bindFramebuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
    }

    /**
     * 绘制到屏幕
     */
    public final void render() {
        // Switches back to the screen's framebuffer so the texture filled earlier is read rather
        // than written.
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glEnable(32925);// GL_MULTISAMPLE

        // 半屏宽度
        int l = screenWidth / 2;
        // 屏幕高度
        int t = screenHeight;

        GLES20.glViewport(0, 0, l, t);
        drawEye(true);

        // The right viewport starts at the half-width offset, so the same clip-space mesh lands on
        // the right half.
        GLES20.glViewport(l, 0, l, t);
        drawEye(false);

    }

    /**
     * 绘制单眼
     *
     * @param isLeft    是左眼？
     */
    private void drawEye(boolean isLeft) {
        // Program, attributes, texture and matrix are set again for each eye because only the
        // buffers differ between the two calls.
        GLES20.glUseProgram(programId);
        GLES20.glEnableVertexAttribArray(positionLocation);
        if (isLeft) {
            GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, leftVertexBuffer);
        } else {
            GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, rightVertexBuffer);
        }
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        if (isLeft) {
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, leftTexCoordBuffer);
        } else {
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, rightTexCoordBuffer);
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        GLES20.glUniform1i(textureLocation, 0);
        // The same matrix is sent for both eyes, so both meshes get the same zoom.
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);

        // Each row is drawn as its own strip; one long strip would join the bottom of one row to
        // the top of the next with stray triangles.
        for (int i = 0; i < totalVertexCount; i += rowVertexCount) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, i, rowVertexCount);
        }
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }
}
