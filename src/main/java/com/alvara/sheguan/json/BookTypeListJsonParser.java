/*
 * Builds a BookTypeListEntity of classification entries from a reply keyed by result and message.
 * Only a missing result calls error(). On success, each element of message.list supplies level,
 * name, number, type and id into the c_-prefixed fields of a BookTypeEntity.
 */
package com.alvara.sheguan.json;

import android.util.Log;

import com.alvara.sheguan.entity.BookTypeEntity;
import com.alvara.sheguan.entity.BookTypeListEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookTypeListJsonParser {
	private String TAG = "BookTypeListJsonParser";


	public String json;

	public void setJson(String string) {
		this.json = string;
	}

	public BookTypeListEntity parser() {
		BookTypeListEntity listEntity = new BookTypeListEntity();
		try {
			JSONObject jsonObj = new JSONObject(json);
			String state = jsonObj.getString("result");
			listEntity.setState(state);


			if (listEntity.success) {
				JSONArray array;
				// A failure here, such as a missing field in one entry, is only logged: the
				// entries before it stay and the success state is unchanged.
				try {
					array=jsonObj.getJSONObject("message").getJSONArray("list");
					for (int i = 0; i < array.length(); i++) {
						JSONObject dataObject = array.getJSONObject(i);
						BookTypeEntity entity = new BookTypeEntity();

						entity.c_classificationLevel=dataObject.getString("classificationLevel");
						entity.c_classificationName=dataObject.getString("classificationName");
						entity.c_classificationNumber=dataObject.getString("classificationNumber");
						entity.c_classificationType=dataObject.getString("classificationType");
						entity.c_classificationId=dataObject.getString("id");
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
