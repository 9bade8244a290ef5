/*
 * The outline entries of a PDF, in a list that starts empty rather than null.
 */
package com.alvara.sheguan.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookMenuMarkListEntity implements Serializable {
	public List<BookMenuMarkEntity> list = new ArrayList<BookMenuMarkEntity>();
}
