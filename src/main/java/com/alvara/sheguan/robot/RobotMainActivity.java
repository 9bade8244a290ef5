/*
 * Hosts three tabs, the shujia, download and user fragments, in one frame layout. It switches
 * between them by hiding all of them and then adding or showing the chosen one. Each fragment is
 * created on first selection under a tag and found again by that tag after the activity is
 * rebuilt. The activity publishes itself in Constants.robotMainActivity so other screens can call
 * gotoDownload, and it initializes the ZNDownLoadUtils singleton with itself.
 */
package com.alvara.sheguan.robot;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alvara.sg.R;
import com.alvara.shenguan.utils.Constants;

public class RobotMainActivity extends FragmentActivity {
	
	private LinearLayout robot_shujia_linear,robot_download_linear,robot_user_linear;

	private ImageView robot_shujia_image,robot_download_image,robot_user_image;
	
	private FragmentManager fragmentManager;

	private RobotShuJiaFragment shujia_fragment;

	private RobotDownloadFragment download_fragment;

	private RobotUserFragment user_fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_robot_main);
		Constants.robotMainActivity=this;
		// initview must run first, because setFragmentSelected uses the fragmentManager and image
		// views it sets up.
		initview();
		setFragmentSelected(0);
		ZNDownLoadUtils.getInstance().init(RobotMainActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static reference must not keep this ended screen; one created since keeps its own.
		if (Constants.robotMainActivity == this) {
			Constants.robotMainActivity = null;
		}
	}

	
	private long backTime = 0;

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// Two presses within 3000 ms leave the app. Presses at 10000 and 12500 ms are 2500 apart
		// and exit, while presses at 10000 and 13500 only show the toast again and restart the
		// window. backTime starts at 0, so the first press always shows the toast.
		if ((currentTime - backTime) < 3000) {
			// The home screen is brought forward before System.exit(0) ends the process.
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			System.exit(0);
			finish();
		} else {
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			backTime = currentTime;
		}
	}
	
	
	public void initview(){
		fragmentManager = getSupportFragmentManager();
		// After a rotation or a restore the manager has brought the tabs back: they are used again.
		shujia_fragment = (RobotShuJiaFragment) fragmentManager.findFragmentByTag("shujia");
		download_fragment = (RobotDownloadFragment) fragmentManager.findFragmentByTag("download");
		user_fragment = (RobotUserFragment) fragmentManager.findFragmentByTag("user");
		
		robot_shujia_linear=(LinearLayout) findViewById(R.id.robot_shujia_linear);
		robot_download_linear=(LinearLayout) findViewById(R.id.robot_download_linear);
		robot_user_linear=(LinearLayout) findViewById(R.id.robot_user_linear);
		
		robot_shujia_image=(ImageView) findViewById(R.id.robot_shujia_image);
		robot_download_image=(ImageView) findViewById(R.id.robot_download_image);
		robot_user_image=(ImageView) findViewById(R.id.robot_user_image);
	
		robot_shujia_linear.setOnClickListener(onClick);
		robot_download_linear.setOnClickListener(onClick);
		robot_user_linear.setOnClickListener(onClick);

	}
	
	/**
	 * 切换显示的页面
	 * 
	 * @param index
	 */
	private void setFragmentSelected(int index) {
		// Every switch hides all existing tabs and resets the three icons before the chosen tab is
		// shown and its icon changed; an index other than 0, 1 or 2 leaves every tab hidden.
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		hideFragments(transaction);
		setImageBG();
		switch (index) {
		case 0:
			// A null field means the tab has been neither created nor restored; it is then added
			// under its tag so initview can find it after recreation.
			if (shujia_fragment == null) {
				shujia_fragment = new RobotShuJiaFragment();
				transaction.add(R.id.activity_robotmain_framelayout, shujia_fragment, "shujia");
			} else {
				transaction.show(shujia_fragment);
				 // changeShuJia runs only when the tab is shown again, not when it is first added.
				 shujia_fragment.changeShuJia();
			}
			robot_shujia_image.setBackgroundResource(R.drawable.icon_tab4o);
			break;
		case 1:
			if (download_fragment == null) {
				download_fragment = new RobotDownloadFragment();
				transaction.add(R.id.activity_robotmain_framelayout, download_fragment, "download");
			} else {
				transaction.show(download_fragment);
			}
			robot_download_image.setBackgroundResource(R.drawable.icon_download);
			break;
		case 2:
			if (user_fragment == null) {
				user_fragment = new RobotUserFragment();
				transaction.add(R.id.activity_robotmain_framelayout, user_fragment, "user");
			} else {
				transaction.show(user_fragment);
			}
			robot_user_image.setBackgroundResource(R.drawable.icon_tab1o);
			break;
		}
		// commitAllowingStateLoss lets the switch go through even after the activity state is
		// saved, as when gotoDownload is called from another screen while this one is in the
		// background. Such a change may be lost if the activity is later restored.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 切换到下载页面
	 */
	public void gotoDownload(){
		// RobotShowBook calls this through Constants.robotMainActivity after it queues a download.
		setFragmentSelected(1);
	}
	
	/**
	 * 点击事件
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.robot_shujia_linear:
				setFragmentSelected(0);
				break;
			case R.id.robot_download_linear:
				setFragmentSelected(1);
				break;
			case R.id.robot_user_linear:
				setFragmentSelected(2);
				break;
			default:
				break;
			}
		}
	};
	
	private void setImageBG() {
		robot_shujia_image.setBackgroundResource(R.drawable.icon_tab4);
		robot_download_image.setBackgroundResource(R.drawable.icon_download);
		robot_user_image.setBackgroundResource(R.drawable.icon_tab1);

	}
	
	/**
	 * Only tabs that already exist are hidden; null fields are skipped.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (shujia_fragment != null) {
			transaction.hide(shujia_fragment);
		}
		if (download_fragment != null) {
			transaction.hide(download_fragment);
		}
		if (user_fragment != null) {
			transaction.hide(user_fragment);
		}
	}
	
	private Intent downIntent = null;
	
}
