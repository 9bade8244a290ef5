/*
 * A request result holding the hot search words, starting as an empty list.
 */
package com.alvara.sheguan.entity;

import java.util.ArrayList;
import java.util.List;

public class HotTagListEntity extends HttpRequestEntity {
	public List<HotTagEntity> list = new ArrayList<HotTagEntity>();
}
