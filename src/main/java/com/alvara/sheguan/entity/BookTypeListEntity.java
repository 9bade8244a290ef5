/*
 * A request result holding the category list, which starts empty.
 */
package com.alvara.sheguan.entity;

import java.util.ArrayList;
import java.util.List;

public class BookTypeListEntity extends HttpRequestEntity {
	public List<BookTypeEntity> list = new ArrayList<BookTypeEntity>();
}
