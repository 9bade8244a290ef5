/*
 * Backs a list view of books, turning each book entry into a row that shows its name, author and
 * cover image. The adapter keeps one list of entries, which starts empty in the constructor and is
 * read by the count, item and view methods. That list changes only through the append, prepend,
 * clear and delete methods, and each of these calls notifyDataSetChanged so the view redraws.
 * Covers load asynchronously through FinalBitmap, with a default bitmap shown until the image
 * arrives.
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

/**
 * 图片采用异步线程加载
 */
public class Book2jiAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater = null;
	/**
	 * Shared entry list, in display order. The constructor sets it to an empty list, so the
	 * methods here never see it as null.
	 */
	public List<BookEntity> mListEntity = null;

	/**
	 * Decoded once in the constructor and reused for every row as the placeholder cover.
	 */
	private Bitmap mDefaultBitmap = null;

	private FinalBitmap mFinalBitmap = null;

	class Holder1
	{
		public TextView	name = null;
		public TextView zuozhe = null;
		public ImageView img = null;
	}
	class Holder2
	{
		
	}
	class Holder3
	{
		
	}
	
	public Book2jiAdapter(Context con, FinalBitmap finalBitmap)
	{
		mContext = con;
		mListEntity = new ArrayList<BookEntity>();
		mInflater = LayoutInflater.from(mContext);
		mFinalBitmap = finalBitmap;
		mDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(),	R.drawable.bg_book_quesheng);
	}
	
	@Override
	public int getCount() 
	{
		return mListEntity.size();
	}

	@Override
	public Object getItem(int position) 
	{
		if (null != mListEntity && position <  mListEntity.size()) 
		{			
			return mListEntity.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getItemViewType(int position) 
	{
		// Every row uses one layout, so getView only ever runs its case 0 branches and always
		// fills holder1.
		return 0;
	}

	@Override
	public int getViewTypeCount() 
	{
		return 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		int type = getItemViewType(position);
		Holder1 holder1 = null;
		Holder2 holder2 = null;
		Holder3 holder3 = null;
		BookEntity book = (BookEntity) getItem(position);
		
		if (convertView == null)
		{
			switch (type)
			{
			case 0:
				convertView = mInflater.inflate(R.layout.row_2jibook_list, null);
				holder1 = new Holder1();
				holder1.name = ((TextView) convertView.findViewById(R.id.row_2jibook_tv_name));
				holder1.zuozhe = ((TextView) convertView .findViewById(R.id.row_2jibook_tv_zuozhe));
				holder1.img = ((ImageView) convertView.findViewById(R.id.row_2jibook_iv_img));
				
				// The id keeps the position the row was first inflated for, and a recycled row
				// keeps that id.
				convertView.setId(position);
				convertView.setTag(holder1);
				break;
			case 1:
			
				break;
			case 2:
				
				break;
			}
		}
		else
		{
			switch (type)
			{
			case 0:
				holder1 = (Holder1) convertView.getTag();
				
				break;
			case 1:
				holder2 = (Holder2) convertView.getTag();
			
				break;
			case 2:
				holder3 = (Holder3) convertView.getTag();
				
				break;
			default:
				holder1 = (Holder1) convertView.getTag();
				break;
			}	
		}
	
		// 加载图片
		holder1.img.setImageBitmap(mDefaultBitmap);
		// The placeholder set just above replaces a recycled row's old cover before the
		// asynchronous load starts. A blank picture path keeps the placeholder.
		if (!StringUtils.isBlank(book.bookPicture)) {
			mFinalBitmap.display(holder1.img, book.bookPicture);
		} else {
			holder1.img.setImageBitmap(mDefaultBitmap);
		}
		
		holder1.name.setText(book.bookName);
		holder1.zuozhe.setText( book.bookAuthor);
		
		return convertView;
	}

	public void setData(List<BookEntity> list)
	{
		Log.e("setData", ""+list.size());
		// New entries go after the existing ones.
		mListEntity.addAll(list);
		notifyDataSetChanged();
	}
	public void setData2(List<BookEntity> list)
	{
		Log.e("setData2", ""+list.size());
		// 从后往前逐个插入到列表头部,保持原有顺序
		for (int i = 0; i < list.size(); i++) 
		{
			// Walks the input from its end, inserting each entry at the head. For input [A,B,C],
			// the list gets C, then B, then A at index 0, ending as [A,B,C,...old entries].
			BookEntity bookEntity = list.get(list.size() - i - 1);
			mListEntity.add(0 ,bookEntity);
		}
		Log.e("setData2 s", ""+mListEntity.size());
		notifyDataSetChanged();
	}
	/**
	 * 清理全部列表
	 */
	public void clearAll() {
		mListEntity.clear();
		notifyDataSetChanged();
	}
	/**
	 * 根据位置删除
	 * @param position
	 */
	public void delItem(int position) {
		// Removes by index, so a position outside the list throws IndexOutOfBoundsException.
		mListEntity.remove(position);
		notifyDataSetChanged();
	}
}
