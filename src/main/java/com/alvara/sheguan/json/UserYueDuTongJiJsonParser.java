/*
 * Parses a reading-statistics response into a UserYueDuTongJiEntity. Of the top-level keys, only
 * status and msg are stored; code, responseCode and exception are read and discarded. When
 * entity.success is set, six counters are copied from data as strings in a fixed order.
 */
package com.alvara.sheguan.json;

import android.util.Log;

import com.alvara.sheguan.entity.UserYueDuTongJiEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserYueDuTongJiJsonParser {
	public String json;
	private String TAG = "UserYueDuTongJiJsonParser";
	public void setJson(String json){
		this.json = json;
	}
	public UserYueDuTongJiEntity parser() {
		UserYueDuTongJiEntity entity = new UserYueDuTongJiEntity();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String status = jsonObject.getString("status");
			// these keys are required; a missing one fails the whole parse
			String resultCode = jsonObject.getString("code");
			String responseCode = jsonObject.getString("responseCode");
			String exception = jsonObject.getString("exception");
			Log.e("status",status);
			entity.setState(status);
			entity.msg = jsonObject.getString("msg");
			if(entity.success){
				try{
					
					
					// A missing counter calls error(), but those set before it remain. If readTime
					// is absent, seeOutNum, recommendationNum and bookNum are already on the
					// entity.
					JSONObject Obj = jsonObject.getJSONObject("data");
					entity.setSeeOutNum(Obj.getString("seeOutNum"));
					Log.e("seeOutNum", Obj.getString("seeOutNum"));
					entity.setRecommendationNum(Obj.getString("recommendationNum"));
					Log.e("recommendationNum", Obj.getString("recommendationNum"));
					entity.setBookNum(Obj.getString("bookNum"));
					Log.e("bookNum", Obj.getString("bookNum"));
					entity.setReadTime(Obj.getString("readTime"));
					Log.e("readTime", Obj.getString("readTime"));
					entity.setBookReview(Obj.getString("bookReview"));
					Log.e("bookReview", Obj.getString("bookReview"));
					entity.setShareNum(Obj.getString("shareNum"));
					Log.e("shareNum", Obj.getString("shareNum"));
					
					
				} catch (JSONException e) {
					Log.e(TAG, "parser:"+e.toString());
					entity.error();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			entity.error();
		}
		return entity;
	}
}
