/*
 * Offers four labels that each pick a page-turning animation (curl, shift, slide or none) by
 * writing Animation_2 in the shared FBReaderApp's PageTurningOptions. The fragment reads no
 * current value, so it marks no selection and each click simply overwrites the option.
 */
package com.solbeno.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;

public class TestFragmentTwo extends Fragment {
	private TextView fangzhen_tv,fugai_tv,huadong_tv,none_tv;
	/**
	 * Shared reader application, fetched in onCreateView before the click listeners are attached.
	 */
	private FBReaderApp myFBReaderApp;

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		
		
		View view = inflater.inflate(R.layout.testpopwindow_two, container,false);
		myFBReaderApp = (FBReaderApp)FBReaderApp.Instance();
		fangzhen_tv=(TextView) view.findViewById(R.id.fangzhen_tv);
		fugai_tv=(TextView) view.findViewById(R.id.fugai_tv);
		huadong_tv=(TextView) view.findViewById(R.id.huadong_tv);
		none_tv=(TextView) view.findViewById(R.id.none_tv);
		fangzhen_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Any exception from the write is caught and dropped, so a failed change keeps
					// the previous animation and gives no feedback.
					myFBReaderApp.PageTurningOptions.Animation_2.setValue(ZLViewEnums.Animation.curl);
				} catch (Exception e) {
				}				
			}
		});
		fugai_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					myFBReaderApp.PageTurningOptions.Animation_2.setValue(ZLViewEnums.Animation.shift);
				} catch (Exception e) {
				}				
			}
		});
		huadong_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					myFBReaderApp.PageTurningOptions.Animation_2.setValue(ZLViewEnums.Animation.slide);
				} catch (Exception e) {
				}				
			}
		});
		none_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Selecting none stores the none animation value through the same guarded
					// write as the other labels.
					myFBReaderApp.PageTurningOptions.Animation_2.setValue(ZLViewEnums.Animation.none);
				} catch (Exception e) {
				}				
			}
		});
		return view;
	}

}
