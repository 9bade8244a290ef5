/*
 * Keeps notice entries for a list. Callers clear it and append pages of entries, and each change
 * redraws the list. getView shows one entry's title and creation date in a layout_gonggao_item
 * row.
 */
package com.alvara.sheguan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvara.sg.R;
import com.alvara.sheguan.entity.UserTongZhiEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告/通知 rows: title and date.
 */
public class UserGongGaoAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The adapter's own list, changed only through add and clear; addAll copies the references, so
	 * later changes to the caller's list do not show here.
	 */
	private List<UserTongZhiEntity> list = new ArrayList<UserTongZhiEntity>();

	public UserGongGaoAdapter(Context context) {
		this.context = context;
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	/**
	 * Appends the entries after those already shown.
	 */
	public void add(List<UserTongZhiEntity> entities) {
		list.addAll(entities);
		notifyDataSetChanged();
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
		// The row id is the position, so ids do not stay tied to an entry across a clear and
		// reload.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_gonggao_item, parent, false);
		}
		UserTongZhiEntity entity = list.get(position);
		((TextView) convertView.findViewById(R.id.gonggao_item_title)).setText(entity.getTitle());
		((TextView) convertView.findViewById(R.id.gonggao_item_time)).setText(entity.getCreateDate());
		return convertView;
	}
}
