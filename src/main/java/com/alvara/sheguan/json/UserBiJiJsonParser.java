/*
 * Parses a paged notes response. The result key gives the state, and message holds an object with
 * hasNextPage and list. The list is kept as raw text in entity.data and handed to BookNoteParser,
 * whose result replaces entity.list. Any missing key calls error(). The page data is read without
 * checking entity.success.
 */
package com.alvara.sheguan.json;

import android.util.Log;

import com.alvara.sheguan.entity.BookListEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBiJiJsonParser {
	public String json;
	private String TAG = "NormalJsonParser";

	public void setJson(String json) {
		this.json = json;
	}

	public BookListEntity parser() {
		BookListEntity entity = new BookListEntity();
		try {
			JSONObject jsonObject = new JSONObject(json);
			
			String status = jsonObject.getString("result");
			Log.e("status", "status:"+jsonObject.getString("result"));
		entity.setState(status);
		JSONObject msgObj = jsonObject.getJSONObject("message");
		Log.e("msg", "msg:"+jsonObject.getString("message"));
			entity.hasNextPage = msgObj.getBoolean("hasNextPage");
			entity.data = msgObj.getString("list");
			BookNoteParser parser = new BookNoteParser();
			parser.setJson(entity.data);
			entity.list = parser.parser();

		} catch (JSONException e) {
			e.printStackTrace();
			entity.error();
		}
		return entity;
	}
}
