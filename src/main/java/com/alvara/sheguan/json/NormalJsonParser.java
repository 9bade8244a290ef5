/*
 * Parses a generic response envelope into an HttpRequestEntity and accepts either key spelling.
 * status falls back to result, and msg falls back to message. If neither status key exists, the
 * state is set from an empty string. data and code are optional. Text that is not a JSON object,
 * or that lacks both msg and message, calls error().
 */
package com.alvara.sheguan.json;

import com.alvara.sheguan.entity.HttpRequestEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalJsonParser {
	public String json;
	private String TAG = "NormalJsonParser";
	
	public void setJson(String json){
		this.json = json;
	}
	
	public HttpRequestEntity parser(){
		HttpRequestEntity entity = new HttpRequestEntity();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String status = "";
			try{
				status = jsonObject.getString("status");
			}catch(Exception e){
				try{
					status = jsonObject.getString("result");
				}catch(Exception e2){
					
				}
			}
			entity.setState(status);
			try{
				entity.msg = jsonObject.getString("msg");
			}catch(Exception e){
				entity.msg = jsonObject.getString("message");
			}
			try{
				entity.data = jsonObject.getString("data");
			}catch(Exception e){
				
			}
			try{
				entity.resultCode = jsonObject.getString("code");
			}catch(Exception e){
				
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
			entity.error();
		}
		return entity;
	}
}
