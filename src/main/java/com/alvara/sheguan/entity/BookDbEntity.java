package com.alvara.sheguan.entity;

import java.io.Serializable;

import bean.BaseBookEntity;

/**
 * A downloaded book file, stored with FinalDb. id is the book id (the key), name the file name,
 * path the file on the device.
 */
public class BookDbEntity implements Serializable {
	private String id;
	private String name;
	private String path;
	private String title;
	private String lastPosition;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLastPosition(String lastPosition) {
		this.lastPosition = lastPosition;
	}

	/** The book as the reader opens it. */
	public BaseBookEntity baseBookEntity() {
		BaseBookEntity book = new BaseBookEntity();
		book.setBook_path(path);
		book.setId(id);
		book.setTitle(title);
		return book;
	}
}
