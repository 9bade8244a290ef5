/*
 * Turns the topic-list JSON reply stored in json into a ZhuanTiJsonEntity. It reads status, code
 * and msg first, then, only when the entity reports success, the paging fields and each topic with
 * its books. Call setJson before parser(). A malformed reply or a missing status, code or msg
 * marks the entity with error(). A failure inside data is logged instead, and the list keeps the
 * topics read before it.
 */
package com.alvara.sheguan.json;

import android.util.Log;

import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.ZhuanTiEntity;
import com.alvara.sheguan.entity.ZhuanTiJsonEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhuanTiJsonParser {
	public String json;
	private String TAG = "ZhuanTiJsonParser";
	/**
	 * 设置json
	 * 
	 * @param j
	 */
	public void setJson(String j) {
		this.json = j;
	}

	/**
	 * 解析
	 */
	public ZhuanTiJsonEntity parser() {
		ZhuanTiJsonEntity zhuanTiJsonEntity = new ZhuanTiJsonEntity();
		// The list is created before any parsing, so callers get an empty list rather than null
		// when parsing fails.
		zhuanTiJsonEntity.list = new ArrayList<ZhuanTiEntity>();
		try {
			JSONObject js = new JSONObject(json);
			String status = js.getString("status");// 服务器返回状态
			zhuanTiJsonEntity.setState(status);
			zhuanTiJsonEntity.resultCode = js.getString("code");
			zhuanTiJsonEntity.msg = js.getString("msg");
			// success is read right after setState; when it is false, list stays empty and pageNum
			// and hasNextPage are left unset.
			if (zhuanTiJsonEntity.success) {
				try {
					JSONObject js_data = js.getJSONObject("data");//返回data字段对象
					
					// pageNum arrives as a number and is kept as text, for example 3 becomes "3".
					zhuanTiJsonEntity.pageNum= String.valueOf(js_data.getInt("pageNum"));
					zhuanTiJsonEntity.hasNextPage=js_data.getBoolean("hasNextPage");
					JSONArray js_list=js_data.getJSONArray("list");//返回data字段内容
					int Datasize = js_list.length();
					for (int l = 0; l < Datasize; l++) {
						ZhuanTiEntity z_entity = new ZhuanTiEntity();// 初始化实体对象
						JSONObject js_list_jsonObject = js_list.getJSONObject(l);
						z_entity.setColumnName(js_list_jsonObject.getString("columnName"));// 设置专题名称
						z_entity.setStatus(js_list_jsonObject.getString("status"));// 设置专题状态
						z_entity.setId(js_list_jsonObject.getString("id"));// 设置专题ID
						z_entity.setDescription(js_list_jsonObject.getString("description"));// 设置专题描述
						z_entity.setCreateDate(js_list_jsonObject.getString("createDate"));// 设置专题时间
						JSONArray  bookList= js_list_jsonObject.getJSONArray("bookList");
						int bookListSize = bookList.length();
						for (int b = 0; b < bookListSize; b++) {
							BookEntity book = new BookEntity();
							JSONObject bookObject = bookList.getJSONObject(b);
							book.bookName = bookObject.getString("bookName");// 设置书名
							book.bookAuthor = bookObject.getString("bookAuthor");// 设置作者
							try {
								
								JSONArray js_bookPicture =bookObject.getJSONArray("bookPictures");
								int p_size = js_bookPicture.length();
								// With several pictures each pass overwrites bookPicture, so the
								// last entry's filePath is the one kept; an empty array gives an
								// empty string.
								if (p_size > 0) {
									for (int f = 0; f < p_size; f++) {
										JSONObject js_bookPicture_obj = js_bookPicture.getJSONObject(f);
										book.bookPicture = js_bookPicture_obj
												.getString("filePath");
										// The literal text null in any of these three spellings
										// means no picture; any other path is prefixed with the
										// ebooks base URL, so covers/a.jpg becomes that base
										// followed by covers/a.jpg.
										if (book.bookPicture.equals("null")
												|| book.bookPicture
														.equals("NULL")
												|| book.bookPicture
														.equals("Null")) {
											book.bookPicture = "";
										} else {
											book.bookPicture = "http://203.0.113.10/591/ebooks/"
													+ book.bookPicture;
										}
									}
								} else {
									book.bookPicture = "";
								}
							} catch (Exception e) {
								// Reached when bookPictures is not an array or an element lacks
								// filePath. The picture then comes from a plain bookPicture
								// string, or else from bookPictures read as a string. A
								// JSONException from that last try ends the whole data block at
								// the catch below.
								try {
									book.bookPicture = "http://203.0.113.10/591/ebooks/"+ bookObject.getString("bookPicture");
								} catch (Exception e2) {
									book.bookPicture = "http://203.0.113.10/591/ebooks/"+ bookObject.getString("bookPictures");
								}
							}
							book.id = bookObject.getString("id");// 设置书籍ID
							book.press = bookObject.getString("press");// 设置出版社
							z_entity.list.add(book);
						}
						zhuanTiJsonEntity.list.add(z_entity);
					}
				} catch (JSONException e) {
					Log.e(TAG, "parser:" + e.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			zhuanTiJsonEntity.error();
		}
		return zhuanTiJsonEntity;
	}
}
