/*
 * Shows the signed-in user's profile page: name, organisation, avatar and six reading statistics,
 * with entries that open the borrowing, recommendation, recommended-reading, collection, notes,
 * messages and settings screens. FinalActivity injects each annotated view and binds its click
 * attribute to the public method of that name. Profile text and the avatar come from the shared
 * Constants.entityUser and are redrawn on create, on resume and after the info screen returns. The
 * statistics come from a remote call whose callback fills the text views. The tongJiFlag field and
 * a delayed handler message decide when statistics are fetched again.
 */
package com.alvara.sheguan.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.sg.R;
import com.alvara.sheguan.entity.UserYueDuTongJiEntity;
import com.alvara.sheguan.shuku.YijiBookListActivity;
import com.alvara.shenguan.utils.CircleImageView;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.StringUtils;
import com.alvara.shenguan.utils.WHTTHttpRequestCallBack;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class UserActivity extends FinalActivity {
	/**
	 * Tapping the header opens the user-info screen for a result; btnUserInfo and onActivityResult
	 * handle the round trip.
	 */
	@ViewInject(id = R.id.user_new_ly_info, click = "btnUserInfo")
	private RelativeLayout mLayoutInfo;

	@ViewInject(id = R.id.myjieyue_linear, click = "btnTab1")
	private LinearLayout mLayoutTab1;

	@ViewInject(id = R.id.myjiangou_linear, click = "btnTab2")
	private LinearLayout mLayoutTab2;

	@ViewInject(id = R.id.myjiandu_linears, click = "btnTab3")
	private LinearLayout mLayoutTab3;

	@ViewInject(id = R.id.myshouchang_linear, click = "btnTab4")
	private LinearLayout mLayoutTab4;

	@ViewInject(id = R.id.user_note_linear, click = "btnTab5")
	private LinearLayout mLayoutTab5;
	
	@ViewInject(id = R.id.user_mymessage, click = "user_mymessage")
	private LinearLayout mLayoutTab7;
	

	@ViewInject(id = R.id.my_setting_linear, click = "btnTab15")
	private LinearLayout mLayoutTab15;

	@ViewInject(id = R.id.user_name)
	private TextView tvName;

	@ViewInject(id = R.id.user_address)
	private TextView user_address;
	
	/**
	 * Time of the last back press that only showed the hint; starting at 0 means the first press
	 * always shows the hint.
	 */
	private long backTime = 0;
	@ViewInject(id = R.id.user_iv_img)
	private CircleImageView ivUserIcon;
	
	// 阅读统计数据相关变量
	@ViewInject(id = R.id.seeOutNum)
	private TextView seeOutNum;
	
	@ViewInject(id = R.id.recommendationNum)
	private TextView recommendationNum;
	
	@ViewInject(id = R.id.bookNum)
	private TextView bookNum;
	
	@ViewInject(id = R.id.readTime)
	private TextView readTime;
	
	@ViewInject(id = R.id.bookReview)
	private TextView bookReview;
	
	@ViewInject(id = R.id.shareNum)
	private TextView shareNum; // 阅读分享数
	
	/**
	 * Placeholder avatar, also given to FinalBitmap as its loading and failure image.
	 */
	private Bitmap mDefaultBitmap;
	private Context mContext;
	private FinalBitmap mFinalBitmap;

	/**
	 * Set false after the info screen returns, so the next onResume skips the fetch and the
	 * delayed handler message does it instead; a successful fetch sets it true again.
	 */
	private Boolean tongJiFlag = true; //如果是true就每次启动都调用接口，是false就跳过接口
	@Override
	public void onBackPressed() {
		// Two presses within 3000 ms exit: a press at 10000 stores backTime, a second at 12500
		// gives 2500 < 3000 and leaves, while one at 13500 only shows the hint again and becomes
		// the new backTime.
		long time = System.currentTimeMillis();
		if (time - backTime < 3000) {
			// Sends the user to the home screen, then finishes the shared main activity, if set,
			// and this one.
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(home);
			if (Constants.mainActivity != null) {
				Constants.mainActivity.finish();
			}
			UserActivity.this.finish();
		} else {
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			backTime = time;
		}
	}

	public void btnTab1(View v) {
		Intent intent = new Intent();
		intent.setClass(mContext, WodejieyueActivity.class);
		startActivity(intent);
	}

	public void btnTab2(View v) {
		Intent intent = new Intent();
		intent.setClass(mContext, YijiBookListActivity.class);
		// The book-list screen picks its content by the type extra: recommend here, jiandu and
		// collection in the other two list handlers; title is the heading.
		intent.putExtra("title", "我的荐购");
		intent.putExtra("type", "recommend");
		startActivity(intent);
	}

	public void btnTab3(View v) {
		Intent intent = new Intent();
		intent.setClass(mContext, YijiBookListActivity.class);
		intent.putExtra("title", "我的荐读");
		intent.putExtra("type", "jiandu");
		startActivity(intent);
	}

	public void btnTab5(View v) {
		Intent intent = new Intent();
		intent.setClass(mContext, UserNoteActivity.class);
		startActivity(intent);
	}

	public void btnTab4(View v) {
		Intent intent = new Intent();
		intent.setClass(mContext, YijiBookListActivity.class);
		intent.putExtra("title", "我的收藏");
		intent.putExtra("type", "collection");
		startActivity(intent);
	}

	public void btnTab15(View v) {
		Intent intent = new Intent();
		intent.setClass(mContext, UserSettingActivity.class);
		startActivity(intent);
	}

	public void btnUserInfo(View v) {
		Intent intent = new Intent();
		intent.setClass(mContext, UserInfoActivity.class);
		// Request code 1100 is matched in onActivityResult to refresh the profile after editing.
		startActivityForResult(intent, 1100);
	}
	
	public void user_mymessage(View v){
		Intent intent = new Intent();
		intent.setClass(mContext, UserGongGaoActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_new);
		mContext = this;
		initView();
	}
	
	private void initView() {
		// Built once here so refreshUserMessage can reset the avatar before any remote image
		// arrives.
		mDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sheguanmoren);
		mFinalBitmap = FinalBitmap.create(mContext);
		mFinalBitmap.configLoadingImage(mDefaultBitmap);
		
		refreshUserMessage();
		
		// Only users with an id get statistics; onResume, which follows onCreate, requests them
		// again while tongJiFlag is true.
		if(StringUtils.isNotBlank(Constants.entityUser.id)){
			getYueDuTongJi();
		}
	}

	/**
	 * 获取阅读统计数据
	 */
	public void getYueDuTongJi(){
		// The callback receives a UserYueDuTongJiEntity; on success the six counters are written
		// as returned, otherwise the server message is toasted.
		RemoteUtils.getYueDuTongJi(Constants.entityUser.id, new WHTTHttpRequestCallBack() {
			@Override
			public void result(Object obj) {
				UserYueDuTongJiEntity entity = (UserYueDuTongJiEntity) obj;
				if (entity.success) {
					Log.e("isSuccess", "isSuccess");
					try {
						seeOutNum.setText(entity.getSeeOutNum());
						recommendationNum.setText(entity.getRecommendationNum());
						bookNum.setText(entity.getBookNum());
						readTime.setText(entity.getReadTime());
						bookReview.setText(entity.getBookReview());
						shareNum.setText(entity.getShareNum());
						// Re-enables fetching on resume after a return from the info screen turned
						// it off.
						tongJiFlag = true;
					} catch (Exception e) {
					}
				} else {
					try {
						Toast.makeText(mContext, entity.msg, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		refreshUserMessage();
		
		// False only right after returning from the info screen with RESULT_OK, since
		// onActivityResult runs before onResume.
		if(tongJiFlag){
			getYueDuTongJi();
		}
	}
	
	/**
	 * Sets the default avatar first, then shows the cached bitmapPhoto if present, or else loads
	 * the photo path from the remote image folder with the default as loading and error image; any
	 * exception is swallowed, so a half-filled header stays.
	 */
	public void refreshUserMessage(){
		try {
			if (Constants.entityUser != null) {
				try {
					tvName.setText(Constants.entityUser.userName);
					user_address.setText(Constants.entityUser.o_organName);
					ivUserIcon.setImageBitmap(mDefaultBitmap);
				} catch (Exception e) {
				}
				if (StringUtils.isNotBlank(Constants.entityUser.photo)) {
					if (Constants.entityUser.bitmapPhoto != null) {
						ivUserIcon.setImageBitmap(Constants.entityUser.bitmapPhoto);
					} else {
						Log.e("aaaaaaaaaaaaaaaa", "http://203.0.113.10/591/ebooks/" + Constants.entityUser.photo);
						mFinalBitmap.display(ivUserIcon, "http://203.0.113.10/591/ebooks/" + Constants.entityUser.photo, mDefaultBitmap,
								mDefaultBitmap);
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Message what 1, posted by onActivityResult, re-fetches the statistics if a user id is set.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 ) {
				if(Constants.entityUser != null && StringUtils.isNotBlank(Constants.entityUser.id)){
					getYueDuTongJi();
				}
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1100 && resultCode == RESULT_OK) {
			Log.e("onResult", "onResult" + Constants.entityUser.photo);
			refreshUserMessage();
			Message msg = new Message();
			msg.what = 1;
			// Posts the statistics refresh 5 * 1000 ms later; tongJiFlag false stops the following
			// onResume from also fetching at once.
			handler.sendMessageDelayed(msg, 5 * 1000);
			tongJiFlag = false;
		}
	}
}
