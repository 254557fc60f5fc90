/*
 * Models one banner item with a title, a view type and an image taken from either a URL string or
 * an Integer resource id. Each constructor sets just one image source and leaves the other null.
 * Static helpers build random color strings.
 */
package com.ixvenor.wzb.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BannerBean {
    public String imageUrl;
    public Integer imageRes;
    public String title;
    public int viewType;

    public BannerBean(Integer imageRes, String title, int viewType) {
        this.imageRes = imageRes;
        this.title = title;
        this.viewType = viewType;
    }

    public BannerBean(String imageUrl, String title, int viewType) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.viewType = viewType;
    }

    public static List<BannerBean> getTestData() {
        List<BannerBean> list = new ArrayList<>();
        return list;
    }
    public static List<BannerBean> getTestData2() {
        List<BannerBean> list = new ArrayList<>();
        return list;
    }

    /**
     * Calls getRandColor once per item, so a count of zero or less gives an empty list.
     */
    public static List<String> getColors(int count) {
        List<String> colorList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String color = getRandColor();
            colorList.add(color);
        }
        return colorList;
    }


    /**
     * Builds "#RRGGBB" from three values in 0..255, each hex-coded, upper-cased and padded to two
     * digits: 10, 255 and 0 give "A", "FF" and "0", then "#0AFF00". Each call makes a new Random.
     */
    public static String getRandColor() {
        String R, G, B;
        Random random = new Random();
        R = Integer.toHexString(random.nextInt(256)).toUpperCase();
        G = Integer.toHexString(random.nextInt(256)).toUpperCase();
        B = Integer.toHexString(random.nextInt(256)).toUpperCase();

        R = R.length() == 1 ? "0" + R : R;
        G = G.length() == 1 ? "0" + G : G;
        B = B.length() == 1 ? "0" + B : B;

        return "#" + R + G + B;
    }

}
