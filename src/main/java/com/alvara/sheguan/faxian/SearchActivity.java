/*
 * Runs a search screen where the user either types a query or taps one of the hot tags fetched
 * from the server, and both paths open BookListActivity with the title "搜索" and the query in the
 * "search" extra. onCreate sets the layout (the annotated fields are bound from it), then initView
 * prepares the dialog and the tag list with its click handler, then loadRemoteData fetches the hot
 * tags. On a successful reply the entity is kept in mListEntity and setUpData turns each keyword
 * into a Tag. initView must run before loadRemoteData, because the request and its callback use
 * the dialog and tag list it creates.
 */
package com.alvara.sheguan.faxian;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.niceapp.lib.tagview.widget.Tag;
import com.niceapp.lib.tagview.widget.TagListView;
import com.niceapp.lib.tagview.widget.TagView;
import com.alvara.sg.R;
import com.alvara.sheguan.entity.HotTagListEntity;
import com.alvara.sheguan.shuku.BookListActivity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.ShowAlertDialog;
import com.alvara.shenguan.utils.StringUtils;
import com.alvara.shenguan.utils.WHTTHttpRequestCallBack;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SearchActivity extends FinalActivity {
	/**
	 * Set to the activity itself in onCreate and used as the context for toasts, intents and the
	 * dialog.
	 */
	private Context mContext;
	// 返回
	@ViewInject(id = R.id.top_view_btn_left, click = "btnLeft")
	private ImageButton mTopBtnLeft;

	// 标题
	@ViewInject(id = R.id.top_view_title)
	private TextView mTextTopTitle;

	// 完成
	@ViewInject(id = R.id.top_view_textbtn_right1, click = "btnRight")
	private Button mTopBtnRight;

	// 输入框
	@ViewInject(id = R.id.search_et_content1)
	private EditText etSearch;

	private ShowAlertDialog mDialog;

	private TagListView mTagListView;

	private final List<Tag> mTags = new ArrayList<Tag>();

	// 热门搜索标签
	private HotTagListEntity mListEntity = null;

	/**
	 * 点击事件
	 */
	public void btnLeft(View v) {
		finish();
	}

	public void btnRight(View v) {
		// A query that StringUtils.isBlank rejects only shows a toast; any other text is passed on
		// unchanged, surrounding spaces included.
		String strSearch = etSearch.getText().toString();
		// 如果没内容
		if (StringUtils.isBlank(strSearch)) {
			Toast.makeText(mContext, "请输入书名或作者", Toast.LENGTH_SHORT).show();
		} else {
			// 样式和书库一样
			Intent intent = new Intent();
			intent.setClass(mContext, BookListActivity.class);
			intent.putExtra("title", "搜索");
			intent.putExtra("search", strSearch);
			startActivity(intent);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Must be set before initView, which builds the dialog from it.
		mContext = this;
		initView();
		// Runs after initView because it shows mDialog at once and its callback fills
		// mTagListView.
		loadRemoteData();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		mTextTopTitle.setText("搜索");
		mTopBtnLeft.setVisibility(View.VISIBLE);
		mDialog = new ShowAlertDialog(mContext);
		mTagListView = (TagListView) findViewById(R.id.tagview);
		mTagListView.setTagViewTextColorRes(R.color.biaoqiantext);
		mTagListView
				.setOnTagClickListener(new TagListView.OnTagClickListener() {
					@Override
					public void onTagClick(TagView view, Tag tag) {
						Intent intent = new Intent();
						intent.setClass(mContext, BookListActivity.class);
						intent.putExtra("title", "搜索");
						intent.putExtra("search", tag.getTitle());
						startActivity(intent);
					}
				});
	}

	/**
	 * Called only from the success branch of loadRemoteData, so mListEntity and its list are set
	 * here. Backgrounds cycle through eight drawables by i % 8; for example, the tenth tag has i =
	 * 9, 9 % 8 = 1, so it gets tag_bg2. Because i is never negative, i % 8 is always 0 to 7 and
	 * the default branch does not run.
	 */
	private void setUpData() {
		int nCount = mListEntity.list.size();
		for (int i = 0; i < nCount; i++) {
			Tag oTag = new Tag();
			switch (i % 8) {
			case 0:
				oTag.setBackgroundResId(R.drawable.tag_bg);
				break;
			case 1:
				oTag.setBackgroundResId(R.drawable.tag_bg2);
				break;
			case 2:
				oTag.setBackgroundResId(R.drawable.tag_bg3);
				break;
			case 3:
				oTag.setBackgroundResId(R.drawable.tag_bg4);
				break;
			case 4:
				oTag.setBackgroundResId(R.drawable.tag_bg5);
				break;
			case 5:
				oTag.setBackgroundResId(R.drawable.tag_bg6);
				break;
			case 6:
				oTag.setBackgroundResId(R.drawable.tag_bg7);
				break;
			case 7:
				oTag.setBackgroundResId(R.drawable.tag_bg8);
				break;
			default:
				oTag.setBackgroundResId(R.drawable.tag_bg);
				break;
			}
			// The id is the keyword's position in the server list.
			oTag.setId(i);
			oTag.setChecked(true);
			oTag.setTitle(mListEntity.list.get(i).hotKeyWord);
			// Tags are appended to mTags, which keeps any that were added before.
			mTags.add(oTag);
		}
		mTagListView.setTags(mTags);
	}

	private void loadRemoteData() {
		mDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
		RemoteUtils.getHotTag(new WHTTHttpRequestCallBack() {
			@Override
			public void result(Object object) {
				// The dialog closes before success is checked, so it also closes on failure, and
				// in that case no tags are shown.
				mDialog.dismissProgressDlg();
				HotTagListEntity entity = (HotTagListEntity) object;
				if (entity.success) {
					mListEntity = entity;
					setUpData();
				}
			}
		});
	}
}
