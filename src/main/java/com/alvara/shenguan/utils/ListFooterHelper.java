/*
 * Drives a list footer that shows either a progress bar with a loading label or a plain message,
 * and can show or hide the whole footer.
 */
package com.alvara.shenguan.utils;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvara.sg.R;

/**
 * 加载更多和提示
 *
 */
public class ListFooterHelper {
    private Context context;
    private RelativeLayout footerView;
    private ProgressBar proBar;
    private TextView textview;
    private Boolean flag;

    /**
     * v must be a RelativeLayout holding foot_probar and foot_protxt; another view type fails the
     * cast here, and missing children leave the fields null until first use.
     */
    public ListFooterHelper(Context context, View v) {

        this.context = context;
        footerView = (RelativeLayout)v;
        proBar = (ProgressBar) footerView.findViewById(R.id.foot_probar);
        textview = (TextView) footerView.findViewById(R.id.foot_protxt);
    }

    /**
     * Each method returns this so calls can be chained, e.g. visible().loading().
     */
    public ListFooterHelper visible() {
        footerView.setVisibility(View.VISIBLE);
        return this;
    }

    public ListFooterHelper gone() {
        footerView.setVisibility(View.GONE);
        return this;
    }

    public ListFooterHelper changeText(String text) {
        // Hiding the bar leaves only the message visible; loading() shows the bar again.
        proBar.setVisibility(View.GONE);
        textview.setText(text);
        return this;
    }

    public ListFooterHelper loading() {
        proBar.setVisibility(View.VISIBLE);
        textview.setText("正在加载");
        return this;
    }
}
