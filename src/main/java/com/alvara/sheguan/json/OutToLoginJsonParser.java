/*
 * Stores result on the entity and copies data into the shared Constants.LoginData field. Both keys
 * are required. If either is missing, LoginData keeps its previous value and error() is called; a
 * present result is still stored.
 */
package com.alvara.sheguan.json;

import android.util.Log;

import com.alvara.sheguan.entity.HttpRequestEntity;
import com.alvara.shenguan.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class OutToLoginJsonParser {
	public String json;
	private String TAG = "OutToLoginJsonParser";
	
	public void setJson(String json){
		this.json = json;
	}
	
	public HttpRequestEntity parser(){
		HttpRequestEntity entity = new HttpRequestEntity();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String result = jsonObject.getString("result");
			entity.result = result;
			String data = jsonObject.getString("data");
			Log.e("data", "data:"+data);
			Constants.LoginData = data;
		} catch (JSONException e) {
			e.printStackTrace();
			entity.error();
		}
		return entity;
	}
}
