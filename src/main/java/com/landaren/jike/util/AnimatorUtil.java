/*
 * Animates the web page loading bar. doWebViewProgressAnimator moves the progress from start to
 * end over 300 ms and only ever raises it. When the bar reaches 100, it fades out over 200 ms, and
 * after the same delay it is hidden and reset to 0 for the next load.
 */
package com.landaren.jike.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ProgressBar;

public class AnimatorUtil {

    public static void webViewProgressAlphaAnimator(final View view, float startValue, float endValue){
        ValueAnimator va = ValueAnimator.ofFloat(startValue, endValue);
        va.setDuration(200);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        va.start();
    }

    public static void doWebViewProgressAnimator(int start ,int end, final ProgressBar progressBar){
        ValueAnimator va = ValueAnimator.ofInt(start,end);
        va.setDuration(300);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only raising the value keeps overlapping animations from pulling the bar back.
                // Example: with the bar at 60, an animation from 30 to 80 does nothing until it
                // passes 60.
                if ((Integer)animation.getAnimatedValue() > progressBar.getProgress()) {
                    progressBar.setProgress((Integer)animation.getAnimatedValue());
                    // Values after 100 are not greater than the current progress, so the fade and
                    // hide run once per load.
                    if (progressBar.getProgress() == 100) {
                        webViewProgressAlphaAnimator(progressBar, 1f, 0f);
                        // The 200 ms delay matches the fade length, so the bar is hidden only
                        // after it becomes fully transparent.
                        progressBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                progressBar.setProgress(0);
                            }
                        }, 200);
                    }
                }
            }
        });
        va.start();
    }
}
