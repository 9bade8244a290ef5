/*
 * Shows a paged list fetched from RemoteUtils.getZhuanTi, five items per request, in a ListView
 * with a load-more footer. onCreate builds the list in initview, shows a progress dialog and asks
 * for the first page; the scroll listener asks for each later page once the footer comes into
 * view. page, isLoading and hasNextPage are shared by getTypeList, its reply callback and the
 * scroll listener, and together allow one request at a time.
 */
package com.alvara.sheguan.shuku;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvara.sg.R;
import com.alvara.sg.SGApplication;
import com.alvara.sheguan.adapter.ZhuanTiActivityAdapter;
import com.alvara.sheguan.entity.ZhuanTiJsonEntity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.ShowAlertDialog;
import com.alvara.shenguan.utils.WHTTHttpRequestCallBack;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class ZhuanTiActivity extends FinalActivity {
	@ViewInject(click = "btnLeft", id = R.id.top_view_btn_left)
	private ImageButton mTopBtnLeft;
	@ViewInject(id = R.id.top_view_title)
	private TextView mTextTopTitle;
	private ListView mListView;
	private Context mContext;
	private RelativeLayout mViewFoot = null;
	private FinalBitmap mFinalBitmap = null;
	private int page = 0;
	/**
	 * Items per request, sent as a string together with the page number.
	 */
	private String pageSize = "5";
	private ShowAlertDialog alertDialog = null;
	private boolean isLoading = false;
	private List<String> list1;
	private int visibleLastIndex;
	private ZhuanTiActivityAdapter mAdapter;
	private boolean hasNextPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuanti_read);
		mContext = this;
		initview();
		alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
		getTypeList();
	}

	public void initview() {
		list1 = new ArrayList<String>();
		for (int i = 0; i < 6; i++) {
			list1.add(String.valueOf(i));
		}
		alertDialog = new ShowAlertDialog(mContext);
		mTextTopTitle.setText("专题阅读");
		mTopBtnLeft.setVisibility(View.VISIBLE);
		mListView = (ListView) findViewById(R.id.zhuanti_read_lv);
		mListView.setBackgroundResource(com.solbeno.app.R.color.transparent);
		mListView.setSelector(com.solbeno.app.R.color.transparent);
		final RelativeLayout ViewFoot = (RelativeLayout) LayoutInflater
				.from(mContext).inflate(R.layout.layout_list_foot, null);
		mViewFoot = (RelativeLayout) ViewFoot.findViewById(R.id.foot_view);
		mViewFoot.setVisibility(View.GONE);
		mListView.addFooterView(ViewFoot);
		mListView.setDividerHeight(0);
		mFinalBitmap = SGApplication.getFinalBitmap(this);
		mAdapter = new ZhuanTiActivityAdapter(this,mFinalBitmap);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mOnScrollListener);
	}
	/**
	 * Field initializers run at construction, before onCreate, so this listener already exists
	 * when initview registers it even though it is declared below.
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int itemsLastIndex = mAdapter.getCount();
            if(itemsLastIndex < 0) {
            	return;
            }
            // The footer sits at the position equal to the item count, so loading starts only when
            // it is on screen and scrolling has stopped; isLoading is set inside getTypeList, not
            // here.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& visibleLastIndex == itemsLastIndex&&!isLoading&&hasNextPage) {
                // 已经到了最后一项
                // 当滚动事件结束后，如果滚动到Listview的最底部，那么就再取出一批数据，并且添加到原来的listview中
            	getTypeList();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // 计算最后可见条目的索引
        	visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
        }
    };

	public void btnLeft(View v) {
		finish();
	}

	private void getTypeList() {
		mViewFoot.setVisibility(View.GONE);
		// page starts at 0, so the first request asks for page 1.
		page++;
		isLoading = true;
		// Cleared before the request so a second scroll cannot start another load; only a
		// successful reply sets it again.
		hasNextPage = false;
		RemoteUtils.getZhuanTi(pageSize, page+"", new WHTTHttpRequestCallBack() {
			@Override
			public void result(Object obj) {
				isLoading = false;
				alertDialog.dismissProgressDlg();
				ZhuanTiJsonEntity entity = (ZhuanTiJsonEntity) obj;
				if (entity.success) {
					// More pages are decided by the server's own flag, not by counting items;
					// after a failure hasNextPage stays false, so scrolling starts no further
					// request.
					hasNextPage = entity.hasNextPage;
					if(hasNextPage){
						mViewFoot.setVisibility(View.VISIBLE);
					}
					mAdapter.add(entity.list);
				}else{
					alertDialog.showAlertDialog(entity.msg);
				}
			}
		});
	}
}
