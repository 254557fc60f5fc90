// Stand-in for the uni-app mini-program SDK: the splash view a mini-program shows while it starts.
package io.dcloud.feature.sdk.Interface;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface IDCUniMPAppSplashView {
    View getSplashView(Context context, String appid, String name, String icon);

    void onCloseSplash(ViewGroup rootView);
}
