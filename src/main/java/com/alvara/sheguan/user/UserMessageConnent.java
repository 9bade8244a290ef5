/*
 * Shows one notification, taken from the "entity" intent extra, as an HTML page in a WebView. The
 * title and date are HTML-escaped, while the content is inserted as markup.
 */
package com.alvara.sheguan.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvara.sg.R;
import com.alvara.sheguan.entity.UserTongZhiEntity;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class UserMessageConnent extends FinalActivity {
	@ViewInject(id = R.id.top_view_btn_left, click = "btnLeft")
	private ImageButton mTopBtnLeft;
	@ViewInject(id = R.id.top_view_title)
	private TextView mTextTopTitle;
	@ViewInject(id = R.id.message_web)
	private WebView message_web;
	UserTongZhiEntity entity;

	public void btnLeft(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_message_connent);
		// Any failure reading or casting the extra is swallowed, leaving entity null.
		try {
			entity = (UserTongZhiEntity) getIntent().getSerializableExtra(
					"entity");
		} catch (Exception e) {
		}
		initview();
	}

	private void initview() {
		mTextTopTitle.setText("消息详情");
		mTopBtnLeft.setVisibility(View.VISIBLE);
		// String.valueOf turns a null title or date into the text "null" before escaping. The
		// content goes in unescaped so its own tags render, and the img rule scales images to the
		// page width.
		String html = "<html><head><style type=\"text/css\">"
				+ "body {font-size: 15px;line-height: 28px;color: #696969;word-wrap: break-word;word-break: break-all;}"
				+ " img{width: 100%}"
				+ "</style></head><body><center><h2>"
				+ TextUtils.htmlEncode(String.valueOf(entity.getTitle()))
				+ "</h2></center><p>"
				+ entity.getContent()
				+ "</p><p style=\"text-align: right;\">"
				+ TextUtils.htmlEncode(String.valueOf(entity.getCreateDate()))
				+ "</p></body></html>";
		// The base URL lets relative links and image paths inside the content resolve against the
		// server.
		message_web.loadDataWithBaseURL("http://203.0.113.11:7726", html,
				"text/html", "utf-8", null);
		message_web.getSettings().setJavaScriptEnabled(true);
	}
}
