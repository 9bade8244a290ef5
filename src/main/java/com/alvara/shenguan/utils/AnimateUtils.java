/*
 * Plays a short shrink effect on a tapped view and calls the given handler only once that effect
 * ends, so the handler runs after the 100 ms animation rather than at the tap.
 */
package com.alvara.shenguan.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 动画工具类
 *
 */
public class AnimateUtils {

    public interface ClickAnimation {
        void onClick(View view);
    }

    // 点击view的时候的动画，缩小点击的view，动画结束后回调
    public static void animateClickView(final View view,
                                        final ClickAnimation callBack) {

        // Shrinks to 90 percent on both axes around a pivot 50 px in from the view's top-left
        // corner, and with fill-after off the view returns to full size when the animation ends.
        ScaleAnimation animationScale = new ScaleAnimation(1.0f, 0.9f, 1.0f,
                0.9f, 50.0f, 50.0f);
        animationScale.setFillAfter(false);
        animationScale.setDuration(100);
        animationScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                callBack.onClick(view);
            }
        });
        view.startAnimation(animationScale);
    }
}
