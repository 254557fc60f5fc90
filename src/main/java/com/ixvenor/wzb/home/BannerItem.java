package com.ixvenor.wzb.home;

/**
 * One banner slide: its picture and title.
 */
public class BannerItem {
    public String imgUrl;
    public String title;
}
