/*
 * Binds book categories to rows of the layout the caller passes, showing each category's
 * classification number and name. It also answers a Sidebar as its SectionIndexer. Section and
 * position map one to one, and the section titles are the classification numbers in list order.
 */
package com.alvara.sheguan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alvara.sg.R;
import com.alvara.sheguan.Sidebar;
import com.alvara.sheguan.entity.BookTypeEntity;

import java.util.List;

/**
 * 分类列表 rows: classification number and name. Each row is its own section, matching the
 * Sidebar, which gets one section title per row.
 */
public class ContactAdapter extends ArrayAdapter<BookTypeEntity> implements SectionIndexer {

	private int layoutRes;

	public ContactAdapter(Context context, int layoutRes, List<BookTypeEntity> objects, Sidebar sidebar) {
		super(context, layoutRes, objects);
		this.layoutRes = layoutRes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; only a null convertView inflates a new one, and attachToRoot
		// is false so the list attaches it.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
		}
		BookTypeEntity entity = getItem(position);
		((TextView) convertView.findViewById(R.id.contact_tv_number)).setText(entity.c_classificationNumber);
		((TextView) convertView.findViewById(R.id.contact_tv_name)).setText(entity.c_classificationName);
		return convertView;
	}

	@Override
	public Object[] getSections() {
		// Built fresh on each call from the current items, so the titles follow changes to the
		// data; an empty adapter gives an empty array.
		String[] sections = new String[getCount()];
		for (int i = 0; i < sections.length; i++) {
			sections[i] = getItem(i).c_classificationNumber;
		}
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		return section;
	}

	@Override
	public int getSectionForPosition(int position) {
		return position;
	}
}
