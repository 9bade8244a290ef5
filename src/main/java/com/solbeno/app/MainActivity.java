/*
 * Shows a layout and handles three button methods taking a View: one opens a fixed EPUB path in
 * the reader, one stops speech recognition if a recognizer exists, and one does nothing. A
 * recognizer listener logs dictation events, and a static helper builds a PDF viewing intent.
 */
package com.solbeno.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import bean.BaseBookEntity;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.io.File;

import org.geometerplus.android.util.UIUtil;

public class MainActivity extends Activity {

	SpeechRecognizer mIat;

	/**
	 * Dictation callbacks that only log, so results are never stored or shown.
	 */
	private RecognizerListener mRecoListener = new RecognizerListener() {
		// 听写结果回调接口
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			Log.e("Result:", "MyLog " + results.getResultString());
		}

		// 会话发生错误回调接口
		@Override
		public void onError(SpeechError error) {
			Log.e("Result:", "MyLog onError" + error.getErrorDescription());
			//获取错误码描述
			error.getPlainDescription(true);
		}

		// 开始录音
		@Override
		public void onBeginOfSpeech() {
			Log.e("Result:", "MyLog onBeginOfSpeech");
		}

		//volume音量值，data音频数据
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
		}

		public void onVolumeChanged(int volume) {
			
		}
		// 结束录音
		@Override
		public void onEndOfSpeech() {
			Log.e("Result:", "MyLog onEndOfSpeech");
		}

		// 扩展用接口
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_activity);

	}

	public void openBookBtn(View v) {
		// Builds an entity holding only a hard-coded path, then hands it to the reader launcher.
		BaseBookEntity bookEntity = new BaseBookEntity();
		bookEntity.setBook_path("/sdcard/crash/ttt.epub");
	
	    // File.length returns 0 for a missing file, so a logged 0 signals a bad path.
	    File f = new File("/sdcard/crash/ttt.epub");
	    Log.e("a", "MyLog:" + f.length());
		UIUtil.startBookFBReaderActivity(MainActivity.this, bookEntity);
	}

	public void stopBookBtn(View view) {
		// Skips stopping when no recognizer has been set, avoiding a null dereference.
		if (mIat != null) {
			mIat.stopListening();
		}
	}

	public void seeBookBtn(View view) {
		
	}

	/**
	 * For example, "/sdcard/a.pdf" becomes a file URI typed application/pdf.
	 */
	public static Intent getPdfFileIntent(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Allows starting the intent from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(url));
		intent.setDataAndType(uri, "application/pdf");
		return intent;
	}
	
	
}
