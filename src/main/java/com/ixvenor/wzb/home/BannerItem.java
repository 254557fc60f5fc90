package com.ixvenor.wzb.home;

/**
 * One banner slide: picture URL and title.
 */
public class BannerItem {
    public String imgUrl;
    public String title;
}
