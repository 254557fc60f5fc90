// Stand-in for luozm captcha: a slider that passes when released within a tolerance of a random target (the picture is a plain block, not fetched).
package com.luozm.captcha;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Random;

public class Captcha extends LinearLayout {

    private static final int TOLERANCE = 3;
    private static final int BLOCK = 60;

    private final View targetBlock;
    private final View sliderBlock;
    private final SeekBar seekBar;
    private final TextView status;
    private final int target = 30 + new Random().nextInt(61);
    private CaptchaListener listener;
    private int maxFailedCount = 3;
    private int failedCount;
    private long startTime = SystemClock.uptimeMillis();

    public interface CaptchaListener {
        String onAccess(long time);

        String onFailed(int failCount);

        String onMaxFailed();
    }

    public Captcha(Context context) {
        this(context, null);
    }

    public Captcha(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        FrameLayout picture = new FrameLayout(context);
        picture.setBackgroundColor(Color.LTGRAY);
        targetBlock = new View(context);
        targetBlock.setBackgroundColor(Color.DKGRAY);
        sliderBlock = new View(context);
        sliderBlock.setBackgroundColor(Color.BLUE);
        picture.addView(targetBlock, new FrameLayout.LayoutParams(BLOCK, BLOCK, android.view.Gravity.CENTER_VERTICAL));
        picture.addView(sliderBlock, new FrameLayout.LayoutParams(BLOCK, BLOCK, android.view.Gravity.CENTER_VERTICAL));
        addView(picture, new LayoutParams(LayoutParams.MATCH_PARENT, 3 * BLOCK));
        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                place(sliderBlock, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                startTime = SystemClock.uptimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                check(bar.getProgress());
            }
        });
        addView(seekBar);
        status = new TextView(context);
        addView(status);
    }

    public void setCaptchaListener(CaptchaListener listener) {
        this.listener = listener;
    }

    public void setMaxFailedCount(int maxFailedCount) {
        this.maxFailedCount = maxFailedCount;
    }

    /** The real view draws this picture with a cut-out; here the picture is a plain block and the URL is not loaded. */
    public void setBitmap(String url) {
    }

    /** The slider position (0-100) that passes, give or take the tolerance. */
    public int getTargetProgress() {
        return target;
    }

    /** Drags the slider to the position and lets go, as a person would. */
    public void slideTo(int progress) {
        seekBar.setProgress(progress);
        check(progress);
    }

    private void check(int progress) {
        if (Math.abs(progress - target) <= TOLERANCE) {
            seekBar.setEnabled(false);
            status.setText(listener.onAccess(SystemClock.uptimeMillis() - startTime));
        } else if (++failedCount >= maxFailedCount) {
            seekBar.setEnabled(false);
            status.setText(listener.onMaxFailed());
        } else {
            status.setText(listener.onFailed(failedCount));
            seekBar.setProgress(0);
        }
    }

    private void place(View block, int progress) {
        block.setTranslationX((getWidth() - BLOCK) * progress / 100f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place(targetBlock, target);
        place(sliderBlock, seekBar.getProgress());
    }
}
