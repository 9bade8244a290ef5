/*
 * Shows a paged list of books whose data source is chosen by the "title" intent extra, with an
 * optional keyword filter over that same source. onCreate reads the extras, initView builds the
 * list, footer, adapter and listeners, and loadRemoteData routes each load to one of the remote
 * loaders. Every loader shares the same state: it increments page, sets isLoading and clears
 * hasNextPage before the request, and its callback clears isLoading, dismisses the progress dialog
 * and passes the returned list to the adapter. Scrolling onto the footer row fetches the next
 * page, while a new search or a cleared search resets page to 0 and empties the adapter first.
 * Tapping a book either opens its details or, when the screen was entered from the bookshelf, adds
 * the book to the shelf.
 */
package com.alvara.sheguan.shuku;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.BookListEntity;
import com.alvara.sheguan.entity.BookTypeEntity;
import com.alvara.sheguan.entity.HttpRequestEntity;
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

/**
 * The fields below hold the paging and search state that every loader, listener and callback in
 * this activity reads and writes.
 */
public class BookListActivityTwo extends FinalActivity {
	// @formatter:off
	@ViewInject(id = R.id.book_listview)
	private ListView mListView;

	@ViewInject(id = R.id.top_view_title)
	private TextView mTextTopTitle;

	/**
	 * The click attribute binds this button to the btnLeft method by name, so renaming that method
	 * breaks the tap handler.
	 */
	@ViewInject(click = "btnLeft", id = R.id.top_view_btn_left)
	private ImageButton mTopBtnLeft;

	/**
	 * Bound by name to booklist_sreachbtn, which runs the typed keyword search.
	 */
	@ViewInject(click = "booklist_sreachbtn", id = R.id.booklist_sreachbtn)
	private Button booklist_sreachbtn;// 搜索按钮

	@ViewInject(id = R.id.booklist_sreachbook_rela)
	private RelativeLayout booklist_sreachbook_rela;// 搜索图书列表布局

	/**
	 * Bound by name to btnNavSearch, which shows or hides the inline search panel.
	 */
	@ViewInject(click = "btnNavSearch", id = com.solbeno.app.R.id.nav_btn_serach)
	private ImageButton btnNavSearch;//搜索按钮

	@ViewInject(id = R.id.search_et_content)
	private ClearEditText search_et_content;//搜索输入框

	/**
	 * Only searchFaXian makes this row visible, and only when its response contains books.
	 */
	@ViewInject(id = R.id.sreach_total_linear)
	private LinearLayout sreach_total_linear;//根据搜索后的图书总数布局：行布局

	@ViewInject(id = R.id.sreach_book_num)
	private TextView sreach_book_num;//根据搜索后的图书总数

	// @formatter:on

	private BookTypeEntity entityBookType = null;
	private Book2jiAdapter mAdapter;
	private Context mContext;
	private int p = 0;
	private boolean mFlagLoading = false;
	/**
	 * Set from the moment a loader starts until its callback runs, so the scroll listener cannot
	 * request a second page while one is still pending.
	 */
	private boolean isLoading = false;
	/**
	 * List position of the last visible row, with the footer row counted; it is updated on every
	 * scroll event.
	 */
	private int visibleLastIndex;
	/**
	 * Inner view of the list footer. Each load hides it when it starts and shows it again only if
	 * the response reports another page.
	 */
	private RelativeLayout mViewFoot = null;
	private String mTitle = null;// 标题
	private String mId = null;
	/**
	 * Read only by searchFaXian, which sends this intent value instead of the typed keyword.
	 */
	private String strSearch = null;// 搜索关键字
	private boolean hasNextPage = false;
	/**
	 * Number of the last requested page. Loaders increment it before sending, so 0 means nothing
	 * has been requested yet and the next load asks for page 1.
	 */
	private int page = 0;
	/**
	 * Used only by the tag, discovery and latest-list loaders. The ranking loaders pass "12"
	 * directly.
	 */
	private String pageSize = "10";
	private FinalBitmap mFinalBitmap;
	private ShowAlertDialog alertDialog = null;
	/**
	 * The current filter keyword with spaces removed. Scroll paging reuses it so that later pages
	 * keep the same filter, and an empty string means no filter.
	 */
	private String connent = "";
	/**
	 * True when the input has been edited since the last search. The search button does nothing
	 * while it is false, so the same keyword is not sent twice.
	 */
	private Boolean textChangeFlag = true;
	/**
	 * Consulted only when the title matches none of the fixed list names.
	 */
	private String id = null;// 文档标签 ID
	/**
	 * The prefix and the suffix below are joined around the total count that the discovery search
	 * returns.
	 */
	private String searchTotal="在全平台找到相关图书";//根据搜索后的图书总数
	private String searchEnd="本";//根据搜索后的图书总数
	/**
	 * Set after a search runs. The clear icon reloads the unfiltered list only while this is true,
	 * and then resets it.
	 */
	private Boolean clearEdit=false;

