/*
 * Puts a clear icon in the right compound-drawable slot while there is text. A text watcher keeps
 * the icon in step with every edit. The touch handler treats a release over the icon as a clear:
 * it empties the text and notifies the optional listener.
 */
package com.alvara.shenguan.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框: the clear icon shows on the right while there is text; tapping it
 * empties the field and tells the OnClearImageClick listener.
 */
public class ClearEditText extends EditText {

    private Drawable mClearDrawable;
    private OnClearImageClick mClearListener;

    public interface OnClearImageClick {
        void onClearImageClick();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        // Bounds must be set here because setCompoundDrawables uses each drawable's bounds as
        // given.
        mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
                mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(getText().length() > 0);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearIconVisible(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setClearListener(OnClearImageClick listener) {
        mClearListener = listener;
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        // The left, top and bottom drawables are passed back unchanged, so only the right slot
        // changes.
        setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A release counts only while the icon shows and only over the right padding strip. For
        // example, width 300, total right padding 60 and plain padding 10 accept x from 240 to
        // 290.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()
                && event.getX() <= getWidth() - getPaddingRight()) {
            // Emptying the text fires the watcher, which hides the icon.
            setText("");
            if (mClearListener != null) {
                mClearListener.onClearImageClick();
            }
        }
        return super.onTouchEvent(event);
    }
}
