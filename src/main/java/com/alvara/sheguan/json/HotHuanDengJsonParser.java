/*
 * Turns a status reply whose data is an array into an HttpRequestEntity carrying
 * BookHuanDengEntity items. Each item takes fileUrl as photoUrl, and isBanner is true only when
 * location equals "0". Any missing key calls error().
 */
package com.alvara.sheguan.json;

import com.alvara.sheguan.entity.BookHuanDengEntity;
import com.alvara.sheguan.entity.HttpRequestEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotHuanDengJsonParser {
	private String TAG = "HotHuanDengJsonParser";
	/**
	 * Filled by parser and handed to the result as huandenglist. It is a field, so it lives across
	 * calls and each parser run appends to the same list.
	 */
	private List<BookHuanDengEntity> list = new ArrayList<BookHuanDengEntity>();


	public String json;

	public void setJson(String string) {
		this.json = string;
	}

	public HttpRequestEntity parser() {
		HttpRequestEntity listEntity = new HttpRequestEntity();
		try {
			JSONObject jsonObj = new JSONObject(json);
			String state = jsonObj.getString("status");
			listEntity.setState(state);
			
			JSONArray dataArray = jsonObj.getJSONArray("data");
				int size=dataArray.length();
				for (int i=0;i<size;i++){
					BookHuanDengEntity entity=new BookHuanDengEntity();
					JSONObject data = dataArray.getJSONObject(i);
					entity.photoUrl=data.getString("fileUrl");
					entity.isBanner=data.getString("location").equals("0");
					
					list.add(entity);
				}
				// Assigned only after the whole array is read, so a failure on any item leaves
				// huandenglist unset on the result.
				listEntity.huandenglist=list;
		} catch (JSONException e) {
			e.printStackTrace();
			listEntity.error();
		}
		return listEntity;
	}
}
