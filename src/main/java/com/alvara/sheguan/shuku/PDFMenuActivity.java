/*
 * Shows the bookmark outline passed in by PDFReaderActivity. When a row is tapped, it returns that
 * BookMenuMarkEntity to the caller as the result. onCreate reads the "list" and "perRead" extras
 * before initView because the adapter is built from entity.list. In trial-reading mode a tap only
 * shows a toast and the screen stays open, so the caller gets no result.
 */
package com.alvara.sheguan.shuku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.sg.R;
import com.alvara.sheguan.adapter.PdfMenuAdapter;
import com.alvara.sheguan.entity.BookMenuMarkEntity;
import com.alvara.sheguan.entity.BookMenuMarkListEntity;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class PDFMenuActivity extends FinalActivity{
	private Context context;
	@ViewInject(id = R.id.pdfmenu_listview)
	private ListView listView;
	private PdfMenuAdapter adapter;
	private BookMenuMarkListEntity entity = null;
	@ViewInject(id = R.id.top_view_title)
	private TextView mTextTopTitle;

	@ViewInject(id = R.id.top_view_btn_left, click = "btnLeft")
	private ImageButton mTopBtnLeft;
	public void btnLeft(View v) {
		finish();
	}
	/**
	 * Copied from the caller's perRead extra, and false if that extra is absent.
	 */
	private boolean perRead = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_pdfmenu);
		context = this;
		this.entity = (BookMenuMarkListEntity)this.getIntent().getSerializableExtra("list");
		this.perRead = this.getIntent().getBooleanExtra("perRead", false);
		this.initView();
	}
	private void initView() {
		this.mTextTopTitle.setText("目录");
		this.mTopBtnLeft.setVisibility(View.VISIBLE);
		adapter = new PdfMenuAdapter(context, entity.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
	}
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(perRead) {
				Toast.makeText(context, "试读不支持目录跳转", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				// The entry goes back under "entity", which PDFReaderActivity.onActivityResult
				// reads when the request code is 999.
				intent.putExtra("entity", (BookMenuMarkEntity)adapter.getItem(position));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

		}
	};
}
