/*
 * Draws a column of section labels and scrolls an attached ListView to the touched label.
 * setSections stores the labels and redraws. The list's adapter, when it is a SectionIndexer, maps
 * a section index to a row. onDraw splits the view height evenly among the labels, and
 * onTouchEvent turns the touch's y into a label index.
 */
package com.alvara.sheguan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 索引栏: draws its sections top to bottom; touching one moves the list to the first row of that
 * section, found through the list's adapter as a SectionIndexer.
 */
public class Sidebar extends View {

    private String[] mSections = new String[0];
    private ListView mListView;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    public void setSections(String[] sections) {
        mSections = sections;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSections.length == 0) {
            return;
        }
        float itemHeight = (float) getHeight() / mSections.length;
        // The text is 80% of a slot but capped at 12sp, so many sections shrink it and few keep it
        // at 12sp.
        mPaint.setTextSize(Math.min(itemHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        float x = getWidth() / 2f;
        for (int i = 0; i < mSections.length; i++) {
            // The baseline is the slot top plus half of the slot height plus the text size; with
            // 40 px slots and 12 px text, row 1 draws at 40 + 26 = 66.
            canvas.drawText(mSections[i], x, itemHeight * i + (itemHeight + mPaint.getTextSize()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
                && mSections.length > 0 && mListView != null) {
            // y / height × count is truncated to a slot; height 400 with 10 sections and y 205
            // gives 5. The clamp covers moves above or below the view, where y is negative or past
            // the height.
            int section = (int) (event.getY() / getHeight() * mSections.length);
            section = Math.max(0, Math.min(section, mSections.length - 1));
            ListAdapter adapter = mListView.getAdapter();
            if (adapter instanceof SectionIndexer) {
                mListView.setSelection(((SectionIndexer) adapter).getPositionForSection(section));
            }
        }
        // Returning true for every action keeps the gesture on this view, so MOVE events keep
        // arriving after DOWN.
        return true;
    }
}
