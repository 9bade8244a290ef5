/*
 * Changes the password of a known account using the old password and the new password entered
 * twice, submitted with the top-bar right button. btnRight hides the keyboard, validates the
 * fields and calls RemoteUtils.requestUpdatePassword. On success it clears the cached login state
 * in Constants and UserPreferences and opens LoginActivity, so the user has to sign in again with
 * the new password.
 */
package com.alvara.sheguan.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.sg.R;
import com.alvara.sheguan.entity.HttpRequestEntity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.ShowAlertDialog;
import com.alvara.shenguan.utils.StringUtils;
import com.alvara.shenguan.utils.UserPreferences;
import com.alvara.shenguan.utils.WHTTHttpRequestCallBack;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/** 
 * 修改密码
 * */
public class ForgotPasswordActivity extends FinalActivity{
	@ViewInject(id =R.id.top_view_title)
	private TextView mTextTopTitle;
	@ViewInject(click = "btnLeft",id= R.id.top_view_btn_left)
	private ImageButton mTopBtnLeft;
	@ViewInject(click = "btnRight",id= com.solbeno.app.R.id.top_view_textbtn_right)
	private Button mTopBtnRight;
	@ViewInject(id =R.id.forgot_et_username)
	private EditText etuserName;
	@ViewInject(id =R.id.forgot_et_newpwd)
	private EditText etNewPwd;
	@ViewInject(id =R.id.forgot_et_newpwd2)
	private EditText etNewPwd2;
	@ViewInject(id =R.id.forgot_et_oldpwd)
	private EditText etOldPwd;
	
	private Context mContext;
	private ShowAlertDialog alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because the platform rejects it
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(R.layout.activity_forgotpassord);
		mContext=this;
		initView();
	}
	private void initView(){
		//初始化加载框
		alertDialog = new ShowAlertDialog(mContext);
		
		mTextTopTitle.setText("修改密码");
		
		mTopBtnLeft.setVisibility(View.VISIBLE);
		mTopBtnRight.setVisibility(View.VISIBLE);
		// The right button is shown only here, and its taps reach btnRight through the injected
		// click name.
		mTopBtnRight.setText("提交");
	}
	//返回键
	public void btnLeft(View v){
		// Called through the click="btnLeft" injection on the top-left button.
		finish();
	}
	public void btnRight(View v){
		final String name=etuserName.getText().toString();
		String oldpwd=etOldPwd.getText().toString();
		String newpwd=etNewPwd.getText().toString();
		String newpwd2=etNewPwd2.getText().toString();
		// The keyboard is hidden from each field's window before any check, so it closes even when
		// validation fails.
		InputMethodManager imm=(InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(etuserName.getWindowToken(),0);
		imm.hideSoftInputFromWindow(etOldPwd.getWindowToken(),0);
		imm.hideSoftInputFromWindow(etNewPwd.getWindowToken(),0);
		imm.hideSoftInputFromWindow(etNewPwd2.getWindowToken(),0);
		 // The checks stop at the first failure. The old password only has to be non-blank, while
		 // each new password must be 6 to 20 characters and both must match; "abcdef" and "abcdeg"
		 // pass the length checks and fail only on equality.
		 if(StringUtils.isBlank(name)){
			Toast.makeText(mContext, "账号错误", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isBlank(oldpwd)){
			Toast.makeText(mContext, "请输入旧密码", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isBlank(newpwd2)||StringUtils.isBlank(newpwd)){
			Toast.makeText(mContext, "请输入新密码", Toast.LENGTH_SHORT).show();
		}else if (newpwd2.length()<6||newpwd.length()<6) {
			Toast.makeText(mContext, "新密码不能少于6位", Toast.LENGTH_SHORT).show();
		}else if (newpwd2.length()>20||newpwd.length()>20) {
			Toast.makeText(mContext, "新密码不能大于20位", Toast.LENGTH_SHORT).show();
		}else if(!newpwd2.equals(newpwd)){
			Toast.makeText(mContext, "两次密码不一致", Toast.LENGTH_SHORT).show();
		}else{
			alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
			// Only the first new password is sent, since equality was already checked.
			RemoteUtils.requestUpdatePassword(name, oldpwd, newpwd, new WHTTHttpRequestCallBack() {
				@Override
				public void result(Object obj) {
					alertDialog.dismissProgressDlg();
					HttpRequestEntity entity=(HttpRequestEntity) obj;
					if(entity.success){
						Toast.makeText(mContext, "密码修改成功", Toast.LENGTH_SHORT).show();
						
						// Clearing the cached photo, ticket, login data, saved login entity, saved
						// password and cookie leaves no session that depends on the old password.
						Constants.entityUser.bitmapPhoto=null;
						Constants.ssoticket=null;
						Constants.LoginData=null;
						UserPreferences.clearUserLoginEntity(mContext);
						UserPreferences.saveLoginPassword(mContext, "");
						UserPreferences.clearCookie(mContext);
						// LoginActivity starts before this screen finishes, and RESULT_OK tells
						// the caller that the change succeeded.
						Intent intent=new Intent(mContext, LoginActivity.class);
						startActivity(intent);//登录界面
						setResult(RESULT_OK);
						finish();
					}else{
						// On failure the server message is shown and the form stays filled in.
						Toast.makeText(mContext, entity.msg, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}
