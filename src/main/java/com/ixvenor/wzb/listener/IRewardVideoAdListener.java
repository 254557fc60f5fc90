/*
 * Callback contract for a rewarded video ad, covering preload and load results, playback start,
 * close, error and completion, clicks, reward delivery with a string map, video caching progress
 * and landing page open and close. Close and click also pass a long time value.
 */
package com.ixvenor.wzb.listener;

import java.util.HashMap;

public interface IRewardVideoAdListener {
    /**
     * Interface field, so implicitly public static final and shared by implementers.
     */
    String TAG = "IRewardVideoAdListener";
    /**
     * 广告预加载完成回调
     */
    void onAdPreSuccess();

    /**
     * 广告加载成功
     */
    void onAdSuccess();

    /**
     * 广告失败回调
     */
    void onAdFailed(String msg);

    /**
     * 广告展示失败
     */
    void onAdShowFailed();

    /**
     * 广告触发播放回调，刚开始播放时触发
     */
    void onVideoPlayStart();

    /**
     * 关闭广告回调
     */
    void onVideoPlayClose(long currentTime);

    /**
     * 广告进行中出现错误回调
     */
    void onVideoPlayError(String msg);

    /**
     * 广告完整播放完毕后的回调
     */
    void onVideoPlayComplete();

    /**
     * 点击广告的回调
     */
    void onAdClick(long currentTime);

    /**
     * 广告达到奖励条件回调
     */
    void onReward(HashMap<String, String> map);

    /**
     * 视频缓存完成
     */
    void DownloadFinished(String filePath);

    /**
     * 视频缓存失败
     */
    void DownloadFaild(String msg);

    /**
     * 视频缓存开始
     */
    void DownloadStart(String msg);

    /**
     * 落地页开启
     */
    void onLandingPageOpen();

    /**
     * 落地页关闭
     */
    void onLandingPageClose();
}
