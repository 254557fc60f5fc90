/*
 * Shows every adapter item in one row at the row's full height and scrolls by shifting all
 * children by mOffset. Each layout pass throws the children away and rebuilds them from the
 * adapter at the current offset, so a data change needs only a new layout. Drags change the
 * offset, and taps are matched to a child by x.
 */
package com.ixvenor.wzb.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of an adapter's item views, side by side, scrolled by dragging sideways. A tap on an item
 * goes to the OnItemClickListener. Every item view is made on each layout (no recycling): meant
 * for short lists such as a category bar.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    /**
     * Pixels the row is scrolled left, kept between 0 and mMaxOffset.
     */
    private int mOffset;
    private int mMaxOffset;
    private final GestureDetector mGesture;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to report this gesture's scrolls
                // and taps.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left; e.g. offset 190 plus 30 with
                // mMaxOffset 200 clamps to 200, so children shift 10 pixels left.
                int next = Math.max(0, Math.min(mMaxOffset, mOffset + (int) distanceX));
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).offsetLeftAndRight(mOffset - next);
                }
                mOffset = next;
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Child bounds already include the offset, and child index equals adapter
                    // position because onLayout adds items in order.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        // The adapter must not be null, as it is registered at once.
        mAdapter.registerDataSetObserver(mObserver);
        mOffset = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /** Without an exact height the row is as tall as its first item. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height comes from item 0 measured without limits, capped by an AT_MOST parent through
        // resolveSize.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            View child = mAdapter.getView(0, null, this);
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(unspecified, unspecified);
            setMeasuredDimension(getMeasuredWidth(), resolveSize(child.getMeasuredHeight(), heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // getView gets a null convertView below, so no item view is reused.
        removeAllViewsInLayout();
        if (mAdapter == null) {
            return;
        }
        int height = bottom - top;
        int x = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View child = mAdapter.getView(i, null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            addViewInLayout(child, -1, params, true);
            // Only a positive width is exact; 0, wrap_content and match_parent let the child size
            // itself.
            child.measure(params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // Placing at x minus mOffset keeps the scroll across relayouts.
            child.layout(x - mOffset, 0, x - mOffset + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
        // Items totalling 500 pixels in a 300-pixel view give 200; a row narrower than the view
        // gives 0.
        mMaxOffset = Math.max(0, x - (right - left));
        if (mOffset > mMaxOffset) {
            // the row got shorter: keep its end at the right edge
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetLeftAndRight(mOffset - mMaxOffset);
            }
            mOffset = mMaxOffset;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector sees every event even when a child handled it, and either one marks it
        // handled.
        return mGesture.onTouchEvent(ev) || handled;
    }
}
