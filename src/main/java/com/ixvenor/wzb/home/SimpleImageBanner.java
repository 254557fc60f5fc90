/*
 * A banner that shows a list of BannerItem as full-width image pages and writes the current item's
 * title into the indicator's text view. Each page is inflated from a layout and sized to the
 * screen width, with a height of two-fifths of that width. Items with no image URL show a plain
 * dark grey drawable instead.
 */
package com.ixvenor.wzb.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.banner.widget.Banner.BaseIndicatorBanner;
import com.ixvenor.wzb.GlideApp;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.util.ViewFindUtils;

public class SimpleImageBanner extends BaseIndicatorBanner<BannerItem, SimpleImageBanner> {
    private ColorDrawable colorDrawable;

    public SimpleImageBanner(Context context) {
        this(context, null, 0);
    }

    public SimpleImageBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleImageBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A single drawable is shared by every page that has no image.
        colorDrawable = new ColorDrawable(Color.parseColor("#555555"));
    }

    @Override
    public void onTitleSlect(TextView tv, int position) {
        BannerItem model = mDatas.get(position);
        tv.setText(model.title);
    }

    @Override
    public View onCreateItemView(int position) {
        View inflate = View.inflate(mContext, R.layout.item_banner_image, null);
        ImageView iv = ViewFindUtils.find(inflate, R.id.iv);

        BannerItem model = mDatas.get(position);

        int screenWidth = mDisplayMetrics.widthPixels;

        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // For example, a screen 1080 px wide gives pages 1080 × 2 / 5 = 432 px tall.
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, (int) (screenWidth*2 * 1.0f / 5));

        iv.setLayoutParams(lp);

        String url = model.imgUrl;
        // TextUtils.isEmpty treats null and an empty URL the same way, so both fall back to the
        // grey drawable.
        if (!TextUtils.isEmpty(url)) {
            GlideApp.with(mContext).load(url).into(iv);
        } else {
            iv.setImageDrawable(colorDrawable);
        }

        return inflate;
    }
}
