/*
 * Shows three category choices. Tapping one shows a progress dialog and requests that category's
 * book classes through RemoteUtils.requestBookAllClass. On success it opens FenleiListActivity,
 * passing the returned BookTypeListEntity and the choice's label as extras. The afinal ViewInject
 * annotations bind the views and route clicks by name to the btn methods, so those methods must
 * stay public and take a View. initView must create the dialog before any click reaches
 * loadRemoteData.
 */
package com.alvara.sheguan.shuku;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvara.sg.R;
import com.alvara.sheguan.entity.BookTypeListEntity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.ShowAlertDialog;
import com.alvara.shenguan.utils.WHTTHttpRequestCallBack;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 所有分类
 *
 */
public class FenleiActivity extends FinalActivity {

    private Context mContext;

    private ShowAlertDialog alertDialog = null;

    @ViewInject(id = R.id.top_view_title)
    private TextView mTextTopTitle;

    @ViewInject(id = R.id.top_view_btn_left, click = "btnLeft")
    private ImageButton mTopBtnLeft;

    /** 中图类型书籍 */
    @ViewInject(id = R.id.fenlei_layout_putong, click = "btnPutong")
    private RelativeLayout mLayoutPutong;

    /** 中标类型书籍 */
    @ViewInject(id = R.id.fenlei_layout_guoji, click = "btnGuoji")
    private RelativeLayout mLayoutGuoji;

    /** 学科类型书籍 */
    @ViewInject(id = R.id.fenlei_layout_guomin, click = "btnGuomin")
    private RelativeLayout mLayoutGuomin;

    public void btnPutong(View v) {
        // Type codes 1, 2 and 3 go to the server as strings, and the label becomes the title of
        // the list screen.
        loadRemoteData("1","中图类型书籍");
    }

    public void btnGuoji(View v) {
        loadRemoteData("2","中标类型书籍");
    }

    public void btnGuomin(View v) {
        loadRemoteData("3","学科类型书籍");
    }

    /**
     * The back arrow closes this screen and returns to the activity that started it.
     */
    public void btnLeft(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fenlei);
        mContext = this;
        initView();
    }

    private void initView() {
        alertDialog = new ShowAlertDialog(mContext);
        mTextTopTitle.setText("所有分类");
        mTopBtnLeft.setVisibility(View.VISIBLE);
    }

    /**
     * The second argument to requestBookAllClass is always "1" here. The callback closes the
     * progress dialog first on both outcomes, and a failed result shows the server's msg instead
     * of navigating.
     */
    private void loadRemoteData(String classificationType, final String title) {
        alertDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
        RemoteUtils.requestBookAllClass(classificationType,"1",
                new WHTTHttpRequestCallBack() {
                    @Override
                    public void result(Object ret) {
                        alertDialog.dismissProgressDlg();
                        // The cast assumes the callback delivers a BookTypeListEntity. The whole
                        // entity travels as an extra that FenleiListActivity reads with
                        // getSerializableExtra, so it must be Serializable.
                        BookTypeListEntity listEntity = (BookTypeListEntity) ret;
                        if (listEntity.success) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, FenleiListActivity.class);
                            intent.putExtra("entity", listEntity);
                            intent.putExtra("title", title);
                            startActivity(intent);
                        }else{
                            alertDialog.showAlertDialog(listEntity.msg);
                        }
                    }
                });
    }
}
