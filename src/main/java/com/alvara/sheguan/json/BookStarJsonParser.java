/*
 * Extracts a star level from a status/code/msg reply into a BookStarEntity. On success,
 * data.starLevel is read as an int and stored as text, so 4 becomes "4". A missing or non-numeric
 * starLevel also calls error(), just as a missing status, code or msg does.
 */
package com.alvara.sheguan.json;

import android.util.Log;

import com.alvara.sheguan.entity.BookStarEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class BookStarJsonParser {
	private String TAG = "BookStarJsonParser";
	

	public String json;

	public void setJson(String string) {
		this.json = string;
	}

	public BookStarEntity parser() {
		BookStarEntity listEntity = new  BookStarEntity();
		try {
			JSONObject jsonObj = new JSONObject(json);
			String state = jsonObj.getString("status");
			listEntity.setState(state);
			listEntity.resultCode=jsonObj.getString("code");
			listEntity.msg = jsonObj.getString("msg");

			if (listEntity.success) {
				try {
					listEntity.level= String.valueOf(jsonObj.getJSONObject("data").getInt("starLevel"));						
				} catch (JSONException e) {
					Log.e(TAG, "parser:" + e.toString());
					listEntity.error();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listEntity.error();
		}
		return listEntity;
	}
}
