package com.alvara.sheguan.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvara.sg.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 隐私政策 / 使用协议: shows the page in extra "url" under the title in extra "title". Uses the
 * top bar + WebView layout of the message page.
 */
public class UserAboutWebView extends FinalActivity {
	@ViewInject(id = R.id.top_view_btn_left, click = "btnLeft")
	private ImageButton mTopBtnLeft;
	@ViewInject(id = R.id.top_view_title)
	private TextView mTextTopTitle;
	@ViewInject(id = R.id.message_web)
	private WebView mWebView;

	public void btnLeft(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_connent);
		mTextTopTitle.setText(getIntent().getStringExtra("title"));
		mTopBtnLeft.setVisibility(View.VISIBLE);
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}
}
