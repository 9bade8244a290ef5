/*
 * Lists the download tasks held by the ZNDownLoadUtils singleton and reloads that list whenever
 * the download callback fires. When a download finishes, the file is saved as a BookDbEntity
 * through FinalDb. The book is also appended to a JSON list kept in the bookentity preferences
 * under the key json, with repeats of the same fileServerIndex dropped. Book details on success
 * are taken from currentFileEntity(), so that call must still describe the finished task when
 * onSuccess runs.
 */
package com.alvara.sheguan.robot;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alvara.sg.R;
import com.alvara.sg.SGApplication;
import com.alvara.sheguan.adapter.RobotDownloadAdapter;
import com.alvara.sheguan.entity.BookDbEntity;
import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.RobotDownloadEntity;
import com.alvara.sheguan.json.SaveLocalBookParser;
import com.alvara.shenguan.utils.FileUtils;
import com.alvara.shenguan.utils.ShowAlertDialog;
import com.alvara.shenguan.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RobotDownloadFragment extends Fragment {
	private ListView robot_download_listview;

	private Context context;
	private RobotDownloadAdapter mAdapter;
	private FinalDb fb;
	private ShowAlertDialog alertDialog;
	private RobotDownloadEntity entity;
	private FinalBitmap mFinalBitmap;
	private String text;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_robot_download,
				container, false);
		context = getActivity();
		fb = FinalDb.create(context);
		alertDialog = new ShowAlertDialog(context);
		robot_download_listview = (ListView) view
				.findViewById(R.id.robot_download_listview);
		mFinalBitmap=SGApplication.getFinalBitmap(getContext());
		mAdapter = new RobotDownloadAdapter(context,mFinalBitmap);
		robot_download_listview.setAdapter(mAdapter);
		ZNDownLoadUtils.getInstance().setDownLoadUtilsCallBack(
				znDownLoadCallBack);
		// The list is filled at once from the current tasks; later changes arrive only through the
		// callback.
		mAdapter.setData(ZNDownLoadUtils.getInstance().taskList());
		return view;
	}

	private ZNDownLoadUtils.ZNDownLoadCallBack znDownLoadCallBack = new ZNDownLoadUtils.ZNDownLoadCallBack() {
		@Override
		public void onloading() {
			// Each progress event reloads the whole task list, then hands the adapter the entity
			// currently downloading.
			mAdapter.setData(ZNDownLoadUtils.getInstance().taskList());
			mAdapter.changeProgress(ZNDownLoadUtils.getInstance()
					.currentFileEntity());
		}

		@Override
		public void onSuccess(File t) {
			mAdapter.setData(ZNDownLoadUtils.getInstance().taskList());
			BookDbEntity entity = new BookDbEntity();
			// The stored name is derived from the download URL by FileUtils.parserFileName, while
			// the title is the book name given with the task.
			entity.setName(FileUtils.parserFileName(ZNDownLoadUtils
					.getInstance().currentFileEntity().getUrl()));

			entity.setPath(t.getAbsolutePath());
			entity.setLastPosition("0");
			entity.setTitle(ZNDownLoadUtils.getInstance().currentFileEntity()
					.getBookname());
			fb.save(entity);
			shareBookMsg(getBookEntity(ZNDownLoadUtils.getInstance()
					.currentFileEntity()));
		}

		@Override
		public void onStart() {
			mAdapter.setData(ZNDownLoadUtils.getInstance().taskList());
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			mAdapter.setData(ZNDownLoadUtils.getInstance().taskList());
		}
	};

	public BookEntity getBookEntity(RobotDownloadEntity entity) {
		BookEntity book = new BookEntity();
		book.bookName = entity.getBookname();
		book.bookPicture = entity.getPicture();
		// The download URL goes into fileServerIndex, which isChongfu uses as the key for spotting
		// repeats.
		book.fileServerIndex = entity.getUrl();
		return book;
	}

	public void shareBookMsg(BookEntity book) {
		SharedPreferences sp = context.getSharedPreferences("bookentity",
				Context.MODE_PRIVATE);
		String str = sp.getString("json", null);
		// With nothing stored yet, a one-book list is written. Otherwise the stored list is
		// parsed, the new book is appended at the end, and the result is written back with commit,
		// which writes before returning.
		if (StringUtils.isBlank(str)) {
			List<BookEntity> list = new ArrayList<BookEntity>();
			list.add(book);
			sp.edit().putString("json", getJson(isChongfu(list))).commit();
		} else {
			SaveLocalBookParser sl = new SaveLocalBookParser();
			sl.setJson(str);
			List<BookEntity> list = sl.parser();
			list.add(book);
			sp.edit().putString("json", getJson(isChongfu(list))).commit();
		}
	}

	private List<BookEntity> isChongfu(List<BookEntity> list) {
		// Compares each earlier entry i with every later entry j and collects the later one on a
		// match. For example, [A(x), B(y), C(x)] gives size 2; i=0 matches C against A, i=1 finds
		// nothing, and removeAll drops C. An empty or one-item list makes size -1 or 0, and the
		// loops do nothing.
		int size = list.size() - 1;
		List<BookEntity> temp = new ArrayList<BookEntity>();
		for (int i = 0; i < size; i++) {
			for (int j = size; j > i; j--) {
				if (list.get(j).fileServerIndex
						.equals(list.get(i).fileServerIndex)) {
					temp.add(list.get(j));
				}
			}
		}

		list.removeAll(temp);
		return list;
	}

	public String getJson(List<BookEntity> list) {
		// Only bookName, fileServerIndex, biaoQianFlag and bookPicture are written, and this text
		// is what shareBookMsg later hands to SaveLocalBookParser. A JSONException is swallowed,
		// and the array built so far is returned.
		JSONArray json = null;
		try {
			int size = list.size();
			json = new JSONArray();
			for (int i = 0; i < size; i++) {
				JSONObject object = new JSONObject();
				object.put("bookName", list.get(i).bookName);
				object.put("fileServerIndex", list.get(i).fileServerIndex);
				object.put("biaoQianFlag", list.get(i).biaoQianFlag);
				Log.e("biaoQianFlag", list.get(i).biaoQianFlag);
				object.put("bookPicture", list.get(i).bookPicture);
				json.put(object);
			}
		} catch (JSONException e) {

		}
		return json.toString();
	}
}
