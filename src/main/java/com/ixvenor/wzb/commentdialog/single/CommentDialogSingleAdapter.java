/*
 * Shows a list of top-level comments, optionally followed by one footer row. The caller supplies
 * the list through setNewData and reports paging with loadMoreEnd or loadMoreComplete, which
 * decide whether the footer counts as an item. Binding a row fills its views from the bean and
 * gives its replies, with the row index and the shared reply listener, to the nested
 * VerticalCommentLayout. Like and reply taps go to the child-click listener.
 */
package com.ixvenor.wzb.commentdialog.single;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.commentdialog.bean.FirstLevelBean;
import com.ixvenor.wzb.commentdialog.widget.VerticalCommentLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the comment sheet: one top-level comment each (avatar, name, time, text, like count,
 * its replies), plus a "no more" footer once loadMoreEnd(false) says everything is loaded. Taps on
 * a row's like or reply button go to the OnItemChildClickListener with the row's position.
 */
public class CommentDialogSingleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemChildClickListener {
        void onItemChildClick(CommentDialogSingleAdapter adapter, View view, int position);
    }

    /**
     * Ordinary comment rows use view type 0.
     */
    private static final int TYPE_FOOTER = 1;
    private final VerticalCommentLayout.CommentItemClickListener commentItemClickListener;
    /**
     * The list is kept by reference, so edits the caller makes through getData show here after a
     * notify.
     */
    private List<FirstLevelBean> data = new ArrayList<>();
    private OnItemChildClickListener onItemChildClickListener;
    /**
     * Whether the footer counts as an item. setNewData resets it to false.
     */
    private boolean showEnd;

    public CommentDialogSingleAdapter(VerticalCommentLayout.CommentItemClickListener commentItemClickListener) {
        this.commentItemClickListener = commentItemClickListener;
    }

    /** Shows the given list; later changes to it show after a notify call. */
    public void setNewData(List<FirstLevelBean> data) {
        // Does not notify by itself, so the list redraws only after a notify call or a loadMore
        // call.
        this.data = data;
        showEnd = false;
    }

    public List<FirstLevelBean> getData() {
        return data;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.onItemChildClickListener = listener;
    }

    /** Everything is loaded: show the "no more" footer unless gone. */
    public void loadMoreEnd(boolean gone) {
        // loadMoreEnd(false) shows the footer and loadMoreEnd(true) hides it; both redraw the
        // whole list.
        showEnd = !gone;
        notifyDataSetChanged();
    }

    /** A page was loaded: more may follow, so no footer. */
    public void loadMoreComplete() {
        showEnd = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With 20 comments and the footer shown, this gives 21 items, and position 20 is the
        // footer.
        return data.size() + (showEnd ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only index data.size() is the footer, and that index exists only while showEnd is true.
        return position == data.size() ? TYPE_FOOTER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                viewType == TYPE_FOOTER ? R.layout.item_comment_end : R.layout.item_comment_first, parent, false);
        // ViewHolder is abstract, so an empty subclass is used. Views are looked up again on each
        // bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The footer has no data to bind.
        if (position == data.size()) return;
        FirstLevelBean bean = data.get(position);
        View view = holder.itemView;
        // The placeholder shows while the avatar loads and when no image is given.
        Glide.with(view.getContext()).load(bean.getHeadImg()).placeholder(R.drawable.member)
                .into((ImageView) view.findViewById(R.id.iv_header));
        ((TextView) view.findViewById(R.id.tv_user_name)).setText(bean.getUserName());
        ((TextView) view.findViewById(R.id.tv_content)).setText(bean.getContent());
        ((TextView) view.findViewById(R.id.tv_time)).setText(
                new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(bean.getCreateTime())));
        ((TextView) view.findViewById(R.id.tv_like_count)).setText(String.valueOf(bean.getLikeCount()));
        // Only isLike 1 marks the heart as selected.
        view.findViewById(R.id.iv_like).setSelected(bean.getIsLike() == 1);
        VerticalCommentLayout replies = view.findViewById(R.id.vertical_comment_layout);
        replies.setOnCommentItemClickListener(commentItemClickListener);
        // Passes the row's index at bind time, which reply clicks report as their parent position.
        replies.setComments(bean.getSecondLevelBeans(), position);
        // Reads the position when the click happens, so a row that moved after binding reports
        // where it is now. RecyclerView gives NO_POSITION (-1) for a row that is being removed.
        View.OnClickListener childClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemChildClickListener != null) {
                    onItemChildClickListener.onItemChildClick(CommentDialogSingleAdapter.this, v, holder.getAdapterPosition());
                }
            }
        };
        // Both buttons share one listener, which tells them apart by the view it receives.
        view.findViewById(R.id.ll_like).setOnClickListener(childClick);
        view.findViewById(R.id.ll_comment).setOnClickListener(childClick);
    }
}
