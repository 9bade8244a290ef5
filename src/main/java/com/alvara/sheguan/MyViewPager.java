/*
 * Adds tap detection to a ViewPager. A press records where the finger went down, and on release
 * the listener is called if the finger moved less than the system touch slop on both axes. Every
 * event still goes on to ViewPager, so swiping keeps working.
 */
package com.alvara.sheguan;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * ViewPager that reports a tap (down and up without a drag) to its OnSingleTouchListener.
 */
public class MyViewPager extends ViewPager {

    private OnSingleTouchListener mOnSingleTouchListener;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;

    public interface OnSingleTouchListener {
        void onSingleTouch(View v);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSingleTouchListener(OnSingleTouchListener listener) {
        mOnSingleTouchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // With a slop of 16 px, a release 10 px right and 3 px down of the press is a tap,
                // but one 20 px sideways is not.
                if (mOnSingleTouchListener != null && Math.abs(ev.getX() - mDownX) < mTouchSlop
                        && Math.abs(ev.getY() - mDownY) < mTouchSlop) {
                    mOnSingleTouchListener.onSingleTouch(this);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
