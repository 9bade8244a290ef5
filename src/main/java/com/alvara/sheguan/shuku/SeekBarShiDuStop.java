/*
 * A SeekBar whose onTouchEvent returns the flag passed to shiDu and skips SeekBar's own handling,
 * so touches never move the thumb. shiDu must be called first, because a null Boolean fails when
 * unboxed.
 */
package com.alvara.sheguan.shuku;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class SeekBarShiDuStop extends SeekBar {
	private Boolean shidu;
	public SeekBarShiDuStop(Context context) {
		super(context);
	}

	public SeekBarShiDuStop(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SeekBarShiDuStop(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public void shiDu(Boolean shidu1){
		shidu=shidu1;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return shidu;
	}

}
