/*
 * Parses a paged announcement response into a UserTongZhiListEntity. status, code, msg and the
 * data object are all required before the success check, so a failed response without data also
 * calls error(). On success each entry supplies title, content and uploadTime. A missing key in
 * any entry stops the loop and calls error(), leaving earlier entries in entity.list.
 */
package com.alvara.sheguan.json;

import com.alvara.sheguan.entity.UserTongZhiEntity;
import com.alvara.sheguan.entity.UserTongZhiListEntity;
import com.alvara.shenguan.utils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGongGaoJsonParser {
	public String json;
	private String TAG = "UserGongGaoJsonParser";
	public void setJson(String json){
		this.json = json;
	}
	public UserTongZhiListEntity parser() {
		UserTongZhiListEntity entity = new UserTongZhiListEntity();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String status = jsonObject.getString("status");
			entity.setState(status);
			entity.resultCode = jsonObject.getString("code");
			entity.msg = jsonObject.getString("msg");
			
			JSONObject dataObj = jsonObject.getJSONObject("data");
			if(entity.success){
				entity.hasNextPage = dataObj.getBoolean("hasNextPage");
				JSONArray gonggaoArray = dataObj.getJSONArray("list");
				int size = gonggaoArray.length();
				// An empty list adds nothing and leaves hasNextPage as read above.
				if(size != 0){
					for (int i = 0; i < size; i++) {
						UserTongZhiEntity gonggaoEntity = new UserTongZhiEntity();
						JSONObject gonggaoObj = gonggaoArray.getJSONObject(i);
						String title = gonggaoObj.getString("title");
						String content = gonggaoObj.getString("content");
						String creatData = gonggaoObj.getString("uploadTime");
						// Only the string formatted by TimeUtils.getStrTime is stored, not the raw
						// uploadTime.
						String strTime = TimeUtils.getStrTime(creatData);
						gonggaoEntity.setTitle(title);
						gonggaoEntity.setContent(content);
						gonggaoEntity.setCreateDate(strTime);
						entity.list.add(gonggaoEntity);
					}
				}
			}
			} catch (JSONException e) {
			e.printStackTrace();
			entity.error();
			}
		return entity;
		}
}
