/*
 * A FrameLayout whose two children slide together sideways under a ViewDragHelper. The content
 * moves between 0 and minus the buttons' width, and the buttons follow it. Position changes settle
 * the open or closed state, register or clear this row with the shared SwipeLayoutManagerSecond,
 * and tell the listener. On release the row animates fully open or fully closed through
 * computeScroll. Touch handling checks the manager first, so while another row is open, a touch
 * here closes that row instead of dragging this one.
 */
package com.ixvenor.wzb.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

/**
 * A list row that slides left to show buttons behind it. The first child is the row's content,
 * the second the buttons, laid out to the right of the content. Dragging the content past half
 * the buttons' width opens the row, otherwise it closes again. The listener gets the layout's tag
 * (adapters put the row position there).
 */
public class SwipeLayoutSecond extends FrameLayout {
    private View contentView;
    private View deleteView;
    /**
     * The buttons' measured width, refreshed on each layout. It bounds the drag and gives the open
     * position.
     */
    private int deleteWidth;
    /**
     * Changes only when the content reaches exactly 0 or -deleteWidth, so a half-dragged row keeps
     * its previous state.
     */
    private boolean isOpen;
    private OnSwipeStateChangeListener listener;
    private final ViewDragHelper dragHelper;

    public interface OnSwipeStateChangeListener {
        void onOpen(Object tag);

        void onClose(Object tag);
    }

    public SwipeLayoutSecond(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                // Either child can be grabbed. Dragging the buttons moves the content through
                // onViewPositionChanged.
                return child == contentView || child == deleteView;
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                // A range above zero lets the helper start a horizontal drag even when the child
                // consumes clicks.
                return deleteWidth;
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                if (child == contentView) {
                    // With deleteWidth 200, the content's left stays within -200..0: a drag to
                    // -250 stops at -200, and one to +30 stops at 0.
                    return Math.max(-deleteWidth, Math.min(0, left));
                }
                // The buttons' left stays between getWidth() minus their width (fully shown) and
                // getWidth() (just off the right edge).
                return Math.max(getWidth() - deleteWidth, Math.min(getWidth(), left));
            }

            @Override
            public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
                // the other child moves along
                if (changedView == contentView) {
                    // Moving the other child by the same dx keeps the buttons directly against the
                    // content's right edge.
                    deleteView.offsetLeftAndRight(dx);
                } else {
                    contentView.offsetLeftAndRight(dx);
                }
                int contentLeft = contentView.getLeft();
                // Fires once when the content returns to 0. Clearing the manager lets other rows
                // swipe again.
                if (contentLeft == 0 && isOpen) {
                    isOpen = false;
                    SwipeLayoutManagerSecond.getInstance().clearCurrentLayout();
                    if (listener != null) {
                        listener.onClose(getTag());
                    }
                } else if (contentLeft == -deleteWidth && !isOpen) {
                    // Fires once when the row is fully open, and makes this the row that all
                    // others defer to.
                    isOpen = true;
                    SwipeLayoutManagerSecond.getInstance().setSwipeLayout(SwipeLayoutSecond.this);
                    if (listener != null) {
                        listener.onOpen(getTag());
                    }
                }
                invalidate();
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                // With deleteWidth 200, a release at -120 (past -100) opens the row and one at -80
                // closes it. Integer division halves 201 to 100.
                if (contentView.getLeft() < -deleteWidth / 2) {
                    open();
                } else {
                    close();
                }
            }
        });
    }

    public void setOnSwipeStateChangeListener(OnSwipeStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Expects the content as the first child and the buttons as the second.
        contentView = getChildAt(0);
        deleteView = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        deleteWidth = deleteView.getMeasuredWidth();
        // Lays out an open row as open again, so it does not snap shut on relayout.
        int offset = isOpen ? -deleteWidth : 0;
        contentView.layout(offset, 0, offset + contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        // Places the buttons directly right of the content, the same width as measured.
        deleteView.layout(contentView.getRight(), 0, contentView.getRight() + deleteWidth, deleteView.getMeasuredHeight());
    }

    public void open() {
        // Only starts the slide; computeScroll drives it, and onViewPositionChanged marks the row
        // open when it reaches the end.
        dragHelper.smoothSlideViewTo(contentView, -deleteWidth, contentView.getTop());
        postInvalidateOnAnimation();
    }

    public void close() {
        dragHelper.smoothSlideViewTo(contentView, 0, contentView.getTop());
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Moves the animation one step and keeps invalidating until the helper reports it has
        // settled.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // while another row is open, a touch here only closes that one
        if (!SwipeLayoutManagerSecond.getInstance().isShouldSwipe(this)) {
            // Intercepting takes the touch from the children, so this row's buttons do nothing
            // while another row is open.
            SwipeLayoutManagerSecond.getInstance().closeCurrentLayout();
            return true;
        }
        // Otherwise the touch is intercepted only once the helper sees a drag begin.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes the rest of the gesture without dragging while another row stays open.
        if (!SwipeLayoutManagerSecond.getInstance().isShouldSwipe(this)) {
            return true;
        }
        dragHelper.processTouchEvent(ev);
        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
            // keep the list from scrolling while the row is dragged
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Returns true so the rest of the gesture keeps arriving here.
        return true;
    }
}
