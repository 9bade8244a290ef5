/*
 * Parses a free-book list reply into a BookListEntity. status, code and msg are all required, and
 * a missing one marks the result with error(). On success, each entry of data.message becomes a
 * BookEntity with id, name, picture, file-server index and an end date converted by
 * TimeUtils.getStrTime. Each entry also gets fixed values for isMianFei, biaoQianFlag and
 * mianFeiBookStatus. A failure inside the list keeps the entries parsed before it and leaves the
 * success state as set.
 */
package com.alvara.sheguan.json;

import android.util.Log;

import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.BookListEntity;
import com.alvara.shenguan.utils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookMianFeiJsonParser {
	private String TAG = "BookMianFeiJsonParser";
	
	

	public String json;

	public void setJson(String string) {
		this.json = string;
	}

	public BookListEntity parser() {
		BookListEntity listEntity = new BookListEntity();
		try {
			JSONObject jsonObj = new JSONObject(json);
			String state = jsonObj.getString("status");
			listEntity.setState(state);
			listEntity.resultCode=jsonObj.getString("code");
			listEntity.msg = jsonObj.getString("msg");
			if (listEntity.success) {
				JSONArray array;
				try {

					array = jsonObj.getJSONObject("data").getJSONArray("message");
					for (int i = 0; i < array.length(); i++) {
						JSONObject dataObject = array.getJSONObject(i);
						BookEntity entity = new BookEntity();

						entity.id = dataObject.getString("id");
						Log.e("id", dataObject.getString("id"));
						entity.bookName = dataObject.getString("bookName");
						Log.e("bookName", dataObject.getString("bookName"));
						entity.bookPicture = dataObject.getString("bookPicture");
						Log.e("bookPicture", dataObject.getString("bookPicture"));

						
						// A picture holding the text null in any spelling becomes an empty string;
						// any other value gets the image-server prefix.
						if(!entity.bookPicture.equals("null")&&!entity.bookPicture.equals("NULL")&&!entity.bookPicture.equals("Null")) {
							entity.bookPicture = "http://203.0.113.10/591/ebooks/"+ entity.bookPicture;
						}
						else{
							entity.bookPicture="";
						}						
						entity.fileServerIndex=dataObject.getString("fileServerIndex");
						Log.e("fileServerIndex", dataObject.getString("fileServerIndex"));
						// These three constants are the same for every entry this parser produces.
						entity.isMianFei="1";
						entity.biaoQianFlag="2";
						String time=dataObject.getString("endDate");
						time=TimeUtils.getStrTime(time);
						entity.MianFeiTime=time;
						entity.mianFeiBookStatus="5";								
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
