/*
 * Resets a forgotten password in two steps: the user enters an account and a phone number and
 * requests an SMS verification code, then enters the code and the new password twice and submits.
 * The code request and the submit run the same account and phone checks before calling
 * RemoteUtils, and each call shows a progress dialog that its callback dismisses. A 60-second
 * TimeCount starts only when the code request does not return result code "500"; it disables the
 * code button and shows the seconds left. One toggle image switches both password fields between
 * masked and plain text together.
 */
package com.alvara.sheguan.user;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.sg.R;
import com.alvara.sheguan.entity.HttpRequestEntity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.PhoneIsMobile;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.ShowAlertDialog;
import com.alvara.shenguan.utils.StringUtils;
import com.alvara.shenguan.utils.WHTTHttpRequestCallBack;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 重置密码
 *
 */
public class ActivityChangePassword extends FinalActivity {
	@ViewInject(id = R.id.top_view_title)
	private TextView mTextTopTitle;
	@ViewInject(click = "btnLeft", id = R.id.top_view_btn_left)
	private ImageButton mTopBtnLeft;
	/**
	 * Created in initView and shared by both requests; each callback dismisses the dialog its
	 * request opened.
	 */
	private ShowAlertDialog alertDialog;
	private Context mContext;

	@ViewInject(id = R.id.login_layout_tag)
	private LinearLayout login_layout_tag;
	@ViewInject(click = "phone_num_btn", id = R.id.phone_num_btn)
	private TextView phone_num_btn;
	/**
	 * Built once in initView and restarted by every accepted code request.
	 */
	private TimeCount time;

	@ViewInject(id = R.id.login_next)
	private TextView login_next;

	@ViewInject(id = R.id.username_edit)
	private EditText username_edit;
	@ViewInject(id = R.id.phone_num_edit)
	private EditText phone_num_edit;
	@ViewInject(id = R.id.yan_num_edit)
	private EditText yan_num_edit;
	@ViewInject(id = R.id.overwright_num_edit)
	private EditText overwright_num_edit;
	@ViewInject(id = R.id.input_num_edit)
	private EditText input_num_edit;

	/**
	 * Filled from the fields on each submit click and then read by getChangePassword, so the
	 * request sends exactly the values that passed validation.
	 */
	private String usernameStr;
	private String phoneStr;
	private String yanStr;
	private String overwrightStr;
	private String inputStr;

	@ViewInject(id = R.id.forget_iv_fangkuang)
	private ImageView forget_iv_fangkuang;
	/**
	 * Flipped on each tap of forget_iv_fangkuang; true selects plain text and the
	 * icon_login_fangkuang_o background, false selects the masked display and bg_login_fangkuang.
	 */
	private Boolean flagTag = false;// 密码是否可见

	/**
	 * 获取验证码
	 * 
	 * @param v
	 */
	public void phone_num_btn(View v) {
		// Called through the click="phone_num_btn" injection on the code button, and reads the
		// current field text on every press.
		String phone = phone_num_edit.getText().toString();
		String username = username_edit.getText().toString();
		getYanZhengMa(phone, username);
	}

