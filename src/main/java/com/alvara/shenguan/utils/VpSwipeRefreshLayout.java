/*
 * Intercepts touches like a refresh layout until a drag moves past the touch slop and further
 * sideways than down; after that the parent stops intercepting for the rest of the gesture. The
 * start point and the sideways flag are reset on each down and cleared on up or cancel.
 */
package com.alvara.shenguan.utils;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 下拉刷新 that leaves mostly horizontal drags to its children, so a ViewPager inside the list
 * can still be swiped.
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    private int mTouchSlop;
    private float mStartX;
    private float mStartY;
    private boolean mDraggingX;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = ev.getX();
                mStartY = ev.getY();
                mDraggingX = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is judged sideways, later moves skip the parent's interception,
                // so a drag that turns downward midway cannot start a refresh.
                if (mDraggingX) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - mStartX);
                float dy = Math.abs(ev.getY() - mStartY);
                // With a slop of 16, dx 30 and dy 10 mark the gesture as sideways, while dx 30 and
                // dy 40 go on to the refresh handling.
                if (dx > mTouchSlop && dx > dy) {
                    mDraggingX = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDraggingX = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
