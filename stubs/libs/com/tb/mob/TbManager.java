// Stand-in for the TB ad SDK: shows no ad; init succeeds and each reward video load reports one whole view (exposure, reward, close).
package com.tb.mob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ads.admob.bean.RewardPosition;
import com.tb.mob.bean.Position;
import com.tb.mob.config.TbInitConfig;
import com.tb.mob.config.TbRewardVideoConfig;

import java.util.ArrayList;
import java.util.List;

public class TbManager {
    /** "codeId userId" per reward video load, for the host driver. */
    public static final List<String> rewardVideos = new ArrayList<>();

    public enum Orientation { VIDEO_VERTICAL }

    public interface IsInitListener {
        void onDpSuccess();

        void onFail(String code);

        void onSuccess();
    }

    public interface RewardVideoLoadListener {
        void getSDKID(Integer sdkCode, String sdkName);

        void onRewardVideoCached(RewardPosition rewardPosition);

        void onExposure(String requestId, Position positionId);

        void onClick();

        void onRewardVerify();

        void onSkippedVideo();

        void onClose();

        void onFail(String message);
    }

    public static void init(Context context, TbInitConfig config, IsInitListener listener) {
        listener.onSuccess();
    }

    /** The view plays after this call returns, on the main looper, as a real ad would. */
    public static void loadRewardVideo(final TbRewardVideoConfig config, Activity activity, final RewardVideoLoadListener listener) {
        rewardVideos.add(config.codeId + " " + config.userId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!config.playNow) {
                    listener.onRewardVideoCached(new RewardPosition());
                    return;
                }
                listener.onExposure("stand-in-" + rewardVideos.size(), new Position());
                listener.onRewardVerify();
                listener.onClose();
            }
        });
    }
}
