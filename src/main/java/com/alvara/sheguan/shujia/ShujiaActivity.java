/*
 * Shows the user's bookshelf as a paged list loaded from a remote service, with keyword search,
 * multi-select removal and opening of books already on the device. loadRemoteData raises the
 * shared page counter and hands each result page to BookAdapter. Scrolling onto the footer asks
 * for the next page while hasNextPage is true and no request is running. Each reset path
 * (onResume, the search-bar toggles, clearing the search box) empties connent, sets page to 0 and
 * clears the adapter before reloading, so the first unfiltered page also merges in books saved in
 * shared preferences. A tapped book is looked up on disk and in the FinalDb table; if found it
 * opens in a PDF or EPUB reader chosen by file suffix, otherwise its detail screen opens.
 */
package com.alvara.sheguan.shujia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.BaseBookEntity;

import com.solbeno.app.R;
import com.alvara.sg.SGApplication;
import com.alvara.sheguan.adapter.BookAdapter;
import com.alvara.sheguan.entity.BookDbEntity;
import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.BookListEntity;
import com.alvara.sheguan.entity.BookListReloadEntity;
import com.alvara.sheguan.entity.HttpRequestEntity;
import com.alvara.sheguan.json.SaveLocalBookParser;
import com.alvara.sheguan.shuku.BookInfoActivity;
import com.alvara.sheguan.shuku.PDFReaderActivity;
import com.alvara.sheguan.user.UserSettingActivity;
import com.alvara.shenguan.utils.ClearEditText;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.FileUtils;
import com.alvara.shenguan.utils.ListFooterHelper;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.ShowAlertDialog;
import com.alvara.shenguan.utils.StringUtils;
import com.alvara.shenguan.utils.WHTTHttpRequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.android.util.UIUtil;
import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class ShujiaActivity extends FinalActivity {
	@ViewInject(id = com.alvara.sg.R.id.shujia_listview)
	private ListView mListView;

	@ViewInject(click = "shujiaquxiao_tv", id = com.alvara.sg.R.id.shujiaquxiao_tv)
	private TextView shujiaquxiao_tv;

	@ViewInject(click = "yichushujia_tv", id = com.alvara.sg.R.id.yichushujia_tv)
	private TextView yichushujia_tv;

	/**
	 * Edit-mode bar shown on a long press and hidden after removal or cancel; its click method
	 * btnMenuBgPressed has an empty body, so taps on the bar background do nothing.
	 */
	@ViewInject(click = "btnMenuBgPressed", id = com.alvara.sg.R.id.shujia_layout_menu)
	private RelativeLayout layoutMenu;
	@ViewInject(click = "shujia_booklist_sreachbtn", id = com.alvara.sg.R.id.shujia_booklist_sreachbtn)
	private Button shujia_booklist_sreachbtn;// 搜索按钮

	@ViewInject(id = com.alvara.sg.R.id.shujia_sreachbook_rela)
	private RelativeLayout shujia_sreachbook_rela;
	@ViewInject(click = "top_view_btn_left", id = com.alvara.sg.R.id.top_view_btn_left)
	private ImageButton top_view_btn_left;

	@ViewInject(click = "btnNavSearch", id = R.id.nav_btn_serach)
	private ImageButton btnNavSearch;

	@ViewInject(id = com.alvara.sg.R.id.shujia_search_et_content)
	private ClearEditText shujia_search_et_content;// 搜索框
	@ViewInject(id = com.alvara.sg.R.id.shujia_tv)
	private TextView shujia_tv;

	private ListFooterHelper ft;

	private BookAdapter mAdapter;
	private Context mContext;
	/**
	 * Time of the last back press that showed the exit toast; a second press within 3000 ms leaves
	 * the app.
	 */
	private long backTime = 0;// 返回键
	private int p = 0;
	private FinalBitmap mFinalBitmap;
	private boolean mFlagLoading = false;
	/**
	 * True from sending a page request until its callback runs; the scroll listener checks it so
	 * the same page is not requested twice.
	 */
	private boolean isLoading = false;
	private RelativeLayout mViewFoot = null;
	/**
	 * Reset to false before each request and set from the response, so after a failed request
	 * scrolling loads nothing more.
	 */
	private boolean hasNextPage = false;
	/**
	 * Position of the last visible row, counting the footer row, updated on every scroll.
	 */
	private int visibleLastIndex;// 最后一条
	/**
	 * Number of the last requested page, starting at 1; resets set it to 0 so the next
	 * loadRemoteData asks for page 1.
	 */
	private int page = 0;
	private String pageSize = "9";
	private ShowAlertDialog alertDialog = null;
	private String paramSort = "";
	/**
	 * Current search keyword; empty means the whole bookshelf. The load callback reads this field,
	 * not its own parameter, to decide whether to merge local books or show the no-result toast.
	 */
	private String connent = "";
	/**
	 * Set in btnNavSearch to a snapshot of the adapter list, hasNextPage and page when the search
	 * bar opens.
	 */
	private BookListReloadEntity reloadBookList = null;// 缓存没有进行搜索的书籍列表
	/**
	 * True after a search was submitted; the clear icon reloads the full list only in that case.
	 */
	private Boolean clearEdit = false;
	private String deletelist;
	/**
	 * Last tapped book; downloadBook and checkReadBookSuffix read its bookId or id, so they rely
	 * on a tap having set it first.
	 */
	private BookEntity mEntity = null;
	FinalDb finalDB;
	private FBReaderApp myFBReaderApp;
	// 网络提示弹窗
	private Dialog netDialog;
	private TextView netDialog_tv;
	private TextView netDialog_jx;
	private TextView netDialog_qx;
	private String robotStrs = "";

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		// Example: a press at 10000 ms shows the toast and stores 10000; a press at 12500 gives
		// 2500 < 3000 and exits, while one at 13500 shows the toast again and stores 13500.
		long time = System.currentTimeMillis();
		if ((time - backTime) < 3000) {

			// 回到home
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// Brings up the home screen, then finishes the main activity held in Constants as well
			// as this one.
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			if (Constants.mainActivity != null) {
				Constants.mainActivity.finish();
			}
			this.finish();
		} else {
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			backTime = time;
		}
	}

	// 实现监听
	public void top_view_btn_left(View v) {
		// Leaves search mode; connent is cleared before loadRemoteData so the callback sees an
		// empty keyword and merges local books. setText("") also fires the text watcher, which
		// re-enables the search button.
		connent = "";
		page = 0;
		mAdapter.clearAll();
		alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
		loadRemoteData(connent);
		shujia_search_et_content.setText("");
		shujia_sreachbook_rela.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(shujia_search_et_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// 隐藏返回按钮
		v.setVisibility(View.GONE);
	}

	public void shujia_booklist_sreachbtn(View v) {
		// textChangeFlag turns false after a submitted search and true again on any edit, so
		// pressing search twice without editing sends no second request.
		if (textChangeFlag) {
			connent = shujia_search_et_content.getText().toString();
			// Blank input only shows a toast and leaves the list and page untouched.
			if (StringUtils.isNotBlank(connent)) {
				mAdapter.clearAll();
				// Page goes to 0 here and loadRemoteData raises it to 1.
				page = 0;
				loadRemoteData(connent);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(shujia_search_et_content.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				textChangeFlag = false;
				clearEdit = true;
			} else {
				Toast.makeText(mContext, "请输入搜索内容", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void yichushujia_tv(View v) {
		// The selection string is read before delRobotItem changes the adapter.
		deletelist = mAdapter.getDeleteStr();
		int num = mAdapter.deleteNum();
		if (num <= 0) {
			Toast.makeText(mContext, "请选择书籍", Toast.LENGTH_SHORT).show();
		} else {
			// When isRobotOrLocal is true, delRobotItem runs and the selection is also sent to the
			// server, with the progress dialog closed in that callback; otherwise only
			// delRobotItem runs and success is shown without a request.
			if (mAdapter.isRobotOrLocal()) {
				alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
				mAdapter.delRobotItem();
				getDeleteShuJia(deletelist);

			} else {
				mAdapter.delRobotItem();
				Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
			}

		}

	}

	// 移出书籍
	private void getDeleteShuJia(String deletelist) {
		// On success hides the edit bar, removes the items from the adapter and leaves edit mode;
		// on failure shows the server message and keeps edit mode on.
		RemoteUtils.getDeleteShuJia(deletelist, new WHTTHttpRequestCallBack() {

			@Override
			public void result(Object obj) {
				HttpRequestEntity entity = (HttpRequestEntity) obj;
				alertDialog.dismissProgressDlg();
				if (entity.success) {
					Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
					layoutMenu.setVisibility(View.GONE);
					mAdapter.delItem();
					mAdapter.setEdit(false);

				} else {
					Toast.makeText(mContext, entity.msg, Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	public void shujiaquxiao_tv(View v) {
		layoutMenu.setVisibility(View.GONE);
		mAdapter.setEdit(false);

	}

	public void btnNavSearch(View v) {
		// The second line reads isShown after the first has changed it, so the back button is
		// visible just while the search bar is. Closing the bar reloads the full list; opening it
		// snapshots the current one.
		shujia_sreachbook_rela.setVisibility(shujia_sreachbook_rela.isShown() ? View.GONE : View.VISIBLE);
		top_view_btn_left.setVisibility(shujia_sreachbook_rela.isShown() ? View.VISIBLE : View.GONE);
		if (!shujia_sreachbook_rela.isShown()) {
			connent = "";
			page = 0;
			mAdapter.clearAll();
			alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
			loadRemoteData(connent);
		} else {
			// 复制一份list对象
			BookListReloadEntity entity = new BookListReloadEntity();
			entity.setList(mAdapter.getBookList());
			entity.setHasNextPage(hasNextPage);
			entity.setPage(page);
			reloadBookList = entity;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.alvara.sg.R.layout.activity_shujia);
		mContext = ShujiaActivity.this;
		initView();

	}

	private void initView() {
		// onCreate runs this before onResume, which uses mAdapter and alertDialog, so both are set
		// by then.
		finalDB = FinalDb.create(mContext);
		// Reuses the running reader app instance, or builds one from system paths and a new book
		// collection shadow.
		myFBReaderApp = (FBReaderApp) FBReaderApp.Instance();
		if (myFBReaderApp == null) {
			myFBReaderApp = new FBReaderApp(Paths.systemInfo(this), new BookCollectionShadow());
		}
		alertDialog = new ShowAlertDialog(ShujiaActivity.this);
		mFinalBitmap = SGApplication.getFinalBitmap(ShujiaActivity.this);
		shujia_search_et_content.addTextChangedListener(textWatcher);
		mListView.setBackgroundResource(R.color.transparent);
		mListView.setSelector(R.color.transparent);
		// Inflated with no parent; mViewFoot is a view inside it, and loadRemoteData toggles only
		// that inner view while the outer footer stays in the list.
		RelativeLayout ViewFoot = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				com.alvara.sg.R.layout.layout_list_foot, null);
		mViewFoot = (RelativeLayout) ViewFoot.findViewById(com.alvara.sg.R.id.foot_view);
		ft = new ListFooterHelper(mContext, mViewFoot);
		ft.gone();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}

		});
		mListView.setDividerHeight(0);
		mAdapter = new BookAdapter(mContext, mFinalBitmap);
		mListView.setAdapter(mAdapter);
		// The footer counts as one extra row after the books, so its position equals
		// mAdapter.getCount(); the scroll listener uses that to detect reaching the end.
		mListView.addFooterView(ViewFoot);
		mAdapter.setOnBookItemClickListener(new BookAdapter.OnBookItemClickListener() {

			@Override
			public void onBookItemDeleteClick(int which, BookEntity entity) {
				mAdapter.isDelete(which);
			}

			@Override
			public void onBookItemClick(int pos, final BookEntity entity) {
				mEntity = entity;
				Constants.bookName = entity.bookName;
				// Falls back to id when bookId is blank.
				Constants.bookId = StringUtils.isNotBlank(entity.bookId) ? entity.bookId : entity.id;
				// Counts as downloaded only if the file exists and a database row has the same
				// name.
				BookDbEntity entityBook = checkBookExists(FileUtils.parserFileName(entity.fileServerIndex));

				// Not on the device: opens the detail screen with the entity and xiangqing set to
				// 1.
				if (entityBook == null) {// 文件不存在
					Intent intent = new Intent(ShujiaActivity.this, BookInfoActivity.class);
					intent.putExtra("entity", entity);
					intent.putExtra("xiangqing", 1);
					startActivity(intent);
				} else {
					// Flag "0" opens the book with perRead false; "1", "2" and any other value
					// open it with perRead true.
					if (entity.biaoQianFlag.equals("0") ) {
						checkReadBookSuffix(entityBook, false);
					} else if (entity.biaoQianFlag.equals("2")) {
						checkReadBookSuffix(entityBook, true);		
					} else if (entity.biaoQianFlag.equals("1") ) {
						checkReadBookSuffix(entityBook, true);

					} else{
						checkReadBookSuffix(entityBook, true);
					}

				}
			}
		});
		mAdapter.setOnBookLongClick(new BookAdapter.OnBookItemLongClickListener() {

			@Override
			public void onBookLongClick() {
				layoutMenu.setVisibility(View.VISIBLE);

			}
		});
		mListView.setOnScrollListener(mOnScrollListener);
		shujia_search_et_content.setClearListener(new ClearEditText.OnClearImageClick() {

			@Override
			public void onClearImageClick() {
				// The clear icon reloads only after a submitted search; clearing unsent text does
				// not reload.
				if (clearEdit) {
					connent = "";
					page = 0;
					mAdapter.clearAll();
					alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
					loadRemoteData("");
					clearEdit = false;
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(shujia_search_et_content.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}

			}
		});
	}

	/**
	 * 判断网络是否连接
	 */
	private Boolean getIsNet() {
		// Result depends only on whether the system reports an active network.
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断网络是否WIFI
	 */
	private Boolean getIsWifi() {
		// Compares the active network's type with TYPE_WIFI.
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
		if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断当前网络
	 */
	private void getNetType(BookEntity entity) {
		// UMTS, HSDPA, EVDO_0, EVDO_A and LTE take the 3G/4G branch; CDMA, GPRS and EDGE take the
		// 2G branch; any other type, unknown included, only shows a toast.
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = telephonyManager.getNetworkType();
		if (networkType == TelephonyManager.NETWORK_TYPE_UMTS || networkType == TelephonyManager.NETWORK_TYPE_HSDPA
				|| networkType == TelephonyManager.NETWORK_TYPE_EVDO_A
				|| networkType == TelephonyManager.NETWORK_TYPE_EVDO_0
				|| networkType == TelephonyManager.NETWORK_TYPE_LTE) {// 3G4G
			// 读取设置中是否允许移动网络下载
			boolean netDownload = getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("netdownload", true);
			if (netDownload) {
				showNetPopwindow("当前网络为3G/4G是否继续下载", entity);
			} else {
				showNetPopwindow("未允许移动网络下载，是否前往设置", null);
			}

		} else if (networkType == TelephonyManager.NETWORK_TYPE_CDMA
				|| networkType == TelephonyManager.NETWORK_TYPE_GPRS
				|| networkType == TelephonyManager.NETWORK_TYPE_EDGE) {// 2G
			showNetPopwindow("当前网络为2G是否继续下载", entity);
		} else {
			Toast.makeText(mContext, "无法识别网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示网络提示弹窗
	 */
	private void showNetPopwindow(String msg, final BookEntity entity) {
		// The dialog is shown before its window's content is replaced, and the text views are
		// found in that replaced content.
		netDialog = new AlertDialog.Builder(this).create();
		netDialog.show();
		netDialog.setCanceledOnTouchOutside(false);
		Window window = netDialog.getWindow();
		window.setContentView(com.alvara.sg.R.layout.layout_alter_netchange);
		window.setGravity(Gravity.CENTER);
		netDialog_tv = (TextView) window.findViewById(com.alvara.sg.R.id.netchange_tv);
		netDialog_tv.setText(msg);
		netDialog_jx = (TextView) window.findViewById(com.alvara.sg.R.id.netchange_jx);
		netDialog_qx = (TextView) window.findViewById(com.alvara.sg.R.id.netchange_qx);
		// A null book marks the settings variant, so the confirm button's text changes.
		if (entity == null) {
			netDialog_jx.setText("前往");
		}
		netDialog_qx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				netDialog.dismiss();

			}
		});
		netDialog_jx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 前往设置
				if (entity == null) {
					Intent intent = new Intent();
					intent.setClass(mContext, UserSettingActivity.class);
					startActivity(intent);
					netDialog.dismiss();
				} else {
					// Checks again whether the book is on the device; downloads it if not,
					// otherwise opens it with perRead false.
					BookDbEntity entityBook = checkBookExists(FileUtils.parserFileName(entity
							.fileServerIndex));
					if (entityBook == null) {
						downloadBook(entity.fileServerIndex);
					} else {
						checkReadBookSuffix(entityBook, false);
					}
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Constants.shujiaback true skips one reload and is reset here. A reload happens only with
		// no keyword, so search results remain after returning to this screen.
		if (!Constants.shujiaback) {
			if (connent.equals("")) {
				connent = "";
				page = 0;
				mAdapter.clearAll();
				alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
				loadRemoteData(connent);
			}
		} else {
			Constants.shujiaback = false;
		}
	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Example: 9 books put the footer at 9; with rows 3 to 9 visible, visibleLastIndex is
			// 3 + 7 − 1 = 9, which equals getCount(), so the next page loads once scrolling stops.
			int itemsLastIndex = mAdapter.getCount();
			if (itemsLastIndex >= 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& visibleLastIndex == itemsLastIndex && !isLoading && hasNextPage) {
				loadRemoteData(connent);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		}
	};
	private Boolean textChangeFlag = true;
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit re-enables the search button.
			textChangeFlag = true;
		}
	};

	// 远程访问数据
	private void loadRemoteData(String connent) {
		// Hides the footer, raises page, marks loading and clears hasNextPage before the request
		// goes out.
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;

		// Uses the user id in Constants.entityUser, so a user must be set before this screen
		// loads.
		RemoteUtils.requestAllBookShelise(connent, Constants.entityUser.id, String.valueOf(page), pageSize,
				new WHTTHttpRequestCallBack() {

					@Override
					public void result(Object obj) {
						// isLoading clears whether or not the request succeeded.
						isLoading = false;
						alertDialog.dismissProgressDlg();
						BookListEntity entity = (BookListEntity) obj;
						if (entity.success) {

							hasNextPage = entity.hasNextPage;
							if (hasNextPage) {
								// The footer shows only when the server reports another page.
								mViewFoot.setVisibility(View.VISIBLE);
							}
							mAdapter.setshuJia(true);
							mAdapter.setData(entity.list);

							// Local books merge only on page 1 of the unfiltered list, once per
							// reset.
							if (StringUtils.isBlank(ShujiaActivity.this.connent) && page == 1) {
								addRobotBook();
							}
							// The no-result toast is shown only for an empty first page of a
							// search.
							if (entity.list.size() == 0 && StringUtils.isNotBlank(ShujiaActivity.this.connent) && page == 1) {
								Toast.makeText(mContext, "没有找到您搜索的相关书籍", Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(mContext, entity.msg, Toast.LENGTH_SHORT).show();
						}

					}
				});

	}

	private void addRobotBook() {
		// Reads the "json" string from the "bookentity" preferences; null or blank means no local
		// books are added.
		robotStrs = ShujiaActivity.this.getSharedPreferences("bookentity", Context.MODE_PRIVATE).getString("json", null);
		if (StringUtils.isNotBlank(robotStrs)) {
			SaveLocalBookParser sl = new SaveLocalBookParser();
			sl.setJson(robotStrs);
			List<BookEntity> list = sl.parser();
			// Duplicates are removed first, then only books present on disk and in the database
			// are added.
			mAdapter.addLocalBook(isLocalHave(isChongfu(list)));
		}

	}

	/**
	 * Keeps, in order, each entry for which checkBookExists finds both the file and a database
	 * row; an empty list gives an empty result.
	 */
	public List<BookEntity> isLocalHave(List<BookEntity> list) {
		int size = list.size();
		List<BookEntity> bookList = new ArrayList<BookEntity>();
		for (int j = 0; j < size; j++) {

			BookDbEntity entity = checkBookExists(FileUtils.parserFileName(list.get(j).fileServerIndex));
			if (entity != null) {
				bookList.add(list.get(j));
			}
		}
		Log.e("isLocatHaveList", "" + bookList.size());
		return bookList;
	}

	/**
	 * Example: entries with fileServerIndex a, b, a give size 2; at i = 0, j = 2 matches and is
	 * collected, and removeAll drops it, leaving a, b. The input list itself is changed and
	 * returned; lists of zero or one entries skip the loops.
	 */
	private List<BookEntity> isChongfu(List<BookEntity> list) {
		int size = list.size() - 1;
		List<BookEntity> temp = new ArrayList<BookEntity>();
		for (int i = 0; i < size; i++) {
			for (int j = size; j > i; j--) {
				if (list.get(j).fileServerIndex.equals(list.get(i).fileServerIndex)) {
					temp.add(list.get(j));

				}
			}
		}
		list.removeAll(temp);
		return list;
	}

	// 请求我的下载列表
	private void initMyDownload() {

		// Same paging steps as loadRemoteData but for the download list, with no local merge and
		// errors shown in an alert dialog.
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		hasNextPage = false;

		RemoteUtils.myDownloadBook(pageSize, String.valueOf(page), new WHTTHttpRequestCallBack() {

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

	public void btnMenuPressed(View view) {
		layoutMenu.setVisibility(layoutMenu.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
	}

	public void btnMenuBgPressed(View view) {

	}

	/**
	 * An exception from the lookup leaves the result null, so callers treat the book as not
	 * downloaded.
	 */
	private BookDbEntity checkBookExists(String fileName) {
		BookDbEntity entity = null;
		try {
			File file = new File(Constants.BOOK_PATH, fileName);
			// 转义单引号，避免拼接出错误的查询条件
			List<BookDbEntity> list = finalDB.findAllByWhere(BookDbEntity.class,
					"name = '" + fileName.replace("'", "''") + "'");
			if (file.exists() && list.size() != 0) {
				entity = list.get(0);
			}
		} catch (Exception e) {
		}
		return entity;
	}

	private void downloadBook(final String fileServerIndex) {
		FinalHttp fh = new FinalHttp();
		String url = "http://203.0.113.10/591/ebooks/" + fileServerIndex;

		// Uses the same file name later stored as the database row name, so checkBookExists finds
		// the book afterwards.
		String targetPath = Constants.BOOK_PATH + "/" + FileUtils.parserFileName(fileServerIndex);
		fh.download(url, targetPath, false, new AjaxCallBack<File>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);

			}

			@Override
			public void onStart() {
				super.onStart();
				alertDialog.showAlertDialog("正在下载");
			}

			@Override
			public void onSuccess(File file) {
				super.onSuccess(file);
				alertDialog.dismissProgressDlg();
				// Records name, absolute path, start position "0", title from Constants.bookName
				// and the id from mEntity, then opens the book with perRead false.
				BookDbEntity entity = new BookDbEntity();
				entity.setName(FileUtils.parserFileName(fileServerIndex));
				entity.setPath(file.getAbsolutePath());
				entity.setLastPosition("0");
				entity.setTitle(Constants.bookName);
				entity.setId(StringUtils.isNotBlank(mEntity.bookId) ? mEntity.bookId : mEntity.id);
				finalDB.save(entity);
				checkReadBookSuffix(entity, false);

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				alertDialog.dismissProgressDlg();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();

			}
		});
	}

	// 检查读取的书籍的格式
	private void checkReadBookSuffix(BookDbEntity entity, boolean perRead) {
		// Fills a missing id from the last tapped book.
		if (StringUtils.isBlank(entity.getId())) {
			entity.setId(StringUtils.isNotBlank(mEntity.bookId) ? mEntity.bookId : mEntity.id);
		}
		File file = new File(entity.getPath());
		// Text after the last dot, compared case-insensitively: "a.PDF" opens the PDF reader. A
		// name without a dot yields the whole name and ends in the unknown-format toast.
		String suffix = file.getName().substring(file.getName().lastIndexOf(".") + 1);
		if (suffix.toLowerCase().equals("pdf")) {
			Intent intent = new Intent(this, PDFReaderActivity.class);
			intent.putExtra("book", entity);
			intent.putExtra("perRead", perRead);
			startActivity(intent);
		} else if (suffix.toLowerCase().equals("epub")) {
			// The EPUB path carries perRead through setPreReader instead of an intent extra.
			BaseBookEntity baseBookEntity = entity.baseBookEntity();
			baseBookEntity.setPreReader(perRead);
			UIUtil.startBookFBReaderActivity(this, baseBookEntity);
		} else {
			Toast.makeText(mContext, "不能识别的数据格式:" + suffix, Toast.LENGTH_SHORT).show();
		}
	}

}
