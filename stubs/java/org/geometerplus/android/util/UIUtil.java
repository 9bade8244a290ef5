// Stand-in for the FBReader engine's UI helper: opens the reader activity for a book.
package org.geometerplus.android.util;

import android.app.Activity;
import android.content.Intent;

import org.geometerplus.android.fbreader.FBReader;

import bean.BaseBookEntity;
import bean.ConstantValue;

public abstract class UIUtil {
	public static void startBookFBReaderActivity(Activity activity, BaseBookEntity book) {
		Intent intent = new Intent(activity, FBReader.class);
		intent.putExtra(ConstantValue.BASEBOOK, book);
		activity.startActivity(intent);
	}
}
