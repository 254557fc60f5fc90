/*
 * Holds one top-level comment of the comment sheet: author, text, time, like state, a list
 * position and the replies shown under it. CommentDialogSingleAdapter reads it to fill a row and
 * passes its replies, with the row index, to VerticalCommentLayout.
 */
package com.ixvenor.wzb.commentdialog.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One top-level comment in the comment sheet, with the replies under it. position is its index in
 * the sheet's list (renumbered by the caller after rows shift).
 */
public class FirstLevelBean {
    private String id;
    private String userId;
    private String userName;
    private String headImg;
    private String content;
    /**
     * Milliseconds since the epoch. The adapter wraps it in a Date and shows it as month-day
     * hour:minute.
     */
    private long createTime;
    /**
     * Only 1 selects the like icon in the adapter; any other value leaves it unselected.
     */
    private int isLike;
    private long likeCount;
    /**
     * Kept up to date by the caller. The adapter passes the row's own index, not this field, to
     * the replies.
     */
    private int position;
    /**
     * Starts empty, so a bean built through setters alone has no replies and its reply layout
     * hides itself. setSecondLevelBeans stores the given list object itself, and a null list hides
     * the replies too.
     */
    private List<SecondLevelBean> secondLevelBeans = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadImg() {
        return headImg;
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

    public long getCreateTime() {
        return createTime;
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

    public List<SecondLevelBean> getSecondLevelBeans() {
        return secondLevelBeans;
    }

    public void setSecondLevelBeans(List<SecondLevelBean> secondLevelBeans) {
        this.secondLevelBeans = secondLevelBeans;
    }
}
