/*
 * Parses a borrowing-record response into a BookListEntity of BookEntity items. status is
 * required, while code and msg are optional. When entity.success is set, each element of data.list
 * carries a bookpurchase array. Every purchase object overwrites the fields of one shared
 * BookEntity, so one item is added per list element, holding the last purchase's values.
 */
package com.alvara.sheguan.json;

import android.util.Log;

import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.BookListEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMyJieYueParser {
	public String json;
	private String TAG = "UserMyJieYueParser";
	
	public void setJson(String json){
		this.json = json;
	}
	
	public BookListEntity parser(){
		BookListEntity entity = new BookListEntity();
		// entity.list is replaced before parsing and never reassigned, so even a failed parse
		// returns an empty, non-null list.
		entity.list = new ArrayList<BookEntity>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String status = jsonObject.getString("status");
			Log.e("status", jsonObject.getString("status"));
			entity.setState(status);
			try{
				entity.resultCode = jsonObject.getString("code");
				Log.e("code", jsonObject.getString("code"));
			}catch(Exception e){
				
			}
			try{
				entity.msg = jsonObject.getString("msg");
				Log.e("msg", jsonObject.getString("msg"));
			}catch(Exception e){
				
			}
			if(entity.success){
				// Any exception in here is caught and ignored without calling error(), so the
				// result keeps its success state with a possibly short list. Causes include a
				// missing data or list key, or a missing field in a purchase.
				try{
					JSONObject dataObject = jsonObject.getJSONObject("data");
					try{
					entity.hasNextPage = (dataObject.getBoolean("hasNextPage"));
					Log.e("hasNextPage", String.valueOf(dataObject.getBoolean("hasNextPage")));
					}catch(Exception e){
						
					}
					JSONArray listArray = dataObject.getJSONArray("list");
					int listSize = listArray.length();
					
					for (int i = 0; i < listSize; i++) {
						JSONObject listObj = listArray.getJSONObject(i);
						BookEntity bookEntity = new BookEntity();
						JSONArray bookpurchase = listObj.getJSONArray("bookpurchase");
						
						int bookpurchaseSize = bookpurchase.length();
						
						// With two purchases, the second's id, bookId, bookAuthor, bookName and
						// picture replace the first's. An empty bookpurchase array still adds a
						// BookEntity with untouched defaults.
						for(int j=0;j<bookpurchaseSize;j++){
							JSONObject bookpurchaseObj = bookpurchase.getJSONObject(j);
							bookEntity.id = bookpurchaseObj.getString("id");
							bookEntity.bookId = bookpurchaseObj.getString("bookId");
							bookEntity.bookAuthor = bookpurchaseObj.getString("bookAuthor");
							bookEntity.bookName = bookpurchaseObj.getString("bookName");
							
							if(bookEntity.bookAuthor.equals("null") || bookEntity.bookAuthor.equals("NULL")||bookEntity.bookAuthor.equals("Null")){
								bookEntity.bookAuthor = "";
							}
							if(bookEntity.bookName.equals("null") || bookEntity.bookName.equals("NULL")||bookEntity.bookName.equals("Null")){
								bookEntity.bookName = "";
							}
							
							// The picture is tried in three shapes, in order. First, a
							// bookPictures array of objects with filePath, where the last entry
							// wins and an empty array gives "". Next, a plain bookPicture string.
							// Last, bookPictures read as a string. Both fallbacks prepend the
							// server base without the null-text check.
							try{
								
							JSONArray array = bookpurchaseObj.getJSONArray("bookPictures");
							int bookPicturesCount = array.length();
							
							if (bookPicturesCount > 0) {
								for (int k = 0; k < bookPicturesCount; k++) {
										JSONObject pictureObject = array.getJSONObject(k);
										bookEntity.bookPicture = (pictureObject.getString("filePath"));
										if(bookEntity.bookPicture.equals("null") || bookEntity.bookPicture.equals("NULL")||bookEntity.bookPicture.equals("Null")){
											bookEntity.bookPicture = "";
										}else{
											bookEntity.bookPicture = "http://203.0.113.10/591/ebooks/"+bookEntity.bookPicture;
										}
								}
							}else{
								bookEntity.bookPicture = "";
							}
							
							}catch(Exception e){
								
								try{
									String bookPicture = bookpurchaseObj.getString("bookPicture");
								bookEntity.bookPicture = "http://203.0.113.10/591/ebooks/"+bookPicture;
								}catch(Exception e2){
									String bookPicture = bookpurchaseObj.getString("bookPictures");
									bookEntity.bookPicture = "http://203.0.113.10/591/ebooks/"+bookPicture;
								}
							}
							
						}
						
						
							
							
							
							Log.e("aaaaaaaaaaaaa", "bbbbbbbbbbbb");
							Log.e("list.size", listSize+"");
							entity.list.add(bookEntity);
					}
					
				}catch(Exception e){
					
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			entity.error();
		}
		return entity;
	}
}
