/*
 * Reads hot search tags from a status/code/msg reply into a HotTagListEntity, requiring all three
 * keys and calling error() if one is missing. On success, each element of data.list becomes a
 * HotTagEntity with operationId as id and hotWordName in both keyword fields. A failure inside the
 * list is only logged, and the tags read before it are kept.
 */
package com.alvara.sheguan.json;

import android.util.Log;

import com.alvara.sheguan.entity.HotTagEntity;
import com.alvara.sheguan.entity.HotTagListEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotTagJsonParser {
	private String TAG = "HotTagJsonParser";
	

	public String json;

	public void setJson(String string) {
		this.json = string;
	}

	public HotTagListEntity parser() {
		HotTagListEntity listEntity = new HotTagListEntity();
		try {
			JSONObject jsonObj = new JSONObject(json);
			String state = jsonObj.getString("status");
			listEntity.setState(state);
			listEntity.resultCode=jsonObj.getString("code");
			listEntity.msg = jsonObj.getString("msg");

			if (listEntity.success) {
				JSONArray array;
				try {
					array=jsonObj.getJSONObject("data").getJSONArray("list");				
					for (int i = 0; i < array.length(); i++) {
						JSONObject dataObject = array.getJSONObject(i);
						HotTagEntity entity = new HotTagEntity();
						entity.id= dataObject.getString("operationId");
						entity.hotKeyWord=dataObject.getString("hotWordName");
						entity.hotKeyNumber= dataObject.getString("hotWordName");
						listEntity.list.add(entity);
					}
				} catch (JSONException e) {
					Log.e(TAG, "parser:" + e.toString());
				}
			
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			listEntity.error();
		}
		return listEntity;
	}
}
