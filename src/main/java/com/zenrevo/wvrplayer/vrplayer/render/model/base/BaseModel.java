package com.zenrevo.wvrplayer.vrplayer.render.model.base;

import com.zenrevo.wvrplayer.vrplayer.render.shader.base.BaseShader;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Description：底层模型基类
 */

public abstract class BaseModel {

    /**
     * OpenGL程序引用
     */
    protected int program;

    /**
     * 顶点数据列表
     */
    protected ArrayList<Float> vertexList = new ArrayList<>();

    /**
     * 纹理坐标列表
     */
    protected ArrayList<Float> textureList = new ArrayList<>();

    /**
     * 顶点数组
     */
    protected float[] vertexArray;

    /**
     * 纹理坐标数组
     */
    protected float[] textureArray;

    /**
     * 顶点Buffer
     */
    protected FloatBuffer vertexBuffer;

    /**
     * 纹理坐标Buffer
     */
    protected FloatBuffer textureBuffer;

    /**
     * 顶点个数
     */
    protected int vertexCount;

    /**
     * 顶点着色器值类型顶点坐标变量索引
     */
    protected int mPositionHandle;

    /**
     * 颜色变量索引
     */
    protected int mcolorHandle;

    /**
     * 顶点着色器值类型纹理坐标变量索引
     */
    protected int mTextureCoordinateHandle;

    /**
     * 片元着色器中的扩展纹理变量
     */
    protected int mTextureHandle;

    /**
     * 纹理变换矩阵索引
     */
    protected int muSTMatrixHandle;

    /**
     * MVP矩阵索引
     */
    protected int mMVPMatrixHandle;

    /**
     * 初始化VBO数据
     */
    public abstract void initVBOS();

    /**
     * 加载顶点和纹理坐标数据
     */
    public abstract void initData();


    /**
     * 加载并创建OpenGL程序
     *
     * @param shader 模型要使用的着色器
     */
    public abstract void loadShaderProgram(BaseShader shader);

    /**
     * 模型绘制
     *
     * @param texMatrix  纹理矩阵
     * @param texName    纹理名
     * @param mvpMatrics 模型的透视矩阵
     */
    public abstract void draw(float[] texMatrix, int texName, float[] mvpMatrics);

    /**
     * 删除模型对应的OpenGL程序
     */
    public abstract void deleteProgram();

}
