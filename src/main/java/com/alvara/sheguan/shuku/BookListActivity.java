/*
 * Shows one paged list of books, choosing which server request fills it from the "title" extra of
 * the launching intent. loadRemoteData picks a loader or search method for that title. Each one
 * hides the "more" footer, advances a page counter, sets isLoading and sends a RemoteUtils
 * request, and its callback hands the returned page to Book2jiAdapter. The scroll listener calls
 * loadRemoteData again when the footer row is reached, the last response reported hasNextPage and
 * no request is in flight. The search button resets page to 0 so that the next response replaces
 * the list rather than adding to it.
 */
package com.alvara.sheguan.shuku;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.sg.R;
import com.alvara.sg.SGApplication;
import com.alvara.sheguan.adapter.Book2jiAdapter;
import com.alvara.sheguan.entity.BookListEntity;
import com.alvara.sheguan.entity.BookTypeEntity;
import com.alvara.sheguan.user.LoginActivity;
import com.alvara.shenguan.utils.ClearEditText;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.ShowAlertDialog;
import com.alvara.shenguan.utils.StringUtils;
import com.alvara.shenguan.utils.WHTTHttpRequestCallBack;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class BookListActivity extends FinalActivity {
	/**
	 * The afinal click attribute binds a tap to the public method with that exact name, so
	 * renaming btnLeft or booklist_sreachbtn also requires changing the annotation.
	 */
	@ViewInject(click = "btnLeft", id = R.id.top_view_btn_left)
	private ImageButton mTopBtnLeft; // 左边的按钮（回退）
	@ViewInject(id = R.id.top_view_title)
	private TextView mTextTopTitle; // 标题

	@ViewInject(click = "btnNavSearch", id = com.solbeno.app.R.id.nav_btn_serach)
	private ImageButton btnNavSearch;
	@ViewInject(id = R.id.book_listview)
	private ListView mListView;

	private Book2jiAdapter mAdapter; // 自定义适配器
	private FinalBitmap mFinalBitmap;
	private Context mContext;

	// 定义变量
	private int visibleLastIndex; // 最后一个可见的item
	@ViewInject(id = R.id.sreach_total_linear)
	private LinearLayout sreach_total_linear;
	@ViewInject(id = R.id.booklist_sreachbook_rela)
	private RelativeLayout booklist_sreachbook_rela;
	@ViewInject(id = R.id.sreach_book_num)
	private TextView sreach_book_num;// 搜索结果总数
	private int p = 0; // 页面的序号
	private boolean mFlagLoading = false; // 标志：当前是否正在下滑刷新数据
	/**
	 * Set by every loader before its request and cleared first thing in its callback; the scroll
	 * listener will not request another page while it is true.
	 */
	private boolean isLoading = false; // 标志：当前是否正在加载数据
	/**
	 * The "more" row inside the footer inflated in initView; it is shown only when the last
	 * response had hasNextPage.
	 */
	private RelativeLayout mViewFoot = null; // 底部视图布局

	private String mTitle = null;// 标题
	private String mId = null;
	private String strSearch = null; // 输入的查询词
	/**
	 * Cleared when a request starts and set from the response, so no further page is requested
	 * until an answer says one exists.
	 */
	private boolean hasNextPage = false;
	/**
	 * Shared page counter for every loader except the topic list, which keeps pageZhuanTi; each
	 * request increments it first, so starting at 0 the first request sends 1.
	 */
	private int page = 0;
	private String pageSize = "10";// 每页返回多少数据

	private ShowAlertDialog alertDialog = null;
	/**
	 * Set by the text watcher on any edit and cleared once a search is sent, so pressing search
	 * again with unchanged text does nothing.
	 */
	private Boolean textChangeFlag = false;
	@ViewInject(id=R.id.booklist_sreachbtn,click="booklist_sreachbtn")
	private Button booklist_sreachbtn;
	@ViewInject(id=R.id.search_et_content)
	private ClearEditText search_et_content;
	/**
	 * The current search term; while it is non-blank, loadRemoteData sends later pages through the
	 * title's search request instead of its plain loader.
	 */
	private String connent = "";
	private BookTypeEntity entityBookType;

	public void btnLeft(View v) {
		finish();
	}

	/**
	 * Runs only after an edit. A blank term shows a toast and leaves the flag set; otherwise the
	 * request is chosen first by topic id, then by title.
	 */
	public void booklist_sreachbtn(View v) {
		connent = search_et_content.getText().toString();
		//判断是否做了改动
		if (textChangeFlag) {
			if (StringUtils.isNotBlank(connent)) {
				// Only space characters are removed, so "a b c" is sent as "abc".
				connent = connent.replace(" ", "");
				//判断是否是专题进来的数据
				if(StringUtils.isNotBlank(id)){
					// Resetting to 0 makes the search method send page 1, which tells
					// searchCallBack to clear the old list before adding the results.
					page = 0;
					alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
					searchZhuanTiBook(id);
				}else{
					if (mTitle.equals("新书推荐")) {
						page = 0;
						alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
						searchXinShuTuiJian("1");
					}else if(mTitle.equals("馆配好书")){
						page = 0;
						alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
						searchXinShuTuiJian("2");
					}
					else if (mTitle.equals("畅销榜")) {
						page = 0;
						alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
						searchChangXiaoBang();
					} 
					else if (mTitle.equals("读者荐购")) {
						page = 0;
						alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
						searchRank();
					} else if (mTitle.equals("出版社推荐")) {
						page = 0;
						alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
						searchRank();
					} else if (mTitle.equals("人气榜")) {
						page = 0;
						alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
						searchRank();
					} else if (mTitle.equals("已购图书")) {
						page = 0;
						alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
						searchYiGou();
					}else if(mTitle.equals("在线书城")){
						page = 0;
						alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
						searchZaiXian("L15_1");
					}else{
						// Titles with no search request land here; no request is sent, yet the
						// flag below is still cleared.
						Toast.makeText(mContext, "专题页面", Toast.LENGTH_SHORT).show();
					}
				}
				textChangeFlag = false;
			} else {
				Toast.makeText(mContext, "请输入搜索内容", Toast.LENGTH_SHORT).show();
			}
		}
	}
	//搜索在线书城
	private void searchZaiXian(String id) {
		mViewFoot.setVisibility(View.GONE);
		// Every request method starts with the same four steps: it hides the footer, advances the
		// counter, marks a request as in flight and forgets hasNextPage until the response
		// arrives.
		page++;
		isLoading = true;
		hasNextPage = false;
		RemoteUtils.getZaiXianShuCheng(id, "12",
				String.valueOf(page), connent,
				searchCallBack());
	}

	/**
	 * Search within bought books, using the same term and a page size of 12.
	 */
	private void searchYiGou() {
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;
		RemoteUtils.getYigou("12", String.valueOf(page), connent,
				searchCallBack());
	}

	// 新书推荐搜索数据
	private void searchXinShuTuiJian(String type) {
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;
		RemoteUtils.getXinShuTuiJian(type, "12",
				String.valueOf(page),connent,
				searchCallBack());
	}
	//搜索畅销榜
	private void searchChangXiaoBang() {
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;
		RemoteUtils.getChangXiaoBang("12",
				String.valueOf(page),connent,
				searchCallBack());
	}
	// 读者荐购、出版社推荐、人气榜搜索
	private void searchRank() {
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;
		// The three ranking titles share this method, and the title picks the endpoint; any other
		// title falls through to the popularity ranking.
		if (mTitle.equals("读者荐购")) {
			RemoteUtils.getReaderJianGou("12", String.valueOf(page), connent, searchCallBack());
		} else if (mTitle.equals("出版社推荐")) {
			RemoteUtils.getChuBanSheRank("12", String.valueOf(page), connent, searchCallBack());
		} else {
			RemoteUtils.getPopularRank("12", String.valueOf(page), connent, searchCallBack());
		}
	}
	/**
	 * The answer to a search request. isLoading is cleared before the success check, so a failed
	 * response still lets a later scroll request again. Page 1 of a search replaces what the list
	 * shows; its later pages are added, as the initial loads below add theirs.
	 */
	private WHTTHttpRequestCallBack searchCallBack() {
		return new WHTTHttpRequestCallBack() {

			@Override
			public void result(Object obj) {
				isLoading = false;
				alertDialog.dismissProgressDlg();
				BookListEntity entity = (BookListEntity) obj;
				if (entity.success) {
					hasNextPage = entity.hasNextPage;
					if (hasNextPage) {
						mViewFoot.setVisibility(View.VISIBLE);
					}
					// For example, a new search sends page 1 and the list is cleared, then a
					// scroll sends page 2 and its items are appended below.
					if (page == 1) {
						mAdapter.clearAll();
					}
					mAdapter.setData(entity.list);
				} else {
					alertDialog.showAlertDialog(entity.msg);
				}
			}
		};
	}
	/********************************
	 * 专题搜索
	 ************************************/
	private void searchZhuanTiBook(String string) {
		// Searches inside the topic given by the id field, using the shared page counter and
		// pageSizeZhuanTi, not pageZhuanTi.
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;
		RemoteUtils.getZhuanTiMore(String.valueOf(page),
				pageSizeZhuanTi, id, connent,
				searchCallBack());
		
	}

	public void btnNavSearch(View v) {
		// isShown is used as the toggle state, so each tap alternately opens and closes the search
		// panel.
		booklist_sreachbook_rela.setVisibility(booklist_sreachbook_rela
				.isShown() ? View.GONE : View.VISIBLE); // 弹出搜索框
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booklist);
		mContext = this;

		// Every title check calls equals on mTitle, so the launching intent must carry a "title"
		// extra.
		mTitle = getIntent().getStringExtra("title"); // 获取上一个页，传来的标题
		strSearch = getIntent().getStringExtra("search");
		try {
			// A missing "id" extra leaves id null, and loadRemoteData then shows the list without
			// loading topic data.
			id = getIntent().getStringExtra("id");
			Log.e("id", "BookListActivityid："+id);
		} catch (Exception e) {
		}

		// For a category list the BookTypeEntity must be read here, before initView, which sets
		// the title bar from its name and is needed by loadTypeBookList.
		if (mTitle.equals("entity_bookType")) {// 分类书籍列表
			entityBookType = (BookTypeEntity) getIntent()
					.getSerializableExtra("entity");
			btnNavSearch.setVisibility(View.GONE);
		} else {
			try {
				// When this extra is true the search panel opens at once and the toggle button is
				// hidden.
				Boolean ishotyigoubook = getIntent()
						.getBooleanExtra("ishotyigoubook", false);
				btnNavSearch.setVisibility(ishotyigoubook ? View.GONE : View.VISIBLE);
				booklist_sreachbook_rela
						.setVisibility(ishotyigoubook ? View.VISIBLE : View.GONE);
			} catch (Exception e) {
			}
		}
		// initView must run before loadRemoteData because it creates alertDialog, the footer and
		// the adapter that every request and callback use.
		initView();
		alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
		loadRemoteData();
	}

	private void initView() {
		// Registered before any text exists, so only later user edits set textChangeFlag.
		search_et_content.addTextChangedListener(textwatcher);
		alertDialog = new ShowAlertDialog(this);
		// 先从之前的页面获取标题，设置给当前页面的标题栏
		if (mTitle.equals("entity_bookType")) {
			mTextTopTitle.setText(entityBookType.c_classificationName);
		} else {
			mTextTopTitle.setText(mTitle);
		}
		mTopBtnLeft.setVisibility(View.VISIBLE);

		if (mTitle.equals("搜索")) {
			btnNavSearch.setVisibility(View.GONE);
		}
		mFinalBitmap = SGApplication.getFinalBitmap(BookListActivity.this);

		// 几个关键的控件
		mListView.setBackgroundResource(com.solbeno.app.R.color.transparent);
		mListView.setSelector(com.solbeno.app.R.color.transparent); // 光标移动时显示的背景

		// The footer is added as an extra ListView row after the adapter's items, which is why its
		// position equals the adapter's count.
		RelativeLayout ViewFoot = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_list_foot,null);
		mViewFoot = (RelativeLayout) ViewFoot.findViewById(R.id.foot_view); // 底部布局
		mViewFoot.setVisibility(View.GONE); // 默认为隐藏
		mListView.addFooterView(ViewFoot);

		// ListView的OnItemClick监听器，监听点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without a logged-in user, a tap on any row, the footer included, opens the login
				// screen instead.
				if (Constants.entityUser == null) {
					// 如果没有登陆，提示先登陆，跳转到登陆界面
					Intent i = new Intent();
					i.setClass(mContext, LoginActivity.class);
					startActivity(i);
				} else if (position < mAdapter.getCount()) { // 底部的“加载更多”行不是图书
					Intent intent = new Intent();
					intent.setClass(mContext, BookInfoActivity.class);
					// 传递点击的数据
					intent.putExtra("entity", mAdapter.mListEntity.get(position));
					mContext.startActivity(intent);
				}
			}
		});
		mListView.setDividerHeight(0);
		// The adapter is created after the footer is added and is filled by the request callbacks
		// through setData.
		mAdapter = new Book2jiAdapter(mContext, mFinalBitmap);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mOnScrollListener); // 设定滑动监听器
	}

	private TextWatcher textwatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Any edit, including clearing the box, marks the text as changed.
			textChangeFlag = true;
		}
	};
	
	/** 滑动监听器 实现上滑刷新数据的具体操作 **/
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		// 滚动状态改变时调用
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Because the footer follows the adapter's items, this count is also the index of the
			// footer row.
			int itemsLastIndex = mAdapter.getCount(); // 数据集最后一项的索引
			if (itemsLastIndex < 0) {
				return;
			}

			// For example, with 10 books the footer has index 10, so scrolling until rows 5 to 10
			// are visible gives visibleLastIndex 10 and triggers the next page once scrolling
			// stops.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& visibleLastIndex == itemsLastIndex && !isLoading) {
				// 如果滚动到最后一行且没有正在请求数据
				if (hasNextPage) {
					loadRemoteData();
				}
			}
		}

		// 滑动过程中不断被调用
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The index of the last row on screen, footer included, kept for onScrollStateChanged.
			visibleLastIndex = firstVisibleItem + visibleItemCount - 1; // 计算最后一个可见子项的索引
		}
	};

	/**
	 * Chooses the request from the title. Later pages come back here from the scroll listener, so
	 * each loader advances its own page counter. After a search (connent set) the title's search
	 * request fetches them, with the same term and page size.
	 */
	private void loadRemoteData() {
		// This title has no request, so the progress dialog opened in onCreate is closed and the
		// list stays empty.
		if (mTitle.equals("最新推荐")) {
			alertDialog.dismissProgressDlg();
		} else if (mTitle.equals("评分力荐")) { // 加载书籍列表
			loadBooksStar();
		} else if (mTitle.equals("entity_bookType")) { // 分类书籍列表
			loadTypeBookList();
		} else if (mTitle.equals("图书排行")) {
			loadRankList("A10000");
		} else if (mTitle.equals("荐购排行")) {
			loadRankList("A10002");
		} else if (mTitle.equals("推荐排行")) {
			loadRankList("A10001");
		} else if (mTitle.equals("人气榜")) { // 加载人气榜
			// Titles with a search request check the term first, so a scroll after a search keeps
			// fetching search results rather than the plain list.
			if (StringUtils.isNotBlank(connent)) {
				searchRank();
			} else {
				loadFreeBookList("3");
			}
		}else if (mTitle.equals("新书推荐")) { // 加载新书推荐
			if (StringUtils.isNotBlank(connent)) {
				searchXinShuTuiJian("1");
			} else {
				loadNewBookRecommendList("1");
			}
		}else if (mTitle.equals("畅销榜")) { // 加载畅销榜
			// This title always uses the search request, sending whatever term is in connent,
			// which is empty before any search.
			searchChangXiaoBang();
		}else if (mTitle.equals("馆配好书")) { // 加载馆配好书
			if (StringUtils.isNotBlank(connent)) {
				searchXinShuTuiJian("2");
			} else {
				loadNewBookRecommendList("2");
			}
		} else if (mTitle.equals("读者荐购")) { // 加载读者荐购
			if (StringUtils.isNotBlank(connent)) {
				searchRank();
			} else {
				loadFreeBookList("5");
			}
		} else if (mTitle.equals("出版社推荐")) { // 加载出版社推荐
			if (StringUtils.isNotBlank(connent)) {
				searchRank();
			} else {
				loadFreeBookList("1");
			}
		} else if (mTitle.equals("限时免费") || mTitle.equals("免费排行")) { // 加载限时免费
			loadFreeBookList("1");
		} else if (mTitle.equals("免费章节")) { // 加载免费章节
			loadFreeBookList("2");
		} else if (mTitle.equals("搜索")) { // 加载搜索结果
			// Uses the term passed in the intent's "search" extra, not the search box.
			loadSearchBookList();
		} else if (mTitle.equals("已购图书")) {
			// 已购图书
			if (StringUtils.isNotBlank(connent)) {
				searchYiGou();
			} else {
				loadYiGouBookList();
			}
		}else if (mTitle.equals("在线书城")) {
			// 在线书城
			if (StringUtils.isNotBlank(connent)) {
				searchZaiXian("L15_1");
			} else {
				alertDialog.dismissProgressDlg();
			}
		}
		else{
			// Any other title is treated as a topic list if an id was passed; otherwise the dialog
			// is closed and nothing loads.
			if (id != null && !id.equals("")) {
				// 加载热门标签数据
				if (StringUtils.isNotBlank(connent)) {
					searchZhuanTiBook(id);
				} else {
					reMenTagQueryData();
				}
			}
			else {
                alertDialog.dismissProgressDlg();
            }

		}
	}

	// 已购图书数据加载
	public void loadYiGouBookList() {
		// Needs a logged-in user, since the request reads Constants.entityUser.o_id.
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;
		// Page size here is "12" like the searches, and this callback appends without clearing, as
		// all the plain loaders do.
		RemoteUtils.getyigoubook("", "0", String.valueOf(page),
				"1", "12", Constants.entityUser.o_id, "6",
				new WHTTHttpRequestCallBack() {

					@Override
					public void result(Object obj) {
						isLoading = false;
						alertDialog.dismissProgressDlg();
						BookListEntity entity = (BookListEntity) obj;
						if (entity.success) {
							hasNextPage = entity.hasNextPage;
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

	// 热门标签数据
	private String id = null;
	/**
	 * Page counter for the topic list's own requests, kept apart from page (which its search
	 * uses). It starts at 0, so the first request sends 1.
	 */
	private int pageZhuanTi = 0;
	private String pageSizeZhuanTi = "5";

	/**
	 * Loads the books for the topic id with an empty search term, pageSizeZhuanTi items per page.
	 */
	public void reMenTagQueryData() {
		mViewFoot.setVisibility(View.GONE);
		// Only the topic list advances this counter, so a later topic search restarts from the
		// shared page counter.
		pageZhuanTi++;
		isLoading = true;
		hasNextPage = false;
		RemoteUtils.getZhuanTiMore(String.valueOf(pageZhuanTi),
				pageSizeZhuanTi, id, "",
				new WHTTHttpRequestCallBack() {

					@Override
					public void result(Object obj) {
						isLoading = false;
						alertDialog.dismissProgressDlg();
						BookListEntity entity = (BookListEntity) obj;
						if (entity.success) {
							hasNextPage = entity.hasNextPage;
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

	// 加载评分力荐
	private void loadBooksStar() {
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;
		// Loads the rating-ranked list with pageSize items per page; its callback matches the
		// other loaders.
		RemoteUtils.requestBooksStar(String.valueOf(page), pageSize,
				new WHTTHttpRequestCallBack() {

					@Override
					public void result(Object obj) {
						isLoading = false;
						alertDialog.dismissProgressDlg();
						BookListEntity entity = (BookListEntity) obj;
						if (entity.success) {
							hasNextPage = entity.hasNextPage;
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

	// 加载分类书籍
	private void loadTypeBookList() {
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;
		// Reads the classification type and number from the entity read in onCreate.
		RemoteUtils.requestTypeBookList(
				entityBookType.c_classificationType,
				entityBookType.c_classificationNumber, String.valueOf(page),
				pageSize, new WHTTHttpRequestCallBack() {
					@Override
					public void result(Object obj) {
						isLoading = false;
						alertDialog.dismissProgressDlg();
						BookListEntity entity = (BookListEntity) obj;
						if (entity.success) {
							hasNextPage = entity.hasNextPage;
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

	// 图书排行
	private void loadRankList(String typeStatus) {
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;
		// The caller's code string is sent unchanged as the ranking type.
		RemoteUtils.requestSaleRank(typeStatus, String.valueOf(page),
				pageSize, new WHTTHttpRequestCallBack() {

					@Override
					public void result(Object obj) {
						isLoading = false;
						alertDialog.dismissProgressDlg();
						BookListEntity entity = (BookListEntity) obj;
						if (entity.success) {
							hasNextPage = entity.hasNextPage;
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

	// 加载免费书籍
	private void loadFreeBookList(String freeStatus) {
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;
		// The caller's status string selects which free list the server returns.
		RemoteUtils.requestFreeBook(freeStatus,
				String.valueOf(page), pageSize,
				new WHTTHttpRequestCallBack() {

					@Override
					public void result(Object obj) {
						isLoading = false;
						alertDialog.dismissProgressDlg();
						BookListEntity entity = (BookListEntity) obj;
						if (entity.success) {
							hasNextPage = entity.hasNextPage;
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

	// 新书推荐、馆配好书
	private void loadNewBookRecommendList(String typeName) {
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;
		// The caller's type string tells apart the two recommendation lists, "1" and "2".
		RemoteUtils.requestBookList(typeName,
				String.valueOf(page), pageSize,
				new WHTTHttpRequestCallBack() {

					@Override
					public void result(Object obj) {
						isLoading = false;
						alertDialog.dismissProgressDlg();
						BookListEntity entity = (BookListEntity) obj;
						if (entity.success) {
							hasNextPage = entity.hasNextPage;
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

	// 按类型加载阅读推荐
	private void loadBookReadRecommend(String exclusiveType) {
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;
		// Requests recommended reading for the given type, using the same paging steps as the
		// other loaders.
		RemoteUtils.requestBookReadRecommend(exclusiveType,
				String.valueOf(page), pageSize,
				new WHTTHttpRequestCallBack() {

					@Override
					public void result(Object obj) {
						isLoading = false;
						alertDialog.dismissProgressDlg();
						BookListEntity entity = (BookListEntity) obj;
						if (entity.success) {
							hasNextPage = entity.hasNextPage;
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

	// 搜索词搜索
	private void loadSearchBookList() {
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;
		RemoteUtils.requestSearch(strSearch, String.valueOf(page),
				pageSize, new WHTTHttpRequestCallBack() {

					@Override
					public void result(Object obj) {
						isLoading = false;
						alertDialog.dismissProgressDlg();
						BookListEntity entity = (BookListEntity) obj;
						if (entity.success) {
							hasNextPage = entity.hasNextPage;
							if (hasNextPage) {
								mViewFoot.setVisibility(View.VISIBLE);
							}
							// An empty page only shows a toast, and the list and total text stay
							// as they were.
							if (entity.list.size() == 0) {
								Toast.makeText(mContext, "当前没有获取到图书",
										Toast.LENGTH_SHORT).show();
							} else {
								sreach_total_linear.setVisibility(View.VISIBLE);
								// For example, a total of 35 shows "在全平台找到相关图书35本".
								sreach_book_num.setText(searchTotal + entity.total
										+ searchEnd);
								mAdapter.setData(entity.list);
							}
						} else {
							alertDialog.showAlertDialog(entity.msg);
						}
					}
				});
	}

	// 搜索结果提示文字
	private String searchTotal = "在全平台找到相关图书";
	private String searchEnd = "本";
}
