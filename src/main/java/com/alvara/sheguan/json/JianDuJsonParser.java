/*
 * Turns a paged book-list JSON response into a BookListEntity. setJson stores the raw text, and
 * parser reads that field, so setJson must be called first. parser reads status and msg at the top
 * level and, only when entity.success is set, walks data.list into BookEntity items. If the
 * top-level text fails to parse or lacks status, error() is called on the entity. A failure inside
 * data only logs and keeps the items already added. Picture paths get a fixed server base prefix
 * unless they read as literal null text.
 */
package com.alvara.sheguan.json;

import android.util.Log;

import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.BookListEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JianDuJsonParser {
	public String json;
	private String TAG = "BookListJsonParser";

	public void setJson(String json) {
		this.json = json;
	}

	public BookListEntity parser() {
		BookListEntity entity = new BookListEntity();
		try {
			JSONObject jsonObject = new JSONObject(json);

			String status = jsonObject.getString("status");
			Log.e("status", jsonObject.getString("status"));
			entity.setState(status);
			// The caller toasts msg when the request failed.
			entity.msg = jsonObject.optString("msg");
			if (entity.success) {

				try {
					JSONObject dataObj = jsonObject.getJSONObject("data");

					// pageNum and hasNextPage share one try, so a missing pageNum also leaves
					// hasNextPage at its default. total sits in its own try and is read
					// independently.
					try {
						entity.pageNum = String.valueOf(dataObj.getInt("pageNum"));
						Log.e("pageNum", String.valueOf(dataObj.getInt("pageNum")));
						entity.hasNextPage = (dataObj.getBoolean("hasNextPage"));
						Log.e("hasNextPage", String.valueOf(dataObj.getBoolean("hasNextPage")));
					} catch (Exception e) {
					
					}
					try {
						entity.total = (dataObj.getString("total"));
						Log.e("total", dataObj.getString("total"));
					} catch (Exception e) {
						
					}

					// A missing list key, or a missing id, bookName or bookAuthor in any item,
					// jumps to the catch below and ends the loop. Items already added stay in
					// entity.list.
					JSONArray listArray = dataObj.getJSONArray("list");
					for (int i = 0; i < listArray.length(); i++) {
						JSONObject itemObject = listArray.getJSONObject(i);
						BookEntity itemEntity = new BookEntity();
						itemEntity.id = (itemObject.getString("id"));
						Log.e("id", itemObject.getString("id"));
						itemEntity.bookName = (itemObject.getString("bookName"));
						Log.e("bookName", itemObject.getString("bookName"));
						itemEntity.bookAuthor = (itemObject.getString("bookAuthor"));
						Log.e("bookAuthor", itemObject.getString("bookAuthor"));
						try{
						// getString would turn an array into its JSON text, so an array is sent to the fallback.
						if (itemObject.get("bookPictures") instanceof JSONArray) {
							throw new JSONException("bookPictures is an array");
						}
						itemEntity.bookPicture = (itemObject.getString("bookPictures"));
						Log.e("bookPictures", itemObject.getString("bookPictures"));
						// The server may send the text "null" in three casings; these become an
						// empty string instead of a URL ending in null.
						if(itemEntity.bookPicture.equals("null") || itemEntity.bookPicture.equals("NULL")||itemEntity.bookPicture.equals("Null")){
							itemEntity.bookPicture = "";
						}else{
							itemEntity.bookPicture = "http://203.0.113.10/591/ebooks/"+itemEntity.bookPicture;
							
							
							Log.e("bookPicture", itemEntity.bookPicture);
						}
						}catch (Exception e){
							
							
							
							// Array form: each entry overwrites bookPicture, so the last filePath
							// wins. Entries a.jpg then b.jpg leave the base plus b.jpg, and an
							// empty array yields "". If bookPictures is absent, getJSONArray
							// throws here and the outer data catch ends the item loop.
							JSONArray array = itemObject.getJSONArray("bookPictures");
							int bookPicturesCount = array.length();
							
							if (bookPicturesCount > 0) {
								for (int j = 0; j < bookPicturesCount; j++) {
										JSONObject pictureObject = array.getJSONObject(j);
										itemEntity.bookPicture = (pictureObject.getString("filePath"));
										if(itemEntity.bookPicture.equals("null") || itemEntity.bookPicture.equals("NULL")||itemEntity.bookPicture.equals("Null")){
											itemEntity.bookPicture = "";
										}else{
											itemEntity.bookPicture = "http://203.0.113.10/591/ebooks/"+itemEntity.bookPicture;
											
										}
								}
							}else{
								itemEntity.bookPicture = "";
							}
							
							
						
						}
						// bookPrice is read after the picture, so its absence also drops this item
						// and ends the loop.
						itemEntity.bookPrice = (itemObject.getString("bookPrice"));
						Log.e("bookPrice", itemObject.getString("bookPrice"));
						entity.list.add(itemEntity);
					}
				} catch (JSONException e) {
					Log.e(TAG, "parser:" + e.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			entity.error();
		}
		return entity;
	}
}
