/*
 * Parses a reply keyed by result and message into a UserNoteMessageEntity of UserNoteEntity items.
 * The paging flag comes from message.hasNextPage. Each list item gives id, comment and createDate,
 * plus comment1 and the book section from its nested readSign object. Every field is required: any
 * missing one calls error(), while items added before the failure stay in the list.
 */
package com.alvara.sheguan.json;

import android.util.Log;

import com.alvara.sheguan.entity.UserNoteEntity;
import com.alvara.sheguan.entity.UserNoteMessageEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookShuQianMessageJsonParser {
	private String TAG = "BookShuQianMessageJsonParser";
	

	public String json;

	public void setJson(String string) {
		this.json = string;
	}

	public UserNoteMessageEntity parser() {
		UserNoteMessageEntity listEntity = new UserNoteMessageEntity();
		try {
			JSONObject jsonObj = new JSONObject(json);
			String state = jsonObj.getString("result");
			listEntity.setState(state);
			JSONObject dataObject=jsonObj.getJSONObject("message");
			listEntity.hasNextPage=dataObject.getBoolean("hasNextPage");
			            		
			JSONArray array =dataObject.getJSONArray("list");
			int j = array.length();
			for (int i = 0; i < j; i++) {
				JSONObject obj= array.getJSONObject(i);
				UserNoteEntity entity= new UserNoteEntity();
				entity.setId(obj.getString("id"));
				Log.e("id", obj.getString("id"));
				entity.setComment(obj.getString("comment"));
				Log.e("comment", obj.getString("comment"));
				entity.setCreatTime(obj.getString("createDate"));
				Log.e("createDate", obj.getString("createDate"));
				// readSign's comment goes to comment1, separate from the item's own comment set
				// above.
				JSONObject jsonObject=obj.getJSONObject("readSign");
				entity.setComment1(jsonObject.getString("comment"));
				Log.e("comment", jsonObject.getString("comment"));
				entity.setBookSelection(jsonObject.getString("bookSection"));
				Log.e("bookSection", jsonObject.getString("bookSection"));
				// The section is stored first, then cleared when it holds the text null in any of
				// three spellings, which org.json produces for a JSON null.
				if(jsonObject.getString("bookSection").equals("null")||jsonObject.getString("bookSection").equals("Null")||jsonObject.getString("bookSection").equals("NULL")){
					entity.setBookSelection("");
				}

				listEntity.list.add(entity);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			listEntity.error();
		}
		return listEntity;
	}
}
