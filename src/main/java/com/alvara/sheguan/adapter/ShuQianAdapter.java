/*
 * Shows books in a list view, each row with a cover, name, author and comment count, loading
 * covers through FinalBitmap behind a bundled placeholder. setData appends to what is already
 * shown instead of replacing it, so replacing the contents takes clearAll and then setData. Both
 * calls trigger a redraw.
 */
package com.alvara.sheguan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvara.sg.R;
import com.alvara.sheguan.entity.BookEntity;
import com.alvara.shenguan.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ShuQianAdapter extends BaseAdapter {
	private LayoutInflater mInflater=null;
	/**
	 * This field is public, so outside code can change the rows directly. Such changes show only
	 * after notifyDataSetChanged.
	 */
	public List<BookEntity> mListEntity=null;
	private Context mContext;
	private Bitmap mDefaultBitmap = null;
	private FinalBitmap mFinalBitmap = null;
	
	public ShuQianAdapter(Context context,FinalBitmap finalBitmap){
		this.mContext=context;
		this.mListEntity=new ArrayList<BookEntity>();
		this.mInflater=LayoutInflater.from(context);
		this.mFinalBitmap = finalBitmap;
		this.mDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_book_quesheng);
	}
	
	@Override
	public int getCount() {
		return mListEntity.size();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		if(this.mListEntity != null && position < this.mListEntity.size()){
			obj = this.mListEntity.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Fetched through getItem, which returns null for a position past the end.
		BookEntity entity = (BookEntity) getItem(position);
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.layout_user_note, null);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.shuqianlv_bookname);
			holder.zuozhe = (TextView) convertView.findViewById(R.id.shuqianlv_bookwriter);
			holder.img = (ImageView) convertView.findViewById(R.id.shuqianlv_bookimg);
			holder.comment_num = (TextView) convertView.findViewById(R.id.comment_num);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// The cover is reset to the placeholder first, so a recycled row does not keep the
		// previous book's cover while a new one loads.
		holder.img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bg_book_quesheng));
		if (!StringUtils.isBlank(entity.bookPicture)) {
			// The default bitmap fills both bitmap arguments, so the placeholder covers the
			// loading case and the failed case.
			mFinalBitmap.display(holder.img, entity.bookPicture,mDefaultBitmap,mDefaultBitmap);
		}else {
			holder.img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bg_book_quesheng));
		}
		
		holder.name.setText(entity.bookName);
		holder.zuozhe.setText(entity.bookAuthor);
		holder.comment_num.setText(entity.commentNum);
		return convertView;
	}
	
	public void setData(List<BookEntity> list){
		Log.e("setData", list.size()+"");
		// Appends to the current rows: two calls with three books each leave six rows.
		mListEntity.addAll(list);
		notifyDataSetChanged();
	}
	public void clearAll(){
		mListEntity.clear();
		notifyDataSetChanged();
	}
	
	class Holder{
		public TextView name = null;
		public TextView zuozhe = null;
		public ImageView img = null;
		public TextView comment_num = null;
	}
}
