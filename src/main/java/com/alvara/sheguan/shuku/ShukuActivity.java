/*
 * Shows a paged list of recommended books under a header of shortcuts to the category, topic and
 * online-store screens. loadNewRecommendData increments pageRecommend before each request, so a
 * refresh sets it to 0 to start again at page 1. The scroll listener asks for the next page when
 * the list comes to rest at its end, gated by isLoading and hasNextPage, which the request
 * callback updates. The callback ignores replies for a page that is no longer current and clears
 * the adapter before page 1's data is set. Tapping a book opens its details only when a user is
 * logged in, and the login screen otherwise.
 */
package com.alvara.sheguan.shuku;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solbeno.app.R;
import com.alvara.sg.SGApplication;
import com.alvara.sheguan.adapter.BookAdapter;
import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.BookListEntity;
import com.alvara.sheguan.faxian.SearchActivity;
import com.alvara.sheguan.user.LoginActivity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.ListFooterHelper;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.ShowAlertDialog;
import com.alvara.shenguan.utils.VpSwipeRefreshLayout;
import com.alvara.shenguan.utils.WHTTHttpRequestCallBack;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

// 书库界面
public class ShukuActivity extends FinalActivity  {
	// 导航栏搜索按钮
	@ViewInject(id = R.id.nav_btn_serach, click = "btnNavSearch")
	private ImageButton btnNavSearch;
 
	
	/**
	 * Time of the last back press in milliseconds; starting at 0 makes the first press always show
	 * the toast.
	 */
	private long backTime = 0;

	private Context mContext;
	private FinalBitmap mFinalBitmap;
	private int p = 0;
	private boolean mFlagLoading = false;
	private BookAdapter mAdapter;
	@ViewInject(id = com.alvara.sg.R.id.shuku_refush)
	private VpSwipeRefreshLayout refresh;
	@ViewInject(id = com.alvara.sg.R.id.shuku_listview)
	private ListView mListView;
	private boolean isLoading = false;
	private RelativeLayout mViewFoot = null;
	private ListFooterHelper ft;
	private boolean hasNextPage = false;
	/**
	 * Last page requested; 0 means none yet, so the next load asks for page 1.
	 */
	private int pageRecommend = 0;
	private String pageSizeRecommend = "12";
	private ShowAlertDialog alertDialog = null;
	private int flagRank = 0;
	private RelativeLayout mLayoutFenlei;
	private RelativeLayout mLayoutRemen;
	/**
	 * Set in onScroll and compared with the adapter's item count in onScrollStateChanged.
	 */
	private int visibleLastIndex;
	
	private LinearLayout mLayoutTab1More;
	private LinearLayout mLayoutTab1New;
	private LinearLayout mLayoutTab1Pingfen;

	@Override
	public void onBackPressed() {
		// 3秒内按两次返回键退出到桌面
		long time =System.currentTimeMillis();
		// Presses at 10000 ms and then 12000 ms differ by 2000, which is under 3000, so the second
		// press exits.
		if(time-backTime<3000){
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// The shared main activity is closed too, so it does not stay behind this screen.
			if (Constants.mainActivity!=null) {
				Constants.mainActivity.finish();
			}
			finish();
		}else{
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			backTime =time;
		}

	}

	
	public void btnTab2Haoping(View v){
		Intent intent = new Intent();
		intent.setClass(mContext, BookListActivity.class);
		intent.putExtra("title", "免费排行");
		startActivity(intent);
	}
	
	// 跳转到搜素页面
	public void btnNavSearch(View v) {
		Intent intent = new Intent(mContext, SearchActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.alvara.sg.R.layout.activity_shuku);
		mContext = this;
		// initView must run first because it creates alertDialog, which the next line uses.
		initView();
		
		alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
		// 获取最新图书
		loadNewRecommendData();
	}

