/*
 * Shows one book's details and carries out what the user can do with it: rate, recommend, collect,
 * borrow, return, download and open it. onCreate takes a BookEntity from the intent and fills the
 * header from it. loadRemoteData then fetches a BookDetailEntity into mEntityDetail, which most
 * later actions read, so those actions depend on that fetch having finished. The read button
 * starts a chain of messages on myHandler: add to shelf, check whether a borrow is needed, ask
 * about the network, download, record the file in FinalDb and in a SharedPreferences list, then
 * open a PDF or EPUB reader. A second handler, fed from java.util.Timer threads, refreshes the
 * remaining lend time every minute and counts down the borrow-wait polling.
 */
package com.alvara.sheguan.shuku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.BaseBookEntity;

import com.alvara.sg.R;
import com.alvara.sg.SGApplication;
import com.alvara.sheguan.entity.BookDbEntity;
import com.alvara.sheguan.entity.BookDetailEntity;
import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.BookStarEntity;
import com.alvara.sheguan.entity.HttpRequestEntity;
import com.alvara.sheguan.faxian.SearchActivity;
import com.alvara.sheguan.json.SaveLocalBookParser;
import com.alvara.sheguan.user.UserSettingActivity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.FileUtils;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.ShowAlertDialog;
import com.alvara.shenguan.utils.StringUtils;
import com.alvara.shenguan.utils.WHTTHttpRequestCallBack;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.geometerplus.android.util.UIUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图书详情Activity
 *
 */
public class BookInfoActivity extends FinalActivity implements Serializable {

    @ViewInject(id = R.id.top_view_title)
    private TextView mTextTopTitle;

    /**
     * afinal's FinalActivity wires the click attribute to the public method of that name, which
     * takes a View; the same holds for every click = "..." below.
     */
    @ViewInject(id = R.id.top_view_btn_left, click = "btnLeft")
    private ImageButton mTopBtnLeft;


    /**
     * Tapping the cover opens a full-screen popup of the large image; see show_bigimg.
     */
    @ViewInject(id = R.id.bookinfo_iv_img, click = "show_bigimg")
    private ImageView mImgvImg;

    @ViewInject(id = R.id.bookinfo_tv_name)
    private TextView mTextName;

    @ViewInject(id = R.id.bookinfo_tv_zuozhe)
    private TextView mTextZuozhe;
    @ViewInject(id = R.id.bookinfo_tv_zuozhejianjie)
    private ExpandableTextView mTextZuozhejianjie;

    @ViewInject(id = R.id.bookinfo_tv_shumuxiangqing)
    private ExpandableTextView mTextShumu;
    @ViewInject(id = R.id.bookinfo_tv_jianjie)
    private ExpandableTextView mTextJianjie;

    @ViewInject(id = R.id.bookinfo_tv_filetype)
    private TextView bookinfo_tv_filetype;
    @ViewInject(id = R.id.bookinfo_layout_control)
    private LinearLayout mLayoutControl;


    /**
     * The same view id is also injected into filesizetv below; the size text is written only
     * through filesizetv.
     */
    @ViewInject(id = R.id.bookinfo_tv_filesize)
    private TextView bookinfo_tv_filesize;
    @ViewInject(id = R.id.bookinfo_tv_chubanshe)
    private TextView chubanshe;

    @ViewInject(id = R.id.bookinfo_iv_star1, click = "btnStar1Pressed")
    private ImageView mImgvStar1;
    @ViewInject(id = R.id.bookinfo_iv_star2, click = "btnStar2Pressed")
    private ImageView mImgvStar2;
    @ViewInject(id = R.id.bookinfo_iv_star3, click = "btnStar3Pressed")
    private ImageView mImgvStar3;
    @ViewInject(id = R.id.bookinfo_iv_star4, click = "btnStar4Pressed")
    private ImageView mImgvStar4;
    @ViewInject(id = R.id.bookinfo_iv_star5, click = "btnStar5Pressed")
    private ImageView mImgvStar5;

    /**
     * Anchor view: the cover popup is shown as a drop-down beneath it.
     */
    @ViewInject(id = com.solbeno.app.R.id.top_view)
    private RelativeLayout topview;
    @ViewInject(id = R.id.bookinfo_tv_filesize)
    private TextView filesizetv;

    @ViewInject(id = R.id.information_bookname)
    private TextView information_bookname;
    @ViewInject(id = R.id.information_bookzuozhe)
    private TextView information_bookzuozhe;
    @ViewInject(id = R.id.information_bookprice)
    private TextView information_bookprice;
    @ViewInject(id = R.id.information_bookchubanshe)
    private TextView information_bookchubanshe;
    @ViewInject(id = R.id.information_bookISBN)
    private TextView information_bookISBN;
    @ViewInject(id = R.id.information_bookchubandata)
    private TextView information_bookchubandata;

    @ViewInject(id = R.id.jiangou_linear, click = "jiangou_linear")
    private LinearLayout jiangou_linear;
    @ViewInject(id = R.id.jiangou_tv)
    private TextView jiangou_tv;
    @ViewInject(id = R.id.jiangou_img)
    private ImageView jiangou_img;

    @ViewInject(id = R.id.jiandu_linear, click = "jiandu_linear")
    private LinearLayout jiandu;
    @ViewInject(id = R.id.jiandu_tv)
    private TextView jiandu_tv;
    @ViewInject(id = R.id.jiandu_img)
    private ImageView jiandu_img;

    @ViewInject(id = R.id.shouchang_linear, click = "shouchang_linear")
    private LinearLayout shouchang_linear;
    @ViewInject(id = R.id.shouchang_tv)
    private TextView shouchang_tv;
    @ViewInject(id = R.id.shouchang_img)
    private ImageView shouchang_img;


    @ViewInject(id = R.id.shidu_tv)
    private TextView shidu_tv;
    @ViewInject(id = R.id.shidu_linear, click = "shidu")
    private LinearLayout shidu_linear;

    @ViewInject(id = com.solbeno.app.R.id.nav_btn_serach, click = "btnNavSearch")
    private ImageButton btnNavSearch;
    @ViewInject(id = R.id.requestbook_linear)
    private LinearLayout requestbook_linear;
    @ViewInject(id = R.id.requesttime)
    private TextView requesttime;
    @ViewInject(id = R.id.request_btn, click = "request_btn")
    private LinearLayout request_btn;

    @ViewInject(id = R.id.mianfeibook_linear)
    private LinearLayout mianfeibook_linear;
    @ViewInject(id = R.id.mianfeitime)
    private TextView mianfeitime;

    /**
     * Loads remote cover images into ImageViews; it is obtained in initView before any display
     * call.
     */
    private FinalBitmap mFinalBitmap;

    private Bitmap mTestBitmap1 = null;
    private Bitmap mTestBitmap2 = null;
    /**
     * Placeholder cover decoded in initView, shown until the remote image loads and used when no
     * picture URL exists.
     */
    private Bitmap mDefaultBitmap = null;

    /**
     * Book passed in through the "entity" extra. Its bookId, or id when bookId is blank, is the
     * key sent with most remote calls.
     */
    private BookEntity mEntity = null;

    /**
     * These five values are sent by getBookJG as a reading record; only recommendation is ever
     * changed here, set to "1" just before a 荐购 record is sent.
     */
    private String readtype = "";
    private String readTime = "";
    private String shareNum = "";
    private String recommendation = "";
    private String bookReview = "";

    /**
     * Value of the "xiangqing" extra, 0 by default. When it is 1, shidu goes straight to the read
     * path and leaving the screen sets Constants.shujiaback to true.
     */
    private int shuJiaXiangQing = 0;

    private ShowAlertDialog mDialog = null;

