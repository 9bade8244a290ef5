/*
 * Lists a user's notes, each row showing a shortened creation time, the chapter, the noted text
 * and the user's own remark, with delete and edit buttons. A button press passes the row position
 * to an optional onBottomBtnClick listener. The adapter does not delete or edit on a click itself,
 * so callers act through deleteItem and changeEdit. add and clear fill or empty the list, and each
 * is followed by a redraw.
 */
package com.alvara.sheguan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvara.sg.R;
import com.alvara.sheguan.entity.UserNoteEntity;
import com.alvara.shenguan.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UserShuQianMessageAdapter extends BaseAdapter {

	private Context context;
	private List<UserNoteEntity> list;
	/**
	 * May be null. The click handlers check it and do nothing when no listener is set.
	 */
	private onBottomBtnClick onDeleteListener;

	public void setOnDeleteListener(onBottomBtnClick listener) {
		onDeleteListener = listener;
	}

	public UserShuQianMessageAdapter(Context context) {
		this.context = context;
		list = new ArrayList<UserNoteEntity>();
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
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_note_list_item, null);

			holder.biji_data = (TextView) convertView.findViewById(R.id.biji_data);
			holder.message_body = (TextView) convertView.findViewById(R.id.message_body);
			holder.message_think = (TextView) convertView.findViewById(R.id.message_think);
			holder.zhangjiename = (TextView) convertView.findViewById(R.id.zhangjiename);
			holder.delete_biji_btn = (LinearLayout) convertView.findViewById(R.id.delete_biji_btn);
			holder.note_write_btn = (LinearLayout) convertView.findViewById(R.id.note_write_btn);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Stored on every bind because recycled views move between positions. Both button handlers
		// read it back through the holder set as the button's tag, so a press reports the row
		// shown now.
		holder.position = position;
		// A blank creation time leaves the date empty, not the one of the row this view showed before.
		if (StringUtils.isNotBlank(list.get(position).getCreatTime())) {
			holder.biji_data.setText(getTime(position, list.get(position).getCreatTime()));
		} else {
			holder.biji_data.setText("");
		}
		// 内容
		holder.message_body.setText(list.get(position).getComment1());
		// 感想
		holder.message_think.setText(list.get(position).getComment());
		// 章节
		holder.zhangjiename.setText(list.get(position).getBookSelection());
		holder.delete_biji_btn.setTag(holder);
		holder.note_write_btn.setTag(holder);
		holder.delete_biji_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Holder holder = (Holder) v.getTag();
				if (onDeleteListener != null) {
					onDeleteListener.getdelete(holder.position);
				}
			}
		});
		holder.note_write_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Holder holder = (Holder) v.getTag();
				if (onDeleteListener != null) {
					onDeleteListener.getWrite(holder.position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Ignores its time argument and re-reads the creation time of the row at position. It keeps
	 * the first two colon-separated parts, so "12:30:45" gives "12:30". With no colon, reading the
	 * second part throws and is caught, so "1230" gives "1230:".
	 */
	public String getTime(int position, String time) {
		String[] stry = list.get(position).getCreatTime().split(":");
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(stry[0]);
			sb.append(":");
			sb.append(stry[1]);
		} catch (Exception e) {
			sb.append("");
		}
		return sb.toString();

	}

	/** 添加数据 **/
	public void add(List<UserNoteEntity> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/** 清空数据 **/
	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	/** 修改感想 **/
	public void changeEdit(String id, String text) {
		// Sets the remark, the text shown in message_think, on every note whose id equals the
		// given id. The view redraws even when nothing matches.
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (list.get(i).getId().equals(id)) {
				list.get(i).setComment(text);
			}
		}
		notifyDataSetChanged();
	}

	/** 删除某一个item **/
	public void deleteItem(int position) {
		// The position must be within the list or remove throws, and the rows after it shift up by
		// one.
		list.remove(position);
		notifyDataSetChanged();
	}

	class Holder {
		public TextView biji_data;
		public TextView zhangjiename;
		// 内容
		public TextView message_body;
		// 感想
		public TextView message_think;
		public LinearLayout delete_biji_btn;
		public LinearLayout note_write_btn;
		public int position;
	}

	/**
	 * Each callback receives the adapter position of the pressed row, the same index that
	 * deleteItem expects.
	 */
	public interface onBottomBtnClick {
		public void getdelete(int position);

		public void getWrite(int position);
	}

}