	/*
	 * 获取验证码
	 */
	private void getYanZhengMa(String phone, String username) {
		// The checks run in order and stop at the first failure, so only one toast appears. The
		// phone must be non-blank, exactly 11 characters and accepted by PhoneIsMobile.isMobile; a
		// 10-character number fails the length check before isMobile runs.
		if (StringUtils.isBlank(username)) {
			Toast.makeText(mContext, "请输入账号", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isBlank(phone)) {
			Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (phone.length() != 11) {
			Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else if (!PhoneIsMobile.isMobile(phone)) {
			Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
			RemoteUtils.getYanZhengMa(phone, username,
					new WHTTHttpRequestCallBack() {
						@Override
						public void result(Object obj) {
							alertDialog.dismissProgressDlg();
							HttpRequestEntity getZhengData = (HttpRequestEntity) obj;
							// The server message is shown whether or not the code was sent.
							Toast.makeText(mContext, getZhengData.msg,
									Toast.LENGTH_SHORT).show();
							String resultCode = getZhengData.resultCode;
							// Any code other than "500" counts as sent and starts the countdown;
							// "500" leaves the button clickable so the user can retry at once.
							if (!resultCode.equals("500")) {
								time.start();// 验证码倒计时开始
							}
						}
					});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		// This must be set before initView, because the dialog and the toasts use it.
		mContext = this;
		initView();// 初始化数据
	}

	/**
	 * 初始化数据
	 */
	private void initView() {
		// 初始化加载框的影藏，显示
		alertDialog = new ShowAlertDialog(mContext);
		mTextTopTitle.setText("忘记密码");
		mTopBtnLeft.setVisibility(View.VISIBLE);
		mTopBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 60000 ms in total with a tick every 1000 ms, so the hint counts whole seconds down from
		// about 60.
		time = new TimeCount(60000, 1000);// 验证码倒计时

		forget_iv_fangkuang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flagTag = !flagTag;
				forget_iv_fangkuang
						.setBackgroundResource(flagTag ? R.drawable.icon_login_fangkuang_o
								: R.drawable.bg_login_fangkuang);// 设置背景图
				// Both password fields take the same transformation, so the new password and its
				// confirmation are always shown or hidden together.
				input_num_edit
						.setTransformationMethod(flagTag ? HideReturnsTransformationMethod
								.getInstance() : PasswordTransformationMethod
								.getInstance());// 设置是否可见
				overwright_num_edit
						.setTransformationMethod(flagTag ? HideReturnsTransformationMethod
								.getInstance() : PasswordTransformationMethod
								.getInstance());// 设置是否可见
			}
		});// 设置点击事件

		login_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These are stored in fields rather than locals because getChangePassword reads
				// them after validation.
				usernameStr = username_edit.getText().toString();
				phoneStr = phone_num_edit.getText().toString();
				yanStr = yan_num_edit.getText().toString();
				overwrightStr = overwright_num_edit.getText().toString();
				inputStr = input_num_edit.getText().toString();

				if (StringUtils.isBlank(usernameStr)) {
					Toast.makeText(mContext, "请输入账号", Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isBlank(phoneStr)) {
					Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
				} else if (phoneStr.length() != 11) {
					Toast.makeText(mContext, "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
				} else if (!PhoneIsMobile.isMobile(phoneStr)) {
					Toast.makeText(mContext, "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isBlank(yanStr)) {
					Toast.makeText(mContext, "验证码为空", Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isBlank(overwrightStr)
						|| StringUtils.isBlank(inputStr)) {
					Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
				} else if (overwrightStr.length() < 6) {
					Toast.makeText(mContext, "密码不能少于6位", Toast.LENGTH_SHORT)
							.show();
				} else if (inputStr.length() < 6) {
					Toast.makeText(mContext, "密码不能少于6位", Toast.LENGTH_SHORT)
							.show();
				} else if (inputStr.length() > 20
						|| overwrightStr.length() > 20) {
					Toast.makeText(mContext, "密码不能大于20位", Toast.LENGTH_SHORT)
							.show();
				} else if (!inputStr.equals(overwrightStr)) {
					Toast.makeText(mContext, "两次密码不一致", Toast.LENGTH_SHORT)
							.show();
				} else {
					// This is reached only when every check passes, so both password strings are
					// equal here.
					getChangePassword();// 重置密码
				}
			}
		});
	}

	private void getChangePassword() {
		alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
		// Both the password and its confirmation are sent, and they are already known to match.
		RemoteUtils.requestResetPassword(usernameStr, yanStr, phoneStr, inputStr,
				overwrightStr, new WHTTHttpRequestCallBack() {
					@Override
					public void result(Object obj) {
						HttpRequestEntity entity = (HttpRequestEntity) obj;
						// The dialog is dismissed before branching, so it closes on both success
						// and failure.
						alertDialog.dismissProgressDlg();
						if (entity.success) {
							Toast.makeText(ActivityChangePassword.this,
									"密码重置成功", Toast.LENGTH_SHORT).show();
							// The screen closes only on success; on failure the entered values
							// stay so the user can retry after reading entity.msg.
							finish();
						} else {
							Toast.makeText(ActivityChangePassword.this,
									entity.msg, Toast.LENGTH_SHORT)
									.show();

						}
					}
				});
	}

	/**
	 * 
	 * 验证码倒计时
	 * 
	 * **/
	class TimeCount extends CountDownTimer {
		/**
		 * TimeCount is an inner class so it can reach phone_num_btn in the enclosing activity.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the countdown ends, the button becomes clickable again and its prompt text
			// returns.
			phone_num_btn.setClickable(true);
			phone_num_btn.setHint("发送验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			phone_num_btn.setClickable(false);
			// Integer division truncates, so 45500 ms left shows "45秒后重新发送". Setting clickable to
			// false on every tick keeps the button disabled for the whole countdown.
			phone_num_btn.setHint(millisUntilFinished / 1000 + "秒后重新发送");
		}
	}

}
