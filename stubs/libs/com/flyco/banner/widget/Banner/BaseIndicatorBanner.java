// Stand-in for flyco banner: a banner that shows the first item view of its source with the item's title below it.
package com.flyco.banner.widget.Banner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows only the first item and its title, with none of the paging, indicator or auto-scroll of
 * the library's banner.
 */
public abstract class BaseIndicatorBanner<E, T extends BaseIndicatorBanner<E, T>> extends LinearLayout {

    protected Context mContext;
    protected DisplayMetrics mDisplayMetrics;
    protected List<E> mDatas = new ArrayList<>();

    public BaseIndicatorBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        setOrientation(VERTICAL);
    }

    public abstract void onTitleSlect(TextView tv, int position);

    public abstract View onCreateItemView(int position);

    @SuppressWarnings("unchecked")
    public T setSource(List<E> list) {
        mDatas = list;
        removeAllViews();
        if (!list.isEmpty()) {
            addView(onCreateItemView(0));
            TextView title = new TextView(mContext);
            onTitleSlect(title, 0);
            addView(title);
        }
        return (T) this;
    }
}
