/*
 * Displays the book classes handed over by FenleiActivity as a list sorted by classification
 * number, with a Sidebar whose sections come from those numbers. Tapping a row opens
 * BookListActivityTwo for that class. onCreate reads the title and BookTypeListEntity extras
 * before initView, which needs both. initView creates listEntity, and getList fills and sorts it.
 * Only then is the ContactAdapter built over that same list, so the adapter, the click handler and
 * the sidebar sections all follow one ordering.
 */
package com.alvara.sheguan.shuku;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alvara.sg.R;
import com.alvara.sheguan.Sidebar;
import com.alvara.sheguan.adapter.ContactAdapter;
import com.alvara.sheguan.entity.BookTypeEntity;
import com.alvara.sheguan.entity.BookTypeListEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 分类列表
 */
public class FenleiListActivity extends FinalActivity {

    private boolean hidden;
    @ViewInject(id = R.id.top_view_title)
    private TextView mTextTopTitle;
    @ViewInject(id = R.id.top_view_btn_left, click = "btnLeft")
    private ImageButton mTopBtnLeft;
    private ListView listView;
    private ContactAdapter adapter;
    private List<BookTypeEntity> listEntity;
    private Sidebar sidebar;
    private Context mContext;
    private String mTitle = "";
    private BookTypeListEntity entity;

    public void btnLeft(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fenlei_list);
        mContext = this;

        mTitle = getIntent().getStringExtra("title");
        // Expects the Serializable BookTypeListEntity put under "entity". getList reads
        // entity.list, so this extra must be present.
        this.entity = (BookTypeListEntity) this.getIntent().getSerializableExtra("entity");

        initView();
    }

    private void initView() {
        mTextTopTitle.setText(mTitle);
        mTopBtnLeft.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.list);
        sidebar = (Sidebar) findViewById(R.id.sidebar);
        // The sidebar is bound to the list here and gets its section titles later in getList, so
        // it must exist before getList runs.
        sidebar.setListView(listView);

        listEntity = new ArrayList<>();

        getList();

        adapter = new ContactAdapter(mContext, R.layout.row_contact, listEntity, sidebar);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position is looked up in the sorted listEntity, the same list that was given
                // to the adapter.
                BookTypeEntity entity = listEntity.get(position);
                Intent intent = new Intent();
                intent.setClass(mContext, BookListActivityTwo.class);
                intent.putExtra("entity", entity);
                // The title extra is the fixed string entity_bookType, not the name of the class.
                intent.putExtra("title", "entity_bookType");
                startActivity(intent);
            }
        });
    }


    private void getList() {
        listEntity.addAll(entity.list);

        // Sorting is plain String comparison, so "B10" sorts before "B2" because '1' is less than
        // '2'. A null classification number would throw here.
        Collections.sort(listEntity, new Comparator<BookTypeEntity>() {
            @Override
            public int compare(BookTypeEntity ls, BookTypeEntity rs) {
                return ls.c_classificationNumber.compareTo(rs.c_classificationNumber);
            }
        });

        // The size comes from the source list. That equals listEntity's size because listEntity
        // was empty before addAll. With no classes, setSections is skipped.
        int size = entity.list.size();
        if (size != 0) {
            String[] titles = new String[size];
            for (int index = 0; index < size; index++) {
                // There is one section per sorted row, so a classification number shared by two
                // rows appears twice.
                titles[index] = listEntity.get(index).c_classificationNumber;
            }
            sidebar.setSections(titles);
        }
    }

}
