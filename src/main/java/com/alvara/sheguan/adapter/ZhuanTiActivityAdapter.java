/*
 * Renders topics, each row with a title, a description and up to three of the topic's books shown
 * as a cover and a name. Tapping a book opens BookInfoActivity with that BookEntity as the
 * "entity" extra. Tapping the row's more area opens BookListActivityTwo with the topic's column
 * name as "title" and its id as "id". Both start the activity through the context given to the
 * constructor, and add appends topics and redraws.
 */
package com.alvara.sheguan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvara.sg.R;
import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.ZhuanTiEntity;
import com.alvara.sheguan.shuku.BookInfoActivity;
import com.alvara.sheguan.shuku.BookListActivityTwo;
import com.alvara.shenguan.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ZhuanTiActivityAdapter extends BaseAdapter {
	
	private Context context;
	private List<ZhuanTiEntity> list;
	private Bitmap mDefaultBitmap = null;
	private FinalBitmap mFinalBitmap = null;

	public ZhuanTiActivityAdapter(Context context, FinalBitmap finalBitmap) {
		this.context = context;
		list = new ArrayList<ZhuanTiEntity>();
		this.mFinalBitmap = finalBitmap;
		this.mDefaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_book_quesheng);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_zhuantilist_item, null);
			viewHolder.zhuanti_text = (TextView) convertView.findViewById(R.id.zhuantitype_text);
			viewHolder.zhuanti_more_rela = (RelativeLayout) convertView.findViewById(R.id.zhuanti_showmore_rela);

			viewHolder.showbooklinear1 = (LinearLayout) convertView.findViewById(R.id.zhuanti_showbook_linear1);
			viewHolder.showbooklinear2 = (LinearLayout) convertView.findViewById(R.id.zhuanti_showbook_linear2);
			viewHolder.showbooklinear3 = (LinearLayout) convertView.findViewById(R.id.zhuanti_showbook_linear3);

			viewHolder.showbookImage1 = (ImageView) convertView.findViewById(R.id.zhuanti_showbook_image1);
			viewHolder.showbookImage2 = (ImageView) convertView.findViewById(R.id.zhuanti_showbook_image2);
			viewHolder.showbookImage3 = (ImageView) convertView.findViewById(R.id.zhuanti_showbook_image3);

			viewHolder.showbookname1 = (TextView) convertView.findViewById(R.id.zhuangti_showbook_name1);
			viewHolder.showbookname2 = (TextView) convertView.findViewById(R.id.zhuangti_showbook_name2);
			viewHolder.showbookname3 = (TextView) convertView.findViewById(R.id.zhuangti_showbook_name3);
			viewHolder.zhuanti_briefing=(TextView)convertView.findViewById(R.id.zhuanti_briefing);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Kept current on every bind, so the more-area click opens the topic this recycled row
		// shows now. That click reads the holder back from the view's tag.
		viewHolder.position = position;
		viewHolder.zhuanti_text.setText(list.get(position).getColumnName());
		
		viewHolder.zhuanti_briefing.setText(list.get(position).getDescription());

		// Parallel arrays, so the loops below handle slot i the same way for its image, name and
		// container.
		ImageView[] imagegroup = { viewHolder.showbookImage1, viewHolder.showbookImage2, viewHolder.showbookImage3 };
		TextView[] namegroup = { viewHolder.showbookname1, viewHolder.showbookname2, viewHolder.showbookname3 };
		LinearLayout[] lineargroup = { viewHolder.showbooklinear1, viewHolder.showbooklinear2, viewHolder.showbooklinear3 };

		// The number of books the topic carries. Only the first three are shown, and the topic's
		// book list must not be null.
		int bookshowsize = list.get(position).list.size();
		// An empty topic collapses all three slots with GONE so the row shrinks. Otherwise the
		// slots start INVISIBLE, so unused ones keep their space: with two books, slots 0 and 1
		// become visible below and slot 2 stays an empty gap.
		for (int i = 0; i < lineargroup.length; i++) {
			if (bookshowsize > 0) {
				lineargroup[i].setVisibility(View.INVISIBLE);						// 先设置所有的linear不可见
			} else {
				lineargroup[i].setVisibility(View.GONE);						// 先设置所有的linear不可见
			}
		}
		// Each slot starts disabled and unfocusable and is enabled again only when it holds a
		// book. An unused slot in a recycled row therefore does not react to taps.
		for (int i = 0; i < 3; i++) {
			lineargroup[i].setFocusable(false);
			lineargroup[i].setEnabled(false);
			if (i < bookshowsize) {
				
				lineargroup[i].setVisibility(View.VISIBLE);
				BookEntity entity = list.get(position).list.get(i);
				// The placeholder is set before the async load, so the previous topic's cover
				// never shows in the meantime.
				imagegroup[i].setImageBitmap(mDefaultBitmap);
				lineargroup[i].setFocusable(true);
				lineargroup[i].setEnabled(true);
				if (!StringUtils.isBlank(entity.bookPicture)) {
					// 异步加载图片
					lineargroup[i].setVisibility(View.VISIBLE);
					mFinalBitmap.display(imagegroup[i], entity.bookPicture,mDefaultBitmap,mDefaultBitmap);
				}
				// A blank name clears the text instead of leaving the name from the row this view
				// showed before.
				if (!StringUtils.isBlank(entity.bookName)) {
					namegroup[i].setText(entity.bookName);
				}else {
					namegroup[i].setText("");
				}

				// The book rides on the slot's tag and the listener reads it back from the clicked
				// view. putExtra needs BookEntity to be Serializable or Parcelable.
				lineargroup[i].setTag(entity);
				lineargroup[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BookEntity entity = (BookEntity) v.getTag();
						Intent intent = new Intent(context,BookInfoActivity.class);
						intent.putExtra("entity", entity);
						context.startActivity(intent);
					}
				});
			} else {
				// Unused slots get the placeholder image, so no cover from an earlier bind stays.
				imagegroup[i].setImageDrawable(context.getResources().getDrawable(R.drawable.bg_book_quesheng));
			}
		}
		viewHolder.zhuanti_more_rela.setTag(viewHolder);
		viewHolder.zhuanti_more_rela.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHolder vh = (ViewHolder) v.getTag();
				Intent intent = new Intent(context, BookListActivityTwo.class);
				// The topic is looked up by the holder's stored position at click time, so the
				// list must still hold that index.
				intent.putExtra("title", list.get(vh.position).getColumnName());
				intent.putExtra("id", list.get(vh.position).getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Appends to the topics already shown rather than replacing them.
	 */
	public void add(List<ZhuanTiEntity> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	class ViewHolder {
		public TextView zhuanti_text;
		public RelativeLayout zhuanti_more_rela;
		public LinearLayout showbooklinear1;
		public LinearLayout showbooklinear2;
		public LinearLayout showbooklinear3;
		public ImageView showbookImage1;
		public ImageView showbookImage2;
		public ImageView showbookImage3;
		public TextView showbookname1;
		public TextView showbookname2;
		public TextView showbookname3;
		public int position;
		public TextView zhuanti_briefing;
	}
}
