/*
 * Shows an about screen with a back button, a hotline row and two rows that open local HTML pages
 * for the privacy policy and the usage terms in UserAboutWebView. Tapping the hotline reads the
 * number from rexian_text and asks in a dialog before placing the call.
 */
package com.alvara.sheguan.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvara.sg.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 关于我们
 */
public class UserAboutUsActivity extends FinalActivity {

	private Context mContext;
	@ViewInject(id = R.id.top_view_title)
	private TextView mTextTopTitle;

	@ViewInject(click = "btnLeft", id = R.id.top_view_btn_left)
	private ImageButton mTopBtnLeft;
	@ViewInject(id = R.id.rexian_text)
	private TextView rexian_text;
	@ViewInject(click = "yinshizhengche", id = R.id.yinshizhengche)
	private RelativeLayout yinshizhengche;
	@ViewInject(click = "shiyongxieyi", id = R.id.shiyongxieyi)
	private RelativeLayout shiyongxieyi;
	@ViewInject(click = "rexian_rela", id = R.id.rexian_rela)
	private RelativeLayout rexian_rela;

	public void btnLeft(View v) {
		finish();
	}

	/**
	 * The number comes from the displayed text, not a constant, and is read again when the call is
	 * confirmed.
	 */
	public void rexian_rela(View v) {
		String phone = rexian_text.getText().toString();
		showNetPopwindow("是否拨打热线电话\n" + phone);
	}

	private TextView netDialog_tv, netDialog_qx, netDialog_jx;
	private Dialog netDialog;

	private void showNetPopwindow(String message) {
		// A new dialog is built on each tap and replaces netDialog; its layout is set on the
		// window after show(), and touching outside does not close it.
		netDialog = new AlertDialog.Builder(mContext).create();
		netDialog.show();
		netDialog.setCanceledOnTouchOutside(false);
		Window window = netDialog.getWindow();
		window.setContentView(R.layout.layout_alter_netchange);
		window.setGravity(Gravity.CENTER);
		netDialog_tv = (TextView) window.findViewById(R.id.netchange_tv);
		netDialog_tv.setText(message);

		// In this layout netchange_jx is labelled cancel and netchange_qx confirm, so the
		// listeners below follow those labels rather than the ids.
		netDialog_jx = (TextView) window.findViewById(R.id.netchange_jx);
		netDialog_jx.setText("取消");

		netDialog_qx = (TextView) window.findViewById(R.id.netchange_qx);
		netDialog_qx.setText("确定");
		netDialog_qx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = rexian_text.getText().toString();
				// ACTION_CALL dials straight away instead of opening the dialer, and needs the
				// CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				startActivity(intent);
				netDialog.dismiss();
			}
		});
		netDialog_jx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				netDialog.dismiss();

			}
		});

	}

	public void yinshizhengche(View v) {
		// UserAboutWebView receives the page address and the screen title through the "url" and
		// "title" extras.
		Intent intent = new Intent(mContext, UserAboutWebView.class);
		intent.putExtra("url", "file:///android_asset/eyuedu_policy.html");
		intent.putExtra("title", "隐私政策");
		startActivity(intent);

	}

	public void shiyongxieyi(View v) {
		Intent intent = new Intent(mContext, UserAboutWebView.class);
		intent.putExtra("url", "file:///android_asset/eyuedu_xieyi.html");
		intent.putExtra("title", "使用协议");
		startActivity(intent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guanyu);

		mContext = this;

		initview();
	}

	private void initview() {
		mTextTopTitle.setText("关于");
		mTopBtnLeft.setVisibility(View.VISIBLE);

	}

}
