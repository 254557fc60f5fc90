/*
 * Holds one reply under a top-level comment: author, the name being answered, text, time, like
 * state, and two indexes that place it in the sheet. VerticalCommentLayout builds one row from it
 * and passes the bean itself to its click callbacks. A listener can then use position and
 * childPosition to find the row and reply that were tapped.
 */
package com.ixvenor.wzb.commentdialog.bean;

/**
 * A reply under a top-level comment. position is the parent's index in the sheet's list and
 * childPosition the reply's index under it; isReply 1 means it answers replyUserName.
 */
public class SecondLevelBean {
    private String id;
    private String userName;
    private String replyUserName;
    /**
     * With 1, the row shows the author, "回复", the answered name and the text. Any other value
     * shows just the author and the text.
     */
    private int isReply;
    private String headImg;
    private String content;
    private long createTime;
    /**
     * The reply's like count is shown selected only when this is 1.
     */
    private int isLike;
    /**
     * Shown as a plain number beside the reply.
     */
    private long likeCount;
    private int position;
    /**
     * Index within the parent's secondLevelBeans. The caller keeps it; the reply layout does not
     * read it.
     */
    private int childPosition;

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    public int getIsReply() {
        return isReply;
    }

    public void setIsReply(int isReply) {
        this.isReply = isReply;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getChildPosition() {
        return childPosition;
    }

    public void setChildPosition(int childPosition) {
        this.childPosition = childPosition;
    }
}
