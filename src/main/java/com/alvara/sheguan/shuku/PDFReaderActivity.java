/*
 * Opens a stored PDF in PDFView, extracts its bookmark outline and reports reading statistics by
 * broadcast. onCreate reads the BookDbEntity and the trial flag, resets FBConstants.readTime and
 * starts YuduTime. YuduTime posts a message every minute so that the main-thread Handler
 * increments readTime and broadcasts. The first onResume starts LoadThread, which configures and
 * loads the PDF and then fills bookMenu from the iText bookmarks. The menu button hands a copy of
 * bookMenu to PDFMenuActivity, and the chosen entry comes back through onActivityResult to jump to
 * its page.
 */
package com.alvara.sheguan.shuku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.SimpleBookmark;
import com.solbeno.app.FBConstants;
import com.alvara.sg.R;
import com.alvara.sheguan.entity.BookDbEntity;
import com.alvara.sheguan.entity.BookMenuMarkEntity;
import com.alvara.sheguan.entity.BookMenuMarkListEntity;
import com.alvara.shenguan.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class PDFReaderActivity extends FinalActivity {

    private Context context;

    @ViewInject(id = R.id.read_layout_top)
    private RelativeLayout layoutTop;
    @ViewInject(id = R.id.read_layout_bottom)
    private LinearLayout layoutBottom;
    @ViewInject(id = R.id.readview_tv_title)
    private TextView tvTitle;
    @ViewInject(id = R.id.readview_btn_left, click = "btnLeftPressed")
    private ImageButton btnLeft;
    @ViewInject(id = R.id.readview_layout_menu, click = "btnMenuPressed")
    private LinearLayout layoutMenu;

    private PDFView pdfView;
    private BookDbEntity entity;
    private boolean perRead = false;
    private List<BookMenuMarkEntity> bookMenu = Collections.synchronizedList(new ArrayList<BookMenuMarkEntity>()); //加载线程写，界面线程读
    /**
     * Makes onResume start LoadThread only once. A Thread can be started only once, and a second
     * start would throw IllegalThreadStateException.
     */
    private Boolean flag = false;
    /**
     * Created along with the activity but started only in onResume.
     */
    private Thread thread = new LoadThread();
    //	自定义
    private String readtype = "1";
    /**
     * shareNum, recommendation and bookReview are never assigned in this class, so they are
     * broadcast as empty strings.
     */
    private String shareNum = "";
    private String recommendation = "";
    private String bookReview = "";
    private String bookName = "";
    private String bookId = "";

    class LoadThread extends Thread {
        @Override
        public void run() {
            try {
                // entity.getPath() must name a readable file. Any exception during setup is caught
                // below and printed, and the view stays empty.
                File file = new File(entity.getPath());
                // Constants.shiDuFlag was set from perRead in onCreate, so PDFView's perRead
                // option matches this activity's mode. defaultPage(0) opens the first page, and
                // pages swipe horizontally.
                pdfView.fromFile(file).perRead(Constants.shiDuFlag).enableSwipe(true).swipeHorizontal(true).defaultPage(0).onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                    }
                }).onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        // The trial notice fires when page equals pageCount * 0.1 truncated. For
                        // 57 pages that is page 5 (0-based), and for fewer than 10 pages it is
                        // page 0.
                        if (perRead && page == (int) (pageCount * 0.1)) {
                            Toast.makeText(context, "试读到此结束", Toast.LENGTH_SHORT).show();
                        }
                        // page is 0-based, so pageCount - 1 is the last page: for 57 pages, page
                        // 56. readtype stays "2" for every later broadcast, including the
                        // per-minute ones.
                        if (perRead == false && page == pageCount - 1) {
                            readtype = "2";
                            getBookTJ();//广播结束阅读

                        }
                    }
                }).onDraw(new OnDrawListener() {
                    @Override
                    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

                    }
                }).onPageScroll(new OnPageScrollListener() {
                    @Override
                    public void onPageScrolled(int page, float positionOffset) {

                    }
                }).load();
                System.out.println("pdf 总页数 : " + pdfView.getPageCount());
                // Bookmarks are parsed on this worker thread after load is requested. If the setup
                // chain throws, parsing is skipped and the menu stays empty.
                parserBookMark();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private YuduTime yudutimeThread = null;
    /**
     * The Handler is created on the main thread during construction, so handleMessage runs there
     * even though YuduTime sends from its own thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what == 2 is the only message YuduTime sends. Each one increments readTime and
            // rebroadcasts, so after three ticks readTime is 3.
            if (msg.what == 2) {
                FBConstants.readTime++;
                getBookTJ();
            }
        }

    };

    //阅读统计广播
    public void getBookTJ() {
        // Every value goes out as a String extra. readTime is converted with String.valueOf, so 3
        // becomes "3".
        System.out.println("发起阅读统计广播 : " + System.currentTimeMillis());
        Intent intent = new Intent();
        intent.setAction(FBConstants.ACTION_INTENT_READ);
        intent.putExtra("bookName", bookName);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookReadType", readtype);//默认是未读完
        intent.putExtra("bookReadTime", String.valueOf(FBConstants.readTime));//阅读时间
        intent.putExtra("bookShareNum", shareNum);
        intent.putExtra("bookRecommendation", recommendation);
        intent.putExtra("bookReview", bookReview);
        sendBroadcast(intent);//发送更新广播；
    }

    public void btnLeftPressed(View v) {
        finish();
    }

    public void btnMenuPressed(View v) {
        // The new entity gets a copy of bookMenu as it is now. If LoadThread has not finished
        // parsing, the menu may be partial or empty, and entries added later are not shown.
        BookMenuMarkListEntity entity = new BookMenuMarkListEntity();
        entity.list.addAll(bookMenu);
        Intent intent = new Intent(context, PDFMenuActivity.class);
        intent.putExtra("list", entity);
        intent.putExtra("perRead", perRead);
        // Request code 999 must match the check in onActivityResult.
        startActivityForResult(intent, 999);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_pdfreader);
        context = this;

        // Errors while reading the extras are ignored, but the code after the try still calls
        // entity.getTitle(), so the caller must pass a BookDbEntity under "book".
        try {
            entity = (BookDbEntity) this.getIntent().getSerializableExtra("book");
            bookName = entity.getTitle();
            bookId = entity.getId();
            perRead = this.getIntent().getBooleanExtra("perRead", false);
            // Stored in a static so the PDFView setup in LoadThread can read the mode.
            Constants.shiDuFlag = perRead;
        } catch (Exception e) {
        }
        System.out.println("当前阅读信息 书名: " + bookName);
        System.out.println("当前阅读信息 书ID: " + bookId);

        this.initView();
        this.tvTitle.setText(entity.getTitle());
        // readTime is a shared static counter. It is reset here so each opened book starts from
        // zero before YuduTime starts ticking.
        FBConstants.readTime = 0;
        yudutimeThread = new YuduTime();
        yudutimeThread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("flag", "flag:" + flag);
        // flag stays true for the life of the activity, so returning from PDFMenuActivity or from
        // the background does not reload the file.
        if (!flag) {
            thread.start();
            flag = true;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel only clears the loop flag. A thread that is asleep still sends one more message
        // when it wakes, because the flag is checked after each send.
        if (yudutimeThread != null) {
            yudutimeThread.cancel();
        }
    }

    private void initView() {
        pdfView = (PDFView) this.findViewById(R.id.pdfreader_pdfView);
        // Each tap shows or hides each bar according to its own current visibility.
        pdfView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutTop.setVisibility(layoutTop.isShown() ? View.GONE
                        : View.VISIBLE);
                layoutBottom.setVisibility(layoutBottom.isShown() ? View.GONE
                        : View.VISIBLE);
            }
        });
    }

    private void parserBookMark() {
        try {
            PdfReader pdf = new PdfReader(entity.getPath());
            // getBookmark returns the top-level outline entries as maps with Title, Page and, for
            // entries with children, Kids. The reader is closed once those maps are in hand.
            List<HashMap<String, Object>> list = SimpleBookmark.getBookmark(pdf);
            pdf.close();
            Iterator<HashMap<String, Object>> i = list.iterator();
            while (i.hasNext()) {
                // Top-level entries start at level 1, and showBookmark recurses with level + 1, so
                // bookMenu becomes a depth-first flattening of the outline.
                showBookmark(i.next(), 1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //防止在pdf阅读页面按下手机默认键，不能向书架传标识
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets the flag before the default handling finishes the activity.
        // btnLeftPressed closes the screen without setting it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Constants.shujiaback = true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Each entry is added before its children, giving pre-order: a chapter at level 1, then its
     * sections at level 2. An entry without Title or Page throws inside the try, so that entry and
     * its children are skipped without notice.
     */
    private void showBookmark(Map hash, int level) {
        try {
            BookMenuMarkEntity bookmarkEntity = new BookMenuMarkEntity();
            bookmarkEntity.setTitle(hash.get("Title").toString());
            bookmarkEntity.setLevel(level);
            bookmarkEntity.setPage(hash.get("Page").toString());
            bookMenu.add(bookmarkEntity);
            // Kids holds child maps of the same shape as this one.
            ArrayList list = (ArrayList) hash.get("Kids");
            if (list != null) {
                int newLevel = level + 1;
                Iterator i = list.iterator();
                while (i.hasNext()) {
                    showBookmark((Map) i.next(), newLevel);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a menu result with RESULT_OK jumps. Pressing back on the menu screen leaves the
        // page unchanged.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            BookMenuMarkEntity entity = (BookMenuMarkEntity) data.getSerializableExtra("entity");
            System.out.println("page : " + entity.getPage());
            // iText stores Page as a page number followed by view parameters, e.g. "12 XYZ 0 792
            // 0", and the first token, 12, is the 1-based page; jumpTo takes a 0-based index. Because
            // split drops trailing empty strings, the else branch is reached only when the value holds
            // nothing but spaces.
            String[] pages = entity.getPage().split(" ");
            if (pages.length != 0) {
                pdfView.jumpTo(Integer.parseInt(pages[0]) - 1);
            } else {
                Toast.makeText(context, "目录解析错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Repeats sleep-then-send rounds and checks flag only after each round. An interrupted sleep
     * skips that round's message.
     */
    class YuduTime extends Thread {
        /**
         * Set from the main thread by cancel and read by this thread. It is not volatile.
         */
        boolean flag = true;

        @Override
        public void run() {
            super.run();
            do {
                try {
                    // Sleeps 60000 ms, one minute, before each message.
                    Thread.sleep(1000 * 60);
                    Message msg = new Message();
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (flag);
        }

        public void destroy() {
            super.destroy();
            this.flag = false;
        }

        public void cancel() {
            this.flag = false;
        }
    }


}
