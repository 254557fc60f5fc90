package com.ixvenor.wzb.commentdialog.util;

import androidx.recyclerview.widget.RecyclerView;

/** Keeps how far the comment list has been scrolled down, from its scroll events. */
public class RecyclerViewUtil {
    private int scrollY;

    public void initScrollListener(RecyclerView recyclerView) {
        scrollY = 0;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollY += dy;
            }
        });
    }
}
