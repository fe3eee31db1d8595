/*
 * Builds half of a unit sphere, with azimuth from 0 to π, and renders it once per eye from a
 * top-bottom stereo frame held in an external OES texture. The geometry and strip walk match the
 * left-right variant; only the texture mapping differs. Here each eye spans the full S range and
 * takes one half of T. initData fills lists, initVBOS turns them into direct buffers, and the
 * per-eye draw methods bind them with the locations from loadShaderProgram.
 */
package com.zenrevo.wvrplayer.vrplayer.render.model;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zenrevo.wvrplayer.vrplayer.render.model.base.BaseStereoModel;
import com.zenrevo.wvrplayer.vrplayer.render.shader.base.BaseShader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 全景图球形类
 * 上下格式
 */
public class HalfSphereTD extends BaseStereoModel {
    private int perVertexW = 60;// 将球横向均分n份
    private int perVertexH = 60;// 将球纵向均分n份
    /**
     * Angle step π/60 ≈ 0.0524 rad, used for both the polar ring a and the azimuth step b.
     */
    private double perRadius = Math.PI / (float) perVertexH; // 每一份对应的弧度
    private double perW = 1.0f / perVertexW; // 每一份对应的纹理宽度
    private double perH = 1.0f / perVertexH; // 每一份对应的纹理高度
    /**
     * Computed from perVertexW but must equal the perVertexH + 1 vertex pairs per band, which is
     * 122 while both counts are 60.
     */
    private int vertexCountPerStrip = (perVertexW + 1) * 2;


    /**
     * Shader locations must be loaded before either eye is drawn.
     */
    @Override
    public void loadShaderProgram(BaseShader shader) {
        program = shader.getmShaderProgram();
        mPositionHandle = shader.getmPositionHandle();
        muSTMatrixHandle = shader.getMuSTMatrixHandle();
        mTextureCoordinateHandle = shader.getmTextureCoordinateHandle();
        mTextureHandle = shader.getmTextureHandle();
        mMVPMatrixHandle = shader.getmMVPMatrixHandle();
    }

    @Override
    public void initData() {
        for (int a = 0; a < perVertexW; a++) {
            for (int b = 0; b <= perVertexH; b++) {
                // T comes from the ring and is halved into [0, 0.5], while S uses the full [0, 1].
                // For example, a+1 = 60 gives T = 0.5 and b = 30 gives S = 0.5.
                float w1_l = (float)((a+1) * perW )/ 2;
                float h1_l = (float)((b)* perH);
                float w2_l = (float)((a) * perW )/ 2;
                float h2_l = (float)((b) * perH );
                leftTextureList.add(h1_l);
                leftTextureList.add(w1_l);
                leftTextureList.add(h2_l);
                leftTextureList.add(w2_l);

                // The right eye adds 0.5 to T, so its rings span T from 0.5 to 1.0.
                float w1_r = (float)((a+1) * perW )/ 2  + 0.5f ;
                float h1_r = (float)((b)* perH);
                float w2_r = (float)((a) * perW )/ 2  + 0.5f;
                float h2_r = (float)((b) * perH );
                rightTextureList.add(h1_r);
                rightTextureList.add(w1_r);
                rightTextureList.add(h2_r);
                rightTextureList.add(w2_r);

                // Point on the unit sphere at polar angle a·perRadius and azimuth b·perRadius.
                float x1 = (float) (Math.sin((a + 1) * perRadius) * Math.cos(b * perRadius));
                float y1 = (float) (Math.sin((a + 1) * perRadius) * Math.sin(b * perRadius));
                float z1 = (float) (Math.cos((a + 1) * perRadius));
                float x2 = (float) (Math.sin(a * perRadius) * Math.cos(b * perRadius));
                float y2 = (float) (Math.sin(a * perRadius) * Math.sin(b * perRadius));
                float z2 = (float) (Math.cos(a * perRadius));
                // Y and z are swapped so that the polar axis lies along GL's Y axis.
                vertexList.add(x1);
                vertexList.add(z1);
                vertexList.add(y1);
                vertexList.add(x2);
                vertexList.add(z2);
                vertexList.add(y2);
            }
        }
        // 7320 vertices: 60 bands × 61 steps × 2.
        vertexCount = vertexList.size()/3;
    }

    @Override
    public void initVBOS() {
        vertexArray = new float[vertexCount * 3];
        for(int i = 0;i<vertexArray.length;i++){
            vertexArray[i] = vertexList.get(i);
        }
        // A direct native-order buffer, rewound so GL reads from the first float.
        vertexBuffer = ByteBuffer.allocateDirect(vertexArray.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexArray);
        vertexBuffer.position(0);

        leftTextureArray = new float[vertexCount * 2];
        for(int i = 0;i<leftTextureArray.length;i++){
            leftTextureArray[i] = leftTextureList.get(i);
        }
        leftTextureBuffer = ByteBuffer.allocateDirect(leftTextureArray.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        leftTextureBuffer.put(leftTextureArray);
        leftTextureBuffer.position(0);

        // Two floats per vertex, matching the S,T pairs added in initData.
        rightTextureArray = new float[vertexCount * 2];
        for(int i = 0;i<rightTextureArray.length;i++){
            rightTextureArray[i] = rightTextureList.get(i);
        }
        rightTextureBuffer = ByteBuffer.allocateDirect(rightTextureArray.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        rightTextureBuffer.put(rightTextureArray);
        rightTextureBuffer.position(0);
    }

    @Override
    public void draw(float[] mMVPMatrix, int mTextureDataHandle, float[] mSTMatrix) {
    }

    @Override
    public void drawLeftEye(float[] mMVPMatrix, int mTextureDataHandle, float[] mSTMatrix){
        GLES20.glUseProgram(program);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, leftTextureBuffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureDataHandle);
        GLES20.glUniform1i(mTextureHandle, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);
        // 60 draw calls, each covering one band's 122 vertices. A single strip would bridge
        // adjacent bands with extra triangles.
        for (int i = 0; i < vertexCount; i += vertexCountPerStrip) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, i, vertexCountPerStrip);
        }
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);
    }

    @Override
    public void drawRightEye(float[] mMVPMatrix, int mTextureDataHandle, float[] mSTMatrix){
        // Same state setup as the left eye, except that rightTextureBuffer supplies the
        // coordinates.
        GLES20.glUseProgram(program);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, rightTextureBuffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureDataHandle);
        GLES20.glUniform1i(mTextureHandle, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);
        for (int i = 0; i < vertexCount; i += vertexCountPerStrip) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, i, vertexCountPerStrip);
        }
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);
    }

    @Override
    public  void deleteProgram(){
        // Frees the GL program, then drops the lists, arrays and buffers. Drawing or rebuilding
        // after this would hit null fields.
        GLES20.glDeleteProgram(program);
        if(vertexList != null){
            vertexList.clear();
            vertexList.trimToSize();
            vertexList = null;
        }
        if(leftTextureList != null){
            leftTextureList.clear();
            leftTextureList.trimToSize();
            leftTextureList = null;
        }
        if(rightTextureList != null){
            rightTextureList.clear();
            rightTextureList.trimToSize();
            rightTextureList = null;
        }
        vertexArray = null;
        leftTextureArray = null;
        rightTextureArray = null;
        vertexBuffer = null;
        leftTextureBuffer = null;
        rightTextureBuffer = null;
    }
}
