/*
 * Lets the signed-in user edit nickname, phone, gender and avatar, and stores the result both on
 * the server and in the shared Constants.entityUser. onCreate and initView fill the screen from
 * Constants.entityUser. A new avatar is produced by a chain of startActivityForResult calls and
 * myHandler messages: camera or gallery, then a square crop, then saving to a file and uploading
 * it. The upload's returned data is kept in imageData. btnRight validates the fields, then sends
 * name, phone, gender code and imageData; on success it writes them back to the shared user and
 * preferences and closes. The screen also starts logout and password change, whose results may
 * close it.
 */
package com.alvara.sheguan.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.sg.R;
import com.alvara.sg.SGApplication;
import com.alvara.sheguan.entity.HttpRequestEntity;
import com.alvara.shenguan.utils.CircleImageView;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.FileUtils;
import com.alvara.shenguan.utils.PhoneIsMobile;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.ShowAlertDialog;
import com.alvara.shenguan.utils.StringUtils;
import com.alvara.shenguan.utils.UserPreferences;
import com.alvara.shenguan.utils.WHTTHttpRequestCallBack;

import java.io.File;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 个人信息界面
 * 
 */
public class UserInfoActivity extends FinalActivity {
	@ViewInject(id = R.id.top_view_btn_left, click = "btnLeft")
	private ImageButton mTopBtnLeft;
	@ViewInject(id = com.solbeno.app.R.id.top_view_textbtn_right, click = "btnRight")
	private Button mTopBtnRight;
	@ViewInject(id = R.id.top_view_title)
	private TextView mTextTopTitle;
	@ViewInject(id = R.id.userinfo_et_name)
	private EditText etName;
	@ViewInject(id = R.id.userinfo_et_phone)
	private EditText etPhone;
	@ViewInject(id = R.id.userinfo_iv_header)
	private CircleImageView ivHeader;
	@ViewInject(id = R.id.sex_linear, click = "sex_linear")
	private RelativeLayout sex_linear;
	@ViewInject(id = R.id.userinfo_tv_sex)
	private TextView tvSex;
	@ViewInject(id = R.id.bottom, click = "bottomClick")
	private RelativeLayout bottomRela;

	private LinearLayout userinfo_changepassword;

	private Context mContext;
	/**
	 * Index 0 is "男", and the sex dialog always preselects index 0 whatever the current value is.
	 */
	private String[] strItems = { "男", "女" };
	/**
	 * Gender code sent to the server: "L17_1" for male, "L17_2" for female. It stays "" until
	 * onCreate loads a sex or the user picks one, so a user with no stored sex sends "".
	 */
	private String gender1 = "";
	/**
	 * Value sent as the photo on save; it starts as the stored photo and is replaced only by a
	 * successful upload.
	 */
	private String imageData = "";
	private FinalBitmap mFinalBitmap = null;

	private ShowAlertDialog alertDialog;
	/**
	 * Holds the placeholder drawable until a crop finishes, after which MSG_SHOW_CROP replaces it
	 * with the cropped bitmap.
	 */
	private Bitmap mDefaultBitmap = null;
	/**
	 * Set when the camera is opened and read again when the camera result arrives, so both steps
	 * must happen in this same instance.
	 */
	private File mTempCameraFile = null;

	/**
	 * Display text ("男" or "女") copied into entityUser.o_parentOrgan on a successful save; null if
	 * no sex was loaded or chosen.
	 */
	private String SEX;
	/**
	 * 初始化消息
	 */
	private int MSG_OPEN_CAMERA = 0;
	private int MSG_OPEN_ALBUM = 1;
	private int MSG_SHOW_CAMERA = 2;
	private int MSG_SHOW_ALBUM = 3;
	private int MSG_OPEN_CROP = 4;
	private int MSG_SHOW_CROP = 5;
	/**
	 * Becomes true only after a crop, so a save copies the cropped bitmap into the shared user and
	 * never the placeholder.
	 */
	private Boolean flag = false;

