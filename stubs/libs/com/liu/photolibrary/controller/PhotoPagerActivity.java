// Stand-in for com.liu.photolibrary: shows the given image URLs one at a time ("n/total"); a tap shows the next one.
package com.liu.photolibrary.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * A tap moves to the next image, wrapping round to the first, where the library pages by swiping;
 * showPage is an extra entry point.
 */
public class PhotoPagerActivity extends Activity {

    static final String EXTRA_URLS = "photo_urls";
    static final String EXTRA_POSITION = "photo_position";

    private ArrayList<String> urls;
    private int position;
    private TextView counter;
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        counter = new TextView(this);
        image = new ImageView(this);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage((position + 1) % urls.size());
            }
        });
        root.addView(counter);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showPage(position);
    }

    /** Shows the image at the index (also for a host driver paging through). */
    public void showPage(int index) {
        position = index;
        counter.setText((index + 1) + "/" + urls.size());
        Glide.with(this).load(urls.get(index)).into(image);
    }
}
