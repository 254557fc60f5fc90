// Stand-in for XRefreshView: a container whose refresh / load-more is started by startRefresh() / startLoadMore() (no pull gesture).
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Nothing here reacts to touch, so refresh and load-more start only through startRefresh and
 * startLoadMore, while the library also starts them from pull gestures.
 */
public class XRefreshView extends FrameLayout {

    private XRefreshViewListener listener;
    private boolean pullLoadEnable = true;

    public XRefreshView(Context context) {
        super(context);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface XRefreshViewListener {
        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);
    }

    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh(boolean isPullDown) {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
    }

    public void setMoveForHorizontal(boolean moveForHorizontal) {
    }

    public void setPinnedTime(int time) {
    }

    public void setScrollBackDuration(int duration) {
    }

    /** What a pull-down does: calls onRefresh. */
    public void startRefresh() {
        if (listener != null) listener.onRefresh(true);
    }

    /** What a pull-up does: calls onLoadMore when loading more is enabled. */
    public void startLoadMore() {
        if (pullLoadEnable && listener != null) listener.onLoadMore(false);
    }

    /**
     * Empty here, unlike the library.
     */
    public void stopRefresh() {
    }

    public void stopLoadMore() {
    }
}
