/*
 * A vertical list of reply rows, rebuilt from scratch with one row per SecondLevelBean each time
 * setComments runs. Each row's text and like count get click listeners that pass the tapped view,
 * the reply bean and the parent row's position to the CommentItemClickListener. The listener is
 * read when the click happens, so it may be set before or after setComments.
 */
package com.ixvenor.wzb.commentdialog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvenor.wzb.R;
import com.ixvenor.wzb.commentdialog.bean.SecondLevelBean;

import java.util.List;

/**
 * The replies under one top-level comment, one row each ("name 回复 name: text" and a like count).
 * A tap on a row or on its like count goes to the CommentItemClickListener with the parent's
 * position.
 */
public class VerticalCommentLayout extends LinearLayout {

    public interface CommentItemClickListener {
        void onItemClick(View view, SecondLevelBean comment, int position);

        void onMoreClick(View view, int position);

        void onLikeClick(View view, SecondLevelBean comment, int position);
    }

    private CommentItemClickListener listener;

    public VerticalCommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set in code, so rows stack vertically whatever the XML says.
        setOrientation(VERTICAL);
    }

    public void setOnCommentItemClickListener(CommentItemClickListener listener) {
        this.listener = listener;
    }

    /** Replaces the rows with the given replies of the comment at position. */
    public void setComments(List<SecondLevelBean> comments, final int position) {
        // Old rows go first, so a recycled list row never keeps the replies of the comment it
        // showed before.
        removeAllViews();
        // Hidden for a null or empty list and visible otherwise; with null, the method stops right
        // after this.
        setVisibility(comments == null || comments.isEmpty() ? GONE : VISIBLE);
        if (comments == null) return;
        for (final SecondLevelBean comment : comments) {
            // Inflated without a parent, so addView gives each row the default layout of a
            // vertical LinearLayout: full width and wrapped height.
            View row = inflate(getContext(), R.layout.item_comment_reply, null);
            TextView content = row.findViewById(R.id.tv_reply_content);
            TextView like = row.findViewById(R.id.tv_reply_like);
            // For example, with isReply 1 the text reads "A 回复 B：text"; otherwise it reads
            // "A：text".
            content.setText(comment.getIsReply() == 1
                    ? comment.getUserName() + " 回复 " + comment.getReplyUserName() + "：" + comment.getContent()
                    : comment.getUserName() + "：" + comment.getContent());
            like.setText(String.valueOf(comment.getLikeCount()));
            like.setSelected(comment.getIsLike() == 1);
            // The listeners capture this reply and the parent position, so each row reports its
            // own bean.
            content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(v, comment, position);
                }
            });
            like.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onLikeClick(v, comment, position);
                }
            });
            addView(row);
        }
    }
}
