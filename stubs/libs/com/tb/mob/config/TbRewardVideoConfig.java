// Stand-in for the TB ad SDK: the request of one reward video.
package com.tb.mob.config;

import com.tb.mob.TbManager;

public class TbRewardVideoConfig {
    public String codeId, userId, callExtraData;
    public boolean playNow = true;
    public TbManager.Orientation orientation = TbManager.Orientation.VIDEO_VERTICAL;

    public static class Builder {
        private final TbRewardVideoConfig config = new TbRewardVideoConfig();

        public Builder codeId(String codeId) {
            config.codeId = codeId;
            return this;
        }

        public Builder userId(String userId) {
            config.userId = userId;
            return this;
        }

        public Builder callExtraData(String extraData) {
            config.callExtraData = extraData;
            return this;
        }

        public Builder playNow(boolean playNow) {
            config.playNow = playNow;
            return this;
        }

        public Builder orientation(TbManager.Orientation orientation) {
            config.orientation = orientation;
            return this;
        }

        public TbRewardVideoConfig build() {
            return config;
        }
    }
}
