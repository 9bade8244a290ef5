// Stand-in for the TagView library's tag cloud: shows one TagView per tag, wrapped into rows, and reports taps.
package com.niceapp.lib.tagview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TagListView extends ViewGroup {
	public interface OnTagClickListener {
		void onTagClick(TagView tagView, Tag tag);
	}

	private final int mSpacing;
	private final int mPaddingH;
	private final int mPaddingV;
	private int mTextColorRes;
	private OnTagClickListener mOnTagClickListener;

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mSpacing = (int) (8 * density);
		mPaddingH = (int) (12 * density);
		mPaddingV = (int) (6 * density);
	}

	public void setTagViewTextColorRes(int colorRes) {
		mTextColorRes = colorRes;
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mOnTagClickListener = listener;
	}

	public void setTags(List<Tag> tags) {
		removeAllViews();
		for (final Tag tag : tags) {
			TagView tagView = new TagView(getContext());
			tagView.setText(tag.getTitle());
			tagView.setBackgroundResource(tag.getBackgroundResId());
			tagView.setPadding(mPaddingH, mPaddingV, mPaddingH, mPaddingV);
			tagView.setSelected(tag.isChecked());
			if (mTextColorRes != 0) {
				tagView.setTextColor(getResources().getColorStateList(mTextColorRes));
			}
			tagView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnTagClickListener != null) {
						mOnTagClickListener.onTagClick((TagView) v, tag);
					}
				}
			});
			addView(tagView);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		setMeasuredDimension(width, resolveSize(placeChildren(width, false), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		placeChildren(r - l, true);
	}

	/** Puts the tags left to right, starting a new row when one does not fit; returns the height used. */
	private int placeChildren(int width, boolean layout) {
		int right = width - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > right) {
				x = getPaddingLeft();
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			x += w + mSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
		return y + rowHeight + getPaddingBottom();
	}
}
