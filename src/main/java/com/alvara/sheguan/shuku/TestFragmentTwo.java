/*
 * Lets the reader pick a page-turning animation: the fragment inflates its layout, fetches the
 * shared FBReaderApp instance, and binds four text views so that each click writes one
 * ZLViewEnums.Animation value (curl, shift, slide or none) into PageTurningOptions.Animation_2.
 * The fragment keeps no selection of its own; the option holds the choice and each click
 * overwrites it.
 */
package com.alvara.sheguan.shuku;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvara.sg.R;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;

public class TestFragmentTwo extends Fragment {

	private TextView fangzhen_tv,fugai_tv,huadong_tv,none_tv;
	private FBReaderApp myFBReaderApp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.testpopwindow_two, container,
				false);
		// Fetched once per view creation; the four listeners read this field when clicked, so they
		// all write to the same app's options.
		myFBReaderApp = (FBReaderApp) FBReaderApp.Instance();
		fangzhen_tv = (TextView) view.findViewById(R.id.fangzhen_tv);
		fugai_tv = (TextView) view.findViewById(R.id.fugai_tv);
		huadong_tv = (TextView) view.findViewById(R.id.huadong_tv);
		none_tv = (TextView) view.findViewById(R.id.none_tv);
		fangzhen_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myFBReaderApp.PageTurningOptions.Animation_2
						.setValue(ZLViewEnums.Animation.curl);
			}
		});
		fugai_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myFBReaderApp.PageTurningOptions.Animation_2
						.setValue(ZLViewEnums.Animation.shift);
			}
		});
		huadong_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myFBReaderApp.PageTurningOptions.Animation_2
						.setValue(ZLViewEnums.Animation.slide);
			}
		});
		none_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myFBReaderApp.PageTurningOptions.Animation_2
						.setValue(ZLViewEnums.Animation.none);
			}
		});
		return view;
	}

}
