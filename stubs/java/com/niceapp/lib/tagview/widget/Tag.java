// Stand-in for the TagView library's tag: one entry of a TagListView (id, title, checked state, background drawable).
package com.niceapp.lib.tagview.widget;

public class Tag {
	private int id;
	private String title;
	private boolean checked;
	private int backgroundResId;

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getBackgroundResId() {
		return backgroundResId;
	}

	public void setBackgroundResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
	}
}
