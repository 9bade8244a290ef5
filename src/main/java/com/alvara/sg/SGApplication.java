/*
 * Application subclass that listens for the reader's read broadcast and reports each reading
 * session to the server, and also hands out one shared image loader. The receiver is registered in
 * onCreate and unregistered in onTerminate. Each broadcast with a non-blank bookId passes its
 * extras to RemoteUtils.addYueDuJiLu, but only when no earlier report is still pending, and
 * FBConstants.readTime is zeroed once the server accepts the report. getFinalBitmap builds its
 * loader on the first call and returns that same instance on every later call.
 */
package com.alvara.sg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.solbeno.app.FBConstants;
import com.alvara.sheguan.entity.HttpRequestEntity;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.StringUtils;
import com.alvara.shenguan.utils.WHTTHttpRequestCallBack;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;

import org.geometerplus.android.fbreader.FBReaderApplication;

public class SGApplication extends FBReaderApplication {

	/**
	 * Built with the context of the first getFinalBitmap call and kept for the life of the
	 * process.
	 */
	private static FinalBitmap mFinalBitmap;
	/**
	 * The fail displayer reads this field when it fires, so it shows whichever bitmap the latest
	 * getFinalBitmap call decoded.
	 */
	static Bitmap mDefaultBitmap = null;

	private BookReaderReceiver bookReaderReceiver = new BookReaderReceiver();
	
	@Override
	public void onCreate() {
		super.onCreate();

		IntentFilter filter = new IntentFilter();
		filter.addAction(FBConstants.ACTION_INTENT_READ);
		registerReceiver(bookReaderReceiver, filter);

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		unregisterReceiver(bookReaderReceiver);
	}

	public static FinalBitmap getFinalBitmap(Context context) {
		// Decoded again on every call, even when the loader already exists.
		mDefaultBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.bg_book_quesheng);
		if (mFinalBitmap == null) {
			mFinalBitmap = FinalBitmap.create(context);
			mFinalBitmap.configDisplayer(new Displayer() {

				@Override
				public void loadFailDisplay(View imageView, Bitmap bitmap) {
					// Views handed to this loader must be ImageViews, or the cast throws.
					ImageView image = (ImageView) imageView;
					image.setImageBitmap(mDefaultBitmap);
				}

				@Override
				public void loadCompletedisplay(View imageView, Bitmap bitmap,
						BitmapDisplayConfig bdc) {
					ImageView image = (ImageView) imageView;
					image.setImageBitmap(bitmap);
				}
			});
		}
		return mFinalBitmap;
	}

	/**
	 * True while an addYueDuJiLu request is pending; read broadcasts that arrive meanwhile are
	 * dropped, not queued.
	 */
	private boolean flagTjRunning = false;
	
	private class BookReaderReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(FBConstants.ACTION_INTENT_READ)) {
				
				String bookName = intent.getStringExtra("bookName");
				String bookId = intent.getStringExtra("bookId");
				String readtype = intent.getStringExtra("bookReadType");
				String readTime = intent.getStringExtra("bookReadTime");
				String shareNum = intent.getStringExtra("bookShareNum");
				String recommendation = intent.getStringExtra("bookRecommendation");
				String bookReview = intent.getStringExtra("bookReview");
				
				// A blank bookId means nothing is reported, and the flag is not touched.
				if (!StringUtils.isBlank(bookId) && !flagTjRunning) {					
					
					System.out.println("收到阅读统计广播 : " + System.currentTimeMillis());
					System.out.println("bookName : " + bookName);
					System.out.println("bookId : " + bookId);
					
					flagTjRunning = true;
					
					RemoteUtils.addYueDuJiLu(bookName, bookId,readtype,readTime,shareNum,recommendation,bookReview, new WHTTHttpRequestCallBack() {
						
						@Override
						public void result(Object object) {		
							// Cleared before the result is checked, so the next broadcast can
							// report whether or not this one succeeded.
							flagTjRunning = false;
							HttpRequestEntity requestEntity = (HttpRequestEntity) object;
							if (requestEntity.success) {
								
								// Zeroed only on success; a failed report leaves
								// FBConstants.readTime as it was.
								FBConstants.readTime = 0;
							}
						}
					});
					
				}
			}
		}
	}

}