    /**
     * The three status strings use the server's "0"/"1" form (star level "1" to "5"); they start
     * as "0" and are overwritten from the detail reply and from successful action replies.
     */
    private String mStrStatusFavourite = "0";
    private String mStrStatusTj = "0";
    private String mStrBookStar = "0";
    /**
     * Null until the first loadRemoteData reply arrives, and set even when that reply fails. Every
     * handler that reads it depends on that reply having come in.
     */
    private BookDetailEntity mEntityDetail = null;
    /**
     * Countdown timer: after startTimer it posts what=10 to handler every 60 seconds so the
     * remaining lend time is redrawn.
     */
    Timer timer = null;
    private PowerManager pm = null;
    /**
     * Dim-screen wake lock, acquired when a download starts and released on success or failure.
     */
    private PowerManager.WakeLock m_wklk = null;

    /**
     * Local database of downloaded books (BookDbEntity rows); checkBookExists queries it and
     * downloadBook writes to it.
     */
    FinalDb finalDB;

    /***************************************************** data **************************************************************/
    private Context mContext;

    private static int TAG_NONE = 999;
    private static int TAG_PER_READ = 0;
    private static int TAG_JG = 1;
    private static int TAG_JY = 2;
    private static int TAG_HS = 3;
    private static int TAG_DOWNLOAD = 4;
    private static int TAG_READ = 5;
    /**
     * Message code for handler, not myHandler; it marks one tick of the borrow-wait timer.
     */
    private static int HANDLER_JY_WAITING = 1;

    /**
     * Codes for myHandler's state machine; see its handleMessage for how each code leads to the
     * next.
     */
    private static final int ACTION_ADD_BOOKMARK = 10;
    private static final int ACTION_NETWORK_TIP = 11;
    private static final int ACTION_DOWNLOAD = 12;
    private static final int ACTION_CHECK_CAN_BROWER = 13;
    private static final int ACTION_READ = 14;
    private static final int ACTION_REFRESH_BOOKMESSAGE = 16;

    /****************************************************** data *************************************************************/

    public void btnLeft(View view) {
        // Publishes through the shared Constants.shujiaback flag whether this screen was opened
        // with xiangqing 1; onKeyDown does the same for the back key.
        if (shuJiaXiangQing == 1) {
            Constants.shujiaback = true;
        } else {
            Constants.shujiaback = false;
        }
        finish();
    }

    /**
     * Needs mEntityDetail loaded, because the popup reads its picture URL.
     */
    public void show_bigimg( View v){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(R.layout.layout_bigimg_popwindow, null);
        ImageView bigimg = (ImageView) contentView.findViewById(R.id.popwindow_bigimg);
        // The placeholder is set first so the popup is never blank while FinalBitmap loads the
        // remote image.
        bigimg.setImageBitmap(mDefaultBitmap);
        if (!StringUtils.isBlank(mEntityDetail.book.bookPicture)) {
            mFinalBitmap.display(bigimg, mEntityDetail.book.bookPicture);
        } else {
            // This sets the page cover, not the popup, to the placeholder; the popup image already
            // holds it from above.
            mImgvImg.setImageBitmap(mDefaultBitmap);
        }
        // Full-screen and focusable, so it takes input until it is dismissed.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        // Any touch dismisses the popup; returning false lets the touch go on to normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bigimg_popbg));
        // Shown as a drop-down under the title bar, so it covers the content below it.
        popupWindow.showAsDropDown(topview);
    }

    /**
     * 实读功能
     *
     * @param v
     */
    public void shidu(View v) {
        // The text comparisons rely on the labels loadRemoteData wrote. The first three branches
        // all go to the network and local-copy check; any other case adds the book to the shelf
        // first. Example: a purchased book with lendStatus "2" is labelled 借阅, so it takes the
        // last branch, and the shelf reply then leads to getJieYue.
        if (shidu_tv.getText().toString().equals("阅读") && mEntityDetail.isFree == 1) { //彩店可实读
            Message msg = new Message();
            msg.what=ACTION_NETWORK_TIP;
            myHandler.sendMessage(msg);
        }else if (shidu_tv.getText().toString().equals("阅读") && mEntityDetail.lendStatus.equals("1")) { //图书馆 可实读
            Message msg = new Message();
            msg.what=ACTION_NETWORK_TIP;
            myHandler.sendMessage(msg);
        }else if (shuJiaXiangQing == 1) {
            Message msg = new Message();
            msg.what=ACTION_NETWORK_TIP;
            myHandler.sendMessage(msg);
        } else { //加入书架
            // The progress dialog shown here is closed by the callback in getTianJiaShuJia.
            mDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
            Message msg = new Message();
            msg.what = ACTION_ADD_BOOKMARK;
            myHandler.sendMessage(msg);
        }

    }

