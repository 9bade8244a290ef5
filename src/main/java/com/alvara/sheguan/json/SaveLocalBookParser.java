/*
 * Rebuilds a list of locally saved books from a JSON array, taking four keys from each object.
 * bookPicture is kept exactly as stored, with no prefix. There is no status or error flag. On any
 * parse error the stack trace is printed and the list built so far is returned. The caller
 * therefore gets the books before the first bad entry, or an empty list for unparsable text.
 */
package com.alvara.sheguan.json;

import android.util.Log;

import com.alvara.sheguan.entity.BookEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveLocalBookParser {
	public String json;
	private String TAG = "SaveLocalBookParser";

	public void setJson(String json) {
		this.json = json;
	}

	public List<BookEntity> parser() {
		List<BookEntity> list = new ArrayList<BookEntity>();
		try {
			JSONArray jsonArray = new JSONArray(json);

			
			int bookCount = jsonArray.length();
			// All four keys are required per entry; the first entry missing one ends the loop.
			for (int i = 0; i < bookCount; i++) {
				BookEntity data = new BookEntity();
				JSONObject object = jsonArray.getJSONObject(i);
				data.bookName = object.getString("bookName");
				Log.e("bookName", object.getString("bookName"));
				data.fileServerIndex = object.getString("fileServerIndex");
				Log.e("fileServerIndex", object.getString("fileServerIndex"));
				data.biaoQianFlag = object.getString("biaoQianFlag");
				Log.e("biaoQianFlag", object.getString("biaoQianFlag"));
				data.bookPicture = object.getString("bookPicture");
				Log.e("bookPicture", object.getString("bookPicture"));
				list.add(data);
			}

			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
