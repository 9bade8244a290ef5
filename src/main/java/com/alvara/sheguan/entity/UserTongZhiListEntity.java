/*
 * One page of notices, with whether more follow, and the page number and page count as text.
 */
package com.alvara.sheguan.entity;

import java.util.ArrayList;
import java.util.List;

public class UserTongZhiListEntity extends HttpRequestEntity {
	public List<UserTongZhiEntity> list = new ArrayList<UserTongZhiEntity>();
	public boolean hasNextPage;
	public String pageNum;
	public String totalPageNum;
}
