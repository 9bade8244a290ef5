/*
 * Builds an auto-advancing image carousel from a ViewPager and a row of dots over its bottom edge.
 * setImageResources takes the padded URL list, makes one dot per real image, installs the adapter,
 * shows page 1 and starts a timer that moves one page every INTERVAL ms. The page listener lights
 * the current page's dot. Once a scroll settles on a padding page, the listener jumps without
 * animation to the real page it copies. Image loading and clicks go to the ImageCycleViewListener,
 * which is stored before the adapter is installed because instantiateItem uses it.
 */
package com.alvara.sheguan.hot;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 轮播图: a ViewPager of images with a dot per image, moving on every few seconds. The URL list
 * comes padded as [last, 1..n, first]: entries 1..n are the images, and landing on a padding
 * page jumps to the image it copies, so the pages wrap around.
 */
public class TestProgressBar extends FrameLayout {

    /**
     * Milliseconds between automatic moves, used for the first post and for each repeat.
     */
    private static final long INTERVAL = 4000;

    private ViewPager mViewPager;
    private LinearLayout mDotGroup;
    private ArrayList<String> mUrls = new ArrayList<String>();
    private ImageCycleViewListener mListener;

    public interface ImageCycleViewListener {
        void displayImage(String imageURL, ImageView imageView);

        void onImageClick(int position, View imageView);
    }

    /**
     * Reposts itself after each step, so one post keeps it running until removeCallbacks. Every
     * place that posts it first removes any pending run, so two loops do not stack.
     */
    private Runnable mAutoTask = new Runnable() {
        @Override
        public void run() {
            // From the last real page this lands on the trailing padding page, which the idle
            // handler then swaps for page 1, so the carousel keeps moving forward.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            postDelayed(this, INTERVAL);
        }
    };

    public TestProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDotGroup = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(mDotGroup, lp);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < mDotGroup.getChildCount(); i++) {
                    // Dot i stands for page i + 1, so the padding pages light no dot until the
                    // jump selects their real page. With 3 images, pages run 0 to 4 and page 2
                    // lights dot 1.
                    mDotGroup.getChildAt(i).setBackgroundColor(
                            i == position - 1 ? Color.WHITE : Color.GRAY);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Index of the trailing padding page; 3 images padded to 5 URLs give 4.
                int last = mUrls.size() - 1;
                // last > 1 needs at least 3 URLs, one real image plus the two padding pages; with
                // fewer there is nothing to wrap.
                if (state == ViewPager.SCROLL_STATE_IDLE && last > 1) {
                    int current = mViewPager.getCurrentItem();
                    if (current == 0) {
                        // The leading padding copies the last image, which sits at last - 1, and
                        // jumping without animation hides the swap; with 5 URLs, page 0 becomes
                        // page 3.
                        mViewPager.setCurrentItem(last - 1, false);
                    } else if (current == last) {
                        // The trailing padding copies the first image, which sits at page 1.
                        mViewPager.setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    public void setImageResources(ArrayList<String> urls, ImageCycleViewListener listener) {
        // Copied, since the caller clears and refills its list on refresh.
        mUrls = new ArrayList<String>(urls);
        mListener = listener;
        // The old dots are removed first so that a refresh does not add to the previous row.
        mDotGroup.removeAllViews();
        // Skips the first and last entries, the padding, so 5 URLs give 3 dots and fewer than 3
        // give none.
        for (int i = 1; i < mUrls.size() - 1; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            mDotGroup.addView(dot, lp);
        }
        // A new adapter makes the pager rebuild its pages from the copied list.
        mViewPager.setAdapter(new CyclePagerAdapter());
        // Starts on the first real image instead of the leading padding page.
        mViewPager.setCurrentItem(1, false);
        removeCallbacks(mAutoTask);
        postDelayed(mAutoTask, INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On reattach, restarts the timer that onDetachedFromWindow stopped, but only once images
        // have been set.
        if (mViewPager.getAdapter() != null) {
            removeCallbacks(mAutoTask);
            postDelayed(mAutoTask, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Keeps the self-reposting task from moving the pager while the view is detached.
        removeCallbacks(mAutoTask);
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        // Adds 0.5 before truncating so the result rounds to the nearest pixel; 3 dp at density
        // 1.5 is 4.5 + 0.5, giving 5.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class CyclePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Counts the padding pages too, so n images give n + 2 pages.
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own ImageView, the object instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Padding pages report the image they copy; positions count from 0.
                    int n = mUrls.size() - 2;
                    // Subtracts the leading padding and wraps to find the image index; with n = 3,
                    // page 0 gives 2, page 1 gives 0 and page 4 gives 0. Adding n before the
                    // second % turns Java's -1 remainder for page 0 into a valid index.
                    mListener.onImageClick(((position - 1) % n + n) % n, v);
                }
            });
            // Loading is left to the listener, and the view is added to the container before it is
            // returned, as PagerAdapter expects.
            mListener.displayImage(mUrls.get(position), imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, so the pager keeps only pages near the
            // current one.
            container.removeView((View) object);
        }
    }
}
