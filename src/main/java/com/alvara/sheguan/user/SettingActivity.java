/*
 * Shows a settings screen whose top bar has the title 设置, a back button that finishes the activity
 * and a right-hand button labelled 完成, all set up by initView once setContentView has run.
 */
package com.alvara.sheguan.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvara.sg.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 设置 Activity
 */
public class SettingActivity extends FinalActivity {

	private Context mContext;

	@ViewInject(id = R.id.top_view_title)
	private TextView mTextTopTitle;

	@ViewInject(click = "btnLeft", id = R.id.top_view_btn_left)
	private ImageButton mTopBtnLeft;

	@ViewInject(click = "btnRight", id = com.solbeno.app.R.id.top_view_textbtn_right)
	private Button mTopBtnRight;

	/**
	 * Finishing returns to whichever screen opened this one.
	 */
	public void btnLeft(View v) {
		finish();
	}

	public void btnRight(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);

		mContext = this;

		initView();
	}

	private void initView() {
		mTextTopTitle.setText("设置");
		mTopBtnLeft.setVisibility(View.VISIBLE);
		mTopBtnRight.setVisibility(View.VISIBLE);
		mTopBtnRight.setText("完成");
	}
}
