/*
 * Notice record with capitalised field names behind getters and setters; UserGongGaoAdapter shows
 * its title and date.
 */
package com.alvara.sheguan.entity;

import java.io.Serializable;

/** One message or notice; Content is HTML. */
public class UserTongZhiEntity implements Serializable {
	private String Title;
	/**
	 * Stored exactly as given; nothing here removes its markup.
	 */
	private String Content;
	private String CreateDate;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
}
