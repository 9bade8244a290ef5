/*
 * Mutable record of one queued download: book name, picture, URL, progress and status, each behind
 * a plain getter and setter.
 */
package com.alvara.sheguan.entity;

/** One book in the robot's download queue. status 1 = downloading; progress in percent. */
public class RobotDownloadEntity {
	private String bookname;
	private String picture;
	private String url;
	/**
	 * A float, so a fractional percent such as 42.5 is kept.
	 */
	private float progress;
	/**
	 * Holds 0 until setStatus is called.
	 */
	private int status;

	public String getBookname() {
		return bookname;
	}

	public void setBookname(String bookname) {
		this.bookname = bookname;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
