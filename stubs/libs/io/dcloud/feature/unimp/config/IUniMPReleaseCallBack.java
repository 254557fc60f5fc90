// Stand-in for the uni-app mini-program SDK: answer of releaseWgtToRunPath (code 1 = released).
package io.dcloud.feature.unimp.config;

public interface IUniMPReleaseCallBack {
    void onCallBack(int code, Object pArgs);
}
