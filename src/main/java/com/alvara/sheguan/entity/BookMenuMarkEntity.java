package com.alvara.sheguan.entity;

import java.io.Serializable;

/** One outline entry of a PDF. level is the depth (0 at the top), page the outline's page text. */
public class BookMenuMarkEntity implements Serializable {
	private String title;
	private int level;
	private String page;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}
}
