/*
 * Runs the home tab: a header with six category shortcuts, a purchased-books entry and a banner
 * carousel sits above a paged list of the logged-in user's purchased books. onCreate builds the
 * views in initView, stores this instance in Constants.hotActivity, then calls yigou to restore a
 * cached login and huandeng to fetch the banner images. yigou passes the handler to
 * OutToLoginFlag.outToLogin; a result of "1" reloads the list and any other result opens
 * LoginActivity. The fields page, isLoading and hasNextPage drive the paging.
 * initNewBookRecommendList resets it, loadNewBookRecommendList requests the next page, and the
 * scroll listener asks for more once the end of the list is reached.
 */
package com.alvara.sheguan.hot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solbeno.app.R;
import com.alvara.sg.SGApplication;
import com.alvara.sheguan.adapter.BookAdapter;
import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.BookListEntity;
import com.alvara.sheguan.entity.HttpRequestEntity;
import com.alvara.sheguan.faxian.SearchActivity;
import com.alvara.sheguan.shuku.BookInfoActivity;
import com.alvara.sheguan.shuku.BookListActivityTwo;
import com.alvara.sheguan.user.LoginActivity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.ListFooterHelper;
import com.alvara.shenguan.utils.OutToLoginFlag;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.ShowAlertDialog;
import com.alvara.shenguan.utils.StringUtils;
import com.alvara.shenguan.utils.UserPreferences;
import com.alvara.shenguan.utils.VpSwipeRefreshLayout;
import com.alvara.shenguan.utils.WHTTHttpRequestCallBack;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class HotActivity extends FinalActivity {
	private Context mContext;

	/**
	 * Time of the last back press in milliseconds. It starts at 0, so the first press always falls
	 * outside the 3000 ms window.
	 */
	private long backTime = 0;
	private int flagNav = 0;

	// 搜索按钮
	@ViewInject(id = R.id.nav_btn_serach, click = "btnNavSearch")
	private ImageButton btnNavSearch;

	private LinearLayout viewHeaderLeft;
	private LinearLayout viewHeaderRight;

	// 推荐图书列表
	@ViewInject(id = com.alvara.sg.R.id.hot_listview1)
	private ListView mListView;
	@ViewInject(id = com.alvara.sg.R.id.hot_refush)
	private VpSwipeRefreshLayout hot_refush;// 下拉刷新
	@ViewInject(id = com.alvara.sg.R.id.testlistmsg_tv)
	private TextView testlistmsg_tv;
	private BookAdapter mAdapter;
	private boolean isLoading = false;
	/**
	 * Written by onScroll and read by onScrollStateChanged to tell whether the end of the list is
	 * on screen.
	 */
	private int visibleLastIndex;

	/**
	 * The foot_view inside the inflated footer; only changeAdapter hides it directly.
	 */
	private RelativeLayout mViewFoot = null;
	/**
	 * Cleared when each request starts, so scrolling cannot start another load until a successful
	 * reply sets it again.
	 */
	private boolean hasNextPage = false;// 是否有下一页
	/**
	 * Number of the last page requested, with 0 meaning none yet. It is incremented before
	 * sending, so the first request asks for page 1.
	 */
	private int page = 0;
	private String pageSize = "12";

	private FinalBitmap mFinalBitmap; // FinalBitmap
	private ListFooterHelper ft;
	private ShowAlertDialog alertDialog = null;
	// 默认图片
	private Bitmap mDefaultBitmap = null;

	/**
	 * Receives the login check started in yigou. A message with what == 1 and obj "1" reloads the
	 * list, and any other string opens LoginActivity; obj is cast to String.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (((String) msg.obj).equals("1")) {
					initNewBookRecommendList();
				} else {
					Log.e("HotActivity", "需要登录 需要登录");
					// 需要登录
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		long nowTime = System.currentTimeMillis();
		// Example: a press at time t stores t; a second press at t + 2000 gives 2000 < 3000, so
		// the home screen is launched and both activities finish. A second press at t + 4000 shows
		// the toast again and moves the window.
		if ((nowTime - backTime) < 3000) {
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.HOME");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			if (Constants.mainActivity != null) {
				Constants.mainActivity.finish();
			}
			finish();
		} else {
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			backTime = nowTime;
		}
	}

	/**
	 * 点击事件
	 */

	// 搜索按钮
	public void btnNavSearch(View v) {
		Intent intent = new Intent(mContext, SearchActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.alvara.sg.R.layout.activity_hot);
		mContext = this;

		initView();
		// Stores this instance in the shared Constants field.
		Constants.hotActivity = this;

		// Runs after initView, since the handler's reload uses mAdapter and alertDialog.
		yigou();
		huandeng();
	}

	public void huandeng() {
		Log.e("abc", "我要刷新 111111");
		RemoteUtils.getHuanDengImage(new WHTTHttpRequestCallBack() {
			@Override
			public void result(Object object) {
				HttpRequestEntity entity = (HttpRequestEntity) object;
				List<String> strlist = new ArrayList<String>();
				if (entity.success) {
					int len = entity.huandenglist.size();
					for (int i = 0; i < len; i++) {
						// Only entries flagged isBanner go into the carousel.
						if (entity.huandenglist.get(i).isBanner)// 轮播
						{
							strlist.add(entity.huandenglist.get(i).photoUrl);
						}
					}
					// Called even with no banner entries; initialize then leaves the carousel
					// untouched.
					initialize(strlist);
				} else {
					Toast.makeText(mContext, entity.msg, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	private void initView() {
		// Placeholder and error image for the carousel images in displayImage.
		mDefaultBitmap = BitmapFactory.decodeResource(
				mContext.getResources(), com.alvara.sg.R.drawable.bg_book_quesheng);
		alertDialog = new ShowAlertDialog(this);
		mFinalBitmap = SGApplication.getFinalBitmap(this);

		mListView.setBackgroundResource(R.color.transparent);
		mListView.setSelector(R.color.transparent);
		hot_refush.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts from the first page. It stops at once when no user is
				// set (see initNewBookRecommendList).
				initNewBookRecommendList();
			}
		});
		@SuppressLint("InflateParams")
		RelativeLayout ViewFoot = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(com.alvara.sg.R.layout.layout_list_foot, null);
		mViewFoot = (RelativeLayout) ViewFoot.findViewById(com.alvara.sg.R.id.foot_view);
		// The helper wraps the whole footer, starts hidden, and is shown in its loading state
		// while more pages exist.
		ft = new ListFooterHelper(mContext, ViewFoot);
		ft.gone();
		// The footer and header are added before setAdapter below, which older ListView versions
		// require.
		mListView.addFooterView(ViewFoot);

		@SuppressLint("InflateParams")
		LinearLayout ViewHeader = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(com.alvara.sg.R.layout.layout_rementab1_header, null);
		viewHeaderLeft = ViewHeader;

		LinearLayout layouttab11 = (LinearLayout) ViewHeader
				.findViewById(com.alvara.sg.R.id.rm_layout_tab1_11);
		// Carousel view; it receives images only through initialize.
		testpro = (TestProgressBar) ViewHeader
				.findViewById(com.alvara.sg.R.id.testviewpager);

		layouttab11.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 新书推荐
				Intent intent = new Intent();
				intent.setClass(mContext, BookListActivityTwo.class);
				intent.putExtra("title", "新书推荐");
				startActivity(intent);
			}
		});
		LinearLayout layouttab12 = (LinearLayout) ViewHeader
				.findViewById(com.alvara.sg.R.id.rm_layout_tab1_12);
		layouttab12.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 畅销
				Intent intent = new Intent();
				intent.setClass(mContext, BookListActivityTwo.class);
				intent.putExtra("title", "畅销榜");
				startActivity(intent);
			}

		});
		LinearLayout layouttab13 = (LinearLayout) ViewHeader
				.findViewById(com.alvara.sg.R.id.rm_layout_tab1_13);
		layouttab13.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 读者荐购
				Intent intent = new Intent();
				intent.setClass(mContext, BookListActivityTwo.class);
				intent.putExtra("title", "读者荐购");
				startActivity(intent);
			}

		});
		LinearLayout layouttab21 = (LinearLayout) ViewHeader
				.findViewById(com.alvara.sg.R.id.rm_layout_tab1_21);
		layouttab21.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 馆配好书
				Intent intent = new Intent();
				intent.setClass(mContext, BookListActivityTwo.class);
				intent.putExtra("title", "馆配好书");
				startActivity(intent);
			}

		});
		LinearLayout layouttab22 = (LinearLayout) ViewHeader
				.findViewById(com.alvara.sg.R.id.rm_layout_tab1_22);
		layouttab22.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 出版社推荐
				Intent intent = new Intent();
				intent.setClass(mContext, BookListActivityTwo.class);
				intent.putExtra("title", "出版社推荐");
				startActivity(intent);
			}

		});
		LinearLayout layouttab23 = (LinearLayout) ViewHeader
				.findViewById(com.alvara.sg.R.id.rm_layout_tab1_23);
		layouttab23.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 人气榜
				Intent intent = new Intent();
				intent.setClass(mContext, BookListActivityTwo.class);
				intent.putExtra("title", "人气榜");
				startActivity(intent);
			}

		});

		ImageView hot_sreach = (ImageView) ViewHeader
				.findViewById(com.alvara.sg.R.id.hot_sreach);
		hot_sreach.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a logged-in user this opens the login screen; otherwise it opens the
				// purchased-books list with the ishotyigoubook flag.
				if (Constants.entityUser == null) {
					Intent i = new Intent();
					i.setClass(mContext, LoginActivity.class);
					startActivity(i);
				} else {

					Intent intent = new Intent(mContext,
							BookListActivityTwo.class);
					intent.putExtra("title", "已购图书");
					intent.putExtra("ishotyigoubook", true);
					startActivity(intent);
				}
			}
		});

		mListView.addHeaderView(ViewHeader);

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		mListView.setDividerHeight(0);
		mAdapter = new BookAdapter(this, mFinalBitmap);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnBookItemClickListener(new BookAdapter.OnBookItemClickListener() {
			@Override
			public void onBookItemDeleteClick(int position, BookEntity entity) {
			}

			@Override
			public void onBookItemClick(int position, BookEntity entity) {
				// 判断是否登录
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
		// Paging depends on this listener; without it only the first page is ever loaded.
		mListView.setOnScrollListener(mOnScrollListener);

	}

	private void initNewBookRecommendList() {
		mAdapter.clearAll();
		// Reset to 0 so the next call to loadNewBookRecommendList asks for page 1.
		page = 0;
		// The list is cleared and page reset even without a user. Only a logged-in user triggers a
		// load; without one a pull-to-refresh spinner is stopped here, as no answer will stop it.
		if (Constants.entityUser != null) {
			alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
			loadNewBookRecommendList();
		} else {
			hot_refush.setRefreshing(false);
		}
	}

	/**
	 * Resets paging and empties the list without starting a load.
	 */
	public void changeAdapter() {
		page = 0;
		mAdapter.clearAll();
		mViewFoot.setVisibility(View.GONE);
	}

	/**
	 * Acts only when both a non-blank cookie and a saved login entity exist. It then copies them
	 * into Constants.JSESSIONID and Constants.entityUser and starts the login check, whose answer
	 * arrives in handler. If either is missing, nothing happens and the list stays empty.
	 */
	public void yigou() {
		Log.e("abc", "yigou 判断 checkLogin");
		/*
		 * 1.检查缓存 是否已经登录 login
		 */
		if (StringUtils.isNotBlank(UserPreferences.getCookie(mContext))
				&& UserPreferences.loadUserLoginEntity(mContext) != null) {
			String jsessionid = UserPreferences.getCookie(mContext);
			if (StringUtils.isNotBlank(jsessionid)) {
				Constants.JSESSIONID = jsessionid;
			}
			Constants.entityUser = UserPreferences.loadUserLoginEntity(mContext);

			Log.e("abc", "yigou 满足请求 checkLogin");
			page = 0;
			OutToLoginFlag.outToLogin(mContext, handler);
		}
	}

	// 滑到底部时加载下一页
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A load starts only when scrolling stops with the end of the list on screen. With a
			// header at position 0, the books at 1 to N and the footer at N + 1, onScroll gives
			// first + visible - 2 = N exactly when the footer shows. For example, 12 books with
			// first = 5 and visible = 9 give 5 + 9 - 2 = 12, which equals the count.
			int itemsLastIndex = mAdapter.getCount();
			if (itemsLastIndex >= 0
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& visibleLastIndex == itemsLastIndex) {
				// isLoading prevents a second request while one is in flight.
				if (!isLoading && hasNextPage) {
					loadNewBookRecommendList();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			visibleLastIndex = firstVisibleItem + visibleItemCount - 2;
		}
	};

	public void loadNewBookRecommendList() {
		// page is incremented before the request, so a failed reply still advances it.
		// Constants.entityUser must be set, since its o_id is read below.
		page++;
		isLoading = true;
		hasNextPage = false;

		// 获取已购列表
		RemoteUtils.getyigoubook("", "0", String.valueOf(page), "1", pageSize,
				Constants.entityUser.o_id, "6", new WHTTHttpRequestCallBack() {
					@Override
					public void result(Object object) {
						// These run on every reply, successful or not, so neither the progress
						// dialog nor the refresh spinner stays open.
						isLoading = false;
						alertDialog.dismissProgressDlg();
						hot_refush.setRefreshing(false);// 关闭下拉刷新
						// 已购图书
						BookListEntity entity = (BookListEntity) object;
						if (entity.success) {
							hasNextPage = entity.hasNextPage;
							// A reply for page 1 clears the adapter again before its rows are
							// passed on.
							if (page == 1) {
								mAdapter.clearAll();
							}
							// The footer shows its loading state only while the server reports
							// another page.
							if (hasNextPage) {
								ft.visible().loading();
							} else {
								ft.gone();
							}
							if (entity.list.size() != 0) {
								mAdapter.setData(entity.list);
							}
						} else {
							// On failure hasNextPage stays false from the request start, so
							// scrolling does not retry the load.
							alertDialog.showAlertDialog(entity.msg);
							ft.gone();
						}
					}
				});
	}

	/*
	 * 添加图片
	 */
	TestProgressBar testpro;

	/**
	 * Pads the list with its last item in front and its first at the end before passing it on, so
	 * [A, B, C] becomes [C, A, B, C, A]. An empty list leaves paddedUrls empty and does not update
	 * testpro.
	 */
	private void initialize(List<String> list) {
		// Cleared first, so a later banner fetch replaces the padded list rather than extending
		// it.
		paddedUrls.clear();
		if (list.size() != 0) {
			paddedUrls.add(list.get(list.size() - 1));
			for (String itemString : list) {
				paddedUrls.add(itemString);
			}
			paddedUrls.add(list.get(0));
			testpro.setImageResources(paddedUrls, mAdCycleViewListener);
		}
	}

	/**
	 * A reused list that is passed to testpro and rebuilt by initialize.
	 */
	private ArrayList<String> paddedUrls = new ArrayList<String>();
	private TestProgressBar.ImageCycleViewListener mAdCycleViewListener = new TestProgressBar.ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView) {
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// The default bitmap is set before loading starts, so it shows while the image loads,
			// and it is restored if display throws.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageBitmap(mDefaultBitmap);
			try {
				mFinalBitmap.display(imageView, imageURL, mDefaultBitmap,
						mDefaultBitmap);
			} catch (Exception e) {
				imageView.setImageBitmap(mDefaultBitmap);
			}

		}
	};
}
