/*
 * Lists announcements and, for users with an organisation type, notices, in two tabs sharing one
 * ListView, fetched page by page through RemoteUtils. The isSelected flag picks the tab, with true
 * meaning announcements. Switching tabs clears the adapter, resets page to 0 and fetches; each
 * fetch increments page before sending, so the first request asks for page 1 with pagesize 10.
 * Scrolling to the footer while idle calls getpull for the next page of the current tab. The
 * request counter makes each callback drop replies that are not from the latest request.
 */
package com.alvara.sheguan.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvara.sg.R;
import com.alvara.sheguan.adapter.UserGongGaoAdapter;
import com.alvara.sheguan.entity.UserTongZhiEntity;
import com.alvara.sheguan.entity.UserTongZhiListEntity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.ShowAlertDialog;
import com.alvara.shenguan.utils.StringUtils;
import com.alvara.shenguan.utils.WHTTHttpRequestCallBack;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class UserGongGaoActivity extends FinalActivity {
	private UserGongGaoAdapter adapter;
	@ViewInject(id = R.id.top_view_title)
	private TextView mTextTopTitle;

	@ViewInject(id = R.id.top_view_btn_left, click = "btnLeft")
	private ImageButton mTopBtnLeft;

	@ViewInject(id = R.id.gonggao_tv_navtab1)
	private TextView gonggao_tv_navtab1;
	@ViewInject(id = R.id.gonggao_tv_navtab2)
	private TextView gonggao_tv_navtab2;
	@ViewInject(id = R.id.gonggao_linear)
	private LinearLayout gonggao_linear;
	@ViewInject(id = R.id.gonggao_layout_navtab1, click = "gonggao_layout_navtab1")
	private RelativeLayout gonggao_layout_navtab1;
	@ViewInject(id = R.id.gonggao_layout_navtab2, click = "gonggao_layout_navtab2")
	private RelativeLayout gonggao_layout_navtab2;

	@ViewInject(id = R.id.gonggao_iv_navtab1)
	private ImageView gonggao_iv_navtab1;

	@ViewInject(id = R.id.gonggao_iv_navtab2)
	private ImageView gonggao_iv_navtab2;

	public void btnLeft(View v) {
		finish();
	}

	public void gonggao_layout_navtab2(View v) {
		// Acts only when leaving the announcements tab; tapping the tab already shown does
		// nothing.
		if (isSelected) {
			adapter.clear();
			isSelected = !isSelected;
			setGongGaoTab(isSelected);
			dialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
			// Reset to 0 so the increment in getTongzhi asks for page 1.
			page = 0;
			getTongzhi();
		}
	}

	public void gonggao_layout_navtab1(View v) {
		// Mirror of the notice handler: switches only while the notice tab is shown.
		if (!isSelected) {
			adapter.clear();
			isSelected = !isSelected;
			setGongGaoTab(isSelected);
			dialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
			page = 0;
			getGongGao();
		}
	}

	@ViewInject(id = R.id.my_gonggao_lv)
	private ListView my_gonggao_lv;

	private ShowAlertDialog dialog;

	/**
	 * True while the announcements tab is shown; getpull also uses it to pick which feed to
	 * extend.
	 */
	private Boolean isSelected = true;

	private Context context;

	/**
	 * Number of the last page requested, incremented at the start of each fetch.
	 */
	private int page = 0;
	private int pagesize = 10;

	private RelativeLayout mViewFoot = null;// listview底部刷新
	/**
	 * Taken from the server reply; together with isLoading it gates loading the next page on
	 * scroll.
	 */
	private boolean hasNextPage = false;
	private boolean isLoading = false;
	/**
	 * Position of the last visible row, footer included, updated on every scroll.
	 */
	private int visibleLastIndex;
	// Number of the latest request: an answer to an earlier one (other tab, older page) is dropped.
	private int request = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymessage);
		context = this;
		initview();
		dialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
		getGongGao();// 初始化为公告
	}

	private void initview() {
		mTopBtnLeft.setVisibility(View.VISIBLE);
		dialog = new ShowAlertDialog(context);
		// Users without an organisation type see only announcements: the tab bar is hidden and the
		// title changed.
		if (StringUtils.isNotBlank(Constants.entityUser.o_organType)) {
			mTextTopTitle.setText("我的消息");
		} else {
			mTextTopTitle.setText("公告");
			gonggao_linear.setVisibility(View.GONE);
		}
		adapter = new UserGongGaoAdapter(context);

		my_gonggao_lv.setBackgroundResource(com.solbeno.app.R.color.transparent);
		my_gonggao_lv.setSelector(com.solbeno.app.R.color.transparent);
		// listview加载底部刷新
		RelativeLayout ViewFoot = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_list_foot, null);
		// The footer holds the load-more view and stays hidden until a reply reports a next page.
		mViewFoot = (RelativeLayout) ViewFoot.findViewById(R.id.foot_view);
		mViewFoot.setVisibility(View.GONE);
		my_gonggao_lv.addFooterView(ViewFoot);
		my_gonggao_lv.setAdapter(adapter);
		my_gonggao_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row sits at position getCount(), after the items.
				if (position >= adapter.getCount()) { // 底部的“加载更多”行不是消息
					return;
				}
				UserTongZhiEntity entity = (UserTongZhiEntity) adapter.getItem(position);
				Intent intent = new Intent(UserGongGaoActivity.this, UserMessageConnent.class);
				intent.putExtra("entity", entity);
				startActivity(intent);
			}
		});
		my_gonggao_lv.setOnScrollListener(mOnScrollListener);
	}

	public void setGongGaoTab(Boolean bool) {
		// True highlights tab 1 in #43aa99 and shows its indicator; the other tab is greyed and
		// its indicator hidden.
		gonggao_tv_navtab1.setTextColor(bool ? Color.parseColor("#43aa99") : Color.parseColor("#9a9a9a"));
		gonggao_tv_navtab2.setTextColor(bool ? Color.parseColor("#9a9a9a") : Color.parseColor("#43aa99"));
		gonggao_iv_navtab1.setVisibility(bool ? View.VISIBLE : View.GONE);
		gonggao_iv_navtab2.setVisibility(bool ? View.GONE : View.VISIBLE);
	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			int itemsLastIndex = adapter.getCount();
			// Loads the next page when scrolling stops with the footer as the last visible row:
			// with 10 items the footer is position 10, so firstVisibleItem 3 and visibleItemCount
			// 8 give 3 + 8 - 1 = 10, matching getCount().
			if (itemsLastIndex >= 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex
					&& isLoading == false && hasNextPage == true) {
				getpull();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		}
	};

	public void getpull() {
		if (isSelected) {
			getGongGao();
		} else {
			getTongzhi();
		}
	}

	/**
	 * 获取公告
	 */
	public void getGongGao() {
		page++;
		mViewFoot.setVisibility(View.GONE);
		isLoading = true;
		// Capturing the incremented counter lets any later request, such as a tab switch, make
		// this reply stale.
		final int sent = ++request;
		RemoteUtils.getGongGaoList(String.valueOf(page), String.valueOf(pagesize), new WHTTHttpRequestCallBack() {
			@Override
			public void result(Object obj) {
				// A stale reply neither closes the progress dialog nor touches the list, so only
				// the latest request's data is shown.
				if (sent != request) {
					return;
				}
				dialog.dismissProgressDlg();
				isLoading = false;
				UserTongZhiListEntity entity = (UserTongZhiListEntity) obj;
				if (entity.success) {
					hasNextPage = entity.hasNextPage;
					if (hasNextPage) {
						mViewFoot.setVisibility(View.VISIBLE);
					}
					// The first page replaces the list; later pages are appended.
					if (page == 1) {
						adapter.clear();
					}
					try {
						adapter.add(entity.list);
					} catch (Exception e) {
					}
				} else {
					dialog.showAlertDialog(entity.msg);
				}
			}
		});
	}

	/**
	 * 获取通知
	 */
	public void getTongzhi() {
		mViewFoot.setVisibility(View.GONE);
		page++;
		isLoading = true;
		// Cleared before sending so the scroll listener cannot request another notice page until a
		// reply reports one.
		hasNextPage = false;
		final int sent = ++request;
		// Notices are queried by the user's organisation id and reader type.
		RemoteUtils.getTongZhiList(Constants.entityUser.o_id, String.valueOf(page), String.valueOf(pagesize),
				Constants.entityUser.readerType, new WHTTHttpRequestCallBack() {
					@Override
					public void result(Object obj) {
						if (sent != request) {
							return;
						}
						dialog.dismissProgressDlg();
						isLoading = false;
						UserTongZhiListEntity entity = (UserTongZhiListEntity) obj;
						if (!entity.success) {
							dialog.showAlertDialog(entity.msg);
							return;
						}
						hasNextPage = entity.hasNextPage;
						if (hasNextPage) {
							mViewFoot.setVisibility(View.VISIBLE);
						}
						try {
							// Notice pages are always appended; the tab switch that starts this
							// feed has already cleared the adapter.
							adapter.add(entity.list);
						} catch (Exception e) {
						}
					}
				});
	}

}
