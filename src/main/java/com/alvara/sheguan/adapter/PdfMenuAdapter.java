/*
 * Feeds a list view with table-of-contents entries, one text row per BookMenuMarkEntity, indenting
 * each title by its level. The caller's list is held by reference, not copied, and the indent step
 * is computed once in the constructor.
 */
package com.alvara.sheguan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvara.sg.R;
import com.alvara.sheguan.entity.BookMenuMarkEntity;
import com.alvara.shenguan.utils.DisplayUtil;

import java.util.List;

public class PdfMenuAdapter extends BaseAdapter {

    private Context mContext;
    
    private LayoutInflater mInflater = null;

    private List<BookMenuMarkEntity> mListEntity = null;

    /**
     * Indent step in pixels for one menu level, worked out once from 15 dp.
     */
    private int leftpadding = 0;
    
    @Override
    public int getCount() {
        return mListEntity.size();
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        // A null list or a position at or past the end yields null instead of throwing.
        if (mListEntity != null && position < mListEntity.size()) {
            obj = mListEntity.get(position);
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public PdfMenuAdapter(Context context, List<BookMenuMarkEntity> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mListEntity = list;
        leftpadding = DisplayUtil.dip2px(mContext, 15.0F);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_pdfmenu_item, null);
            vh = new ViewHolder();
            vh.title = (TextView) convertView.findViewById(R.id.bookmenu_tv_title);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        BookMenuMarkEntity entity = mListEntity.get(position);
        vh.title.setText(entity.getTitle());
        // The indent grows with level: if 15 dp comes to 30 px, a level-2 entry is indented 60 px
        // and a level-0 entry not at all. It is set on every bind, so a recycled row never keeps
        // another entry's indent.
        vh.title.setPadding(leftpadding * entity.getLevel(), 0, 0, 0);
        return convertView;
    }

    public class ViewHolder {
        public TextView title;
    }
}
