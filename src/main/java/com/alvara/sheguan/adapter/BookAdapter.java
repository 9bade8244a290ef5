/*
 * Binds a list of book entities to a list view that shows three books per row, optionally with a
 * trailing add-book tile that opens BookListActivityTwo. getCount turns the entity count into a
 * row count, and getView maps row position p to entity indices 3p, 3p+1 and 3p+2, filling one
 * cached Holder1 per row. Edit mode, held in flagEditStatus and entered by a long press or
 * setEdit, makes taps report delete-select instead of open. Each entity's isDelete ("1" or "0") is
 * the selection state read by delItem, delRobotItem, getDeleteStr, deleteNum and isRobotOrLocal,
 * and biaoQianFlag ("999" or blank versus any other value) decides which of these treat an entry
 * as local.
 */
package com.alvara.sheguan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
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
import com.alvara.sheguan.shuku.BookListActivityTwo;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.FileUtils;
import com.alvara.shenguan.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class BookAdapter extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Backing list, created empty in the constructor so it is never null; getBookList hands out
	 * this same list, so outside changes show up on the next refresh.
	 */
	public List<BookEntity> mListEntity = null;
	private Bitmap mDefaultBitmap = null;
	private FinalBitmap mFinalBitmap = null;
	/**
	 * Edit mode; click listeners read it when tapped, not when bound, so toggling it affects
	 * existing rows at once.
	 */
	private boolean flagEditStatus=false;
	/**
	 * When true, getCount and getView reserve one extra slot after the last book for the add-book
	 * tile and attach the long-press handler.
	 */
	private Boolean isShuJia=false;
	/**
	 * Enables the flag badge, like isShuJia, but adds neither the add-book tile nor the long
	 * press.
	 */
	private Boolean isRobotShuJia=false;


	private OnBookItemClickListener onBookItemClickListener;
	private OnBookItemLongClickListener onBookItemLongClickListener;

	public void setOnBookLongClick(OnBookItemLongClickListener listener) {
		this.onBookItemLongClickListener = listener;
	}

	public void setOnBookItemClickListener(OnBookItemClickListener listener) {
		this.onBookItemClickListener = listener;
	}
	public void setRobotShuJia(Boolean isRobotShuJia) {
		this.isRobotShuJia = isRobotShuJia;
	}
	public void setshuJia(Boolean isShuJia) {
		this.isShuJia = isShuJia;
	}
	public interface OnBookItemLongClickListener {
		void onBookLongClick();
	}

	/**
	 * Positions passed here are indices into the entity list (row times three plus column), not
	 * list-view row positions.
	 */
	public interface OnBookItemClickListener {
		void onBookItemClick(int position, BookEntity book);
		void onBookItemDeleteClick(int position, BookEntity book);
	}

	/**
	 * The entity list starts empty, so getCount returns 0 rows, or 1 row holding only the add-book
	 * tile when isShuJia is set.
	 */
	public BookAdapter(Context cx, FinalBitmap fb) {
		mContext = cx;
		mListEntity = new ArrayList<BookEntity>();
		mInflater = LayoutInflater.from(mContext);
		mFinalBitmap = fb;
		mDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.bg_book_quesheng);
	}

	@Override
	public int getCount() {
		// Rounds up to whole rows of three. With isShuJia and 4 books: (4+1)/3 = 1 with remainder
		// 2, so 2 rows; without isShuJia and 6 books: 6/3 = 2, remainder 0, so 2 rows.
		int rowCount=0;
		if(isShuJia){
			rowCount = (mListEntity.size() + 1) / 3;
			if ((mListEntity.size() + 1) % 3 > 0) {
				rowCount++;
			}
		}else{
			rowCount = (mListEntity.size() + 0) / 3;
			if ((mListEntity.size() + 0) % 3 > 0) {
				rowCount++;
			}
		}
		return rowCount;
	}

	@Override
	public int getViewTypeCount() {
		return 1;

	}

	/**
	 * Looks the index up directly in the entity list, returning null when it is at or beyond the
	 * list size.
	 */
	@Override
	public Object getItem(int index) {
		Object oo = null;
		if (mListEntity != null && index < mListEntity.size()) {
			oo = mListEntity.get(index);
		}
		return oo;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;

	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * Caches the views of the three book slots in one row so a recycled row skips the findViewById
	 * lookups.
	 */
	class Holder1 {
		public TextView name1 = null;
		public LinearLayout layoutMain1 = null;
		public ImageView img1 = null;
		public RelativeLayout ivClose1 = null;
		public RelativeLayout flag_img1 = null;
		public TextView flag_tv1 = null;

		public TextView name2 = null;
		public LinearLayout layoutMain2 = null;
		public ImageView img2 = null;
		public RelativeLayout ivClose2 = null;
		public RelativeLayout flag_img2 = null;
		public TextView flag_tv2 = null;

		public TextView name3 = null;
		public LinearLayout layoutMain3 = null;
		public ImageView img3 = null;
		public RelativeLayout ivClose3 = null;
		public RelativeLayout flag_img3 = null;
		public TextView flag_tv3 = null;
	}

	class Holder2 {

	}

	class Holder3 {
	}

	@SuppressLint("NewApi")
	@Override
	public View getView( final int position, View convertView, ViewGroup viewGroup) {
		Holder1 holder1 = null;
		final int pp = position; // 每行显示三本书, 真实下标为 position*3 起
		// Always 0 here, so only the case-0 branches build or reuse a Holder1.
		int type = getItemViewType(position);
		// A fresh row is inflated and its holder stored as the tag; a recycled row gets its holder
		// back from that tag.
		if (convertView == null) {
			switch (type) {
				case 0:
					convertView = mInflater.inflate(R.layout.row_book_list, null);
					holder1 = new Holder1();
					holder1.name1 = (TextView) convertView
							.findViewById(R.id.row_book_tv_name1);
					holder1.img1 = (ImageView) convertView
							.findViewById(R.id.row_book_iv_img1);
					holder1.layoutMain1 = (LinearLayout) convertView
							.findViewById(R.id.row_book_ly_1);
					holder1.ivClose1 = (RelativeLayout) convertView
							.findViewById(R.id.row_book_iv_close1);
					holder1.ivClose2 = (RelativeLayout) convertView
							.findViewById(R.id.row_book_iv_close2);
					holder1.ivClose3 = (RelativeLayout) convertView
							.findViewById(R.id.row_book_iv_close3);
					holder1.name2 = (TextView) convertView
							.findViewById(R.id.row_book_tv_name2);
					holder1.img2 = (ImageView) convertView
							.findViewById(R.id.row_book_iv_img2);
					holder1.layoutMain2 = (LinearLayout) convertView
							.findViewById(R.id.row_book_ly_2);
					holder1.name3 = (TextView) convertView
							.findViewById(R.id.row_book_tv_name3);
					holder1.img3 = (ImageView) convertView
							.findViewById(R.id.row_book_iv_img3);
					holder1.layoutMain3 = (LinearLayout) convertView
							.findViewById(R.id.row_book_ly_3);
					holder1.flag_img1 = (RelativeLayout) convertView
							.findViewById(R.id.flag_img1);
					holder1.flag_img2 = (RelativeLayout) convertView
							.findViewById(R.id.flag_img2);
					holder1.flag_img3 = (RelativeLayout) convertView
							.findViewById(R.id.flag_img3);
					holder1.flag_tv1 = (TextView) convertView.findViewById(R.id.flag_tv1);
					holder1.flag_tv2 = (TextView) convertView.findViewById(R.id.flag_tv2);
					holder1.flag_tv3= (TextView) convertView.findViewById(R.id.flag_tv3);

					convertView.setId(position);
					convertView.setTag(holder1);
					break;
				case 1:
					break;
				case 2:
					break;
			}
		} else {
			switch (type) {
				case 0:
					holder1 = (Holder1) convertView.getTag();
					break;
				case 1:
					Holder2 holder2 = (Holder2) convertView.getTag();
					break;
				case 2:
					Holder3 holder3 = (Holder3) convertView.getTag();
					break;
				default:
					holder1 = (Holder1) convertView.getTag();
					break;
			}

		}
		// A recycled row still shows the markers, checked backgrounds and badges of whatever books
		// it held before, so all three slots are reset before binding.
		holder1.ivClose1.setVisibility(View.GONE);
		holder1.ivClose2.setVisibility(View.GONE);
		holder1.ivClose3.setVisibility(View.GONE);

		holder1.ivClose1.setBackgroundResource(R.drawable.shujia_duihao_bg1);
		holder1.ivClose2.setBackgroundResource(R.drawable.shujia_duihao_bg1);
		holder1.ivClose3.setBackgroundResource(R.drawable.shujia_duihao_bg1);

		holder1.flag_img1.setVisibility(View.GONE);
		holder1.flag_img2.setVisibility(View.GONE);
		holder1.flag_img3.setVisibility(View.GONE);

		// The slot is used while its index is below the book count, plus one with isShuJia for the
		// add-book tile; otherwise it is hidden but keeps its space. Example: 4 books with
		// isShuJia, row 1 has indices 3, 4 and 5: 3 is a book, 4 equals the size and becomes the
		// tile, 5 is hidden.
		if (pp * 3 < mListEntity.size()+(isShuJia?1:0)) {
			try {
				holder1.layoutMain1.setVisibility(View.VISIBLE);
				// The index equal to the list size can only pass the check above when isShuJia
				// adds the extra slot, so this branch is the add-book tile.
				if (pp *3 == mListEntity.size() ) {
					holder1.img1.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.tianjiashuji));
					holder1.name1.setText("");
					holder1.flag_img1.setVisibility(View.GONE);
					holder1.layoutMain1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, BookListActivityTwo.class);
							intent.putExtra("title","在线书城");
							intent.putExtra("ishotyigoubook",true);
							intent.putExtra("isFromShuJia",true);
							mContext.startActivity(intent);
						}
					});
				}else{
					// The placeholder is set first so a recycled view does not show the previous
					// book's cover while FinalBitmap loads the new picture.
					holder1.img1.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.bg_book_quesheng));
					if (!StringUtils.isBlank(mListEntity.get(pp * 3).bookPicture)) {
						mFinalBitmap.display(holder1.img1, mListEntity.get(pp * 3).bookPicture);
					} else {
						holder1.img1.setImageDrawable(mContext.getResources()
								.getDrawable(R.drawable.bg_book_quesheng));
					}
					if (!StringUtils.isBlank(mListEntity.get(pp * 3).bookName)) {
						holder1.name1.setText(mListEntity.get(pp * 3).bookName);
					} else {
						holder1.name1.setText("");
					}
					// A new listener is bound on every getView, capturing this row's pp, so a
					// recycled view never reports the index of the book it held before.
					holder1.layoutMain1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (onBookItemClickListener != null) {
								if (flagEditStatus) {
									onBookItemClickListener.onBookItemDeleteClick(pp * 3,mListEntity.get(pp * 3));
								} else {
									onBookItemClickListener.onBookItemClick(pp * 3,mListEntity.get(pp * 3));
								}
							}
						}
					});
					// A long press is only attached in the isShuJia mode; the badge appears in
					// both shelf modes.
					if( isShuJia||isRobotShuJia){
						if( isShuJia){holder1.layoutMain1.setOnLongClickListener(onLongClickListener);}
						if(StringUtils.isNotBlank(mListEntity.get(pp * 3).biaoQianFlag)){
							holder1.flag_img1.setVisibility(View.VISIBLE);

						}else{
							// A blank flag is written back into the entity as "999". delItem,
							// delRobotItem, getDeleteStr and isRobotOrLocal rely on that value to
							// tell local books from the others. changeFlag also needs a non-null
							// flag.
							holder1.flag_img1.setVisibility(View.VISIBLE);
							mListEntity.get(pp * 3).biaoQianFlag = "999";
						}
						changeFlag(holder1.flag_img1,mListEntity.get(pp * 3).biaoQianFlag,holder1.flag_tv1);

					}
					if(flagEditStatus){

						// A selection marker is shown only for books with isMianFei "0" and a flag
						// other than "2"; the existing check for isDelete "1" switches it to the
						// checked background.
						if(mListEntity.get(pp * 3).isMianFei.equals("0") &&  !(mListEntity.get(pp * 3).biaoQianFlag.equals("2"))){
							holder1.ivClose1.setVisibility(View.VISIBLE);
						}
						if(mListEntity.get(pp * 3).isDelete.equals("1")){
							holder1.ivClose1.setBackgroundResource(R.drawable.shujia_duihao_bg);
						}
					}

				}

			} catch (Exception e1) {

			}
		} else {
			holder1.layoutMain1.setVisibility(View.INVISIBLE);
		}

		// Second slot, index 3p+1, bound by the same rules as the first.
		if (pp * 3 + 1 < mListEntity.size()+(isShuJia?1:0)) {
			try {
				holder1.layoutMain2.setVisibility(View.VISIBLE);
				if (pp *3+1 == mListEntity.size() ) {
					holder1.img2.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.tianjiashuji));
					holder1.name2.setText("");
					holder1.flag_img2.setVisibility(View.GONE);
					holder1.layoutMain2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, BookListActivityTwo.class);
							intent.putExtra("title","在线书城");
							intent.putExtra("ishotyigoubook",true);
							intent.putExtra("isFromShuJia",true);
							mContext.startActivity(intent);
						}
					});
				}else{
					holder1.img2.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.bg_book_quesheng));
					if (!StringUtils.isBlank(mListEntity.get(pp * 3+1).bookPicture)) {
						mFinalBitmap.display(holder1.img2, mListEntity.get(pp * 3+1).bookPicture);
					} else {
						holder1.img2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bg_book_quesheng));
					}
					if (!StringUtils.isBlank(mListEntity.get(pp * 3+1).bookName)) {
						holder1.name2.setText(mListEntity.get(pp * 3+1).bookName);
					} else {
						holder1.name2.setText("");
					}
					holder1.layoutMain2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (onBookItemClickListener != null) {
								if (flagEditStatus) {
									onBookItemClickListener.onBookItemDeleteClick(pp * 3 +1,mListEntity.get(pp * 3+1));
								} else {
									onBookItemClickListener.onBookItemClick(pp * 3+1,mListEntity.get(pp * 3+1));
								}
							}
						}
					});
					if( isShuJia||isRobotShuJia){
						if( isShuJia){holder1.layoutMain2.setOnLongClickListener(onLongClickListener);}
						if(StringUtils.isNotBlank(mListEntity.get(pp * 3+1).biaoQianFlag)){
							holder1.flag_img2.setVisibility(View.VISIBLE);
						}else{
							holder1.flag_img2.setVisibility(View.VISIBLE);
							mListEntity.get(pp * 3 + 1).biaoQianFlag = "999";
						}
						changeFlag(holder1.flag_img2,mListEntity.get(pp * 3+1).biaoQianFlag,holder1.flag_tv2);
					}

					if(flagEditStatus){
						if(mListEntity.get(pp * 3+1).isMianFei.equals("0") && !(mListEntity.get(pp * 3+1).biaoQianFlag.equals("2"))){
							holder1.ivClose2.setVisibility(View.VISIBLE);
						}
						if(mListEntity.get(pp * 3+1).isDelete.equals("1")){
							holder1.ivClose2.setBackgroundResource(R.drawable.shujia_duihao_bg);
						}
					}

				}
			} catch (Exception e1) {

			}
		} else {
			holder1.layoutMain2.setVisibility(View.INVISIBLE);
		}
		// Third slot, index 3p+2, bound by the same rules as the first.
		if (pp * 3 + 2 < mListEntity.size()+(isShuJia?1:0)) {
			try {
				holder1.layoutMain3.setVisibility(View.VISIBLE);
				if (pp *3+2 == mListEntity.size() ) {
					holder1.img3.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.tianjiashuji));
					holder1.name3.setText("");
					holder1.flag_img3.setVisibility(View.GONE);
					holder1.layoutMain3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, BookListActivityTwo.class);
							intent.putExtra("title","在线书城");
							intent.putExtra("ishotyigoubook",true);
							intent.putExtra("isFromShuJia",true);
							mContext.startActivity(intent);
						}
					});
				}else{
					holder1.img3.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.bg_book_quesheng));
					if (!StringUtils.isBlank(mListEntity.get(pp * 3+2).bookPicture)) {
						mFinalBitmap.display(holder1.img3, mListEntity.get(pp * 3+2).bookPicture);
					} else {
						holder1.img3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bg_book_quesheng));
					}
					if (!StringUtils.isBlank(mListEntity.get(pp * 3+2).bookName)) {
						holder1.name3.setText(mListEntity.get(pp * 3+2).bookName);
					} else {
						holder1.name3.setText("");
					}
					holder1.layoutMain3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (onBookItemClickListener != null) {
								if (flagEditStatus) {
									onBookItemClickListener.onBookItemDeleteClick(pp * 3+2,mListEntity.get(pp * 3+2));
								} else {
									onBookItemClickListener.onBookItemClick(pp * 3+2,mListEntity.get(pp * 3+2));
								}
							}
						}
					});
					if( isShuJia||isRobotShuJia){
						if( isShuJia){holder1.layoutMain3.setOnLongClickListener(onLongClickListener);}
						if(StringUtils.isNotBlank(mListEntity.get(pp * 3+2).biaoQianFlag)){
							holder1.flag_img3.setVisibility(View.VISIBLE);
						}else{
							holder1.flag_img3.setVisibility(View.VISIBLE);
							mListEntity.get(pp * 3 + 2).biaoQianFlag = "999";
						}
						changeFlag(holder1.flag_img3,mListEntity.get(pp * 3+2).biaoQianFlag,holder1.flag_tv3);
					}
					if(flagEditStatus) {
						if (mListEntity.get(pp * 3 + 2).isMianFei.equals("0")&&!(mListEntity.get(pp * 3+2).biaoQianFlag.equals("2"))) {
							holder1.ivClose3.setVisibility(View.VISIBLE);
						}
						if (mListEntity.get(pp * 3 + 2).isDelete.equals("1")) {
							holder1.ivClose3.setBackgroundResource(R.drawable.shujia_duihao_bg);

						}
					}
				}
			} catch (Exception e1) {
			}
		} else {
			holder1.layoutMain3.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Shared by every book slot in isShuJia mode: enters edit mode, which clears all selections,
	 * then informs the registered long-click listener.
	 */
	View.OnLongClickListener onLongClickListener=new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			setEdit(true);
			if (onBookItemLongClickListener != null) {
				onBookItemLongClickListener.onBookLongClick();
			}
		// Returning true consumes the long press, so the slot's click listener is not fired as
		// well.
		return true;
		}
	};


	/**
	 * Appends after the existing entries; it does not replace them.
	 */
	public void setData(List<BookEntity> olistEntity) {
		Log.e("setData",olistEntity.size()+"");
		mListEntity.addAll(olistEntity);
		notifyDataSetChanged();
	}

	/**
	 * Maps a flag to a badge background and label: "0", "1" and "2" each have their own, and
	 * anything else, including the "999" set in getView, falls to the last pair.
	 */
	private void changeFlag(RelativeLayout rela, String biaoQianFlag,TextView tv) {
		if(biaoQianFlag.equals("0")){
			rela.setBackgroundResource(R.drawable.flag_shidu);
			tv.setText("试读");
		}else if(biaoQianFlag.equals("1")){
			rela.setBackgroundResource(R.drawable.flag_jieyue);
			tv.setText("借阅");
		}else if(biaoQianFlag.equals("2")){
			rela.setBackgroundResource(R.drawable.flag_mianfei);
			tv.setText("免费");
		}else{
			rela.setBackgroundResource(R.drawable.flag_tuijian);
			tv.setText("镜像");
		}
	}


	/**
	 * Inserts the new entries at the front while keeping their order: for existing [X] and input
	 * [A, B], B is inserted first giving [B, X], then A giving [A, B, X].
	 */
	public void setData2(List<BookEntity> olistEntity) {
		Log.e("setData2",olistEntity.size()+"");
		for (int i = 0; i <olistEntity.size() ; i++) {
			BookEntity m=olistEntity.get(olistEntity.size()-i-1);
			mListEntity.add(0,m);
		}
		Log.e("setData2s",mListEntity.size()+"");
		notifyDataSetChanged();
	}



	public void clearAll(){
		mListEntity.clear();
		notifyDataSetChanged();
	}
	/**
	 * Removes selected books whose flag is non-blank and not "999", leaving the local ones for
	 * delRobotItem.
	 */
	public void delItem(){
		int size = mListEntity.size();
		List<BookEntity> temp=new ArrayList<BookEntity>();
		// Matches are gathered first and removed afterwards, so the loop's indices do not shift
		// under it.
		for (int i= 0;i<size;i++){
			if (mListEntity.get(i).isDelete.equals("1")&&StringUtils.isNotBlank(mListEntity.get(i).biaoQianFlag)&&!(mListEntity.get(i).biaoQianFlag.equals("999"))){
				temp.add(mListEntity.get(i));
			}
		}
		mListEntity.removeAll(temp);
		notifyDataSetChanged();

	}
	/**
	 * Handles the selected local books (blank or "999" flag): deletes each one's file under
	 * Constants.BOOK_PATH, named from fileServerIndex, and drops it from the list.
	 */
	public void delRobotItem(){
		int size = mListEntity.size();
		List<BookEntity> temp=new ArrayList<BookEntity>();
		for (int i= 0;i<size;i++){
			if (mListEntity.get(i).isDelete.equals("1")&& (StringUtils.isBlank(mListEntity.get(i).biaoQianFlag)||(mListEntity.get(i).biaoQianFlag.equals("999")))){
				File file = new File(Constants.BOOK_PATH + "/"
						+ FileUtils.parserFileName(mListEntity.get(i).fileServerIndex));
				// An entry is removed only when its file is found as a regular file; otherwise it
				// stays in the list and stays selected.
				if (file.isFile() && file.exists()) {
					file.delete();
					temp.add(mListEntity.get(i));
				}
			}
		}
		mListEntity.removeAll(temp);
		notifyDataSetChanged();
	}

	/**
	 * Does nothing when the mode is unchanged; a real switch in either direction clears every
	 * selection before refreshing.
	 */
	public void setEdit(boolean flag){
		if(this.flagEditStatus!=flag){
			int size = mListEntity.size();
			for (int i= 0;i<size;i++){
				mListEntity.get(i).isDelete="0";
			}
			flagEditStatus=flag;
			notifyDataSetChanged();
		}
	}

	/**
	 * Marks every current entry with isShuJia "1" without refreshing the view; entries added later
	 * are not marked.
	 */
	public void isShuJia( ){
			int size = mListEntity.size();
			for (int i= 0;i<size;i++){
				mListEntity.get(i).isShuJia="1";
			}

	}


	/**
	 * Joins the book ids of selected, non-local entries with commas, for example "7,9"; it returns
	 * an empty string when none match.
	 */
	public String getDeleteStr() {
		StringBuilder sb = new StringBuilder();
		int size = mListEntity.size();
		for (int i = 0; i < size; i++) {
			BookEntity book = mListEntity.get(i);
			if (book.isDelete.equals("1")&&StringUtils.isNotBlank(mListEntity.get(i).biaoQianFlag)&&!(mListEntity.get(i).biaoQianFlag.equals("999"))) {
				if (sb.length() != 0) {
					sb.append(",");
				}
				sb.append(book.bookId);
			}
		}
		return sb.toString();
	}
	/**
	 * Counts every selected entry, local or not, so it can exceed the number of ids in
	 * getDeleteStr.
	 */
	public int deleteNum(){
		int size = mListEntity.size();
		int count = 0;
		for (int i = 0; i < size; i++) {
			BookEntity book = mListEntity.get(i);
			if (book.isDelete.equals("1")) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Toggles the selection of the entry at this list index; any value other than "1" becomes "1".
	 */
	public void isDelete(int position) {
		mListEntity.get(position).isDelete = mListEntity.get(position).isDelete
				.equals("1") ? "0" : "1";
		notifyDataSetChanged();
	}

	public List<BookEntity> getBookList() {
		return mListEntity;
	}

	/**
	 * Inserts the local books from lb (blank or "999" flag) after as many entries as the current
	 * list has with flag "2"; other entries in lb are ignored.
	 */
	public void addLocalBook(List<BookEntity>lb){
		int size = mListEntity.size();
		int position=0;
		for (int i = 0; i <size ; i++) {
			// Calls equals on each existing flag, so every entry already in the list needs a
			// non-null biaoQianFlag here. Example: two entries flagged "2" put the local books at
			// index 2.
			if(mListEntity.get(i).biaoQianFlag.equals("2")){
				position++;
			}
		}
		//position 条目的数量
		int sizet = lb.size();
		List<BookEntity> temp=new ArrayList<BookEntity>();
		for (int i= 0;i<sizet;i++){
			BookEntity m=lb.get(i);
			if (StringUtils.isBlank(lb.get(i).biaoQianFlag) || lb.get(i).biaoQianFlag.equals("999")){
				temp.add(m);
			}
		}
		mListEntity.addAll(position,temp);
		notifyDataSetChanged();
	}

	/**
	 * Returns the verdict for the last selected entry only: true if its flag is non-blank and not
	 * "999", false if it is local. With selections [remote, local] the result is false, and with
	 * no selection it is false.
	 */
	public Boolean isRobotOrLocal( ){
		Boolean result=false;
		int size = mListEntity.size();
		for (int i= 0;i<size;i++){
			BookEntity m=mListEntity.get(i);
			if(m.isDelete.equals("1")){
				if (m.isDelete.equals("1")&&StringUtils.isNotBlank(mListEntity.get(i).biaoQianFlag)&&!(mListEntity.get(i).biaoQianFlag.equals("999"))){
					Log.e("aaaaaaaaaaa","bbbbbbbb");
					 result=true;
				}else {
					result=false;
				}
			}
		}
		return result;
	}


}
