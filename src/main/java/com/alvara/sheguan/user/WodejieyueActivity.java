/*
 * Shows the user's borrowed books in two tabs and loads them a page at a time; the tabs differ
 * only in the status "1" or "2" sent with each RemoteUtils.getMyJieYue request. getJieyue advances
 * the page, numbers each request and drops any answer that is not the latest, so tab switches or
 * reloads cannot mix in older results. onResume restarts from page 1 whenever the screen shows,
 * and the scroll listener asks for the next page when the footer row is in view. The adapter's
 * click callback sends a user who is not logged in to LoginActivity instead of the book page.
 */
package com.alvara.sheguan.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvara.sg.R;
import com.alvara.sg.SGApplication;
import com.alvara.sheguan.adapter.BookAdapter;
import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.BookListEntity;
import com.alvara.sheguan.shuku.BookInfoActivity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.ShowAlertDialog;
import com.alvara.shenguan.utils.WHTTHttpRequestCallBack;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的借阅 主界面
 * 
 */
public class WodejieyueActivity extends FinalActivity {

	private FinalBitmap mFinalBitmap;
	private BookAdapter mAdapter;

	private Context mContext;
	private int p = 0;
	private boolean mFlagLoading = false;
	// 是否在加载中
	private boolean isLoading = false;
	private RelativeLayout mViewFoot = null;
	private String mTitle = null;
	private String mId = null;
	// 借阅状态参数
	private String paramStatus = "1";

	private boolean hasNextPage = false;
	/**
	 * Last page requested for the current tab; setting it to 0 makes the next getJieyue ask for
	 * page 1, whose answer clears the adapter.
	 */
	private int page = 0;
	// Number of the latest request: an answer to an earlier one (other status, older load) is dropped.
	private int request = 0;
	// listview中的item中需要显示的行数
	private String pageSize = "12";

	@ViewInject(id = R.id.wodejieyue_listview)
	private ListView mListView;

	@ViewInject(click = "btnLeft", id = R.id.top_view_btn_left)
	private ImageButton mTopBtnLeft;

	@ViewInject(id = R.id.top_view_title)
	private TextView mTextTopTitle;

	@ViewInject(click = "btnTab1", id = R.id.jieyue_layout_navtab1)
	private RelativeLayout mLayoutNavTab1;

	@ViewInject(click = "btnTab2", id = R.id.jieyue_layout_navtab2)
	private RelativeLayout mLayoutNavTab2;

	@ViewInject(id = R.id.jieyue_iv_navtab1)
	private ImageView mImgvTab1;

	@ViewInject(id = R.id.jieyue_iv_navtab2)
	private ImageView mImgvTab2;

	@ViewInject(id = R.id.jieyue_tv_navtab1)
	private TextView mTextTab1;

	@ViewInject(id = R.id.jieyue_tv_navtab2)
	private TextView mTextTab2;

	private ShowAlertDialog alertDialog = null;

	/**
	 * 返回事件
	 * 
	 * @param v
	 */
	public void btnLeft(View v) {

		this.finish();
	}

	/**
	 * 切换到第一个标签
	 * 
	 * @param v
	 */
	public void btnTab1(View v) {
		if (!paramStatus.equals("1")) {
			mImgvTab1.setVisibility(View.VISIBLE);
			mImgvTab2.setVisibility(View.GONE);

			mTextTab1.setTextColor(Color.parseColor("#43aa99"));
			mTextTab2.setTextColor(Color.parseColor("#9a9a9a"));

			paramStatus = "1";
			// The old tab's rows stay on screen until the page-1 answer arrives and clears them.
			page = 0;

			alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
			getJieyue();

		}
	}

	/**
	 * 切换到第二个标签
	 * 
	 * @param v
	 */
	public void btnTab2(View v) {
		if (!paramStatus.equals("2")) {
			mImgvTab2.setVisibility(View.VISIBLE);
			mImgvTab1.setVisibility(View.GONE);

			mTextTab2.setTextColor(Color.parseColor("#43aa99"));
			mTextTab1.setTextColor(Color.parseColor("#9a9a9a"));

			paramStatus = "2";
			// Same switch as in btnTab1, with the two tabs' roles reversed.
			page = 0;

			alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
			getJieyue();

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, since window features must be set before content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_wodejieyue);
		mContext = this;

		// No data is fetched here; onResume, which also runs after the first onCreate, does the
		// loading.
		initView();
	}

