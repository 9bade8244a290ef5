package com.alvara.sheguan.entity;

/**
 * The detail of one book with this user's state for it. lendStatus: "1" on loan to this user,
 * "2"/"3" can be borrowed, "0" read without lending.
 */
public class BookDetailEntity extends HttpRequestEntity {
	public BookEntity book;
	public String lendStatus = "0";
	public long lendStartTime;
	public String lendTime;
	public int isFree;
	public String freeTime;
	public String collectionStatus;
	public String starLevel;
	public String recommendStatus;
	public String tuijianStatus;
	public String coolStatus;
	public String lendStartDate;
	public String lendDay;
}
