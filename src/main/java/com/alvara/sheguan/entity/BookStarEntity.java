/*
 * A request result carrying a book's star level as text.
 */
package com.alvara.sheguan.entity;

public class BookStarEntity extends HttpRequestEntity {
	public String level;
}
