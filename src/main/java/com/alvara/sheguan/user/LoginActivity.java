/*
 * Shows a sign-in screen that checks the typed account and password and sends them through
 * RemoteUtils.doLogin. On success it stores the returned LoginEntity in UserPreferences, puts its
 * user in the shared Constants.entityUser and finishes with RESULT_OK. The remember-password box,
 * held in flagTag, decides whether the name and password stay in UserPreferences for initView to
 * refill on the next start. Guest entry finishes with result code 1200 instead. Watchers show the
 * clear and eye icons only while a field holds text, and a double back press within three seconds
 * goes to the home screen and closes the activities held in Constants.
 */
package com.alvara.sheguan.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.sg.R;
import com.alvara.sheguan.HyActivity;
import com.alvara.sheguan.entity.LoginEntity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.ShowAlertDialog;
import com.alvara.shenguan.utils.StringUtils;
import com.alvara.shenguan.utils.UserPreferences;
import com.alvara.shenguan.utils.WHTTHttpRequestCallBack;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class LoginActivity extends FinalActivity {

	private static final String TAG = "LoginActivity";
	private Context mContext = null;

	/**
	 * Starts false, so the first btnPwdEye press reveals the password.
	 */
	private boolean flagPwdEye = false;// 密码可见标识
	/**
	 * Mirror of the saved remember-password setting: initView loads it from UserPreferences, and
	 * btnTagPressed and the login callback read it.
	 */
	private boolean flagTag = false;// 保存密码标识

	@ViewInject(id = R.id.login_name)
	private EditText mEdtName;// 用户名
	@ViewInject(id = R.id.login_pwd)
	private EditText mEdtPwd;// 密码

	@ViewInject(id = R.id.login_iv_fangkuang)
	private ImageView ivFangKuang;
	@ViewInject(id = R.id.login_img_pwdeye)
	private ImageView ivPwdEye;
	@ViewInject(click = "btnTagPressed", id = R.id.login_layout_tag)
	private LinearLayout layoutTag;
	@ViewInject(click = "btnUserClear", id = R.id.login_layout_userclear)
	private RelativeLayout layoutUserClear;
	@ViewInject(click = "btnPwdClear", id = R.id.login_layout_pwdclear)
	private RelativeLayout layoutPwdClear;
	@ViewInject(click = "btnPwdEye", id = R.id.login_layout_pwdeye)
	private RelativeLayout layoutPwdEye;

	@ViewInject(click = "btnForgot", id = R.id.login_next_forget)// 忘记密码
	private TextView tvForgot;

	@ViewInject(click = "btnNext", id = R.id.login_next)
	private TextView mTextNext;

	@ViewInject(click = "btnNextYouke", id = R.id.login_next_youke)
	private TextView mTextNextYouke;// 游客

	/**
	 * 记住密码
	 * 
	 * @param view
	 */
	public void btnTagPressed(View view) {
		// The new state is saved at once, and unticking also wipes the saved name, password and
		// login entity, so nothing is refilled on the next start even without a new login.
		flagTag = !flagTag;
		ivFangKuang
				.setBackgroundResource(flagTag ? R.drawable.icon_login_fangkuang_o
						: R.drawable.bg_login_fangkuang);

		UserPreferences.saveUserNamePasswordTag(mContext, flagTag);

		if (!flagTag) {
			UserPreferences.saveLoginPassword(mContext, "");
			UserPreferences.saveLoginUser(mContext, "");
			UserPreferences.clearUserLoginEntity(mContext);
		}
	}

	/**
	 * 清除用户名
	 * 
	 * @param view
	 */
	public void btnUserClear(View view) {
		mEdtName.setText("");
		layoutUserClear.setVisibility(View.INVISIBLE);
	}

	/**
	 * 清除密码
	 * 
	 * @param view
	 */
	public void btnPwdClear(View view) {
		// The eye toggle is hidden together with the clear button, since the focus listener and
		// the password watcher show both only while the field holds text.
		mEdtPwd.setText("");
		layoutPwdClear.setVisibility(View.INVISIBLE);
		layoutPwdEye.setVisibility(View.INVISIBLE);
	}

	/**
	 * 密码是否可见
	 * 
	 * @param view
	 */
	public void btnPwdEye(View view) {
		flagPwdEye = !flagPwdEye;
		ivPwdEye.setBackgroundResource(flagPwdEye ? R.drawable.icon_eye_open
				: R.drawable.icon_eye_close);

		// HideReturnsTransformationMethod shows the characters as typed, while
		// PasswordTransformationMethod masks them; flagPwdEye keeps the icon and the field in
		// step.
		mEdtPwd.setTransformationMethod(flagPwdEye ? HideReturnsTransformationMethod
				.getInstance() : PasswordTransformationMethod.getInstance());
	}

	/**
	 * Time of the last back press in milliseconds; starting at zero makes the first press always
	 * fall into the toast branch.
	 */
	private long backTime = 0;

	@Override
	public void onBackPressed() {
		long current = System.currentTimeMillis();
		// Example: a first press at 10000 stores backTime 10000 and shows the toast; a second
		// press at 11500 gives 1500 < 3000 and exits, while one at 14000 gives 4000, so it only
		// shows the toast again and restarts the window.
		if (current - backTime < 3000) {
			// Launching the home screen moves the app to the background, then the activities kept
			// in Constants and this one are finished.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			if (Constants.mainActivity != null) {
				Constants.mainActivity.finish();
			}
			if (Constants.userInfoActivity != null) {
				Constants.userInfoActivity.finish();
			}
			finish();
		} else {
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			backTime = current;
		}
	}

	/**
	 * 忘记密码
	 * 
	 * @param v
	 */
	public void btnForgot(View v) {
		Intent intent = new Intent(mContext, ActivityChangePassword.class);
		startActivity(intent);
	}

	/**
	 * 登录
	 * 
	 * @param v
	 */
	public void btnNext(View v) {
		String name = mEdtName.getText().toString();

		// Any space in the account is rejected outright, whereas spaces in the password are
		// silently removed: " 12 3" becomes "123". A password of only spaces thus ends up blank
		// and gets the enter-password prompt.
		if (name.indexOf(" ") != -1) {
			Toast.makeText(mContext, "含有非法字符", Toast.LENGTH_SHORT).show();
		} else {

			String pwd = mEdtPwd.getText().toString().replace(" ", "");

			if (StringUtils.isBlank(name)) {
				Toast.makeText(mContext, "请输入账号!", Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isBlank(pwd)) {
				Toast.makeText(mContext, "请输入密码!", Toast.LENGTH_SHORT).show();
			} else {// 登录
					// 隐藏键盘
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(
						mEdtName.getWindowToken(), 0);
				inputMethodManager.hideSoftInputFromWindow(
						mEdtPwd.getWindowToken(), 0);

				// The progress dialog stays up until the callback runs, which dismisses it first,
				// on success and failure alike.
				mDialog.showProgressDlg("正在登录中...");

				RemoteUtils.doLogin(getApplicationContext(), name, pwd,
						new WHTTHttpRequestCallBack() {

							@Override
							public void result(Object o) {
								mDialog.dismissProgressDlg();

								// The callback's object is cast to LoginEntity without a check,
								// and its success flag chooses between storing the session and
								// showing the server's msg text.
								LoginEntity loginEntity = (LoginEntity) o;
								if (loginEntity.success) {

									// These values are what initView refills next time; with the
									// box unticked both are blanked, so an older saved pair does
									// not linger.
									if (flagTag) { // 记住密码
										UserPreferences.saveLoginUser(mContext,
												name);
										UserPreferences.saveLoginPassword(
												mContext, pwd);
									} else {
										UserPreferences.saveLoginPassword(
												mContext, "");
										UserPreferences
												.saveLoginUser(mContext, "");
									}
									UserPreferences.saveUserLoginEntity(
											mContext, loginEntity);
									if (Constants.entityUser != null) {
										Constants.entityUser = null;
									}
									// 保存登录对象
									Constants.entityUser = loginEntity.l_user;

									// The main activity, when one is registered, is told to goHome
									// before this screen closes.
									if (Constants.mainActivity != null) {
										Constants.mainActivity.goHome();
									}
									// A successful response without l_user still saves the entity
									// and finishes with RESULT_OK; only the toast differs.
									if (Constants.entityUser != null) {
										Toast.makeText(mContext, "登录成功",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(mContext, "登录失败",
												Toast.LENGTH_SHORT).show();
									}
									setResult(RESULT_OK);
									finish();
								} else {
									Toast.makeText(mContext, loginEntity.msg,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		}
	}

	/**
	 * 游客
	 * 
	 * @param v
	 */
	public void btnNextYouke(View v) {
		if (Constants.mainActivity != null) {
			Constants.mainActivity.goHomeForYouke();
		}

		// Result code 1200 differs from RESULT_OK, so the caller can tell guest entry from a real
		// login.
		setResult(1200);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // requestWindowFeature must come before setContentView, and initView uses the injected
		 // views, so these steps keep this order.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.activity_login);
		mContext = LoginActivity.this;

		// With the boolean extra "flag" set, HyActivity is started on top at once, while the login
		// screen is still built below it.
		boolean flag = getIntent().getBooleanExtra("flag", false);
		if (flag) {
			Intent intent = new Intent();
			intent.setClass(mContext, HyActivity.class);
			startActivity(intent);
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen comes to the front the shared user is cleared, so no signed-in user
		// is seen until a login succeeds.
		Constants.entityUser = null;
	}

	private ShowAlertDialog mDialog = null;

	private void initView() {
		mDialog = new ShowAlertDialog(mContext);

		flagTag = UserPreferences.loadUserNamePasswordTag(mContext);
		ivFangKuang
				.setBackgroundResource(flagTag ? R.drawable.icon_login_fangkuang_o
						: R.drawable.bg_login_fangkuang);
		String user = UserPreferences.loadLoginUser(mContext);
		String pwd = UserPreferences.loadLoginPassword(mContext);
		// Saved credentials are refilled only when both name and password are non-blank.
		if (StringUtils.isNotBlank(user) && StringUtils.isNotBlank(pwd)) {
			mEdtName.setText(user);
			mEdtPwd.setText(pwd);
		}

		mEdtName.setOnEditorActionListener(onEditorActionListener);
		mEdtPwd.setOnEditorActionListener(onEditorActionListener);

		mEdtName.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				// beforeTextChanged still sees the old text, so the visibility it sets can lag one
				// edit behind; afterTextChanged repeats the check on the new text, and its result
				// is what remains.
				if (StringUtils.isBlank(mEdtName.getText().toString())) {
					layoutUserClear.setVisibility(View.INVISIBLE);
				} else {
					layoutUserClear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isBlank(mEdtName.getText().toString())) {
					layoutUserClear.setVisibility(View.INVISIBLE);
				} else {
					layoutUserClear.setVisibility(View.VISIBLE);
				}
			}
		});

		mEdtPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Only gaining focus updates the icons; losing focus leaves them as they are.
				if (hasFocus) {
					if (StringUtils.isBlank(mEdtPwd.getText().toString())) {
						layoutPwdClear.setVisibility(View.INVISIBLE);
						layoutPwdEye.setVisibility(View.INVISIBLE);
					} else {
						layoutPwdClear.setVisibility(View.VISIBLE);
						layoutPwdEye.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		mEdtPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (StringUtils.isBlank(mEdtPwd.getText().toString())) {
					layoutPwdClear.setVisibility(View.INVISIBLE);
					layoutPwdEye.setVisibility(View.INVISIBLE);
				} else {
					layoutPwdClear.setVisibility(View.VISIBLE);
					layoutPwdEye.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isBlank(mEdtPwd.getText().toString())) {
					layoutPwdClear.setVisibility(View.INVISIBLE);
					layoutPwdEye.setVisibility(View.INVISIBLE);
				} else {
					layoutPwdClear.setVisibility(View.VISIBLE);
					layoutPwdEye.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	// 按下完成或回车键时隐藏键盘
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textView, int actionId,
				KeyEvent event) {
			boolean handled = false;
			// Returning true consumes the Done or Enter action; other actions return false and
			// fall through to the default handling.
			if ((actionId == EditorInfo.IME_ACTION_DONE)
					|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
				// The keyboard is hidden for both fields, whichever one sent the action.
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(
						mEdtName.getWindowToken(), 0);
				inputMethodManager.hideSoftInputFromWindow(
						mEdtPwd.getWindowToken(), 0);
				handled = true;
			}
			return handled;
		}
	};

}
