/*
 * Reads a bare JSON array, set through setJson, into a list of BookEntity notes. Each element
 * supplies author, name, countNum as commentNum and bookId as biJiId. aboutAuthor and the first
 * element of the bookPicture array are optional and, when absent, leave those fields untouched. A
 * failure on any required field stops the loop and returns the entries already added.
 */
package com.alvara.sheguan.json;

import android.util.Log;

import com.alvara.sheguan.entity.BookEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookNoteParser {
	private String TAG = "BookNoteParser";
	

	public String json;

	public void setJson(String string) {
		this.json = string;
	}

	public List<BookEntity> parser() {
		List<BookEntity> list = new ArrayList<BookEntity>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			int size=jsonArray.length();
			Log.e("aaaaaaaaaaaa",size+"");
			for(int i=0;i<size;i++) {

				JSONObject dataObject=jsonArray.getJSONObject(i);

				BookEntity book = new BookEntity();
				try{
					book.aboutAuthor = dataObject.getString("aboutAuthor");

				}catch (Exception w){}
				book.bookAuthor=dataObject.getString("bookAuthor");
				// Only index 0 is used; an empty or missing array throws, the exception is
				// swallowed, and bookPicture keeps its prior value.
				try{
					JSONArray s= dataObject.getJSONArray("bookPicture");
					book.bookPicture= "http://203.0.113.10/591/ebooks/"+s.getString(0);
				}catch (Exception w){}

				book.bookName=dataObject.getString("bookName");
				book.commentNum=dataObject.getString("countNum");
				book.biJiId=dataObject.getString("bookId");
				list.add(book);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
