package com.alvara.sheguan.entity;

import java.util.List;

/** The shelf list kept aside while a search result is shown. */
public class BookListReloadEntity {
	private List<BookEntity> list;
	private boolean hasNextPage;
	private int page;

	public void setList(List<BookEntity> list) {
		this.list = list;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
