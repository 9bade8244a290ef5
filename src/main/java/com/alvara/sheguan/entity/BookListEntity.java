/*
 * One page of books, plus whether a next page exists, with the page number and total as text.
 */
package com.alvara.sheguan.entity;

import java.util.ArrayList;
import java.util.List;

public class BookListEntity extends HttpRequestEntity {
	public List<BookEntity> list = new ArrayList<BookEntity>();
	public boolean hasNextPage;
	public String pageNum;
	public String total;
}
