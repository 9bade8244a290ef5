/*
 * One column: its name, description, id, status and creation date behind accessors, and its books
 * in a public list.
 */
package com.alvara.sheguan.entity;

import java.util.ArrayList;
import java.util.List;

/** One column (专题) with its books. */
public class ZhuanTiEntity {
	private String ColumnName;
	private String Description;
	private String Id;
	private String Status;
	private String CreateDate;
	/**
	 * Starts empty rather than null; it has no accessor, so books are added to it directly.
	 */
	public List<BookEntity> list = new ArrayList<BookEntity>();

	public String getColumnName() {
		return ColumnName;
	}

	public void setColumnName(String columnName) {
		ColumnName = columnName;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
}
