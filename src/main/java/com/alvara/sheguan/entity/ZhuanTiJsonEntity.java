/*
 * One page of columns, with whether more follow and the page number.
 */
package com.alvara.sheguan.entity;

import java.util.ArrayList;
import java.util.List;

public class ZhuanTiJsonEntity extends HttpRequestEntity {
	public List<ZhuanTiEntity> list = new ArrayList<ZhuanTiEntity>();
	public boolean hasNextPage;
	public String pageNum;
}