	/**
	 * Picking an item sets gender1, the label and SEX together, so the code sent and the text
	 * saved stay matched.
	 */
	public void sex_linear(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("性别");
		builder.setSingleChoiceItems(strItems, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (strItems[which].equals("女")) {
							gender1 = "L17_2";
							tvSex.setText("女");
							SEX = "女";
						} else {
							gender1 = "L17_1";
							tvSex.setText("男");
							SEX = "男";
						}
						dialog.dismiss();
					}
				});
		AlertDialog dia = builder.create();
		dia.show();
	}

	/**
	 * Logout: starts LoginActivity with request 1500, then clears the cached photo, stored login,
	 * ticket, login data and cookie. The login result is handled in onActivityResult.
	 */
	public void bottomClick(View v) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, 1500);
		Constants.entityUser.bitmapPhoto = null;
		UserPreferences.clearUserLoginEntity(mContext);
		Constants.ssoticket = null;
		Constants.LoginData = null;
		UserPreferences.clearCookie(mContext);
	}

	public void btnLeft(View v) {
		finish();
	}

	/**
	 * Checks run in order and stop at the first failure: blank name, blank phone, length not 11,
	 * then PhoneIsMobile. For example "1380013800" fails at the length check before isMobile runs.
	 */
	public void btnRight(View v) {
		hideKeyboard();
		String name = etName.getText().toString();
		String phone = etPhone.getText().toString();
		if (StringUtils.isBlank(name)) {
			Toast.makeText(mContext, "请输入昵称!", Toast.LENGTH_SHORT).show();
			return;
		}

		if (StringUtils.isBlank(phone)) {
			Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}

		if (phone.length() != 11) {
			Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!PhoneIsMobile.isMobile(phone)) {
			Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
		Log.e("gender1", "geender1:" + gender1);
		RemoteUtils.requestUpdateUser(name, phone, gender1, imageData,
				new WHTTHttpRequestCallBack() {
					@Override
					public void result(Object obj) {
						// The progress dialog shown above is closed here on both success and
						// failure.
						alertDialog.dismissProgressDlg();
						HttpRequestEntity entity = (HttpRequestEntity) obj;
						if (entity.success) {
							Toast.makeText(mContext, entity.msg,
									Toast.LENGTH_SHORT).show();
							// Name and phone are read again from the fields when the reply
							// arrives, not taken from the values that were sent.
							Constants.entityUser.userName = etName.getText()
									.toString();
							Constants.entityUser.phone = etPhone.getText()
									.toString();
							Constants.entityUser.o_parentOrgan = SEX;
							Constants.entityUser.photo = imageData;
							if (flag) {
								Constants.entityUser.bitmapPhoto = mDefaultBitmap;
							}
							UserPreferences.saveUserEntity(mContext,
									Constants.entityUser, imageData);
							finish();
						} else {
							Toast.makeText(mContext, entity.msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_info);
		mContext = this;
		// Publishes this instance through Constants so other screens can reach it.
		Constants.userInfoActivity = this;
		initView();

		if (StringUtils.isNotBlank(Constants.entityUser.userName)) {
			etName.setText(Constants.entityUser.userName);
		}
		if (StringUtils.isNotBlank(Constants.entityUser.phone)) {
			etPhone.setText(Constants.entityUser.phone);
		} else {
			etPhone.setText("");
		}

		// Any stored value other than "男" is treated as female.
		if (StringUtils.isNotBlank(Constants.entityUser.o_parentOrgan)) {
			if (Constants.entityUser.o_parentOrgan.equals("男")) {
				gender1 = "L17_1";
				SEX = "男";
			} else {
				gender1 = "L17_2";
				SEX = "女";
			}
			tvSex.setText(Constants.entityUser.o_parentOrgan);
		}

		Log.e("isNotBlack_readerType", "isNotBlack_readerType:"
				+ Constants.entityUser.readerType);
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// alertDialog must exist before btnRight or uploadImage run, because both call it without
		// a null check.
		alertDialog = new ShowAlertDialog(mContext);
		mTextTopTitle.setText("我的");
		mTopBtnLeft.setVisibility(View.VISIBLE);
		mTopBtnRight.setVisibility(View.VISIBLE);
		mTopBtnRight.setText("保存");
		Resources res = mContext.getResources();
		mDefaultBitmap = BitmapFactory.decodeResource(res,
				R.drawable.sheguanmoren);
		mFinalBitmap = SGApplication.getFinalBitmap(this);
		mFinalBitmap.configLoadingImage(mDefaultBitmap);
		// Starts from the stored photo, so saving without picking a new avatar sends the old one
		// again.
		imageData = Constants.entityUser.photo;
		if (StringUtils.isNotBlank(Constants.entityUser.photo)) {
			// A bitmap cached by an earlier crop is shown directly; otherwise the photo name is
			// appended to the image server path and loaded, with the placeholder used while
			// loading and on failure.
			if (Constants.entityUser.bitmapPhoto != null) {
				ivHeader.setImageBitmap(Constants.entityUser.bitmapPhoto);
			} else {
				mFinalBitmap.display(ivHeader, "http://203.0.113.10/591/ebooks/"
						+ Constants.entityUser.photo, mDefaultBitmap,
						mDefaultBitmap);
			}
		} else {
			// No stored photo: the placeholder is set as background, not as image.
			ivHeader.setBackgroundResource(R.drawable.sheguanmoren);
		}
		ivHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				showImagePicker();
			}
		});

		userinfo_changepassword = (LinearLayout) findViewById(R.id.userinfo_changepassword);
		userinfo_changepassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ForgotPasswordActivity.class);
				// Request 888; a RESULT_OK reply also closes this screen.
				startActivityForResult(intent, 888);
			}
		});

	}

	/**
	 * 上传图片交互
	 */
	private void uploadImage(File file) {
		// The server message is shown in every case, but imageData changes only on success. After
		// a failed upload the header still shows the new bitmap while the old photo value is
		// saved.
		alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
		RemoteUtils.uploadUserIcon(file, new WHTTHttpRequestCallBack() {
			@Override
			public void result(Object obj) {
				alertDialog.dismissProgressDlg();
				HttpRequestEntity entity = (HttpRequestEntity) obj;
				Toast.makeText(mContext, entity.msg, Toast.LENGTH_SHORT).show();
				if (entity.success) {
					imageData = entity.data;
				}
			}
		});
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		// Both fields are cleared, since either one may hold focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
	}

	/**
	 * 显示提示拍照和相册提示框
	 */
	private void showImagePicker() {
		final String[] items = { "拍摄照片", "从相册中选取" };
		new AlertDialog.Builder(this)
				.setTitle("上传头像")
				.setItems(items,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Item 0 is the camera, anything else the gallery; both go through
								// myHandler, not straight to an intent.
								if (which == 0) {
									myHandler.sendMessage(myHandler
											.obtainMessage(MSG_OPEN_CAMERA));
								} else {
									myHandler.sendMessage(myHandler
											.obtainMessage(MSG_OPEN_ALBUM));
								}
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * The messages form a chain. OPEN_CAMERA and OPEN_ALBUM start external pickers.
	 * onActivityResult turns their replies into SHOW_CAMERA and SHOW_ALBUM. Each of these resolves
	 * a file path and posts OPEN_CROP. The crop reply becomes SHOW_CROP, which saves and uploads
	 * the image.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 打开相册
			if (msg.what == MSG_OPEN_ALBUM) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, "请选择位置"),
						998);
			}
			// 打开相机
			else if (msg.what == MSG_OPEN_CAMERA) {
				// The camera writes to a new file with a generated name under the SD card path;
				// the same file is read back in MSG_SHOW_CAMERA.
				String mFileName = FileUtils.createFileName();
				mTempCameraFile = new File(FileUtils.getSdCardPath(), mFileName
						+ ".jpg");
				Intent intent = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(mTempCameraFile));
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 999);
			}
			// 裁剪照片
			else if (msg.what == MSG_SHOW_CAMERA) {
				// The camera already wrote to mTempCameraFile, so only its path is forwarded to
				// cropping.
				String imagePath = mTempCameraFile.getPath();
				Message crop = new Message();
				crop.what = MSG_OPEN_CROP;
				crop.obj = imagePath;
				myHandler.sendMessage(crop);
			} else if (msg.what == MSG_SHOW_ALBUM) {
				Uri uri = (Uri) msg.obj;
				String path;
				// A content Uri is resolved through the media store; if that throws, the Uri's own
				// path is used instead.
				try {
					path = getRealPath(uri);
				} catch (Exception e) {
					path = uri.getPath();
				}
				Message crop = new Message();
				crop.what = MSG_OPEN_CROP;
				crop.obj = path;
				myHandler.sendMessage(crop);
			} else if (msg.what == MSG_OPEN_CROP) {
				// Requests a square crop (aspect 1:1) scaled to 200 by 200 pixels. Because
				// return-data is set, the bitmap comes back in the result's "data" extra.
				String path = String.valueOf(msg.obj);
				Uri uri = Uri.fromFile(new File(path));
				Intent intent = new Intent();
				intent.setAction("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);// 裁剪框比例
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 200);// 输出图片大小
				intent.putExtra("outputY", 200);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 997);
			} else if (msg.what == MSG_SHOW_CROP) {
				// The cropped bitmap is written to a new file before uploading, and it also
				// becomes mDefaultBitmap with flag set, so a later save caches it.
				Bitmap bitmap = (Bitmap) msg.obj;
				String mFileName = FileUtils.createFileName();
				File mTempFile = new File(FileUtils.getSdCardPath(), mFileName
						+ ".jpg");
				FileUtils.savePhoto(bitmap, mTempFile);
				mDefaultBitmap = bitmap;
				flag = true;
				ivHeader.setImageBitmap(bitmap);
				uploadImage(mTempFile);
			}
		}
	};

	/**
	 * Reads the MediaStore DATA column of the first row; returns null when the query finds no row,
	 * and the cursor is closed in every case.
	 */
	public String getRealPath(Uri contentUri) {
		String path = null;
		String[] images_data = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, images_data,
				null, null, null);
		try {
			if (cursor.moveToFirst()) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				path = cursor.getString(column_index);
			}
		} finally {
			cursor.close();
		}
		return path;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 照相
		if (requestCode == 999 && resultCode == RESULT_OK) {
			myHandler.sendMessage(myHandler.obtainMessage(MSG_SHOW_CAMERA));

			// 相册
		} else if (requestCode == 998 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			Message msgAlbum = new Message();
			msgAlbum.what = MSG_SHOW_ALBUM;
			msgAlbum.obj = uri;
			myHandler.sendMessage(msgAlbum);
			// 裁剪图片
		} else if (requestCode == 997 && resultCode == RESULT_OK) {
			Bitmap bmap = (Bitmap) data.getParcelableExtra("data");
			Message msgCrop = new Message();
			msgCrop.what = MSG_SHOW_CROP;
			msgCrop.obj = bmap;
			myHandler.sendMessage(msgCrop);

		} else if (requestCode == 1500 && resultCode == RESULT_OK) {
			// A completed login is passed back to this screen's caller before it closes.
			setResult(RESULT_OK);
			finish();

		} else if (requestCode == 1500 && resultCode == 1200) {
			// Result code 1200 from login refreshes the hot list if that screen exists and flags
			// the bookshelf for refresh.
			if (Constants.hotActivity != null) {
				Constants.hotActivity.changeAdapter();
			}
			Constants.refreshShuku = true;
			finish();
		} else if (requestCode == 888 && resultCode == RESULT_OK) {
			finish();
		}
	}
}
