/*
 * Takes vertical moves itself while the content cannot scroll further that way, shifting the only
 * child by half the finger's distance. Release animates it back over 300 ms.
 */
package com.ixvenor.wzb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView whose content follows the finger at half speed when pulled past the top or the
 * bottom, and springs back when let go.
 */
public class ReboundScrollView extends ScrollView {
    private View contentView;
    private float lastY;

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                // lastY follows every move, including those left to the ScrollView, so each delta
                // covers one event.
                lastY = ev.getY();
                float moved = contentView.getTranslationY();
                // A stretch starts when dragging down at the top or up at the bottom and continues
                // while translated; e.g. a 40-pixel drag down at the top moves the content 20
                // pixels.
                if (moved != 0 || (dy > 0 && !canScrollVertically(-1)) || (dy < 0 && !canScrollVertically(1))) {
                    float next = moved + dy / 2;
                    // pushing back past the rest position ends the pull
                    if (moved != 0 && Math.signum(next) != Math.signum(moved)) {
                        next = 0;
                    }
                    contentView.setTranslationY(next);
                    // Returning true here keeps the ScrollView from scrolling during a stretch.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (contentView.getTranslationY() != 0) {
                    contentView.animate().translationY(0).setDuration(300).start();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
