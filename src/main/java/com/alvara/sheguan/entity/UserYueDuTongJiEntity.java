/*
 * Reading statistics result that adds six counters to the shared response header: books seen out,
 * recommendations, books, reading time, reviews and shares. Each counter is a string with its own
 * getter and setter.
 */
package com.alvara.sheguan.entity;

/** The user's reading statistics, kept as the text the server sends. */
public class UserYueDuTongJiEntity extends HttpRequestEntity {
	/**
	 * Strings keep the server's text as sent, so a value must be parsed before any arithmetic, and
	 * a missing one stays null.
	 */
	private String SeeOutNum;
	private String RecommendationNum;
	private String BookNum;
	private String ReadTime;
	private String BookReview;
	private String ShareNum;

	public String getSeeOutNum() {
		return SeeOutNum;
	}

	public void setSeeOutNum(String seeOutNum) {
		SeeOutNum = seeOutNum;
	}

	public String getRecommendationNum() {
		return RecommendationNum;
	}

	public void setRecommendationNum(String recommendationNum) {
		RecommendationNum = recommendationNum;
	}

	public String getBookNum() {
		return BookNum;
	}

	public void setBookNum(String bookNum) {
		BookNum = bookNum;
	}

	public String getReadTime() {
		return ReadTime;
	}

	public void setReadTime(String readTime) {
		ReadTime = readTime;
	}

	public String getBookReview() {
		return BookReview;
	}

	public void setBookReview(String bookReview) {
		BookReview = bookReview;
	}

	public String getShareNum() {
		return ShareNum;
	}

	public void setShareNum(String shareNum) {
		ShareNum = shareNum;
	}
}
