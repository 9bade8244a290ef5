/*
 * Shows a confirm-download screen for a book described by the text in Constants.erweimaBook. The
 * text is split on the character with code 28. Field 3 is the book name, and fields 9 and 10 hold
 * the Base64-encoded picture and book URLs. Confirming queues a RobotDownloadEntity with
 * ZNDownLoadUtils, switches the main screen to its download tab if that screen exists, and closes.
 */
package com.alvara.sheguan.robot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvara.sg.R;
import com.alvara.sheguan.entity.RobotDownloadEntity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.StringUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class RobotShowBook extends FinalActivity {
	@ViewInject(id = R.id.top_view_title)
	private TextView mTextTopTitle;

	/**
	 * click = btnLeft binds the method btnLeft below by name, so it must keep that name and its
	 * View parameter.
	 */
	@ViewInject(id = R.id.top_view_btn_left, click = "btnLeft")
	private ImageButton mTopBtnLeft;

	@ViewInject(id = R.id.return_tv)
	private TextView return_tv;

	@ViewInject(id = R.id.true_download_tv)
	private TextView true_download_tv;

	@ViewInject(id=R.id.robot_show_img)
	private ImageView robot_show_img;

	@ViewInject(id=R.id.robot_show_text)
	private TextView robot_show_text;
	
	private Bitmap mDefaultBitmap;
	private FinalBitmap mFinalBitmap;
	// 顶部返回键按钮功能
	public void btnLeft(View v) {
		finish();
	}

	private String text = "";

	private String[] strs;
	
	private String imageURL="";
		
	private String bookURL="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_robot_show_book);
		// context is set here because it is used below to load the default cover.
		context=this;
		mTextTopTitle.setText("确认下载");
		mTopBtnLeft.setVisibility(View.VISIBLE);

		if(StringUtils.isNotBlank(Constants.erweimaBook)){
			text = Constants.erweimaBook;
			strs = text.split(String.valueOf((char) 28));
		}
		
		// More than 10 fields, that is at least 11, are needed because indexes 3, 9 and 10 are
		// read; a blank text leaves strs null, and the screen keeps its empty defaults.
		if(strs!=null && strs.length>10){
			imageURL=new String(Base64.decode(strs[9].getBytes(),Base64.DEFAULT));
			bookURL=new String(Base64.decode(strs[10].getBytes(),Base64.DEFAULT));
			
			System.out.println("imageURL : "+imageURL);
			System.out.println("bookURL : "+bookURL);
			
			robot_show_text.setText(strs[3]);
			mDefaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_book_quesheng);
			mFinalBitmap = FinalBitmap.create(context);
			mFinalBitmap.configLoadingImage(mDefaultBitmap);
			// The default cover is passed both as the loading image and as the failure image.
			mFinalBitmap.display(robot_show_img, imageURL, mDefaultBitmap, mDefaultBitmap);
		}
		
	
		
		true_download_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The same length check guards the click, so a short or missing text only closes
				// the screen.
				if(strs==null || strs.length<=10){
					finish();
					return;
				}
				RobotDownloadEntity entity=new RobotDownloadEntity();
				entity.setBookname(strs[3]);
				entity.setPicture(imageURL);
				entity.setUrl(bookURL);
				entity.setProgress(0f);
				Constants.testRobotUrlFlag=true;
				ZNDownLoadUtils.getInstance().addDownLoadTask(entity);
				// The main screen may already be destroyed and its reference cleared, in which
				// case only the task is queued.
				if(Constants.robotMainActivity!=null)
				Constants.robotMainActivity.gotoDownload();
				finish();
			}
		});
		
		return_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
				
			}
		});
		
	}
	
	private Context context;

}
