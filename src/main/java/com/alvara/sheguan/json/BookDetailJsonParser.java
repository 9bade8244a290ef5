/*
 * Builds one BookDetailEntity from a response that holds five sub-responses, data6 down to data2.
 * They supply lending and free-read state, collected state, the book record, and two status
 * strings. Optional fields sit in their own try blocks and either fall back to a default or are
 * skipped. The five sub-objects and the two final strings are required, and the absence of any of
 * them ends in error(). changeNull blanks fields whose value came through as the text null.
 */
package com.alvara.sheguan.json;

import android.util.Log;

import com.alvara.sheguan.entity.BookDetailEntity;
import com.alvara.sheguan.entity.BookEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  BookDetailJsonParser {
    private String TAG = "BookDetailJsonParser";
    public String json;

    public void setJson(String json) {

        this.json = json;
    }

    public BookDetailEntity parser() {
        BookDetailEntity bookDetailEntity = new BookDetailEntity();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            bookDetailEntity.error();
            return bookDetailEntity;
        }
        try {
            // All five sub-objects are fetched before anything is copied, so if any one is absent
            // the outer catch fires and no detail field is filled.
            JSONObject jsonObject6 = jsonObject.getJSONObject("data6");
            JSONObject jsonObject5 = jsonObject.getJSONObject("data5");
            JSONObject jsonObject4 = jsonObject.getJSONObject("data4");
            JSONObject jsonObject3 = jsonObject.getJSONObject("data3");
            JSONObject jsonObject2 = jsonObject.getJSONObject("data2");


            try {
                // If data6 has no data object or no lendStatus, this whole block is abandoned
                // silently and the fields below keep whatever the entity started with.
                JSONObject data6 = jsonObject6.getJSONObject("data");
                bookDetailEntity.lendStatus = data6.getString("lendStatus");//查询借阅状态
                try {
                    bookDetailEntity.lendStartTime = data6.getLong("lendStartDate");
                } catch (Exception e) {
                    bookDetailEntity.lendStartTime = 0;
                }
                try {
                    bookDetailEntity.lendTime = data6.getString("lendDay");
                    // A JSON null read through getString arrives as the text "null", and
                    // changeNull turns that into an empty string; any other value is kept.
                    bookDetailEntity.lendTime = changeNull(data6.getString("lendDay"), bookDetailEntity.lendTime);
                } catch (Exception e) {
                    bookDetailEntity.lendTime = "";
                }


                try {
                    bookDetailEntity.isFree = data6.getInt("isFree");//是否是限免书籍
                } catch (Exception e) {
                    bookDetailEntity.isFree = 0;

                }

                try {
                    bookDetailEntity.freeTime = data6.getString("freeTime");//限免剩余时间
                } catch (Exception e) {
                    bookDetailEntity.freeTime = "";

                }

            } catch (Exception e) {

            }
            try {
                JSONObject data5 = jsonObject5.getJSONObject("data");
                JSONArray arr = data5.getJSONArray("list");
                // Collected state is derived from the list size: an empty list gives "0" and any
                // entry gives "1". A missing list leaves the field unset.
                if (arr.length() == 0)
                    bookDetailEntity.collectionStatus = "0";
                else
                    bookDetailEntity.collectionStatus = "1";
            } catch (Exception e) {

            }

            JSONObject book = null;
            // The book record is normally nested under data; when that nested object is missing,
            // data4 itself is treated as the record.
            try {
                book = jsonObject4.getJSONObject("data");

            } catch (Exception e) {
                book = jsonObject4;
            }

            try {
                // Only status "1" counts as a found book. Any other status copies msg and returns
                // early, so the two trailing status strings are never read.
                if (jsonObject4.getString("status").equals("1")) {
                    JSONArray bookFiles = book.getJSONArray("bookFiles");//书籍文件
                    JSONArray bookPictures = book.getJSONArray("bookPictures");//书籍图片信息

                    JSONObject bookTarget = book.getJSONObject("bookTarget");

                    BookEntity bookDetail = new BookEntity();
                    bookDetail.bookName = book.getString("bookName");
                    bookDetail.id = book.getString("id");


                    bookDetail.bookAuthor = book.getString("bookAuthor");
                    bookDetail.publishDate = book.getString("publishDate");
                    bookDetail.bookPrice = book.getString("bookPrice");
                    bookDetail.isbn = book.getString("isbn");

                    try {
                        bookDetail.bookId = bookTarget.getString("bookId");
                    } catch (Exception e) {

                    }

                    // Star level is written straight onto the outer entity, so it survives even if
                    // a later read throws and the book is never attached.
                    bookDetailEntity.starLevel = book.getString("bookStarLevel");//获取书籍的星级
                    try {
                        bookDetail.fileServerIndex = bookFiles.getJSONObject(0).getString("filePath");
                    } catch (Exception e) {
                        bookDetail.fileServerIndex = "";
                    }
                    // This read is outside the guard above, so an empty bookFiles array throws
                    // here and the result becomes the format error in the catch below.
                    bookDetail.fileServerIndex = changeNull(bookFiles.getJSONObject(0).getString("filePath"), bookDetail.fileServerIndex);
                    try {
                        // The cover URL is a fixed server prefix plus the first picture's file
                        // path; the next line blanks it when that path is the text null.
                        bookDetail.bookPicture = "http://203.0.113.10/591/ebooks/" + bookPictures.getJSONObject(0).getString("filePath");//书籍封面图片
                        bookDetail.bookPicture = changeNull(bookPictures.getJSONObject(0).getString("filePath"), bookDetail.bookPicture);
                    } catch (Exception e) {
                        bookDetail.bookPicture = "";
                    }

                    bookDetail.aboutAuthor = book.getString("aboutAuthor");//作者介绍
                    bookDetail.aboutAuthor = changeNull(book.getString("aboutAuthor"), bookDetail.aboutAuthor);
                    bookDetail.description = book.getString("description");//书籍摘要
                    bookDetail.description = changeNull(book.getString("description"), bookDetail.description);
                    bookDetail.press = book.getString("press");//出版社名字
                    bookDetail.press = changeNull(book.getString("press"), bookDetail.press);
                    bookDetail.booksize = bookFiles.getJSONObject(0).getString("fileSize");

                    bookDetail.tableContent = bookFiles.getJSONObject(0).getString("tableContent");//目录
                    bookDetail.tableContent = changeNull(bookFiles.getJSONObject(0).getString("tableContent"), bookDetail.tableContent);
                    bookDetail.isGouMai = book.getString("airPy");//是否已购买

                    bookDetailEntity.success = true;
                    bookDetailEntity.book = bookDetail;
                } else {
                    bookDetailEntity.success = false;
                    bookDetailEntity.msg = jsonObject4.getString("msg");
                    return bookDetailEntity;
                }

            } catch (Exception e) {
                // Any failure while reading the record sets a fixed message, but parsing still
                // continues to the two status strings below.
                bookDetailEntity.success = false;
                bookDetailEntity.msg = "书籍格式错误";
            }

            // Both strings are required. If either sub-object lacks data, the outer catch logs and
            // calls error(), even after success was set above.
            bookDetailEntity.recommendStatus = jsonObject3.getString("data");

            bookDetailEntity.tuijianStatus = jsonObject2.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "parser:" + e.toString());
            bookDetailEntity.error();
        }

        return bookDetailEntity;
    }

    /**
     * Returns "" when str is one of three spellings of null, and otherwise returns lastStr. For
     * example, changeNull("null", x) gives "" and changeNull("a.jpg", url) gives url.
     */
    public String changeNull(String str, String lastStr) {
        if (str.equals("null")
                || str.equals("NULL")
                || str.equals("Null"))
            return "";
        else
            return lastStr;
    }

}
