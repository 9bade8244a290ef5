/*
 * Settings screen that stores two toggles in the private "setting" preferences and lets the user
 * clear the app cache. The toggles start from stored values ("screenlight" defaults to false,
 * "netdownload" to true), and each change is written back at once through one shared editor. The
 * cache size is read once when the screen is built. The clear button opens a confirmation dialog
 * only while that size shows as something other than "0.0M". Click handlers are bound by method
 * name through the ViewInject click attributes.
 */
package com.alvara.sheguan.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alvara.sg.R;
import com.alvara.shenguan.utils.DataCleanUtils;
import com.alvara.shenguan.utils.StringUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class UserSettingActivity extends FinalActivity {

	private Context mContext = null;
	@ViewInject(id = R.id.top_view_title)
	private TextView mTextTopTitle;// 标题
	@ViewInject(click = "btnLeft", id = R.id.top_view_btn_left)
	private ImageButton mTopBtnLeft;
	@ViewInject(id = R.id.atread_lockscreen)
	private ToggleButton atread_lockscreen;// 滑动监听锁屏的监听
	@ViewInject(id = R.id.atnet_download)
	private ToggleButton atnet_download;// 滑动监听无网下载监听器
	/**
	 * Created once in initview and reused by both toggle listeners.
	 */
	private SharedPreferences.Editor editor;
	private Boolean screenlight;
	private Boolean netdownload;
	@ViewInject(id = R.id.huanchun_tv)
	private TextView huanchun_tv;
	@ViewInject(click = "about", id = R.id.about)
	private LinearLayout guanyu;
	@ViewInject(click = "qinglihuanchun", id = R.id.qinglihuanchun)
	private LinearLayout qinglihuanchun;
	/**
	 * Rebuilt on every showClearHuanChunDialog call; the button listeners dismiss whichever dialog
	 * is current.
	 */
	private Dialog netDialog;
	private TextView netDialog_tv;
	private TextView netDialog_jx;
	private TextView netDialog_qx;

	/**
	 * 返回事件
	 * 
	 * @param v
	 */
	public void btnLeft(View v) {
		this.finish();
	}

	/**
	 * 清理缓存
	 * 
	 * @param v
	 */
	public void qinglihuanchun(View v) {
		// "0.0M" is both the fallback for a blank size and the text set after clearing, so once
		// cleared, later taps do nothing. Example: "3.2M" opens the dialog, "0.0M" does not.
		if (!huanchun_tv.getText().toString().equals("0.0M")) {
			showClearHuanChunDialog();
		}

	}

	private void showClearHuanChunDialog() {
		netDialog = new AlertDialog.Builder(mContext).create();
		// The custom layout is set after show() because AlertDialog installs its own content when
		// first shown, which would replace a layout set earlier.
		netDialog.show();
		// Only the two buttons or the back key close it.
		netDialog.setCanceledOnTouchOutside(false);
		Window window = netDialog.getWindow();
		window.setContentView(R.layout.layout_alter_netchange);
		window.setGravity(Gravity.CENTER);
		netDialog_tv = (TextView) window.findViewById(R.id.netchange_tv);
		netDialog_tv.setText("是否清理缓存");
		netDialog_jx = (TextView) window.findViewById(R.id.netchange_jx);
		netDialog_jx.setText("确认");
		netDialog_qx = (TextView) window.findViewById(R.id.netchange_qx);
		netDialog_qx.setText("取消");
		netDialog_qx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				netDialog.dismiss();
			}
		});
		netDialog_jx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataCleanUtils.clearAllCache(mContext);
				// The label is set to "0.0M" directly rather than measured again, which also makes
				// qinglihuanchun ignore later taps.
				huanchun_tv.setText("0.0M");
				netDialog.dismiss();
			}
		});
	}

	public void about(View v) {
		Intent intent = new Intent(mContext, UserAboutUsActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		mContext = this;

		// initview must follow setContentView because FinalActivity fills the ViewInject fields
		// when the layout is set.
		initview();
	}

	private void initview() {
		mTextTopTitle.setText("我的设置");
		mTopBtnLeft.setVisibility(View.VISIBLE);
		SharedPreferences sharedPreferences = getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		screenlight = sharedPreferences.getBoolean("screenlight", false);
		netdownload = sharedPreferences.getBoolean("netdownload", true);
		atread_lockscreen.setChecked(screenlight);
		atnet_download.setChecked(netdownload);
		atread_lockscreen
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// commit() writes synchronously, so each choice is stored as soon as the
						// toggle flips.
						editor.putBoolean("screenlight", isChecked).commit();

					}
				});
		atnet_download
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						editor.putBoolean("netdownload", isChecked).commit();
					}
				});
		// The size is computed only here, when the screen is created; a blank result shows as
		// "0.0M", which also keeps the clear dialog from opening.
		huanchun_tv
				.setText(StringUtils.isNotBlank(DataCleanUtils
						.getTotalCacheSize(mContext)) ? DataCleanUtils
						.getTotalCacheSize(mContext) : "0.0M");
	}

}
