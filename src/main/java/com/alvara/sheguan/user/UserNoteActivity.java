/*
 * Lists the user's notes page by page. getNoteList raises page and requests pageSize items. Page 1
 * clears the adapter before the new list is handed over, and the footer appears only when the
 * server reports a next page. The scroll listener calls getNoteList again when the list comes to
 * rest with the footer row last in view. onResume restarts from page 1 when Constants.refreshNote
 * is set. Tapping a note opens its detail screen with the note's biJiId.
 */
package com.alvara.sheguan.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvara.sg.R;
import com.alvara.sg.SGApplication;
import com.alvara.sheguan.adapter.ShuQianAdapter;
import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.BookListEntity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.ShowAlertDialog;
import com.alvara.shenguan.utils.WHTTHttpRequestCallBack;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 用户笔记列表
 * 
 * 
 */
public class UserNoteActivity extends FinalActivity {
	@ViewInject(id = R.id.top_view_btn_left, click = "btnLeft")
	private ImageButton mTopBtnLeft;

	@ViewInject(id = R.id.top_view_title)
	private TextView mTextTopTitle;

	@ViewInject(id = R.id.shuqian_lv)
	private ListView mListView;
	private ShuQianAdapter mAdapter;
	private Context mContext;
	private FinalBitmap mFinalBitmap;

	/**
	 * Position of the last visible row, kept up to date by onScroll and compared in
	 * onScrollStateChanged.
	 */
	private int visibleLastIndex;
	private boolean mFlagLoading = false;
	/**
	 * True while a request is in flight, so scrolling cannot start a second one.
	 */
	private boolean isLoading = false;

	private RelativeLayout mViewFoot = null;
	private boolean hasNextPage = false;
	/**
	 * Last page requested; 0 means none yet, and getNoteList increments before sending, so the
	 * first request is page 1.
	 */
	private int page = 0;
	private String pageSize = "10";
	private ShowAlertDialog alertDialog = null;

	public void btnLeft(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_note);
		mContext = this;
		initview();
		alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
		getNoteList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Constants.refreshNote) {
			// Resetting to 0 makes the next request page 1, which clears the adapter; the flag is
			// then cleared so the list reloads once per refresh.
			page = 0;
			alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
			getNoteList();
			Constants.refreshNote = false;
		}
	}

	// 获取笔记列表
	private void getNoteList() {
		// The footer is hidden and hasNextPage is false during the request; the callback sets them
		// again from the reply.
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;
		RemoteUtils.getBiJiNumList(String.valueOf(page), pageSize,
				new WHTTHttpRequestCallBack() {
					@Override
					public void result(Object obj) {
						isLoading = false;
						alertDialog.dismissProgressDlg();
						BookListEntity entity = (BookListEntity) obj;
						if (entity.success) {
							hasNextPage = entity.hasNextPage;
							Log.e("hasnextpage", "hasnextpage:" + hasNextPage);
							// Clearing only for page 1 keeps rows of earlier pages when later
							// pages arrive.
							if (page == 1) {
								mAdapter.clearAll();
							}
							if (hasNextPage) {
								mViewFoot.setVisibility(View.VISIBLE);
							}
							mAdapter.setData(entity.list);
						} else {
							alertDialog.showAlertDialog(entity.msg);
						}
					}
				});
	}

	private void initview() {
		mTextTopTitle.setText("我的笔记");
		mTopBtnLeft.setVisibility(View.VISIBLE);
		alertDialog = new ShowAlertDialog(mContext);

		mFinalBitmap = SGApplication.getFinalBitmap(this);
		mListView.setBackgroundResource(com.solbeno.app.R.color.transparent);
		mListView.setSelector(com.solbeno.app.R.color.transparent);

		// 初始化加载视图
		RelativeLayout ViewFoot = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.layout_list_foot, null);
		mViewFoot = (RelativeLayout) ViewFoot.findViewById(R.id.foot_view);
		mViewFoot.setVisibility(View.GONE);
		mListView.addFooterView(ViewFoot);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (Constants.entityUser == null) {
					Intent i = new Intent();
					i.setClass(mContext, LoginActivity.class);
					startActivity(i);
				} else if (position < mAdapter.getCount()) { // 底部的“加载更多”行不是书签
					BookEntity book = (BookEntity) mAdapter.getItem(position);
					Intent intent = new Intent();
					intent.setClass(mContext, UserNoteMessageAcitivity.class);
					intent.putExtra("id", book.biJiId);
					mContext.startActivity(intent);
				}
			}
		});
		mListView.setDividerHeight(0);
		mAdapter = new ShuQianAdapter(mContext, mFinalBitmap);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mOnScrollListener);
	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// The footer row's index equals the item count. With 10 notes the footer is row 10, so
			// when the last visible row is 10, the list is idle and not loading, and there is a
			// next page, page 2 is requested.
			int itemsLastIndex = mAdapter.getCount();
			if (itemsLastIndex >= 0 && scrollState == SCROLL_STATE_IDLE
					&& visibleLastIndex == itemsLastIndex && !isLoading
					&& hasNextPage) {
				getNoteList();
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// For example, first visible row 3 with 8 rows visible gives 3 + 8 - 1 = 10.
			visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		}
	};
}
