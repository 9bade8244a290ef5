/*
 * Parses a paged book list into a BookListEntity. status, code and msg are required, and
 * data.hasNextPage and data.list are read when the reply succeeds. Each item yields a BookEntity
 * with required id, name, author, press, picture and price, and optional bookId, freeTime and flag
 * fields. biaoQianFlag is derived from adType, dataType and airPy as traced below. A failure
 * inside the list is only logged, and the entries parsed so far are kept.
 */
package com.alvara.sheguan.json;

import android.util.Log;

import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.BookListEntity;
import com.alvara.shenguan.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BooksStarListJsonParser {
	private String TAG = "BooksStarListJsonParser";
	

	public String json;

	public void setJson(String string) {
		this.json = string;
	}

	public BookListEntity parser() {
		BookListEntity listEntity = new  BookListEntity();
		try {
			JSONObject jsonObj = new JSONObject(json);
			String state = jsonObj.getString("status");
			listEntity.setState(state);
			listEntity.resultCode=jsonObj.getString("code");
			listEntity.msg = jsonObj.getString("msg");
			if (listEntity.success) {
				JSONArray array;
				try {
										
					JSONObject jsonObj1 =jsonObj.getJSONObject("data");
					listEntity.hasNextPage=jsonObj1.getBoolean("hasNextPage");	
					array = jsonObj1.getJSONArray("list");
					for (int i = 0; i < array.length(); i++) {
						JSONObject dataObject = array.getJSONObject(i);
						BookEntity entity = new BookEntity();

						entity.id = dataObject.getString("id");
						try{
							entity.bookId = dataObject.getString("bookId");
						}catch (Exception e){}
						entity.bookName = dataObject.getString("bookName");
						entity.bookAuthor = dataObject.getString("bookAuthor");
						entity.press = dataObject.getString("press");
						entity.bookPicture = dataObject.getString("bookPicture");
						if(!entity.bookPicture.equals("null")&&!entity.bookPicture.equals("NULL")&&!entity.bookPicture.equals("Null")) {
							entity.bookPicture = "http://203.0.113.10/591/ebooks/"+ entity.bookPicture;
						}
						else{
							entity.bookPicture="";
						}
						try{
							// adType 1 gives flag 2 and any other adType gives 8; a missing adType
							// leaves the flag as it was.
							entity.biaoQianFlag = dataObject.getString("adType").equals("1") ? "2" : "8";
						}catch(Exception w){}

						if (entity.biaoQianFlag.equals("8")){//服务器标签
							try{
								// dataType minus one becomes the flag, so dataType 4 gives 3; a
								// non-numeric dataType leaves the flag at 8.
								entity.biaoQianFlag=String.valueOf(Integer.parseInt(dataObject.getString("dataType"))-1);
								if(entity.biaoQianFlag.equals("3")){	//导流
									
										// For flag 3, airPy 1 gives 1 and anything else gives 0; a
										// missing airPy throws before the assignment and leaves
										// the flag at 3.
										entity.isGouMai=dataObject.getString("airPy");		
										Log.e("aaaaaaa", entity.isGouMai);									
										entity.biaoQianFlag=entity.isGouMai.equals("1")?"1":"0";									
								}								
							}catch (Exception s){}
						}
						
						try{
							entity.MianFeiTime=dataObject.getString("freeTime");
						}catch (Exception e){}
						
						// Only a non-blank freeTime is checked, and the text null in any of three
						// spellings is replaced by a fixed date string.
						if(StringUtils.isNotBlank(entity.MianFeiTime)){
							if(entity.MianFeiTime.equals("null")||entity.MianFeiTime.equals("NULL")||entity.MianFeiTime.equals("Null")){
								entity.MianFeiTime="2016-3-14";
							}							
						}												
						entity.bookPrice = dataObject.getString("bookPrice");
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
