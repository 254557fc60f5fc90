/*
 * Supplies the splash view the uni mini-program SDK asks for and removes it when told to close.
 * getSplashView wraps the activity_loading layout in a white FrameLayout and points its
 * SimpleDraweeView at an animated image loaded by URL through Fresco, which MspApp.initAll must
 * have initialized first. The FrameLayout is kept in splashView so onCloseSplash can remove that
 * same view from the given container.
 */
package com.ixvenor.wzb;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;

public class MySplashView implements IDCUniMPAppSplashView {

    private View mDecorView;
    /**
     * Holds only the most recently built splash; onCloseSplash removes this one and no earlier
     * one.
     */
    FrameLayout splashView;
    @Override
    public View getSplashView(Context activity, String s, String s1, String s2) {

        splashView = new FrameLayout(activity);
        splashView.setBackgroundColor(Color.parseColor("#FFFFFF"));

        mDecorView = LayoutInflater.from(activity).inflate(R.layout.activity_loading, null);
        Uri uri = Uri.parse("https://splash.example/images/index/load.gif");
        AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)//可设置是否自动播放
                .build();
        SimpleDraweeView simpleDraweeView = mDecorView.findViewById(R.id.load);
        simpleDraweeView.setController(mDraweeController);
        splashView.addView(mDecorView);
        return splashView;
    }

    @Override
    public void onCloseSplash(ViewGroup viewGroup) {
        if(viewGroup != null){
            viewGroup.removeView(splashView);
        }
    }
}
