package com.ixvenor.wzb.home.widget;

/**
 * Keeps at most one SwipeLayoutSecond open: while one row is open, the others do not swipe.
 */
public class SwipeLayoutManagerSecond {
    private static final SwipeLayoutManagerSecond mInstance = new SwipeLayoutManagerSecond();
    private SwipeLayoutSecond currentLayout;

    private SwipeLayoutManagerSecond() {
    }

    public static SwipeLayoutManagerSecond getInstance() {
        return mInstance;
    }

    public void setSwipeLayout(SwipeLayoutSecond layout) {
        currentLayout = layout;
    }

    /** Forgets the open row without closing it. */
    public void clearCurrentLayout() {
        currentLayout = null;
    }

    public void closeCurrentLayout() {
        if (currentLayout != null) {
            currentLayout.close();
        }
    }

    public boolean isShouldSwipe(SwipeLayoutSecond layout) {
        return currentLayout == null || currentLayout == layout;
    }
}
