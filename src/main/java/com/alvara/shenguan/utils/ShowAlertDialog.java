package com.alvara.shenguan.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度框和提示框
 */
public class ShowAlertDialog {

    private Context mContext;
    private ProgressDialog mProgressDlg;

    public ShowAlertDialog(Context context) {
        mContext = context;
    }

    /**
     * Shows the progress dialog with this message, reusing the one already made.
     */
    public void showProgressDlg(String message) {
        if (mProgressDlg == null) {
            mProgressDlg = new ProgressDialog(mContext);
            mProgressDlg.setCancelable(false);
        }
        mProgressDlg.setMessage(message);
        mProgressDlg.show();
    }

    /**
     * Does nothing when no progress dialog is showing.
     */
    public void dismissProgressDlg() {
        if (mProgressDlg != null && mProgressDlg.isShowing()) {
            mProgressDlg.dismiss();
        }
    }

    public void showAlertDialog(String message) {
        new AlertDialog.Builder(mContext).setMessage(message)
                .setPositiveButton("确定", null).show();
    }
}
