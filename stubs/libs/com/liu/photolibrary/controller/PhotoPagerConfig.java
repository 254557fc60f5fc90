// Stand-in for com.liu.photolibrary: builder that opens PhotoPagerActivity on the given image URLs (no saving).
package com.liu.photolibrary.controller;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoPagerConfig {

    public static class Builder {

        private final Activity activity;
        private ArrayList<String> urls = new ArrayList<>();
        private int position;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setBigImageUrls(ArrayList<String> urls) {
            this.urls = urls;
            return this;
        }

        public Builder setSavaImage(boolean saveImage) {
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public PhotoPagerConfig build() {
            activity.startActivity(new Intent(activity, PhotoPagerActivity.class)
                    .putStringArrayListExtra(PhotoPagerActivity.EXTRA_URLS, urls)
                    .putExtra(PhotoPagerActivity.EXTRA_POSITION, position));
            return new PhotoPagerConfig();
        }
    }
}
