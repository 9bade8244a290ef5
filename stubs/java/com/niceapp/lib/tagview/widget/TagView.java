// Stand-in for the TagView library's tag view: the text view TagListView shows for one tag.
package com.niceapp.lib.tagview.widget;

import android.content.Context;
import android.widget.TextView;

public class TagView extends TextView {
	public TagView(Context context) {
		super(context);
	}
}
