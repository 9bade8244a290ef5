/*
 * Hosts the app's four tabs, each running its own activity. onCreate publishes this instance and
 * the screen width through Constants, creates the book and image folders, then adds the tabs so
 * that index 0 is the hot tab. A tab listener sends a guest, meaning no Constants.entityUser, back
 * to tab 0 and opens login when they pick shujia or user. goHome and goHomeForYouke both return to
 * tab 0, and goHome also calls yigou on Constants.hotActivity when that is set.
 */
package com.alvara.sheguan;

import java.io.File;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;

import com.alvara.sg.R;
import com.alvara.sheguan.hot.HotActivity;
import com.alvara.sheguan.shujia.ShujiaActivity;
import com.alvara.sheguan.shuku.ShukuActivity;
import com.alvara.sheguan.user.LoginActivity;
import com.alvara.sheguan.user.UserActivity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.StringUtils;
import com.alvara.shenguan.utils.UserPreferences;

/**
 * 主界面：热门、书库、书架、我的 四个标签页
 */
public class MainActivity extends TabActivity {

	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		Constants.mainActivity = this;
		Constants.width = getResources().getDisplayMetrics().widthPixels;
		// mkdirs also creates missing parent folders, and it returns false without throwing when
		// the folder already exists.
		new File(Constants.BOOK_PATH).mkdirs();
		new File(Constants.IMAGE_CACHE_PATH).mkdirs();
		new File(Constants.IMAGE_EDIT_PATH).mkdirs();

		mTabHost = getTabHost();
		// The order of these calls fixes the tab indices, so setCurrentTab(0) in this class always
		// means the hot tab.
		addTab("hot", "热门", HotActivity.class);
		addTab("shuku", "书库", ShukuActivity.class);
		addTab("shujia", "书架", ShujiaActivity.class);
		addTab("user", "我的", UserActivity.class);
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// 游客不能进入书架和我的
				if (Constants.entityUser == null
						&& (tabId.equals("shujia") || tabId.equals("user"))) {
					// The tab is switched back before login opens, so a guest who leaves login
					// without signing in sees the hot tab rather than the guarded one.
					mTabHost.setCurrentTab(0);
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
				}
			}
		});

		// 没有保存的登录，显示登录界面；第一次运行时先显示引导页
		if (StringUtils.isBlank(UserPreferences.getCookie(this))
				|| UserPreferences.loadUserLoginEntity(this) == null) {
			// Reached when the cookie is blank or no login entity is saved; a saved login needs
			// both.
			Intent intent = new Intent(this, LoginActivity.class);
			// A null hy preference marks the first run; saving "1" means the flag extra is set
			// only that once.
			if (UserPreferences.loadHyPref(this) == null) {
				UserPreferences.saveHyPref(this, "1");
				intent.putExtra("flag", true);
			}
			startActivity(intent);
		}
	}

	private void addTab(String tag, String label, Class<?> cls) {
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(label)
				.setContent(new Intent(this, cls)));
	}

	/** 登录后回到首页 */
	public void goHome() {
		mTabHost.setCurrentTab(0);
		if (Constants.hotActivity != null) {
			Constants.hotActivity.yigou();
		}
	}

	/** 游客进入首页 */
	public void goHomeForYouke() {
		mTabHost.setCurrentTab(0);
	}

}
