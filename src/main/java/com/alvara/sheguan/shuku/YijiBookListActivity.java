/*
 * Shows one remotely fetched book list, chosen by the "type" intent extra, twenty books per
 * request. onCreate reads the type and title, builds the list in initView, shows a progress dialog
 * and requests the first page through getList, and the scroll listener requests each later page.
 * The fields page, isLoading and hasNextPage are shared by getList's reply callbacks and the
 * scroll listener. Tapping a book opens its details, or the login screen when Constants holds no
 * user.
 */
package com.alvara.sheguan.shuku;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.sg.R;
import com.alvara.sg.SGApplication;
import com.alvara.sheguan.adapter.BookAdapter;
import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.BookListEntity;
import com.alvara.sheguan.user.LoginActivity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.ShowAlertDialog;
import com.alvara.shenguan.utils.WHTTHttpRequestCallBack;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class YijiBookListActivity extends FinalActivity {
	private Context mContext;
	@ViewInject(id=R.id.book_listview)
	private ListView mListView;
	private BookAdapter mAdapter;
	/**
	 * Last page number requested; getList increments it before sending, so the first request asks
	 * for page 1, and a failed reply decrements it so the same page is asked for again.
	 */
	private int page = 0;
	/**
	 * True only when the last successful reply held exactly 20 books; a shorter page is taken as
	 * the end of the list.
	 */
	private boolean hasNextPage =false;
	private FinalBitmap mFinalBitmap;
	/**
	 * Set by the scroll listener before it calls getList and cleared in every reply callback, so
	 * scrolling cannot start a second request while one is pending.
	 */
	private boolean isLoading = false;
	private ShowAlertDialog mDialog;
	private int visibleLastIndex;
	private BookListEntity mEntity = null;
	private RelativeLayout mViewFoot = null;
	@ViewInject(click="btnLeft",id = R.id.top_view_btn_left)
	private ImageButton mTopBtnLeft;
	@ViewInject(id=R.id.top_view_title)
	private TextView mTextTopTitle;
	private String mTitle = null;
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int itemsLastIndex = mAdapter.getCount();
            if(itemsLastIndex < 0) {
            	return;
            }
            
            // The footer row sits at the position equal to the item count, so this passes when the
            // footer is on screen: with 20 books the footer is position 20, and first visible 12
            // with 9 visible rows gives 12 + 9 - 1 = 20.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex&&!isLoading&&hasNextPage) {
                // 已经到了最后一项
                // 当滚动事件结束后，如果滚动到Listview的最底部，那么就再取出一批数据，并且添加到原来的listview中
            	isLoading = true;
            	Log.e("OnScrollListener", "yes");
            	getList() ;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // 计算最后可见条目的索引
        	visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
        }
    };
    private String mType = "";
    private String mId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_booklist);
		mContext = this;
		mType = getIntent().getStringExtra("type");
		mTitle = getIntent().getStringExtra("title");
		mDialog = new ShowAlertDialog(mContext);
		initView();
		mDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
		getList();
	}

	
	
	private void initView(){
		mTextTopTitle.setText(mTitle);
		mTopBtnLeft.setVisibility(View.VISIBLE);
		mFinalBitmap = SGApplication.getFinalBitmap(this);
		mListView.setBackgroundResource(com.solbeno.app.R.color.transparent);
		mListView.setSelector(com.solbeno.app.R.color.transparent);
		// The footer row is always attached, but its inner foot_view stays hidden until a full
		// page arrives, marking that more books can be loaded.
		RelativeLayout ViewFoot = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_list_foot, null);
		mViewFoot = (RelativeLayout) ViewFoot.findViewById(R.id.foot_view);
		mViewFoot.setVisibility(View.GONE);
		mListView.addFooterView(ViewFoot);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}});
		mListView.setDividerHeight(0);
		mAdapter = new BookAdapter(mContext, mFinalBitmap);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnBookItemClickListener(new BookAdapter.OnBookItemClickListener() {
			@Override
			public void onBookItemDeleteClick(int position, BookEntity entity) {
			}
			@Override
			public void onBookItemClick(int position, BookEntity entity) {
				// Book details need a logged-in user; with no user in Constants the tap opens
				// LoginActivity and the book is not passed on.
				if(Constants.entityUser == null){
					Intent i = new Intent();
					i.setClass(mContext, LoginActivity.class);
					startActivity(i);
				}else{
					Intent intent = new Intent();
					intent.setClass(mContext, BookInfoActivity.class);
					intent.putExtra("entity", entity);
					mContext.startActivity(intent);
				}
			}
		});
		mListView.setOnScrollListener(mOnScrollListener);
	}
	
	private void getList(){
		mViewFoot.setVisibility(View.GONE);
		// Each known type calls its own RemoteUtils endpoint with page size 20; a type matching
		// none of the three sends no request.
		if(mType.equals("collection")){
			page++;
			RemoteUtils.getCollectionList("20",""+page, new WHTTHttpRequestCallBack () {
				@Override
				public void result(Object obj) {
					// On success the page's list goes to the adapter, and exactly 20 books set
					// hasNextPage and show the footer, while 19 or fewer end paging.
					BookListEntity entity = (BookListEntity) obj;
					isLoading = false;
					mDialog.dismissProgressDlg();
					if (entity.success) {
						mEntity = entity;
						mAdapter.setData(mEntity.list);
						if(mEntity.list.size()==20){
							hasNextPage = true;
							mViewFoot.setVisibility(View.VISIBLE);
						}else{
							hasNextPage = false;
							mViewFoot.setVisibility(View.GONE);
						}
					} else {
						page--; // 这页没取到，下次再取
					}
				}
			});
		}else if(mType.equals("recommend")){
			page++;
			RemoteUtils.getRecommendList("20", ""+page, new WHTTHttpRequestCallBack () {
				@Override
				public void result(Object obj) {
					BookListEntity entity = (BookListEntity) obj;
					isLoading = false;
					mDialog.dismissProgressDlg();
					if (entity.success) {
						mEntity = entity;
						mAdapter.setData(mEntity.list);
						if(mEntity.list.size()==20){
							hasNextPage = true;
							mViewFoot.setVisibility(View.VISIBLE);
						}else{
							hasNextPage = false;
							mViewFoot.setVisibility(View.GONE);
						}
					} else {
						page--; // 这页没取到，下次再取
					}
				}
			});
		}else if(mType.equals("jiandu")){
			page++;
			RemoteUtils.getbookjiandu("20", page+"", new WHTTHttpRequestCallBack() {
				@Override
				public void result(Object obj) {
					BookListEntity entity = (BookListEntity) obj;
					isLoading = false;
					mDialog.dismissProgressDlg();
					// Unlike the other two branches, a failed reply here also shows the server
					// message in a toast before the page number is rolled back.
					if (!entity.success) {
						Toast.makeText(mContext, entity.msg, Toast.LENGTH_SHORT).show();
						page--; // 这页没取到，下次再取
					} else {
						mEntity = entity;
						mAdapter.setData(mEntity.list);
						if(mEntity.list.size()==20){
							hasNextPage = true;
							mViewFoot.setVisibility(View.VISIBLE);
						}else{
							hasNextPage = false;
							mViewFoot.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}
	public void btnLeft(View v){
		finish();
	}
}
