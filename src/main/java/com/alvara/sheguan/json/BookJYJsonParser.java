/*
 * Parses a single book-detail response into a BookDetailEntity. parser() first copies the
 * top-level status, code and msg. Only when the entity's success flag is set afterwards does it
 * read data, taking book fields from data.book and lending and user-relation states from data
 * itself. The book fields and four lending fields are required, so any absent one is logged and
 * leads to error(). Star level, collection, pick and recommend states each default to "0" when
 * their object or key is missing.
 */
package com.alvara.sheguan.json;

import android.util.Log;

import com.alvara.sheguan.entity.BookDetailEntity;
import com.alvara.sheguan.entity.BookEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class BookJYJsonParser {
    private String TAG = "BookJYJsonParser";
    public String json;

    public void setJson(String json) {
        this.json = json;
    }

    public BookDetailEntity parser() {
        BookDetailEntity httpRequestEntity = new BookDetailEntity();
        try {
            JSONObject jsonObject = new JSONObject(json);
            String status = jsonObject.getString("status");
            httpRequestEntity.setState(status);
            httpRequestEntity.resultCode = jsonObject.getString("code");
            httpRequestEntity.msg = jsonObject.getString("msg");

            // The flag here is whatever setState left on the entity; when it is not set, data is
            // never read and only the envelope fields are returned.
            if (httpRequestEntity.success) {
                try {
                    JSONObject dataObj = jsonObject.getJSONObject("data");

                    JSONObject obj = dataObj.getJSONObject("book");

                    BookEntity book = new BookEntity();

                    book.id = obj.getString("id");
                    book.fileServerIndex = obj.getString("fileServerIndex");
                    book.bookName = obj.getString("bookName");
                    book.bookAuthor = obj.getString("bookAuthor");

                    book.press = obj.getString("press");

                    book.bookPicture = obj.getString("bookPicture");

                    // A cover path that came through as the text null becomes empty. Any other
                    // path is prefixed with the fixed ebook server address.
                    if (book.bookPicture.equals("null") ||
                            book.bookPicture.equals("NULL") ||
                            book.bookPicture.equals("Null"))
                        book.bookPicture = "";
                    else
                        book.bookPicture = "http://203.0.113.10/591/ebooks/" + book.bookPicture;

                    book.publishDate = obj.getString("publishDate");
                    book.bookPrice = obj.getString("bookPrice");
                    book.aboutAuthor = obj.getString("aboutAuthor");
                    book.isbn = obj.getString("isbn");
                    book.classificationNumber = obj.getString("classificationNumber");
                    book.subjectTerm = obj.getString("subjectTerm");
                    book.pageNo = obj.getString("pageNo");
                    book.bookLanguage = obj.getString("bookLanguage");
                    book.subjectClassificationNumbers = obj.getString("subjectClassificationNumbers");
                    book.winningNumberClassification = obj.getString("winningNumberClassification");
                    book.publishYear = obj.getString("publishYear");
                    book.freeState = obj.getString("freeState");
                    book.uploadDate = obj.getString("uploadDate");
                    book.status = obj.getString("status");
                    book.bookType = obj.getString("bookType");
                    book.description = obj.getString("description");
                    httpRequestEntity.book = book;


                    // These four lending values are copied as strings exactly as sent; a missing
                    // key ends in error() through the inner catch below.
                    httpRequestEntity.lendStatus = dataObj.getString("lendStatus");
                    httpRequestEntity.coolStatus = dataObj.getString("coolStatus");
                    httpRequestEntity.lendStartDate = dataObj.getString("lendStartDate");
                    httpRequestEntity.lendDay = dataObj.getString("lendDay");

                    try {
                        JSONObject bookAppraise = dataObj.getJSONObject("bookAppraise");//获取书籍的星级
                        // The star level is read as an int and stored as its decimal text, so 4
                        // becomes "4". A missing appraisal object or key leaves "0".
                        int s = bookAppraise.getInt("starLevel");
                        httpRequestEntity.starLevel = String.valueOf(s);
                    } catch (Exception e) {
                        httpRequestEntity.starLevel = "0";
                    }

                    try {
                        JSONObject bookCollection = dataObj.getJSONObject("bookCollection");
                        httpRequestEntity.collectionStatus = bookCollection.getString("collectionStatus");
                    } catch (Exception e) {
                        httpRequestEntity.collectionStatus = "0";
                    }

                    try {
                        JSONObject bookChoose = dataObj.getJSONObject("bookChoose");
                        httpRequestEntity.tuijianStatus = bookChoose.getString("chooseStatus");
                    } catch (Exception e) {
                        httpRequestEntity.tuijianStatus = "0";
                    }

                    try {
                        JSONObject bookRecommendVO = dataObj.getJSONObject("bookRecommendVO");
                        httpRequestEntity.recommendStatus = bookRecommendVO.getString("recommendStatus");
                    } catch (Exception e) {
                        httpRequestEntity.recommendStatus = "0";
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "parser:" + e.toString());
                    httpRequestEntity.error();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            httpRequestEntity.error();
        }

        return httpRequestEntity;
    }
}