	/**
	 * When true, tapping a book adds it to the shelf instead of opening its details.
	 */
	private boolean isFromShuJia = false;

	/**
	 * Reads the extras, sets up the views, then starts loading the first page with an empty
	 * keyword.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booklist);

		mContext = this;
		mTitle = getIntent().getStringExtra("title");// 标题数据
		strSearch = getIntent().getStringExtra("search");// 搜索关键字
		isFromShuJia = getIntent().getBooleanExtra("isFromShuJia", false);// 是否从书架进入
		// When the id extra is absent, getStringExtra returns null, and loadRemoteData treats that
		// as blank.
		try {
			id = getIntent().getStringExtra("id");// 文档标签 ID
		} catch (Exception e) {
		}
		// Classification lists receive their category as a serialized entity and offer no search
		// toggle.
		if (mTitle.equals("entity_bookType")) {
			entityBookType = (BookTypeEntity) getIntent().getSerializableExtra(
					"entity");// 分类数据

			btnNavSearch.setVisibility(View.GONE);
		} else {
			try {
				// If this flag is true, the inline search panel is shown from the start and the
				// toggle is hidden. If it is false, the panel is hidden and the toggle is shown.
				Boolean ishotyigoubook = getIntent().getBooleanExtra(
						"ishotyigoubook", false);
				btnNavSearch
						.setVisibility(ishotyigoubook ? View.GONE : View.VISIBLE);//搜索按钮
				booklist_sreachbook_rela//搜索图书列表
						.setVisibility(ishotyigoubook ? View.VISIBLE
								: View.GONE);
			} catch (Exception e) {
			}
		}

		// initView creates alertDialog, so it has to run before the showProgressDlg call below,
		// which uses that field.
		initView();

		alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
		loadRemoteData("");
	}

	public void btnLeft(View v) {
		// Closes the screen without any other cleanup.
		finish();
	}

	/**
	 * 文档搜索
	 * 
	 * @param v
	 */
	public void booklist_sreachbtn(View v) {
		// The search runs only if the text has changed since the last search and is not blank.
		connent = search_et_content.getText().toString();

		if (textChangeFlag) {
			if (StringUtils.isNotBlank(connent)) {
				// Every space is removed, so "red book" is sent as "redbook".
				connent = connent.replace(" ", "");
				alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
				// Emptying the adapter and resetting page to 0 makes the loader request page 1 of
				// the new result instead of adding to the pages already shown.
				mAdapter.clearAll();
				page = 0;
				loadRemoteData(connent);
				// Blocks repeat searches until afterTextChanged sets the flag again.
				textChangeFlag = false;
				clearEdit=true;
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
                
                
			} else {
				Toast.makeText(mContext, "请输入搜索内容", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * isShown is false when the panel or any of its ancestors is hidden, so each tap flips the
	 * panel between shown and gone.
	 */
	public void btnNavSearch(View v) {
		booklist_sreachbook_rela.setVisibility(booklist_sreachbook_rela
				.isShown() ? View.GONE : View.VISIBLE);
	}

	private void initView() {
		search_et_content.addTextChangedListener(textwatcher);

		alertDialog = new ShowAlertDialog(BookListActivityTwo.this);

		// Classification lists show the category name in the title bar instead of the marker
		// string.
		if (mTitle.equals("entity_bookType"))
			mTextTopTitle.setText(entityBookType.c_classificationName);
		else
			mTextTopTitle.setText(mTitle);
		mTopBtnLeft.setVisibility(View.VISIBLE);

		
		// The discovery list takes its keyword from the intent, so the search toggle is hidden
		// there.
		if (mTitle.equals("搜索")) {
			btnNavSearch.setVisibility(View.GONE);

		}

		mFinalBitmap = SGApplication.getFinalBitmap(this);
		mListView.setBackgroundResource(com.solbeno.app.R.color.transparent);
		mListView.setSelector(com.solbeno.app.R.color.transparent);
		// The whole inflated layout becomes the list footer, but only its inner foot_view is
		// toggled, so the footer row always sits at the position just after the last book.
		RelativeLayout ViewFoot = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.layout_list_foot, null);
		mViewFoot = (RelativeLayout) ViewFoot.findViewById(R.id.foot_view);
		mViewFoot.setVisibility(View.GONE);
		mListView.addFooterView(ViewFoot);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Any tap made without a logged-in user opens the login screen instead.
				if (Constants.entityUser == null) {
					Intent i = new Intent();
					i.setClass(mContext, LoginActivity.class);
					startActivity(i);
				} else if (pos < mAdapter.getCount()) { // 底部的“加载更多”行不是图书
					if (isFromShuJia) {
						// Tapping a book adds it to the shelf and leaves this screen open.
						requestAddBookLibrary(mAdapter.mListEntity.get(pos));
					} else {
						Intent intent = new Intent();
						intent.setClass(mContext, BookInfoActivity.class);
						intent.putExtra("entity", mAdapter.mListEntity.get(pos));
						mContext.startActivity(intent);
					}
				}
			}
		});

		mListView.setDividerHeight(0);
		mAdapter = new Book2jiAdapter(mContext, mFinalBitmap);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mOnScrollListener);

		
		// Clearing the input after a search restores the unfiltered list, starting again from page
		// 1.
		search_et_content.setClearListener(new ClearEditText.OnClearImageClick() {
					@Override
					public void onClearImageClick() {
						//edittext是空的
						if (clearEdit) {
							// page and connent are reset before loading, so both the first page
							// and later scroll pages are fetched without a filter.
							page = 0;
							connent = "";
							mAdapter.clearAll();
							alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
							loadRemoteData("");
							clearEdit=false;
							//收起键盘
							InputMethodManager imm = (InputMethodManager) BookListActivityTwo.this.getSystemService(Context.INPUT_METHOD_SERVICE);
							boolean open=imm.isActive();//isOpen若返回true，则表示输入法打开
							if (open) {
								InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
								imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
				                } 
						}
					}
				});
	}

	/**
	 * Loads the next page when scrolling stops with the footer row visible at the bottom.
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The adapter count equals the footer's position because the footer follows the books.
			// For example, with 12 books the footer is at 12, and if the first visible row is 7
			// and 6 rows are visible, visibleLastIndex = 7 + 6 - 1 = 12, so stopping there loads
			// the next page.
			int itemsLastIndex = mAdapter.getCount();
			if (itemsLastIndex < 0)
				return;
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& visibleLastIndex == itemsLastIndex) {
				// Both checks are needed: isLoading blocks overlapping requests, and hasNextPage
				// stops requests once the last page has arrived.
				if (!isLoading) {
					if (hasNextPage) {
						loadRemoteData(connent);
					}
				}
			}
		}
	};

	private TextWatcher textwatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Any edit re-enables the search button.
			textChangeFlag = true;

		}
	};

	/**
	 * Picks the loader by comparing the title with fixed list names. The tag loader is used only
	 * when no name matches and id is not blank; otherwise the screen shows an error toast and
	 * closes.
	 */
	public void loadRemoteData(String connent) {
		if (mTitle.equals("新书推荐"))
			searchNewBookTuiJian(connent);// 新书推荐
		else if (mTitle.equals("畅销榜"))
			searchChangXiaoBang(connent);// 畅销榜
		else if (mTitle.equals("读者荐购"))
			searchJianGouIndex(connent);// 读者推荐
		else if (mTitle.equals("馆配好书")) 
			searchGuanPeiHaoShuRank(connent);// 馆配好书
		else if (mTitle.equals("出版社推荐"))
			searchChuBanSheRank(connent);// 出版社推荐
		else if (mTitle.equals("人气榜"))
			searchPopularIndex(connent);// 人气榜
		else if (mTitle.equals("已购图书")) 
			loadYiGouBookList(connent);// 最近已经购买
		else if (mTitle.equals("在线书城"))
			loadNewRecommendData(connent);// 最近更新
		else if (mTitle.equals("搜索"))
			searchFaXian();// 发现
		else if (mTitle.equals("entity_bookType"))
			// 分类
			loadNewRecommendData(connent);
		else if (StringUtils.isNotBlank(id)) {
			// 点击文档标签
			reMenTagQueryData(connent);
		} else {
			Toast.makeText(mContext, "数据错误", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * 点击文档标签
	 * 
	 * @param connent
	 *            搜索
	 */
	public void reMenTagQueryData(String connent) {
		// Loads the books under the tag id, filtered by the keyword, ten per page.
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;
		RemoteUtils.getZhuanTiMore(String.valueOf(page), pageSize, id,
				connent, new WHTTHttpRequestCallBack() {

					@Override
					public void result(Object object) {
						isLoading = false;
						alertDialog.dismissProgressDlg();
						BookListEntity entity = (BookListEntity) object;
						if (entity.success) {
							hasNextPage = entity.hasNextPage;
							if (hasNextPage) {
								mViewFoot.setVisibility(View.VISIBLE);
							}
							// Pages are handed to the adapter in arrival order. Callers clear the
							// adapter themselves before asking for page 1 of a new query.
							mAdapter.setData(entity.list);
							
							if (entity.list.size() == 0) {
								Toast.makeText(mContext, "没有找到您搜索的相关书籍",
										Toast.LENGTH_SHORT).show();
							}

						} else {
							alertDialog.showAlertDialog(entity.msg);
						}
					}
				});
	}
	/**
	 * 已购图书
	 * @param connent
	 */
	public void loadYiGouBookList(String connent) {
		// Needs a logged-in user, because it reads o_id from Constants.entityUser. The other
		// arguments are fixed values passed through as they are.
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;
		// 当前登录用户的已购图书列表
		RemoteUtils.getyigoubook(connent, "0",String.valueOf(page), "1","12",
				Constants.entityUser.o_id,"6", new WHTTHttpRequestCallBack() {
					@Override
					public void result(Object object) {
						isLoading = false;
						alertDialog.dismissProgressDlg();
						BookListEntity entity = (BookListEntity) object;
						if (entity.success) {
							hasNextPage = entity.hasNextPage;
							// On the first page the adapter is emptied before the books are added,
							// so the list holds only this query's results.
							if (page == 1) {
								mAdapter.clearAll();
							}
							if (hasNextPage) {
								mViewFoot.setVisibility(View.VISIBLE);
							}
							// An empty page leaves the adapter untouched and only shows the
							// not-found toast.
							if (entity.list.size() != 0) {
								mAdapter.setData(entity.list);
							} else if (entity.list.size() == 0) {
								Toast.makeText(mContext, "没有找到您搜索的相关书籍",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							alertDialog.showAlertDialog(entity.msg);
						}
					}
				});
	}
	/**
	 * 新书推荐
	 * @param connent
	 */
	private void searchNewBookTuiJian(String connent) {
		// Loads the new-book ranking, twelve per page, filtered by the keyword.
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;
		RemoteUtils.getNewBookRank("12", String.valueOf(page), connent,
				new WHTTHttpRequestCallBack() {

					@Override
					public void result(Object object) {
						isLoading = false;
						alertDialog.dismissProgressDlg();
						BookListEntity entity = (BookListEntity) object;
						if (entity.success) {
							hasNextPage = entity.hasNextPage;
							if (hasNextPage) {
								mViewFoot.setVisibility(View.VISIBLE);
							}
							mAdapter.setData(entity.list);
							if (entity.list.size() == 0) {
								Toast.makeText(mContext, "没有找到您搜索的相关书籍",
										Toast.LENGTH_SHORT).show();
							}

						} else {
							alertDialog.showAlertDialog(entity.msg);
						}
					}
				});
	}

	/**
	 * 发现
	 */
	private void searchFaXian() {
		// Searches with strSearch from the intent, so the keyword passed to loadRemoteData is not
		// used here.
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;
		/***
		 * 搜索数据
		 * @param page 分页内容
		 * @param pageSize
		 * @param strSearch
		 * @param httpResultCallBack
		 */
		RemoteUtils.getSearchFaXian(String.valueOf(page), pageSize,
				strSearch, new WHTTHttpRequestCallBack() {

					@Override
					public void result(Object object) {
						isLoading = false;
						alertDialog.dismissProgressDlg();
						BookListEntity entity = (BookListEntity) object;
						if (entity.success) {
							hasNextPage = entity.hasNextPage;
							if (hasNextPage) {
								mViewFoot.setVisibility(View.VISIBLE);
							}
							
							// Only a non-empty result shows the total row and fills the adapter.
							if (entity.list.size() == 0) {
								Toast.makeText(mContext, "没有找到您搜索的相关书籍",
										Toast.LENGTH_SHORT).show();
							}
							else{//操作根据总数添加布局显示
								sreach_total_linear.setVisibility(View.VISIBLE);
								// A total of 35, for example, is shown as the prefix, then 35,
								// then the suffix.
								sreach_book_num.setText(searchTotal+ entity.total +searchEnd);
								mAdapter.setData(entity.list);
							}
						} else {
							// A failed response shows the same not-found toast; the server message
							// is not displayed.
							Toast.makeText(mContext, "没有找到您搜索的相关书籍",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 最近上架
	 */
	private void loadNewRecommendData(String connent) {
		// Serves both the online store list and classification lists. The category entity is what
		// tells them apart.
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;
		// Without a category entity, all three classification arguments are sent as empty strings.
		String c_classificationType = "";
		if (entityBookType != null)
			c_classificationType = entityBookType.c_classificationType;
		String c_classificationNumber = "";
		if (entityBookType != null)
			c_classificationNumber = entityBookType.c_classificationNumber;
		String c_classificationId = "";
		if (entityBookType != null)
			c_classificationId = entityBookType.c_classificationId;
		RemoteUtils.requestNewRecommend(String.valueOf(page), pageSize, connent,
				c_classificationType, c_classificationNumber,c_classificationId,
				new WHTTHttpRequestCallBack() {

					@Override
					public void result(Object object) {
						isLoading = false;
						alertDialog.dismissProgressDlg();
						BookListEntity entity = (BookListEntity) object;
						if (entity.success) {
							hasNextPage = entity.hasNextPage;
							if (hasNextPage) {
								mViewFoot.setVisibility(View.VISIBLE);
							}
							mAdapter.setData(entity.list);

							if (entity.list.size() == 0) {
								Toast.makeText(mContext, "没有找到您搜索的相关书籍",
										Toast.LENGTH_SHORT).show();
							}

						} else {
							alertDialog.showAlertDialog(entity.msg);
						}
					}
				});
	}

	/**
	 * 出版社推荐
	 * 
	 * @param connent
	 */
	private void searchChuBanSheRank(String connent) {
		// Loads the publisher ranking, twelve per page, filtered by the keyword.
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;
		/**
		 * 出版社推荐
		 * @param pageSize
		 * @param page
		 * @param connent 搜索
		 * @param httpResultCallBack
		 */
		RemoteUtils.getChuBanSheRank("12", String.valueOf(page), connent,
				new WHTTHttpRequestCallBack() {

					@Override
					public void result(Object object) {
						isLoading = false;
						alertDialog.dismissProgressDlg();
						BookListEntity entity = (BookListEntity) object;
						if (entity.success) {
							hasNextPage = entity.hasNextPage;
							if (hasNextPage) {
								mViewFoot.setVisibility(View.VISIBLE);
							}
							mAdapter.setData(entity.list);
							if (entity.list.size() == 0) {
								Toast.makeText(mContext, "没有找到您搜索的相关书籍",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							alertDialog.showAlertDialog(entity.msg);
						}
					}
				});
	}

	/**
	 * 馆配好书
	 * 
	 * @param connent
	 */
	private void searchGuanPeiHaoShuRank(String connent) {
		// Loads the library-selection ranking, twelve per page, filtered by the keyword.
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;
		/**
		 * 馆配好书
		 *  @param pageSize	 
		 * @param page
		 *  @param connent 搜索
		 * @param httpResultCallBack
		 */
		RemoteUtils.getGuanPeiHaoShuRank("12", String.valueOf(page), connent,
				new WHTTHttpRequestCallBack() {

					@Override
					public void result(Object object) {
						isLoading = false;
						alertDialog.dismissProgressDlg();
						BookListEntity entity = (BookListEntity) object;
						if (entity.success) {
							hasNextPage = entity.hasNextPage;
							if (hasNextPage) {
								mViewFoot.setVisibility(View.VISIBLE);
							}
							mAdapter.setData(entity.list);
							if (entity.list.size() == 0) {
								Toast.makeText(mContext, "没有找到您搜索的相关书籍",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							alertDialog.showAlertDialog(entity.msg);
						}
					}
				});
	}

	/**
	 * 人气榜
	 * 
	 * @param connent
	 */
	private void searchPopularIndex(String connent) {
		// Loads the popularity ranking, twelve per page, filtered by the keyword.
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;
		RemoteUtils.getPopularRank("12", String.valueOf(page), connent,
				new WHTTHttpRequestCallBack() {

					@Override
					public void result(Object object) {
						isLoading = false;
						alertDialog.dismissProgressDlg();
						BookListEntity entity = (BookListEntity) object;
						if (entity.success) {
							hasNextPage = entity.hasNextPage;
							if (hasNextPage) {
								mViewFoot.setVisibility(View.VISIBLE);
							}
							mAdapter.setData(entity.list);
							if (entity.list.size() == 0) {
								Toast.makeText(mContext, "没有找到您搜索的相关书籍",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							alertDialog.showAlertDialog(entity.msg);
						}
					}
				});
	}

	/**
	 * 读者荐购
	 * 
	 * @param connent
	 */
	private void searchJianGouIndex(String connent) {
		// Loads the reader-recommendation list, twelve per page, filtered by the keyword.
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;
		RemoteUtils.getReaderJianGou("12", String.valueOf(page), connent,
				new WHTTHttpRequestCallBack() {

					@Override
					public void result(Object object) {
						isLoading = false;
						alertDialog.dismissProgressDlg();
						BookListEntity entity = (BookListEntity) object;
						if (entity.success) {
							hasNextPage = entity.hasNextPage;
							if (hasNextPage) {
								mViewFoot.setVisibility(View.VISIBLE);
							}
							mAdapter.setData(entity.list);
							if (entity.list.size() == 0) {
								Toast.makeText(mContext, "没有找到您搜索的相关书籍",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							alertDialog.showAlertDialog(entity.msg);
						}
					}
				});
	}

	/***
	 * 畅销榜
	 * 
	 * @param connent
	 */
	private void searchChangXiaoBang(String connent) {
		// Loads the bestseller ranking, twelve per page, filtered by the keyword.
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;
		RemoteUtils.getChangXiaoBang("12", String.valueOf(page), connent,
				new WHTTHttpRequestCallBack() {

					@Override
					public void result(Object object) {
						isLoading = false;
						alertDialog.dismissProgressDlg();
						BookListEntity entity = (BookListEntity) object;
						if (entity.success) {
							hasNextPage = entity.hasNextPage;
							if (hasNextPage) {
								mViewFoot.setVisibility(View.VISIBLE);
							}
							mAdapter.setData(entity.list);
							if (entity.list.size() == 0) {
								Toast.makeText(mContext, "没有找到您搜索的相关书籍",
										Toast.LENGTH_SHORT).show();
							}

						} else {
							alertDialog.showAlertDialog(entity.msg);
						}
					}
				});
	}

	/**
	 * Adds one book to the user's shelf and reports the result in a toast.
	 */
	private void requestAddBookLibrary(BookEntity entity) {
		alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
		// Uses bookId when it is not blank and falls back to id, because list entries may carry
		// either one.
		String bookid = StringUtils.isNotBlank(entity.bookId) ? entity.bookId
				: entity.id;
		// 添加书架
		RemoteUtils.getTianJiaShuJia(bookid,
				new WHTTHttpRequestCallBack() {
					@Override
					public void result(Object object) {
						alertDialog.dismissProgressDlg();
						HttpRequestEntity returnEntity = (HttpRequestEntity) object;
						if (returnEntity.success) {
							// A success whose message equals this exact text counts as newly
							// added. Any other success message is reported as the book already
							// being on the shelf.
							if (returnEntity.msg.equals("操作成功"))
								Toast.makeText(mContext, "已加入书架",
										Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(mContext, "此书已在书架中",
										Toast.LENGTH_SHORT).show();
						} else {
							// Failures show the server's own message.
							Toast.makeText(mContext, returnEntity.msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

}
