/*
 * Shows a user's notes as a paged list fetched with RemoteUtils.getBiJiList, and lets each note be
 * edited or deleted. getNoteList requests the next page, and a page-1 answer replaces the adapter
 * contents. The scroll listener calls it again when the footer row comes into view and the server
 * reported another page. The page, isLoading and hasNextPage fields are shared between the
 * request, its callback and the scroll listener. The edit overlay keeps the chosen note in the
 * confirm button's tag until editMessage sends it, and deleteBiJi reloads from page 1 after a
 * successful delete.
 */
package com.alvara.sheguan.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.sg.R;
import com.alvara.sg.SGApplication;
import com.alvara.sheguan.adapter.UserShuQianMessageAdapter;
import com.alvara.sheguan.entity.HttpRequestEntity;
import com.alvara.sheguan.entity.UserNoteEntity;
import com.alvara.sheguan.entity.UserNoteMessageEntity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.ShowAlertDialog;
import com.alvara.shenguan.utils.StringUtils;
import com.alvara.shenguan.utils.WHTTHttpRequestCallBack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class UserNoteMessageAcitivity extends FinalActivity {
	private FinalBitmap mFinalBitmap;
	private UserShuQianMessageAdapter mAdapter;

	private Context mContext;
	// 是否正在读取新内容
	private boolean mFlagLoading = false;
	/**
	 * True from the moment a page request is sent until its answer arrives; the scroll listener
	 * will not start another request while it is set.
	 */
	private boolean isLoading = false;
	private RelativeLayout mViewFoot = null;

	@ViewInject(click = "btnLeft", id = R.id.top_view_btn_left)
	private ImageButton mTopBtnLeft;
	@ViewInject(id = R.id.top_view_title)
	private TextView mTextTopTitle;

	/**
	 * Cleared when a request starts and copied from each successful answer, so the scroll listener
	 * only asks for more after the server said another page exists.
	 */
	private boolean hasNextPage = false;
	/**
	 * Number of the last page requested; 0 means none yet, so the next getNoteList call asks for
	 * page 1.
	 */
	private int page = 0;
	// listview中的item中需要显示的行数
	private String pageSize = "10";

	@ViewInject(id = R.id.note_message_lv)
	private ListView mListView;
	@ViewInject(id = R.id.note_edit_rela)
	private RelativeLayout note_edit_rela;
	@ViewInject(id = R.id.note_message_edit)
	private EditText note_message_edit;
	@ViewInject(id = R.id.note_edit_queren)
	private TextView note_edit_queren;
	@ViewInject(id = R.id.note_edit_quxiao)
	private TextView note_edit_quxiao;
	@ViewInject(id = R.id.note_edit_linear)
	private LinearLayout note_edit_linear;

	private ShowAlertDialog alertDialog = null;
	/**
	 * Sent as the first argument of every list request; taken from the "id" intent extra in
	 * onCreate.
	 */
	private String id = "";

	public void btnLeft(View v) {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_note_message);
		try {
			// getStringExtra returns null when the extra is absent, so id can end up null rather
			// than keeping the empty default.
			id = this.getIntent().getStringExtra("id");
		} catch (Exception e) {
		}
		mContext = this;
		initview();
		// initview must run first, because it creates alertDialog and mViewFoot, which getNoteList
		// uses straight away.
		alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
		getNoteList();
	}

	/**
	 * 获取笔记信息
	 */
	private void getNoteList() {
		mViewFoot.setVisibility(View.GONE);
		// Incremented before the request, so a page of 0 becomes a request for page 1 and each
		// scroll-triggered call asks for the following one.
		page += 1;
		// isLoading keeps the scroll listener from firing a duplicate request, and hasNextPage
		// stays false until the answer says otherwise.
		isLoading = true;
		hasNextPage = false;
		RemoteUtils.getBiJiList(id, page + "", pageSize,
				new WHTTHttpRequestCallBack() {
					@Override
					public void result(Object obj) {
						// Cleared before the success check, so a failed answer also unblocks
						// loading, but hasNextPage stays false and the scroll listener still won't
						// ask again.
						isLoading = false;
						alertDialog.dismissProgressDlg();
						UserNoteMessageEntity entity = (UserNoteMessageEntity) obj;
						if (entity.success) {
							hasNextPage = entity.hasNextPage;
							// A first page replaces whatever the adapter held, which is how the
							// reload after a delete drops the removed note; later pages are only
							// added.
							if (page == 1) {
								mAdapter.clear();
							}
							// The footer, hidden when the request started, reappears only when
							// another page exists.
							if (hasNextPage) {
								mViewFoot.setVisibility(View.VISIBLE);
							}
							mAdapter.add(entity.list);
						} else {
							alertDialog.showAlertDialog(entity.msg);
						}
					}
				});
	}

	private void initview() {
		mTextTopTitle.setText("我的笔记");
		mTopBtnLeft.setVisibility(View.VISIBLE);
		alertDialog = new ShowAlertDialog(mContext);
		mFinalBitmap = SGApplication.getFinalBitmap(this);
		mListView.setBackgroundResource(com.solbeno.app.R.color.transparent);
		mListView.setSelector(com.solbeno.app.R.color.transparent);

		// The footer layout is inflated without a parent, its inner foot_view is the part shown or
		// hidden, and the whole layout becomes an extra last row. That row's index equals the
		// adapter count, which the scroll listener compares against.
		RelativeLayout ViewFoot = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.layout_list_foot, null);
		mViewFoot = (RelativeLayout) ViewFoot.findViewById(R.id.foot_view);
		mViewFoot.setVisibility(View.GONE);
		mListView.addFooterView(ViewFoot);
		mListView.setDividerHeight(0);
		mAdapter = new UserShuQianMessageAdapter(mContext);
		mListView.setAdapter(mAdapter);
		// The adapter reports a row's delete or edit button with its position j, which is looked
		// up again through getItem.
		mAdapter.setOnDeleteListener(new UserShuQianMessageAdapter.onBottomBtnClick() {

			@Override
			public void getdelete(int j) {
				// The note is captured when the dialog opens, so confirming deletes that note.
				final UserNoteEntity note = (UserNoteEntity) mAdapter
						.getItem(j);
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("提示");
				builder.setMessage("是否删除笔记");
				// The confirm label is attached to the negative button and runs the delete; the
				// cancel label on the positive button has no listener, so it only closes the
				// dialog.
				builder.setNegativeButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								deleteBiJi(note.getId());
							}
						});
				builder.setPositiveButton("取消", null);
				builder.create().show();
			}

			@Override
			public void getWrite(int j) {
				UserNoteEntity note = (UserNoteEntity) mAdapter.getItem(j);
				// Prefills the editor with the current comment, opens the overlay and parks the
				// note on the confirm button, where its click handler reads it back.
				note_message_edit.setText(note.getComment());
				note_edit_rela.setVisibility(View.VISIBLE);
				note_edit_queren.setTag(note);
			}
		});

		// Tapping the overlay itself, like the cancel button below, only hides it; the typed text
		// is dropped because the next edit prefills again.
		note_edit_rela.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				note_edit_rela.setVisibility(View.GONE);
			}
		});

		note_edit_quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				note_edit_rela.setVisibility(View.GONE);
			}
		});

		note_edit_queren.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The note stored by getWrite; the keyboard is hidden on the same click whether or
				// not the text passes validation.
				UserNoteEntity note = (UserNoteEntity) v.getTag();
				editMessage(note.getId(), note_message_edit.getText()
						.toString());
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		mListView.setOnScrollListener(mOnScrollListener);
	}

	/**
	 * 修改输入内容
	 * 
	 * @param id
	 * @param body
	 */
	public void editMessage(final String id, final String body) {
		// Blank text is checked first, then emoji, and only text that passes both reaches the
		// server. On either failure, or a failed answer, the overlay stays open with the text
		// kept.
		if (StringUtils.isBlank(body)) {
			Toast.makeText(mContext, "笔记内容不能为空", Toast.LENGTH_SHORT).show();
		} else if (isEmoji(body)) {
			Toast.makeText(mContext, "含有非法字符", Toast.LENGTH_SHORT).show();
		} else {
			RemoteUtils.getExchangeNote(id, body, new WHTTHttpRequestCallBack() {

				@Override
				public void result(Object obj) {
					HttpRequestEntity entity = (HttpRequestEntity) obj;
					if (entity.success) {
						Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT)
								.show();
						note_edit_rela.setVisibility(View.GONE);
						// Updates the row locally with the sent id and body instead of reloading
						// the list.
						mAdapter.changeEdit(id, body);
					} else {
						Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT)
								.show();
					}

				}
			});
		}
	}

	public void deleteBiJi(String id) {
		alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
		RemoteUtils.deleteBiJi(id, new WHTTHttpRequestCallBack() {

			@Override
			public void result(Object obj) {
				// The progress dialog is closed on both outcomes; on success a new one is shown
				// for the reload.
				HttpRequestEntity entity = (HttpRequestEntity) obj;
				alertDialog.dismissProgressDlg();
				if (entity.success) {
					// Resetting page to 0 makes getNoteList fetch page 1 and replace the list. The
					// shared refreshNote flag is set after the delete succeeds.
					page = 0;
					alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
					getNoteList();
					Constants.refreshNote = true;
				} else {
					Toast.makeText(mContext, entity.msg, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * 判断是否含有表情符号
	 */
	public boolean isEmoji(String string) {
		// Matches supplementary characters U+1F000 to U+1F7FF (surrogate pairs with high halves
		// D83C and D83D) and the range U+2600 to U+27FF. find() succeeds on any single match, so
		// "好☀" (U+2600) is rejected while plain Chinese or ASCII text passes. The pattern is
		// compiled again on each call.
		Pattern p = Pattern
				.compile(
						"[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
						Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(string);
		return m.find();
	}

	private int visibleLastIndex; // 最后的可视项索引
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The adapter count equals the list index of the footer row, since the footer is the
			// only extra row.
			int itemsLastIndex = mAdapter.getCount();
			if (itemsLastIndex < 0) {
				return;
			}
			// Loads more only when scrolling has stopped, the footer is the last visible row, no
			// request is pending and another page was reported. Example: with 10 notes and rows 3
			// to 10 on screen, visibleLastIndex is 3 + 8 - 1 = 10, equal to the count, so page 2
			// is requested.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& visibleLastIndex == itemsLastIndex && !isLoading
					&& hasNextPage) {
				getNoteList();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Index of the last row on screen, footer included, updated on each scroll step so
			// onScrollStateChanged can read it when scrolling stops.
			visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		}
	};
}