	private void initView() {

		alertDialog = new ShowAlertDialog(mContext);

		mTextTopTitle.setText("我的借阅");
		mTopBtnLeft.setVisibility(View.VISIBLE);

		mFinalBitmap = SGApplication.getFinalBitmap(this);

		mListView.setBackgroundResource(com.solbeno.app.R.color.transparent);
		mListView.setSelector(com.solbeno.app.R.color.transparent);

		// Footer row added after the adapter items, so its list index equals the adapter count
		// that the scroll listener compares against; its inner foot_view starts hidden.
		RelativeLayout ViewFoot = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.layout_list_foot, null);
		mViewFoot = (RelativeLayout) ViewFoot.findViewById(R.id.foot_view);
		mViewFoot.setVisibility(View.GONE);
		mListView.addFooterView(ViewFoot);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent intent = new Intent();
				intent.setClass(mContext, BookInfoActivity.class);
				// The position indexes the adapter's list directly because the list has no header
				// rows.
				intent.putExtra("entity", mAdapter.mListEntity.get(position));
				mContext.startActivity(intent);

			}
		});

		mListView.setDividerHeight(0);
		mAdapter = new BookAdapter(mContext, mFinalBitmap);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnBookItemClickListener(new BookAdapter.OnBookItemClickListener() {

			@Override
			public void onBookItemDeleteClick(int position, BookEntity entity) {
			}

			@Override
			public void onBookItemClick(int position, BookEntity entity) {

				// With no logged-in user the book page is not opened; LoginActivity is started
				// instead.
				if (Constants.entityUser == null) {
					Intent i = new Intent();
					i.setClass(mContext, LoginActivity.class);
					startActivity(i);
				} else {
					Intent intent = new Intent();
					intent.setClass(mContext, BookInfoActivity.class);
					intent.putExtra("entity", entity);
					mContext.startActivity(intent);
				}
			}
		});

		mListView.setOnScrollListener(mOnScrollListener);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1 every time the screen comes back, for example after returning from
		// BookInfoActivity, so the list is fetched fresh.
		initRemoteData();

	}

	/**
	 * 獲得数据
	 */
	private void initRemoteData() {

		page = 0;

		// Unlike a tab switch, the old rows are cleared at once, before the request is sent.
		mAdapter.clearAll();

		alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
		getJieyue();

	}

	public void getJieyue() {

		page += 1;
		isLoading = true;
		hasNextPage = false;
		// Each call takes a new number. Example: a tab-1 request numbered 3 is pending when tab 2
		// sends number 4; when answer 3 arrives it is dropped, and isLoading and the progress
		// dialog wait for answer 4.
		final int sent = ++request;
		RemoteUtils.getMyJieYue(paramStatus, page + "", pageSize,
				new WHTTHttpRequestCallBack() {
					@Override
					public void result(Object obj) {
						if (sent != request) {
							return;
						}
						isLoading = false;
						alertDialog.dismissProgressDlg();

						BookListEntity entity = (BookListEntity) obj;
						if (entity.success) {

							hasNextPage = entity.hasNextPage;
							// A page-1 answer starts the list afresh; later pages go straight to
							// setData.
							if (page == 1) {
								mAdapter.clearAll();
							}
							mAdapter.setData(entity.list);
						} else {
							alertDialog.showAlertDialog(entity.msg);
						}
					}
				});
	}

	private int visibleLastIndex; // 最后的可视项索引
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Equals the footer row's index, as the footer is the list's only extra row.
			int itemsLastIndex = mAdapter.getCount();
			if (itemsLastIndex < 0) {
				return;
			}
			// Asks for the next page only when scrolling stops with the footer as the last visible
			// row, no request pending and another page reported. Example: with 12 books and rows 5
			// to 12 visible, 5 + 8 - 1 = 12 equals the count, so page 2 is requested.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& visibleLastIndex == itemsLastIndex && !isLoading
					&& hasNextPage) {
				getJieyue();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Last visible row index, footer included, kept for onScrollStateChanged to read when
			// scrolling stops.
			visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		}
	};

}
