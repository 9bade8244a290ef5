/*
 * Binds a download queue to a list view, with each row showing a book's name, whether it is
 * downloading, a progress bar with a percentage label and a cover loaded through FinalBitmap. The
 * adapter owns its own list. setData replaces the contents with the caller's entries, clearAll
 * empties it, and changeProgress merges a progress update into the matching rows by URL. Each of
 * these ends with notifyDataSetChanged so the view redraws.
 */
package com.alvara.sheguan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvara.sg.R;
import com.alvara.sheguan.entity.RobotDownloadEntity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class RobotDownloadAdapter extends BaseAdapter {
    
    private Context context;
    private List<RobotDownloadEntity> list;
    private LayoutInflater inflater;
    private Bitmap mDefaultBitmap = null;
    private FinalBitmap mFinalBitmap = null;
    
	public RobotDownloadAdapter(Context context, FinalBitmap finalBitmap) {
		this.context = context;
		list = new ArrayList<RobotDownloadEntity>();
		inflater = LayoutInflater.from(context);
		this.mFinalBitmap = finalBitmap;
		mDefaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_book_quesheng);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_robot_download_item, null);
			viewHolder.schedule_text = (TextView)convertView.findViewById(R.id.schedule_text);
			viewHolder.robot_download_bookname = (TextView)convertView.findViewById(R.id.robot_download_bookname);
			viewHolder.download_now = (TextView)convertView.findViewById(R.id.download_now);
			viewHolder.my_progress = (ProgressBar)convertView.findViewById(R.id.my_progress);
			viewHolder.robot_download_img = (ImageView)convertView.findViewById(R.id.robot_download_img);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		viewHolder.robot_download_bookname.setText(list.get(position).getBookname());
		
		// Status 1 picks the first label, and any other status value shows the waiting label.
		viewHolder.download_now.setText(list.get(position).getStatus()==1?"正在下载":"等待下载");
		
		// The bar gets the progress truncated to an int, so 42.7 fills to 42 while the label shows
		// two decimals.
		viewHolder.my_progress.setProgress((int) (list.get(position).getProgress()));
		
		// Two decimals followed by a literal percent sign: a progress of 5.0 is shown as 5.00%.
		viewHolder.schedule_text.setText(String.format("%.2f", list.get(position).getProgress())+"%");
		
		mFinalBitmap.display(viewHolder.robot_download_img, list.get(position).getPicture());
		return convertView;
	}

	static class ViewHolder {
		public TextView robot_download_bookname;
		public TextView download_now;
		public ProgressBar my_progress;
		public TextView schedule_text;
		public ImageView robot_download_img;
	}
	
	/**
	 * The entries are copied into the adapter's own list, so later changes to the caller's list
	 * are not seen until setData is called again.
	 */
	public void setData(List<RobotDownloadEntity> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	public void clearAll(){
		list.clear();
		notifyDataSetChanged();
	}
	
	/** 改变进度 **/
	public void changeProgress(RobotDownloadEntity entity) {
		// A null update is ignored with no redraw. Otherwise every row whose URL equals the
		// update's URL takes its progress, and nothing else is copied from the update.
		if (entity != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				if (list.get(i).getUrl().equals(entity.getUrl())) {
					list.get(i).setProgress(entity.getProgress());
				}
			}
			notifyDataSetChanged();
		}
	}
}
