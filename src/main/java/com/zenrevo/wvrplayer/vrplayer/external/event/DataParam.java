package com.zenrevo.wvrplayer.vrplayer.external.event;

/**
 * Plain mutable holder; fields are public and the no-arg constructor leaves path null and all
 * numbers and flags at their defaults.
 */
public class DataParam {
    public String path;
    /**
     * Start point to seek to; the same unit that seekTo takes.
     */
    public long position;
    public boolean useHardDecoder;
    public int renderType;
    public boolean isMonocular;
    public boolean isLooping;

    public DataParam() {
    }

    /**
     * 携带视频数据
     *
     * @param path            视频地址
     * @param position        seek时间点
     * @param useHardDecoder  是否开启硬解
     * @param renderType      渲染类型
     * @param isMonocular     是否单目
     * @param isLooping       是否循环播放
     */
    public DataParam(String path, long position, boolean useHardDecoder, int renderType, boolean isMonocular, boolean isLooping) {
        this.path = path;
        this.position = position;
        this.useHardDecoder = useHardDecoder;
        this.renderType = renderType;
        this.isMonocular = isMonocular;
        this.isLooping = isLooping;
    }
}
