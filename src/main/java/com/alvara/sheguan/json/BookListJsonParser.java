/*
 * Turns a server reply into a BookListEntity of BookEntity items. setJson must be called first,
 * since parser reads the json field. parser reads status, code and msg, then reads the paging
 * fields and the list from a data object. That data object sits either under an object-valued msg
 * or at the top level. Each list item may wrap its book fields in a nested book object, and
 * picture paths get a fixed image-server prefix. A failure before data is read marks the result
 * with error(), while a later failure returns what has been parsed so far.
 */
package com.alvara.sheguan.json;

import android.util.Log;

import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.BookListEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookListJsonParser {
	private String TAG = "BookListJsonParser";
	

	public String json;

	public void setJson(String string) {
		this.json = string;
	}

	public BookListEntity parser() {
		BookListEntity listEntity = new BookListEntity();
		JSONObject dataObject;
		try {
			JSONObject jsonObj = new JSONObject(json);
			String state = jsonObj.getString("status");
			Log.e("status", jsonObj.getString("status"));
			listEntity.setState(state);
            // code is optional: a missing one leaves resultCode unset without failing the parse,
            // and msg below is handled the same way.
            try{
			listEntity.resultCode = jsonObj.getString("code");
			Log.e("code", jsonObj.getString("code"));
            }catch(Exception e){}
			try{
				listEntity.msg = jsonObj.getString("msg");
				Log.e("msg", jsonObj.getString("msg"));
			}catch(Exception e){}
			// An object-valued msg carries the payload; when msg is absent or not an object, data
			// is looked up on the top-level object instead.
			try {
				dataObject = jsonObj.getJSONObject("msg");
			} catch (Exception e) {
				dataObject = jsonObj;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listEntity.error();
			return listEntity;
		}

		// Returns with only status, code and msg filled when success is false after setState.
		if (!listEntity.success) {
			return listEntity;
		}

		// Any JSONException in this block ends parsing with the items added so far and no error
		// flag. This includes a missing data object or a missing required item field.
		try {
            dataObject = dataObject.getJSONObject("data");
            listEntity.pageNum=String.valueOf(dataObject.getInt("pageNum"));
			Log.e("pageNum", String.valueOf(dataObject.getInt("pageNum")));
            listEntity.hasNextPage=dataObject.getBoolean("hasNextPage");
			Log.e("hasNextPage", String.valueOf(dataObject.getBoolean("hasNextPage")));
			try{
				listEntity.total = dataObject.getString("total");
				Log.e("total", dataObject.getString("total"));
			}catch(Exception e){}

			JSONArray array =dataObject.getJSONArray("list");
			if (array.length() == 0) {
				return listEntity;
			}
			for (int i = 0; i < array.length(); i++) {
				// dataObject is reused for each item and may be replaced by its nested book object
				// below, so from that point on the fields come from the nested object when it
				// exists.
				dataObject = array.getJSONObject(i);
				BookEntity entity = new BookEntity();
				
				entity.id = dataObject.getString("id");
				Log.e("id", dataObject.getString("id"));
				try
				{
					entity.bookId = dataObject.getString("bookId");
				}catch (Exception e){}
				try {
					dataObject = dataObject.getJSONObject("book");
				} catch (Exception e) {
				}
				entity.bookName = dataObject.getString("bookName");
				Log.e("bookName", dataObject.getString("bookName"));

				// org.json returns the text null for a JSON null value, hence the three spellings
				// checked here and for the author and pictures.
				if(entity.bookName.equals("null")||entity.bookName.equals("NULL")||entity.bookName.equals("Null")){
					entity.bookName="";
				}

				entity.bookAuthor = dataObject.getString("bookAuthor");
				Log.e("bookAuthor", dataObject.getString("bookAuthor"));

				if(entity.bookAuthor.equals("null")||entity.bookAuthor.equals("NULL")||entity.bookAuthor.equals("Null")){
					entity.bookAuthor="";
				}
				try {

					JSONArray jsonArray=dataObject.getJSONArray("bookPictures");
					 int bookPicSum=jsonArray.length();
					if(bookPicSum>0) {
						// Each picture overwrites bookPicture, so the last entry decides. For
						// example, a final filePath of covers/1.jpg becomes the prefix plus
						// covers/1.jpg, while a final null yields an empty string.
						for (int a = 0; a < bookPicSum; a++) {
							JSONObject pictureObject = jsonArray.getJSONObject(a);
							entity.bookPicture = pictureObject.getString("filePath");
							if (!entity.bookPicture.equals("null") && !entity.bookPicture.equals("NULL") && !entity.bookPicture.equals("Null")) {
								entity.bookPicture = "http://203.0.113.10/591/ebooks/" + entity.bookPicture;
							} else {
								entity.bookPicture = "";
							}
						}
					}
					else{
						entity.bookPicture = "";
					}
				
				}catch(Exception e) {
					// When "bookPictures" is not an array, a plain "bookPicture" string is tried,
					// then "bookPictures" read as a string. If both fail, the whole loop ends. JSON
					// null means no picture.
					try {
						entity.bookPicture = JSONObject.NULL.equals(dataObject.get("bookPicture")) ? "" : "http://203.0.113.10/591/ebooks/"+ dataObject.getString("bookPicture");
					}catch(Exception d){
						entity.bookPicture = JSONObject.NULL.equals(dataObject.get("bookPictures")) ? "" : "http://203.0.113.10/591/ebooks/"+ dataObject.getString("bookPictures");
					}
				}
				listEntity.list.add(entity);
			}

		} catch (JSONException e) {
			Log.e(TAG, "parser:" + e.toString());
		}
		return listEntity;
	}
}
