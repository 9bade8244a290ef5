/*
 * Reads build, content, id, url and version from the data object of a version-check response into
 * a UserVersionEntity. There is no status handling and no error() call. On a missing key the stack
 * trace is printed, and the entity is returned with only the setters that ran before it.
 */
package com.alvara.sheguan.json;

import com.alvara.sheguan.entity.UserVersionEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVersionParser {
	public String json;
	private String TAG = "UserVersionParser";
	
	public void setJson(String json){
		this.json = json;
	}
	
	public UserVersionEntity parser(){
		UserVersionEntity entity = new UserVersionEntity();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject object = jsonObject.getJSONObject("data");
			entity.setBuild(object.getString("build"));
			entity.setContent(object.getString("content"));
			entity.setId(object.getString("id"));
			entity.setUrl(object.getString("url"));
			entity.setVersion(object.getString("version"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entity;
	}
}