	private void initView() {
		alertDialog = new ShowAlertDialog(this);
		mFinalBitmap = SGApplication.getFinalBitmap(this);
		mFinalBitmap.configLoadingImage(com.alvara.sg.R.drawable.bg_book_quesheng);
		mListView.setBackgroundResource(R.color.transparent);
		mListView.setSelector(R.color.transparent);
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reset to 0 because loadNewRecommendData increments before requesting, so it
				// fetches page 1.
				pageRecommend = 0;
				loadNewRecommendData();
			}
		});

		RelativeLayout ViewFoot = (RelativeLayout) LayoutInflater.from(
				mContext).inflate(com.alvara.sg.R.layout.layout_list_foot, null);
		mViewFoot = (RelativeLayout) ViewFoot.findViewById(com.alvara.sg.R.id.foot_view);
		ft = new ListFooterHelper(mContext, ViewFoot);
		// The footer starts hidden and is shown only when the server reports another page.
		ft.gone();
		mListView.addFooterView(ViewFoot);
		
		LinearLayout ViewHeader = (LinearLayout) LayoutInflater.from(
				mContext).inflate(com.alvara.sg.R.layout.layout_shuku_header, null);
		
		mLayoutFenlei = (RelativeLayout) ViewHeader.findViewById(com.alvara.sg.R.id.shuku_layout_fenlei);
		mLayoutFenlei.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, FenleiActivity.class);
				startActivity(intent);
			}
		});
		mLayoutRemen = (RelativeLayout) ViewHeader.findViewById(com.alvara.sg.R.id.shuku_layout_remen);
		mLayoutRemen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ZhuanTiActivity.class);
				startActivity(intent);
			}
		});
		ImageView shukuImage = (ImageView)ViewHeader.findViewById(com.alvara.sg.R.id.hot_sreach);
		shukuImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BookListActivityTwo.class);
				intent.putExtra("title", "在线书城");
				intent.putExtra("ishotyigoubook", true);
				startActivity(intent);
				
			}
		});
		
		// The header is added before setAdapter, which older Android versions require.
		mListView.addHeaderView(ViewHeader);
	 
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		mListView.setDividerHeight(0);
		mAdapter = new BookAdapter(mContext, mFinalBitmap);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mOnScrollListener);
		
		mAdapter.setOnBookItemClickListener(new BookAdapter.OnBookItemClickListener() {
			
			@Override
			public void onBookItemDeleteClick(int position, BookEntity entity) {
			}
			
			@Override
			public void onBookItemClick(int position, BookEntity entity) {
					// 未登录时先跳转到登录页面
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
	}

	/**
	 * Loads the next page when scrolling stops with the footer in view.
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			int itemsLastIndex = mAdapter.getCount();
			if (itemsLastIndex >= 0) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == itemsLastIndex) {
					// Skips the call if a request is still in flight or the last reply reported no
					// further page.
					if (isLoading)
						return;
					if (!hasNextPage)
						return;
					loadNewRecommendData();
				}
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The -2 removes the header and footer rows: with a header, 12 books and a footer
			// there are 14 rows, positions 0 to 13. When the last visible row is 13, this gives
			// 12, matching the adapter count.
			visibleLastIndex = firstVisibleItem + visibleItemCount - 2;
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Another screen sets this flag to ask for a reload; it is cleared afterwards so the
		// reload happens once.
		if (Constants.refreshShuku) {
			// Clearing here empties the list before the progress dialog shows.
			mAdapter.clearAll();
			pageRecommend = 0;
			alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
			loadNewRecommendData();
			Constants.refreshShuku = false;
		}
	}
	
	
	
	public void loadNewRecommendData() {
		// The page number is captured after the increment so the callback can tell whether its
		// reply is still the current one.
		pageRecommend++;
		final int page = pageRecommend;
		isLoading = true;
		// Stays false until a reply arrives, so scrolling cannot start another load meanwhile.
		hasNextPage = false;
		RemoteUtils.requestNewRecommend(String.valueOf(pageRecommend),
				pageSizeRecommend, "", "", "", "", new WHTTHttpRequestCallBack() {
					@Override
					public void result(Object obj) {
						// 下拉刷新后才到的旧页不再用：后发的请求会答复
						if (page != pageRecommend) {
							return;
						}
						isLoading = false;
						alertDialog.dismissProgressDlg();
						refresh.setRefreshing(false);
						BookListEntity entity = (BookListEntity) obj;
						if (entity.success) {
							hasNextPage = entity.hasNextPage;
							if (hasNextPage) {
								ft.visible().loading();
							} else {
								ft.gone();
							}
							// The pull-to-refresh path does not clear the adapter itself, so page
							// 1 replaces the old rows here.
							if (pageRecommend == 1) {
								mAdapter.clearAll();
							}
							mAdapter.setData(entity.list);
							// An empty first page leaves the list empty and only shows this
							// message.
							if (entity.list.size() == 0) {
								Toast.makeText(mContext, "没有找到您搜索的相关书籍",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// hasNextPage keeps the false set when the request started, so scroll
							// loading stops until a refresh.
							Toast.makeText(mContext, entity.msg,
									Toast.LENGTH_SHORT).show();
							ft.gone();
						}
					}
				});
	}

}