    public void request_btn(View v) {
        // The button labels are swapped compared with their roles: the positive button, labelled
        // 取消, only dismisses, and the negative one, 确认, returns the book.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否还书");
        builder.setTitle("提示");
        builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("确认", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                requestBook();
            }
        });
        builder.create().show();

    }

    public void requestBook() {
        // Also called by loadRemoteData when the lend time has already run out. On success the
        // countdown row is hidden, lendStatus becomes "2" so the read button shows 借阅 again, and
        // the timer stops; on failure only the server message is shown.
        RemoteUtils.requestBackBook(StringUtils.isNotBlank(mEntity.bookId) ? mEntity.bookId : mEntity.id, new WHTTHttpRequestCallBack() {

            @Override
            public void result(Object obj) {
                HttpRequestEntity entity = (HttpRequestEntity) obj;
                if (entity.success) {
                    requestbook_linear.setVisibility(View.GONE);
                    mEntityDetail.lendStatus = "2";
                    shidu_tv.setText("借阅");
                    stopTimer();
                } else {
                    Toast.makeText(mContext, entity.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void startTimer() {
        // After stopTimer both fields are null, so the checks below always build a fresh Timer and
        // TimerTask.
        stopTimer(); //同一个TimerTask不能排两次，先停掉正在走的定时器
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {

                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 10;
                    handler.sendMessage(message);
                }
            };
        }
        if (timer != null && task != null) {
            // The first tick comes after one minute and then once a minute; the run method works
            // on the timer thread, so it only posts a message and handler updates the view on the
            // main thread.
            timer.schedule(task, 60000, 60000);
        }
    }

    /**
     * Cancels and clears both objects so that the next startTimer can schedule again. It is called
     * from onStop, from a successful return and at the start of startTimer.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }

    }

    TimerTask task = null;

    /**
     * Created with the no-argument constructor during field setup on the main thread, so its
     * messages run on the main looper. It handles two codes: HANDLER_JY_WAITING (1) and the
     * countdown tick (10). Code 10 here is separate from myHandler's ACTION_ADD_BOOKMARK, because
     * each handler reads only its own messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_JY_WAITING) {
                // flagCounter starts at 500. Every fifth tick (495, 490, …) asks the server again.
                // When it reaches 0 the waiting timer is torn down and checkJYNeedDownload runs.
                flagCounter--;
                if (flagCounter > 0) {
                    if (flagCounter % 5 == 0) {
                        requestBookJYWaitingStatus();
                    }
                } else {
                    if (timerWaiting != null) {
                        timerWaiting.cancel();
                        bookJYWaitingTask.cancel();
                        bookJYWaitingTask = null;
                        timerWaiting = null;
                    }
                    checkJYNeedDownload();
                }
            } else if (msg.what == 10) {  ///定时器
                // Recomputes from the lend start and length each tick rather than counting down,
                // so it stays right even if ticks are late. It needs mEntityDetail loaded, which
                // holds because startTimer runs only after a detail reply.
                String str = getResidueTime(mEntityDetail.lendStartTime, mEntityDetail.lendTime);
                requesttime.setText(str);
                Log.e("request", str);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Same flag as btnLeft, so leaving by the back key or by the top-left button gives callers
        // the same value.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Constants.shujiaback = shuJiaXiangQing == 1;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 荐购
     *
     * @param v
     */
    public void jiangou_linear(View v) {
        // Needs mEntityDetail loaded. The recommendation request and the reading record are sent
        // one after the other without waiting; recommendation is set to "1" first so getBookJG
        // includes it. Example: recommendStatus "0" leads to requestBookJG, then a record with
        // recommendation "1".
        if (!mEntityDetail.recommendStatus.equals("1")) {
            requestBookJG();
            recommendation = "1";
            getBookJG();
        } else {
            Toast.makeText(mContext, "已荐购此书", Toast.LENGTH_SHORT).show();
        }

    }

    private void getBookJG() {
        // Sends the book name, key and the five reading-record fields; the reply is read but
        // neither outcome changes anything on screen.
        RemoteUtils.addYueDuJiLu(mEntityDetail.book.bookName, StringUtils.isNotBlank(mEntity.bookId) ? mEntity.bookId : mEntity.id, readtype, readTime, shareNum,
                recommendation, bookReview, new WHTTHttpRequestCallBack() {

                    @Override
                    public void result(Object obj) {
                        HttpRequestEntity entity = (HttpRequestEntity) obj;
                        if (entity.success) {

                        } else {

                        }
                    }
                });
    }

    /**
     * 收藏
     *
     * @param v
     */
    public void shouchang_linear(View v) {
        // Always sends the request; requestBookCollect reads the reply to decide whether the book
        // is now collected or no longer collected.
        requestBookCollect();
    }

    /**
     * 荐读
     *
     * @param v
     */
    public void jiandu_linear(View v) {
        // Once tuijianStatus is "1", whether from the detail reply or a successful request,
        // further taps only show a toast.
        if (!mEntityDetail.tuijianStatus.equals("1")) {
            requestBookJD();
        } else {
            Toast.makeText(mContext, "已推荐此书", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each run posts HANDLER_JY_WAITING to handler, which counts the ticks down in flagCounter.
     */
    private class BookJYWaitingTask extends TimerTask {

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = HANDLER_JY_WAITING;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the borrow-wait polling; the countdown timer is already stopped in onStop. The
        // task is cleared together with the timer, because this class sets and clears both fields
        // as a pair.
        if (timerWaiting != null) {
            timerWaiting.cancel();
            bookJYWaitingTask.cancel();
            bookJYWaitingTask = null;
            timerWaiting = null;
        }
    }

    /**
     * Chooses collect or uncollect from mStrStatusFavourite, which starts from the detail reply's
     * collectionStatus. The flag changes only when the server reports success, so a failed call
     * leaves the next tap doing the same request again.
     */
    public void btnCollectionPressed(View v) {
        if (mStrStatusFavourite.equals("0")) {
            mDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
            RemoteUtils.requestBookCollection(StringUtils.isNotBlank(mEntity.bookId) ? mEntity.bookId : mEntity.id, new WHTTHttpRequestCallBack() {

                @Override
                public void result(Object obj) {
                    mDialog.dismissProgressDlg();
                    HttpRequestEntity entity = (HttpRequestEntity) obj;
                    Toast.makeText(mContext, entity.msg, Toast.LENGTH_SHORT).show();
                    if (entity.success) {
                        mStrStatusFavourite = "1";
                    }
                }
            });
        } else {
            mDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
            RemoteUtils.requestBookUnCollection(StringUtils.isNotBlank(mEntity.bookId) ? mEntity.bookId : mEntity.id, new WHTTHttpRequestCallBack() {

                @Override
                public void result(Object obj) {
                    mDialog.dismissProgressDlg();
                    HttpRequestEntity entity = (HttpRequestEntity) obj;
                    Toast.makeText(mContext, entity.msg, Toast.LENGTH_SHORT).show();
                    if (entity.success) {
                        mStrStatusFavourite = "0";
                    }
                }
            });
        }

    }

    public void btnTjPressed(View v) {
        // Only sends when the status is not already "1"; a second tap after success does nothing.
        if (!mStrStatusTj.equals("1")) {
            mDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
            RemoteUtils.requestBookRecommend(StringUtils.isNotBlank(mEntity.bookId) ? mEntity.bookId : mEntity.id, new WHTTHttpRequestCallBack() {

                @Override
                public void result(Object obj) {
                    mDialog.dismissProgressDlg();
                    HttpRequestEntity entity = (HttpRequestEntity) obj;
                    Toast.makeText(mContext, entity.msg, Toast.LENGTH_SHORT).show();
                    if (entity.success) {
                        mStrStatusTj = "1";
                    }
                }
            });
        }
    }

    /**
     * 评分: rates the book with that many stars and shows the stars the answer gives
     */
    public void btnStar1Pressed(View v) {
        requestBookLevel("1");
    }

    public void btnStar2Pressed(View v) {
        requestBookLevel("2");
    }

    public void btnStar3Pressed(View v) {
        requestBookLevel("3");
    }

    public void btnStar4Pressed(View v) {
        requestBookLevel("4");
    }

    public void btnStar5Pressed(View v) {
        requestBookLevel("5");
    }

    /**
     * The selected stars come from the level in the reply, not from the level that was sent.
     * Example: sending "4" when the reply returns level "3" selects stars 1 to 3 and clears 4 and
     * 5. The toast appears whether or not the call succeeded.
     */
    private void requestBookLevel(String level) {
        mDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
        // Nothing in the code names the appraise types; "1" is taken for a reader's rating.
        RemoteUtils.requestBookLevel(StringUtils.isNotBlank(mEntity.bookId) ? mEntity.bookId : mEntity.id, level, "1", new WHTTHttpRequestCallBack() {

            @Override
            public void result(Object obj) {
                mDialog.dismissProgressDlg();
                BookStarEntity entity = (BookStarEntity) obj;
                if (entity.success) {
                    mStrBookStar = entity.level;
                    int stars = Integer.parseInt(entity.level);
                    mImgvStar1.setSelected(stars >= 1);
                    mImgvStar2.setSelected(stars >= 2);
                    mImgvStar3.setSelected(stars >= 3);
                    mImgvStar4.setSelected(stars >= 4);
                    mImgvStar5.setSelected(stars >= 5);
                }
                Toast.makeText(mContext, entity.msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void btnNavSearch(View v) {
        // Opens the search screen on top of this one without finishing it.
        Intent intent = new Intent(mContext, SearchActivity.class);
        startActivity(intent);
    }

    /*****************************************************************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // afinal's FinalActivity fills the @ViewInject fields during setContentView, so initView
        // can use them after this line.
        setContentView(R.layout.activity_book_info);

        mContext = this;
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is held only around a download; see downloadBook.
        m_wklk = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                "cn");

        // Must be present: initView and loadRemoteData read it right away.
        mEntity = (BookEntity) getIntent().getSerializableExtra("entity");
        try {
            shuJiaXiangQing = getIntent().getIntExtra("xiangqing", 0);
        } catch (Exception e) {
            shuJiaXiangQing = 0;
        }

        // initView creates mDialog and finalDB, which loadRemoteData and later handlers use, so it
        // has to run first.
        initView();

        loadRemoteData();

    }

    private void initView() {
        // finalDB and mDialog are created here rather than in field initialisers because both need
        // the Context set in onCreate.
        finalDB = FinalDb.create(mContext);
        mDialog = new ShowAlertDialog(mContext);
        mTextTopTitle.setText("书籍详情");
        mTopBtnLeft.setVisibility(View.VISIBLE);

        mFinalBitmap = SGApplication.getFinalBitmap(this);
        Resources res = mContext.getResources();
        mDefaultBitmap = BitmapFactory.decodeResource(res, R.drawable.bg_book_quesheng);
        mTestBitmap1 = BitmapFactory.decodeResource(res, R.drawable.bg_text_book1);
        mTestBitmap2 = BitmapFactory.decodeResource(res, R.drawable.bg_text_book2);

        mImgvImg.setImageBitmap(mDefaultBitmap);

        // biaoQianFlag "2" shows the 免费 block with its time; loadRemoteData can also set the flag
        // to "2" later, when isFree is 1. The flag must not be null here.
        if (mEntity.biaoQianFlag.equals("2")) {
            mianfeibook_linear.setVisibility(View.VISIBLE);
            mianfeitime.setText(mEntity.MianFeiTime);
        }

        mTextName.setText(mEntity.bookName);
        // Temporary author text from the intent entity; loadRemoteData replaces it with the
        // detail's author.
        mTextZuozhe.setText(mEntity.bookAuthor + "著");

        information_bookname.setText("书名:" + mEntity.bookName);
    }

    private void loadRemoteData() {
        mDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
        // The callback both fills the screen and sets mEntityDetail; on failure the screen closes.
        RemoteUtils.requestBookDetail(StringUtils.isNotBlank(mEntity.bookId) ? mEntity.bookId : mEntity.id, new WHTTHttpRequestCallBack() {

            @Override
            public void result(Object obj) {
                mDialog.dismissProgressDlg();
                final BookDetailEntity entity = (BookDetailEntity) obj;
                mEntityDetail = entity;
                if (entity.success) {
                    mStrStatusFavourite = entity.collectionStatus;
                    mStrStatusTj = entity.tuijianStatus;
                    Log.e("lendStatus", entity.lendStatus);

                    // Read-button label: a book that is not purchased reads 阅读 if free, else 试读. A
                    // purchased book reads 阅读 when lendStatus is "1" and 借阅 when it is "2" or "3".
                    // Any other lendStatus leaves the label as laid out.
                    if (!entity.book.isGouMai.equals("1")) {
                        if (mEntity.biaoQianFlag.equals("2")) {
                            shidu_tv.setText("阅读");
                        } else {
                            shidu_tv.setText("试读");
                        }
                    } else if (entity.lendStatus.equals("1")) {
                        shidu_tv.setText("阅读");
                    } else if (entity.lendStatus.equals("2") || entity.lendStatus.equals("3")) {
                        shidu_tv.setText("借阅");
                    }

                    // isFree 1 overrides the label above and sets mEntity.biaoQianFlag to "2", so
                    // ACTION_READ later opens the book as not a preview.
                    if (mEntityDetail.isFree == 1) { //彩店可实读
                        mEntity.biaoQianFlag = "2";
                        shidu_tv.setText("阅读");
                        mianfeibook_linear.setVisibility(View.VISIBLE);
                        mianfeitime.setText(mEntityDetail.freeTime);
                    }

                    //借阅中：显示剩余时间，已过期则还书
                    if (entity.lendStatus.equals("1") && entity.lendStartTime != 0 && StringUtils.isNotBlank(entity.lendTime)) {
                        // With more than one second left, the countdown row is shown and refreshed
                        // each minute. Otherwise the book is returned at once.
                        if (isResidueTime(entity.lendStartTime, entity.lendTime)) {
                            requestbook_linear.setVisibility(View.VISIBLE);
                            String str = getResidueTime(entity.lendStartTime, entity.lendTime);
                            requesttime.setText(str);
                            startTimer();
                        } else { //过期了
                            requestBook();
                        }
                    }


                    if (StringUtils.isBlank(entity.book.publishDate)) {
                        information_bookchubandata.setText("出版时间: ");
                    } else {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // publishDate is taken as epoch milliseconds and formatted in the device's
                        // time zone. Example: "0" gives 1970-01-01 on a UTC device. A non-numeric
                        // value throws NumberFormatException.
                        information_bookchubandata.setText("出版时间: " + simpleDateFormat.format(new Date(Long.parseLong(entity.book.publishDate))));
                    }


                    if (StringUtils.isNotBlank(entity.book.bookPrice)) {
                        // Always shows two decimals: "12.5" becomes "12.50" and "8" becomes
                        // "8.00".
                        DecimalFormat df = new DecimalFormat("#####0.00");
                        String str = df.format(Double.valueOf(entity.book.bookPrice));
                        information_bookprice.setText("定价:¥" + str);
                    }

                    information_bookISBN.setText("ISBN:" + entity.book.isbn);
                    // Lights stars 1 to n for a level of n from "1" to "5"; any other value leaves
                    // the stars unchanged.
                    mStrBookStar = entity.starLevel;
                    if (mStrBookStar.equals("1")) {
                        mImgvStar1.setSelected(true);
                        mImgvStar2.setSelected(false);
                        mImgvStar3.setSelected(false);
                        mImgvStar4.setSelected(false);
                        mImgvStar5.setSelected(false);
                    } else if (mStrBookStar.equals("2")) {
                        mImgvStar1.setSelected(true);
                        mImgvStar2.setSelected(true);
                        mImgvStar3.setSelected(false);
                        mImgvStar4.setSelected(false);
                        mImgvStar5.setSelected(false);
                    } else if (mStrBookStar.equals("3")) {
                        mImgvStar1.setSelected(true);
                        mImgvStar2.setSelected(true);
                        mImgvStar3.setSelected(true);
                        mImgvStar4.setSelected(false);
                        mImgvStar5.setSelected(false);
                    } else if (mStrBookStar.equals("4")) {
                        mImgvStar1.setSelected(true);
                        mImgvStar2.setSelected(true);
                        mImgvStar3.setSelected(true);
                        mImgvStar4.setSelected(true);
                        mImgvStar5.setSelected(false);
                    } else if (mStrBookStar.equals("5")) {
                        mImgvStar1.setSelected(true);
                        mImgvStar2.setSelected(true);
                        mImgvStar3.setSelected(true);
                        mImgvStar4.setSelected(true);
                        mImgvStar5.setSelected(true);
                    }

                    String geshi = entity.book.fileServerIndex;
                    if (StringUtils.isNotBlank(geshi)) {
                        // Text after the last dot, in upper case: "books/a.epub" gives "EPUB".
                        // With no dot, lastIndexOf returns -1 and the whole string is used.
                        String suffix = geshi.substring(geshi.lastIndexOf(".") + 1);
                        bookinfo_tv_filetype.setText("文件格式:" + suffix.toUpperCase());
                    }

                    // The literal string "null" counts as empty here, as it does for the publisher
                    // below.
                    if (StringUtils.isNotBlank(entity.book.aboutAuthor) && !entity.book.aboutAuthor.equals("null")) {
                        mTextZuozhejianjie.setText(entity.book.aboutAuthor);
                    }
                    if (StringUtils.isNotBlank(entity.book.description)) {
                        mTextJianjie.setText(entity.book.description);
                    } else {
                        mTextJianjie.setText("");
                    }

                    if (StringUtils.isNotBlank(entity.book.press) && !entity.book.press.equals("null")) {
                        information_bookchubanshe.setText("出版社:" + entity.book.press);
                        chubanshe.setText(entity.book.press);
                    } else {
                        information_bookchubanshe.setText("出版社: ");
                        chubanshe.setText("出版社: ");
                    }

                    if (entity.recommendStatus.equals("1")) {
                        jiangou_tv.setText("已荐购");
                        jiangou_img.setBackgroundResource(R.drawable.yijiangou);
                        // Making the row not focusable does not stop clicks; jiangou_linear checks
                        // recommendStatus itself.
                        jiangou_linear.setFocusable(false);
                    }
                    if (entity.tuijianStatus.equals("1")) {
                        jiandu_tv.setText("已荐读");
                        jiandu_img.setBackgroundResource(R.drawable.yijiandu);
                        jiandu_tv.setFocusable(false);
                    }
                    // The collection icon follows collectionStatus "1"; requestBookCollect later
                    // redraws it from each collect reply.
                    shouchang_img.setBackgroundResource(entity.collectionStatus.equals("1") ? R.drawable.yishouchang : R.drawable.shouchang);



                    // Unlike the check above, this one also clears the view when the text is blank
                    // or "null".
                    if (StringUtils.isNotBlank(entity.book.aboutAuthor) && !entity.book.aboutAuthor.equals("null")) {
                        mTextZuozhejianjie.setText(entity.book.aboutAuthor);

                    } else {
                        mTextZuozhejianjie.setText("");
                    }

                    mTextZuozhe.setText(entity.book.bookAuthor + "著");
                    information_bookzuozhe.setText("作者:" + entity.book.bookAuthor);

                    if (StringUtils.isNotBlank(entity.book.booksize)) {
                        // booksize is in bytes and is shown in MiB with two decimals: "3145728"
                        // gives 3.00, shown as "文件大小:3.00M". String.format follows the default
                        // locale's decimal mark.
                        Double fileSize = Double.valueOf(entity.book.booksize) / (1024.0 * 1024.0);
                        String size = String.format("%.2f", fileSize);
                        filesizetv.setText("文件大小:" + size + "M");
                    } else {
                        filesizetv.setText("");
                    }

                    if (StringUtils.isNotBlank(entity.book.tableContent)) {
                        mTextShumu.setText(entity.book.tableContent);
                    } else {
                        mTextShumu.setText("");
                    }

                    // Replaces the placeholder set in initView once the remote cover loads.
                    mFinalBitmap.display(mImgvImg, entity.book.bookPicture);

                } else {
                    // Without a detail reply the screen has nothing to show, so it closes after
                    // showing the server message.
                    Toast.makeText(mContext, entity.msg, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the detail reply has usually not arrived yet, so nothing starts;
        // later resumes restart the countdown that onStop stopped. Only the lend start and length
        // are checked here.
        if (mEntityDetail != null) {
            //借阅信息齐全时恢复剩余时间定时器
            if (mEntityDetail.lendStartTime != 0 && StringUtils.isNotBlank(mEntityDetail.lendTime)) {
                startTimer();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops minute ticks while the screen is hidden; onResume starts them again.
        stopTimer();
    }


    private void checkJYNeedDownload() {
        // Looks up a local copy by the file name taken from fileServerIndex.
        String fileName = FileUtils.parserFileName(mEntityDetail.book.fileServerIndex);
        BookDbEntity entity = checkBookExists(fileName);
        if (entity == null) {
        }
    }

    /**
     * On Wi-Fi only TAG_PER_READ does anything: it reads the local copy or downloads it. The
     * preview flag is false for lendStatus "0" and true for "1" or "3", and other statuses do
     * nothing. On mobile data, a missing copy leads to the network prompt, and an existing copy is
     * read by the same lendStatus rules whatever the tag.
     */
    private void checkControlBtn(int tag) {
        String fileName = FileUtils.parserFileName(mEntityDetail.book.fileServerIndex);
        BookDbEntity entity = checkBookExists(fileName);

        if (getIsNet()) {
            if (getIsWifi()) {
                if (tag == TAG_PER_READ) {// 实读
                    // Guards the download URL: a blank index, or one whose parsed file name is
                    // empty, only shows a toast.
                    if (StringUtils.isBlank(mEntityDetail.book.fileServerIndex) || FileUtils.parserFileName(mEntityDetail.book.fileServerIndex).equals("")) {
                        Toast.makeText(mContext, "下载地址不能为空!", Toast.LENGTH_SHORT).show();
                    } else {
                        if (entity != null) {// 本地存在
                            if (mEntityDetail.lendStatus.equals("0")) {
                                readBook(new File(entity.getPath()), entity,false);
                            } else if (mEntityDetail.lendStatus.equals("3")) {
                                readBook(new File(entity.getPath()), entity,true);
                            } else if (mEntityDetail.lendStatus.equals("1")) {
                                readBook(new File(entity.getPath()), entity,true);
                            }

                        } else {

                            // 下载
                            if (mEntityDetail.lendStatus.equals("0")) {
                                downloadBook(false);
                            } else if (mEntityDetail.lendStatus.equals("3")) {
                                downloadBook(true);
                            } else if (mEntityDetail.lendStatus.equals("1")) {
                                downloadBook(true);
                            }
                        }
                    }
                }
            } else { // 移动网络
                if (entity == null) {
                    getNetType(mEntityDetail.book);
                } else {
                    if (mEntityDetail.lendStatus.equals("0")) {
                        readBook(new File(entity.getPath()), entity,false);
                    } else if (mEntityDetail.lendStatus.equals("3")) {
                        readBook(new File(entity.getPath()), entity,true);
                    } else if (mEntityDetail.lendStatus.equals("1")) {
                        readBook(new File(entity.getPath()), entity,true);
                    }
                }
            }
        } else {
            Toast.makeText(mContext, "请开启网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sorts the cell network type. UMTS, HSDPA, EVDO 0/A and LTE follow the "netdownload" setting,
     * which is true by default: if it is off, the prompt offers the settings screen. EDGE, GPRS
     * and CDMA always get the plain mobile-data prompt. Any other type only shows a toast. Passing
     * null to showNetPopwindow selects its settings mode.
     */
    private void getNetType(final BookEntity entity) {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        int netType = tm.getNetworkType();
        if (netType == TelephonyManager.NETWORK_TYPE_UMTS || netType == TelephonyManager.NETWORK_TYPE_HSDPA || netType == TelephonyManager.NETWORK_TYPE_EVDO_0
                || netType == TelephonyManager.NETWORK_TYPE_EVDO_A || netType == TelephonyManager.NETWORK_TYPE_LTE) {
            SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
            if (sp.getBoolean("netdownload", true)) {
                showNetPopwindow("当前处于非WIFI环境下", entity);
            } else {
                showNetPopwindow("未允许移动网络下载，是否前往设置", null);
            }
        } else if (netType == TelephonyManager.NETWORK_TYPE_EDGE || netType == TelephonyManager.NETWORK_TYPE_GPRS || netType == TelephonyManager.NETWORK_TYPE_CDMA) {
            showNetPopwindow("当前处于非WIFI环境下", entity);
        } else {
            Toast.makeText(mContext, "无法识别网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 查询借阅等待中的图书是否已借到
     */
    private void requestBookJYWaitingStatus() {
        // Uses mEntity.id, not the bookId-first key used elsewhere. Only a reply with lendStatus
        // "1" matters: it replaces mEntityDetail and stops the waiting timer so that polling ends.
        RemoteUtils.requestBookDetail(mEntity.id, new WHTTHttpRequestCallBack() {

            @Override
            public void result(Object obj) {
                mDialog.dismissProgressDlg();
                BookDetailEntity entity = (BookDetailEntity) obj;
                if (entity.success) {
                    if (entity.lendStatus.equals("1")) {
                        mEntityDetail = entity;
                        if (timerWaiting != null) {
                            timerWaiting.cancel();
                            bookJYWaitingTask.cancel();
                            bookJYWaitingTask = null;
                            timerWaiting = null;
                        }
                        checkJYNeedDownload();
                    }
                }

            }
        });
    }

    /**
     * On success recommendStatus is set to "1", so the next tap on the row only shows a toast
     * instead of sending again.
     */
    private void requestBookJG() {
        mDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
        RemoteUtils.requestBookJG(StringUtils.isNotBlank(mEntity.bookId) ? mEntity.bookId : mEntity.id, new WHTTHttpRequestCallBack() {

            @Override
            public void result(Object obj) {
                mDialog.dismissProgressDlg();
                HttpRequestEntity entity = (HttpRequestEntity) obj;
                if (entity.success) {
                    mEntityDetail.recommendStatus = "1";
                    jiangou_tv.setText("已荐购");
                    jiangou_img.setBackgroundResource(R.drawable.yijiangou);

                    Toast.makeText(mContext, "荐购成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, entity.msg, Toast.LENGTH_SHORT).show();
                }
            }

        });

    }

    /**
     * On success tuijianStatus becomes "1", and jiandu_linear then only shows a toast.
     */
    private void requestBookJD() {
        mDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
        RemoteUtils.requestBookJD(StringUtils.isNotBlank(mEntity.bookId) ? mEntity.bookId : mEntity.id, new WHTTHttpRequestCallBack() {

            @Override
            public void result(Object obj) {
                mDialog.dismissProgressDlg();
                HttpRequestEntity entity = (HttpRequestEntity) obj;
                if (entity.success) {
                    mEntityDetail.tuijianStatus = "1";
                    jiandu_tv.setText("已荐读");
                    jiandu_img.setBackgroundResource(R.drawable.yijiandu);

                    Toast.makeText(mContext, "荐读成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, entity.msg, Toast.LENGTH_SHORT).show();
                }
            }

        });

    }

    public Boolean isResidueTime(long lendStartTime, String lendTime1) {

        // lendTime is a whole number of days; parseLong throws on anything else, and callers only
        // make sure it is not blank. Example: "7" gives 604800000 ms.
        long lendtime = (long) Long.parseLong(lendTime1) * 3600 * 24 * 1000;
        long timeCurrent = System.currentTimeMillis();
        long timeDiv = lendStartTime + lendtime - timeCurrent;
        Log.e("aaa", "timeDiv : " + timeDiv);

        // Less than one second left counts as expired, so a book at its last instant is returned
        // rather than shown with a zero countdown.
        if (timeDiv < 1000) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Breaks the remaining time into days, hours and minutes; leftover seconds are dropped.
     */
    public String getResidueTime(long lendStartTime, String lendTime1) {
        String string;
        long lendtime = (long) Long.parseLong(lendTime1) * 3600 * 24 * 1000;
        long timeCurrent = System.currentTimeMillis();
        // Remaining seconds, cast to int, which holds about 24,855 days.
        int timeDiv = (int) ((lendStartTime + lendtime - timeCurrent) / 1000);
        Log.e("aaa", "timeDiv : " + timeDiv);
        // Example: 90061 s gives 1 day, remainder 3661; 1 hour, remainder 61; 1 minute, so
        // "1天1小时1分". At exactly 86400 s the next branch is taken, giving "0天24小时0分". At zero or
        // less the result is "0天0小时0分".
        if (timeDiv > 86400) {
            int day = timeDiv / 86400;
            int tempH = timeDiv % 86400;
            int hour = tempH / 3600;
            int tempM = tempH % 3600;
            int minutes = tempM / 60;
            int i = tempM % 60;
            string = day + "天" + hour + "小时" + minutes + "分";
        } else if (timeDiv > 3600) {
            int hour = timeDiv / 3600;
            int tempM = timeDiv % 3600;
            int minutes = tempM / 60;
            int i = tempM % 60;
            string = "0天" + hour + "小时" + minutes + "分";
        } else if (timeDiv > 60) {
            int minutes = timeDiv / 60;
            int i = timeDiv % 60;
            string = "0天0小时" + minutes + "分";
        } else {
            string = "0天0小时0分";
        }

        return string;
    }

    /**
     * The same request is sent for collect and uncollect. A resultCode of "200" is read as now
     * uncollected: plain icon and 取消成功. Any other code is read as collected. resultCode must not
     * be null.
     */
    private void requestBookCollect() {
        mDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
        RemoteUtils.requestBookCollect(StringUtils.isNotBlank(mEntity.bookId) ? mEntity.bookId : mEntity.id, new WHTTHttpRequestCallBack() {

            @Override
            public void result(Object obj) {
                mDialog.dismissProgressDlg();

                HttpRequestEntity entity = (HttpRequestEntity) obj;
                shouchang_img.setBackgroundResource(entity.resultCode.equals("200") ? R.drawable.shouchang : R.drawable.yishouchang);

                Toast.makeText(mContext, entity.resultCode.equals("200") ? "取消成功" : "收藏成功", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Kept so the progress dialog's cancel button can stop the running download.
     */
    private HttpHandler httpHandler;

    private void downloadBook(boolean isPreview) {
        FinalHttp fh = new FinalHttp();
        // The download URL is the fixed server path followed by fileServerIndex; the file is saved
        // under Constants.BOOK_PATH with the parsed file name.
        String url = "http://203.0.113.10/591/ebooks/" + mEntityDetail.book.fileServerIndex;
        Log.e("mEntityDetail.book", "mEntityDetail.book:" + url);
        String targetPath = Constants.BOOK_PATH + "/" + FileUtils.parserFileName(mEntityDetail.book.fileServerIndex);
        // With resume off, a new download starts from the beginning instead of continuing a
        // partial file.
        boolean isResume = false;
        httpHandler = fh.download(url, targetPath, isResume, new AjaxCallBack<File>() {

            @Override
            public void onLoading(long count, long current) {

                super.onLoading(count, current);
                float progress;
                // Example: 512 of 2048 bytes gives 25.00%. A count equal to current, or a current
                // of 0, is shown as 100%.
                if (current == count || current == 0) {
                    progress = 100;
                } else {
                    progress = (((float) current / count) * 100);
                }
                showDialog("正在下载:" + String.format("%.2f", progress) + "%");
            }

            @Override
            public void onStart() {

                super.onStart();
                // Keeps the screen on, dimmed, for the length of the transfer; both onSuccess and
                // onFailure release it.
                m_wklk.acquire();
            }

            @Override
            public void onSuccess(File t) {

                super.onSuccess(t);

                m_wklk.release();
                mDialog.dismissProgressDlg();
                mProgressDlg.dismiss();
                // The row's name must match the parsed file name, because checkBookExists finds it
                // by name; lastPosition starts at "0".
                BookDbEntity db = new BookDbEntity();
                db.setName(FileUtils.parserFileName(mEntityDetail.book.fileServerIndex));
                db.setPath(t.getAbsolutePath());
                db.setLastPosition("0");
                db.setTitle(mEntity.bookName);
                db.setId(StringUtils.isNotBlank(mEntity.bookId) ? mEntity.bookId : mEntity.id);

                finalDB.save(db);
                // A shelf list is also kept as JSON under "json" in the "bookentity" preferences.
                // If none is stored, a new one-item list is written; otherwise the stored list is
                // parsed and this book appended.
                SharedPreferences sp = mContext.getSharedPreferences("bookentity", MODE_PRIVATE);
                String str = sp.getString("json", null);
                if (StringUtils.isBlank(str)) {
                    List<BookEntity> list = new ArrayList<BookEntity>();
                    if (StringUtils.isNotBlank(mEntity.biaoQianFlag)) {
                        // The stored tag is the intent entity's biaoQianFlag when it is not blank,
                        // otherwise the detail's isGouMai value.
                        mEntityDetail.book.biaoQianFlag = mEntity.biaoQianFlag;
                    } else {
                        mEntityDetail.book.biaoQianFlag = mEntityDetail.book.isGouMai;
                    }
                    list.add(mEntityDetail.book);
                    sp.edit().putString("json", getJson(list)).commit();

                } else {
                    SaveLocalBookParser sl = new SaveLocalBookParser();
                    sl.setJson(str);
                    if (StringUtils.isNotBlank(mEntity.biaoQianFlag)) {
                        mEntityDetail.book.biaoQianFlag = mEntity.biaoQianFlag;
                    } else {
                        mEntityDetail.book.biaoQianFlag = mEntityDetail.book.isGouMai;
                    }
                    List<BookEntity> list = sl.parser();
                    list.add(mEntityDetail.book);
                    sp.edit().putString("json", getJson(list)).commit();
                }
                Message msg = new Message();
                msg.what = ACTION_NETWORK_TIP;
                // Going back through ACTION_NETWORK_TIP now finds the saved copy, so the chain
                // continues to the read path instead of downloading again.
                myHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

                super.onFailure(t, errorNo, strMsg);
                m_wklk.release();
                mDialog.dismissProgressDlg();
                if (mProgressDlg != null) {
                    mProgressDlg.dismiss();
                }
                Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Writes bookName, fileServerIndex, biaoQianFlag and bookPicture for each book, in list order;
     * an empty list gives "[]".
     */
    public String getJson(List<BookEntity> list) {

        JSONArray jsonArray = null;
        try {
            int size = list.size();
            jsonArray = new JSONArray();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("bookName", list.get(i).bookName);
                jsonObject.put("fileServerIndex", list.get(i).fileServerIndex);
                jsonObject.put("biaoQianFlag", list.get(i).biaoQianFlag);
                Log.e("biaoQianFlag", list.get(i).biaoQianFlag);
                jsonObject.put("bookPicture", list.get(i).bookPicture);
                jsonArray.put(jsonObject);
            }


        } catch (JSONException e) {

        }
        return jsonArray.toString();

    }

    private ProgressDialog mProgressDlg = null;

    /**
     * Keeps a single ProgressDialog and rewrites its text on each progress update. Its cancel
     * button closes it and stops httpHandler.
     */
    public void showDialog(String msg) {
        Log.e("aaaaaaaaa", "deprecation");
        if (mProgressDlg != null) {
            if (!mProgressDlg.isShowing()) {
                mProgressDlg.show();
            }
            mProgressDlg.setMessage(msg);
            // The cancel listener is set again on each update; it is the same action each time.
            mProgressDlg.setButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mProgressDlg.dismiss();
                    httpHandler.stop();
                }
            });
            if (msg.equals("100")) {
                mProgressDlg.dismiss();
                mProgressDlg = null;
            }
        } else {
            // First call: the dialog cannot be cancelled by back or an outside tap, so the cancel
            // button is the only way to stop the download.
            mProgressDlg = new ProgressDialog(mContext);
            mProgressDlg.setMessage(msg);
            mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDlg.setButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mProgressDlg.dismiss();
                    httpHandler.stop();
                }
            });
            mProgressDlg.setIndeterminate(false);
            mProgressDlg.setCancelable(false);
            mProgressDlg.show();
        }
    }

    private Timer timerWaiting = null;
    private BookJYWaitingTask bookJYWaitingTask = null;
    /**
     * Countdown of borrow-wait ticks; every fifth value triggers a status request (see handler).
     */
    private int flagCounter = 500;

    /**
     * Uses mEntity.id directly; the reply only closes the progress dialog.
     */
    public void requestBookAddToShujia() {

        mDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
        RemoteUtils.getbookaddshujia(mEntity.id, new WHTTHttpRequestCallBack() {

            @Override
            public void result(Object obj) {
                mDialog.dismissProgressDlg();

                HttpRequestEntity entity = (HttpRequestEntity) obj;
                if (entity.success) {
                }
            }

        });
    }

    /**
     * Returns a row only when both a database row with this name and the file under
     * Constants.BOOK_PATH exist, so a copy deleted from disk counts as not downloaded.
     */
    private BookDbEntity checkBookExists(String name) {
        try {
            //查询本地 是否有该文件 存在书
            File file = new File(Constants.BOOK_PATH, name);
            // 转义单引号，避免文件名破坏查询语句
            List<BookDbEntity> list = finalDB.findAllByWhere(BookDbEntity.class, "name = '" + name.replace("'", "''") + "'");
            // A null list, an empty list, a missing file or any exception all give null, which
            // callers read as needing a download.
            if (list == null) {
                return null;
            } else if (file.exists() && (list.size() != 0)) {
                return list.get(0);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    private void getTianJiaShuJia() {
        // Success is judged by the message text "操作成功". Both outcomes go on to
        // ACTION_CHECK_CAN_BROWER, so a book already on the shelf still gets its read check. The
        // toast appears only for books whose isGouMai is "0".
        RemoteUtils.getTianJiaShuJia(StringUtils.isNotBlank(mEntityDetail.book.bookId) ? mEntityDetail.book.bookId : mEntityDetail.book.id, new WHTTHttpRequestCallBack() {

            @Override
            public void result(Object obj) {
                mDialog.dismissProgressDlg();
                HttpRequestEntity entity = (HttpRequestEntity) obj;
                if (entity.msg.equals("操作成功")) {
                    if (mEntityDetail.book.isGouMai.equals("0")) { //不是购买图书时 才弹出提示
                        Toast.makeText(mContext, "已加入书架", Toast.LENGTH_SHORT).show();
                    }
                    Message msg = new Message();
                    msg.what=ACTION_CHECK_CAN_BROWER;
                    myHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what=ACTION_CHECK_CAN_BROWER;
                    myHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * True whenever there is an active network info; its connection state is not checked.
     */
    private Boolean getIsNet() {
        ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        if (info == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads getActiveNetworkInfo without a null check; every caller here calls it only after
     * getIsNet has returned true.
     */
    private Boolean getIsWifi() {
        ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 网络提示 弹出框
     */
    private TextView netDialog_tv;
    /**
     * The dialog and its three text views are set up again on every showNetPopwindow call.
     */
    private TextView netDialog_jx;
    private TextView netDialog_qx;
    private Dialog netDialog;

    /**
     * entity is only tested for null. A null entity makes the continue button say 前往 and open the
     * settings screen; a non-null one makes it post ACTION_DOWNLOAD.
     */
    private void showNetPopwindow(String msg, final BookEntity entity) {
        netDialog = new AlertDialog.Builder(mContext).create();
        // The layout is set after show(), once the dialog window exists, so it replaces the
        // default AlertDialog content.
        netDialog.show();
        netDialog.setCanceledOnTouchOutside(false);
        Window window = netDialog.getWindow();
        window.setContentView(R.layout.layout_alter_netchange);
        window.setGravity(Gravity.CENTER);
        netDialog_tv = (TextView) window.findViewById(R.id.netchange_tv);
        netDialog_tv.setText(msg);
        netDialog_jx = (TextView) window.findViewById(R.id.netchange_jx);
        netDialog_qx = (TextView) window.findViewById(R.id.netchange_qx);
        if (entity == null) {
            netDialog_jx.setText("前往");
        }

        netDialog_qx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                netDialog.dismiss();
            }
        });

        netDialog_jx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (entity == null) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, UserSettingActivity.class);
                    startActivity(intent);
                } else {
                    Message msg = new Message();
                    msg.what=ACTION_DOWNLOAD;
                    myHandler.sendMessage(msg);
                }
                // Dismisses after either action, so each prompt leads to at most one download or
                // settings visit.
                netDialog.dismiss();
            }
        });
    }

    /**
     * Read-flow state machine on the main thread: add to shelf leads to the borrow check, which
     * leads to the network prompt, then download, then read. Each step posts the next code instead
     * of calling it, so every step runs as its own main-loop message.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACTION_ADD_BOOKMARK://加入书架
                    getTianJiaShuJia();
                    break;
                case ACTION_NETWORK_TIP://下载的时候 验证网络
                    // A local copy of a book whose isFree is not 1 still goes through the borrow
                    // check; a free book with a local copy opens straight away. With no copy the
                    // network decides the prompt.
                    BookDbEntity db = checkBookExists(FileUtils.parserFileName(mEntityDetail.book.fileServerIndex));
                    if ((db != null) && (mEntityDetail.isFree != 1)) {
                        Message msg2=new Message();
                        msg2.what=ACTION_CHECK_CAN_BROWER;
                        myHandler.sendMessage(msg2);
                    } else if ((db != null) && (mEntityDetail.isFree == 1)) {
                        Message msg2=new Message();
                        msg2.what=ACTION_READ;
                        myHandler.sendMessage(msg2);
                    } else {
                        if (!getIsNet()) {
                            Toast.makeText(mContext, "当前无网络连接", Toast.LENGTH_SHORT).show();
                        } else {
                            SharedPreferences sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
                            // Mobile data with "netdownload" turned off offers the settings
                            // screen; otherwise the prompt names Wi-Fi or 3G/4G and offers the
                            // download.
                            if (!getIsWifi() && !sharedPreferences.getBoolean("netdownload", true)) {
                                showNetPopwindow("未允许移动网络下载，是否前往设置", null);
                            } else {
                                showNetPopwindow(getIsWifi().booleanValue() ? "当前网络为WIFI环境,是否继续下载" : "当前网络为3G/4G,是否继续下载",
                                        mEntityDetail.book);
                            }
                        }
                    }
                    break;
                case ACTION_DOWNLOAD: //网路判断 成功后 进去点击事件 进行下载
                    // The dialog appears before downloading starts; downloadBook's progress
                    // updates then reuse it.
                    showDialog("请稍后");
                    // Non-purchased books download with true; purchased books download with false
                    // for every lendStatus.
                    if (!mEntityDetail.book.isGouMai.equals("1")) { //不是购买图
                        downloadBook(true);
                    } else { //购买图书

                        if (mEntityDetail.lendStatus.equals("3") || mEntityDetail.lendStatus.equals("2")) {
                            downloadBook(false);
                        } else if (mEntityDetail.lendStatus.equals("1")) {
                            downloadBook(false);
                        } else {
                            downloadBook(false);
                        }

                    }


                    break;
                case ACTION_CHECK_CAN_BROWER://判断是否可以实读 判断是否借阅
                    Log.e("lendStatus", mEntityDetail.lendStatus);
                    // A purchased book whose lendStatus is "2" or "3" must be borrowed first
                    // (getJieYue). Otherwise a local copy is opened and a missing one leads to the
                    // download prompt.
                    if ((mEntityDetail.lendStatus.equals("3") || mEntityDetail.lendStatus.equals("2")) && mEntityDetail.book.isGouMai.equals("1")) { //需要先借阅
                        getJieYue();
                    } else {//判断本地是否有此本图书
                        BookDbEntity db1 = checkBookExists(FileUtils.parserFileName(mEntityDetail.book.fileServerIndex));
                        if (db1 != null) { //有直接阅读
                            Message msg2=new Message();
                            msg2.what=ACTION_READ;
                            myHandler.sendMessage(msg2);
                        } else {
                            Message msg2=new Message();
                            msg2.what=ACTION_NETWORK_TIP;
                            myHandler.sendMessage(msg2);
                        }
                    }
                    break;

                case ACTION_READ://判断是否可以实读
                    Log.e("aaaaaaaa", "toRead");
                    // The preview flag is false for free books and true for books not purchased.
                    // Purchased books are opened with false when lendStatus is "1", "2" or "3";
                    // any other status opens nothing. ACTION_READ is posted only after
                    // checkBookExists has returned a row.
                    if (mEntity.biaoQianFlag.equals("2")) {//免费书 直接阅读
                        final BookDbEntity db2 = checkBookExists(FileUtils.parserFileName(mEntityDetail.book.fileServerIndex));
                        readBook(new File(db2.getPath()), db2,false);
                    } else {
                        if (!mEntityDetail.book.isGouMai.equals("1")) { //不是购买图
                            final BookDbEntity db2 = checkBookExists(FileUtils.parserFileName(mEntityDetail.book.fileServerIndex));
                            readBook(new File(db2.getPath()), db2,true);
                        } else { //购买图书
                            if (mEntityDetail.lendStatus.equals("3") || mEntityDetail.lendStatus.equals("2")) {
                                final BookDbEntity db2 = checkBookExists(FileUtils.parserFileName(mEntityDetail.book.fileServerIndex));
                                readBook(new File(db2.getPath()), db2,false);
                            } else if (mEntityDetail.lendStatus.equals("1")) {
                                final BookDbEntity db2 = checkBookExists(FileUtils.parserFileName(mEntityDetail.book.fileServerIndex));
                                readBook(new File(db2.getPath()), db2,false);
                            }
                        }
                    }
                    break;


                case ACTION_REFRESH_BOOKMESSAGE: //借阅刷新
                    // loadRemoteData shows its own progress dialog too and redraws every label
                    // from the new reply.
                    mDialog.showProgressDlg(Constants.MESSAGE_PROGRESS);
                    loadRemoteData();
                    break;

                default:
                    break;
            }
        }
    };

    public void getJieYue() {
        // On success lendStatus becomes "1" and the label 阅读 right away; the refresh that follows
        // loads the lend times, so loadRemoteData can start the countdown.
        RemoteUtils.getJieYueRenShu(StringUtils.isNotBlank(mEntityDetail.book.bookId) ? mEntityDetail.book.bookId : mEntityDetail.book.id, new WHTTHttpRequestCallBack() {

            @Override
            public void result(Object obj) {
                mDialog.dismissProgressDlg();
                HttpRequestEntity entity = (HttpRequestEntity) obj;
                if (entity.success) {
                    mEntityDetail.lendStatus = "1";
                    shidu_tv.setText("阅读");
                    Toast.makeText(mContext, "借阅成功", Toast.LENGTH_SHORT).show();
                    Message message = new Message();
                    message.what = ACTION_REFRESH_BOOKMESSAGE;
                    myHandler.sendMessage(message);
                } else {
                    Toast.makeText(mContext, entity.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void readBook(File file, BookDbEntity entity, boolean isPreReader) {
        //根据文件路径获取书籍后缀 进行判断
        if (StringUtils.isBlank(entity.getId())) {
            // Rows written before an id was stored get the page's key here, so the reader receives
            // a book id.
            entity.setId(StringUtils.isNotBlank(mEntity.bookId) ? mEntity.bookId : mEntity.id);
        }
        // The reader is picked by file extension, ignoring case: "a.PDF" gives PDFReaderActivity
        // with "book" and "perRead" extras. "a.epub" gives FBReader with the preview flag on the
        // BaseBookEntity. Anything else only shows a toast with the extension.
        String suffix = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        if (suffix.toLowerCase().equals("pdf")) {
            Intent intent = new Intent(this, PDFReaderActivity.class);
            intent.putExtra("book", entity);
            intent.putExtra("perRead", isPreReader);
            startActivity(intent);
        } else if (suffix.toLowerCase().equals("epub")) {
            BaseBookEntity baseBookEntity = entity.baseBookEntity();
            baseBookEntity.setPreReader(isPreReader);
            UIUtil.startBookFBReaderActivity(this, baseBookEntity);
        } else {
            Toast.makeText(mContext, "不能识别的数据格式:" + suffix, Toast.LENGTH_SHORT).show();
        }
    }

}
