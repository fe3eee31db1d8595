package com.zenrevo.wvrplayer.vrplayer.render.model.base;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Description：底层双目模型基类
 */

public abstract class BaseStereoModel extends BaseModel {

    /**
     * 左眼纹理坐标列表
     */
    protected ArrayList<Float> leftTextureList = new ArrayList<>();

    /**
     * 右眼纹理坐标列表
     */
    protected ArrayList<Float> rightTextureList = new ArrayList<>();

    /**
     * 左眼纹理坐标数组
     */
    protected float[] leftTextureArray;

    /**
     * 右眼纹理坐标数组
     */
    protected float[] rightTextureArray;

    /**
     * 左眼纹理坐标Buffer
     */
    protected FloatBuffer leftTextureBuffer;

    /**
     * 右眼纹理坐标Buffer
     */
    protected FloatBuffer rightTextureBuffer;

    /**
     * 绘制左视图
     *
     * @param texMatrix  纹理矩阵
     * @param texName    纹理名
     * @param mvpMatrics 模型的透视矩阵
     */
    public abstract void drawLeftEye(float[] texMatrix, int texName, float[] mvpMatrics);

    /**
     * 绘制右视图
     *
     * @param texMatrix  纹理矩阵
     * @param texName    纹理名
     * @param mvpMatrics 模型的透视矩阵
     */
    public abstract void drawRightEye(float[] texMatrix, int texName, float[] mvpMatrics);
}
