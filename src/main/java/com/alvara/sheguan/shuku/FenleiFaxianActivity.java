/*
 * Loads hot keywords from the server once, when the screen is created, and shows each one as a
 * colored tag. Tapping a tag opens BookListActivity with that keyword as a search term. onCreate
 * calls initView before loadRemoteData because the callback uses mDialog and mTagListView, which
 * initView sets up. The callback stores the result in mListEntity, and setUpData then builds Tag
 * objects from it into mTags and hands that list to the TagListView.
 */
package com.alvara.sheguan.shuku;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.niceapp.lib.tagview.widget.Tag;
import com.niceapp.lib.tagview.widget.TagListView;
import com.niceapp.lib.tagview.widget.TagView;
import com.alvara.sg.R;
import com.alvara.sheguan.entity.HotTagListEntity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.ShowAlertDialog;
import com.alvara.shenguan.utils.WHTTHttpRequestCallBack;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 分类发现
 * 
 */
public class FenleiFaxianActivity extends FinalActivity {

	private Context mContext;

	@ViewInject(id = R.id.top_view_title)
	private TextView mTextTopTitle;

	@ViewInject(id = R.id.top_view_btn_left, click = "btnLeft")
	private ImageButton mTopBtnLeft;

	private ShowAlertDialog mDialog;

	private TagListView mTagListView;
	/**
	 * Only setUpData adds to this list, and nothing in this class clears it.
	 */
	private final List<Tag> mTags = new ArrayList<Tag>();

	/**
	 * Stays null until a successful response arrives. setUpData reads it, so it must run only
	 * after that assignment.
	 */
	private HotTagListEntity mListEntity = null;

	public void btnLeft(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fenlei_faxian);
		mContext = this;

		initView();
		loadRemoteData();
	}

	private void initView() {
		mTextTopTitle.setText("专题阅读");
		mTopBtnLeft.setVisibility(View.VISIBLE);
		mDialog = new ShowAlertDialog(mContext);
		mTagListView = (TagListView) findViewById(R.id.tagview);
		mTagListView.setTagViewTextColorRes(R.color.biaoqiantext);
		mTagListView
				.setOnTagClickListener(new TagListView.OnTagClickListener() {
					@Override
					public void onTagClick(TagView tagView, Tag tag) {
						Intent intent = new Intent();
						intent.setClass(mContext, BookListActivity.class);
						// BookListActivity receives the tag text as a search keyword rather than a
						// category id.
						intent.putExtra("title", "搜索");
						intent.putExtra("search", tag.getTitle());
						startActivity(intent);
					}
				});
	}

	private void setUpData() {
		int size = mListEntity.list.size();
		for (int index = 0; index < size; index++) {
			Tag tag = new Tag();
			// The background cycles through eight drawables by index. Index 0 uses tag_bg, 7 uses
			// tag_bg8, 8 wraps back to tag_bg, and 13 gives 13 % 8 = 5, so tag_bg6. For
			// non-negative indexes the default branch is never reached.
			switch (index % 8) {
			case 0:
				tag.setBackgroundResId(R.drawable.tag_bg);
				break;
			case 1:
				tag.setBackgroundResId(R.drawable.tag_bg2);
				break;
			case 2:
				tag.setBackgroundResId(R.drawable.tag_bg3);
				break;
			case 3:
				tag.setBackgroundResId(R.drawable.tag_bg4);
				break;
			case 4:
				tag.setBackgroundResId(R.drawable.tag_bg5);
				break;
			case 5:
				tag.setBackgroundResId(R.drawable.tag_bg6);
				break;
			case 6:
				tag.setBackgroundResId(R.drawable.tag_bg7);
				break;
			case 7:
				tag.setBackgroundResId(R.drawable.tag_bg8);
				break;
			default:
				tag.setBackgroundResId(R.drawable.tag_bg);
				break;
			}
			// The id is the keyword's position in the response list, which is the same position it
			// has in mTags.
			tag.setId(index);
			tag.setChecked(true);
			tag.setTitle(mListEntity.list.get(index).hotKeyWord);
			mTags.add(tag);
		}
		mTagListView.setTags(mTags);
	}

	private void loadRemoteData() {
		mDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
		RemoteUtils.getHotTag(new WHTTHttpRequestCallBack() {
			@Override
			public void result(Object ret) {
				mDialog.dismissProgressDlg();
				HotTagListEntity entity = (HotTagListEntity) ret;
				// On failure the dialog still closes but nothing else is shown, so the tag area
				// stays empty.
				if (entity.success) {
					mListEntity = entity;
					setUpData();
				}
			}
		});
	}

}
