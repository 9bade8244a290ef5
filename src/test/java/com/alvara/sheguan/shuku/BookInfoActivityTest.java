/*
 * Tests BookInfoActivity under Robolectric against a fresh seeded server with reader1 logged in.
 * Each test opens the screen with a BookEntity extra, the way the list screens pass it on, and
 * waits until the ISBN field is filled or the screen finishes. Helpers read text fields, count the
 * selected stars, wait for a toast and then clear it, answer the network dialog, and call
 * RemoteUtils directly to check what the server stored. The tests cover each reading state,
 * recommending, the favourite toggle, rating, borrow-download-read-return, trial reading and the
 * download network setting.
 */
package com.alvara.sheguan.shuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import bean.BaseBookEntity;
import bean.ConstantValue;
import com.alvara.sg.R;
import com.alvara.sg.TestSupport;
import com.alvara.sheguan.entity.BookDbEntity;
import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.BookListEntity;
import com.alvara.sheguan.entity.UserYueDuTongJiEntity;
import com.alvara.sheguan.user.UserSettingActivity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.WHTTHttpRequestCallBack;
import java.io.File;
import java.util.function.Consumer;
import net.tsz.afinal.FinalDb;
import org.geometerplus.android.fbreader.FBReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookInfoActivityTest {

  /**
   * Each call to open replaces the activity held here, so the helpers always act on the latest
   * screen.
   */
  private BookInfoActivity a;

  @Before
  public void setUp() throws Exception {
    TestSupport.freshServer();
    TestSupport.login("reader1", "pass1234");
  }

  /** Opens the detail of a book as the lists hand it on (id = bookId, name and author from the list). */
  private BookInfoActivity open(String id) throws Exception {
    BookEntity e = new BookEntity();
    e.id = id;
    e.bookId = id;
    // The name is made up here so the test can see it shown as passed, while the author text comes
    // back from the server in place of the placeholder.
    e.bookName = "书" + id;
    e.bookAuthor = "作者";
    Intent i = new Intent(RuntimeEnvironment.getApplication(), BookInfoActivity.class).putExtra("entity", e);
    a = Robolectric.buildActivity(BookInfoActivity.class, i).setup().get();
    // Waiting on either condition covers both a loaded book and an unknown id whose screen closes.
    TestSupport.waitFor(() -> !text(R.id.information_bookISBN).isEmpty() || a.isFinishing());
    return a;
  }

  private String text(int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  private int stars() {
    int n = 0;
    for (int id : new int[] {R.id.bookinfo_iv_star1, R.id.bookinfo_iv_star2, R.id.bookinfo_iv_star3,
        R.id.bookinfo_iv_star4, R.id.bookinfo_iv_star5}) {
      // A star counts when its view is selected; three selected views give a rating of 3.
      n += a.findViewById(id).isSelected() ? 1 : 0;
    }
    return n;
  }

  private void click(int id) {
    a.findViewById(id).performClick();
  }

  private void toast(String expected) throws Exception {
    // String.valueOf turns a missing toast into "null", so equals never throws. The reset
    // afterwards makes a repeated message, such as a second rating toast, be waited for again.
    TestSupport.waitFor(() -> expected.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    ShadowToast.reset();
  }

  /** Waits for the network popup of the read button and answers it with its left or right choice. */
  private String answerNetPopup(int choice) throws Exception {
    // Only a showing alert that contains netchange_tv counts, so other dialogs such as the return
    // confirmation are ignored. The message is read before the tap, and the reset keeps later
    // waits from seeing this dialog again.
    TestSupport.waitFor(() -> netPopup() != null);
    Dialog d = netPopup();
    String msg = ((TextView) d.findViewById(R.id.netchange_tv)).getText().toString();
    d.findViewById(choice).performClick();
    ShadowAlertDialog.reset();
    return msg;
  }

  private static Dialog netPopup() {
    Dialog d = ShadowAlertDialog.getLatestAlertDialog();
    return d != null && d.isShowing() && d.findViewById(R.id.netchange_tv) != null ? d : null;
  }

  private Intent started() throws Exception {
    // peek waits without consuming the intent, and get then takes it.
    TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
    return shadowOf(a).getNextStartedActivity();
  }

  private Object call(Consumer<WHTTHttpRequestCallBack> request) throws Exception {
    Object[] out = new Object[1];
    // The callback stores the response in a one-element array, and the wait ends once it is
    // non-null; a null response would never end it.
    request.accept(o -> out[0] = o);
    TestSupport.waitFor(() -> out[0] != null);
    return out[0];
  }

  @Test
  public void showsDetailsCoverStarsAndEachState() throws Exception {
    open("b1");   // purchased by the library: to borrow; 荐读 done by reader1 in the seed
    assertEquals("书b1", text(R.id.bookinfo_tv_name));
    assertEquals("曹雪芹著", text(R.id.bookinfo_tv_zuozhe));
    assertEquals("ISBN:9787020002207", text(R.id.information_bookISBN));
    assertEquals("定价:¥59.70", text(R.id.information_bookprice));
    assertEquals("出版社:人民文学出版社", text(R.id.information_bookchubanshe));
    assertEquals("文件格式:PDF", text(R.id.bookinfo_tv_filetype));
    assertEquals("借阅", text(R.id.shidu_tv));
    assertEquals("已荐读", text(R.id.jiandu_tv));
    assertEquals("荐购", text(R.id.jiangou_tv));
    assertEquals(5, stars());
    // Tapping the cover shows a popup window holding the large image view.
    click(R.id.bookinfo_iv_img);
    PopupWindow cover = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(cover.isShowing());
    assertNotNull(cover.getContentView().findViewById(R.id.popwindow_bigimg));

    open("b4");   // not purchased: a trial
    assertEquals("试读", text(R.id.shidu_tv));
    // This book's rating shows three selected stars.
    assertEquals(3, stars());
    assertEquals(View.GONE, a.findViewById(R.id.mianfeibook_linear).getVisibility());

    open("b5");   // free to read until its free time
    assertEquals("阅读", text(R.id.shidu_tv));
    assertEquals(View.VISIBLE, a.findViewById(R.id.mianfeibook_linear).getVisibility());
    assertEquals("2030-12-31", text(R.id.mianfeitime));

    // Switching to reader2 changes the loan state the server reports.
    TestSupport.login("reader2", "pass5678");   // borrowed b7 three days ago for 30 days
    open("b7");
    assertEquals("阅读", text(R.id.shidu_tv));
    assertEquals(View.VISIBLE, a.findViewById(R.id.requestbook_linear).getVisibility());
    // A 30-day loan made three days ago has at most 27 days left and a little less once the clock
    // moves, so 26 or 27 days are both accepted.
    assertTrue(text(R.id.requesttime), text(R.id.requesttime).matches("2[67]天\\d+小时\\d+分"));
  }

  @Test
  public void unknownBookIsToldAndTheScreenCloses() throws Exception {
    open("b99");
    toast("图书不存在");
    // The unknown id gives a not-found toast and the screen finishes.
    assertTrue(a.isFinishing());
  }

  @Test
  public void recommendsOnceAndTogglesTheFavourite() throws Exception {
    open("b2");   // in reader1's collection in the seed
    click(R.id.jiangou_linear);
    toast("荐购成功");
    assertEquals("已荐购", text(R.id.jiangou_tv));
    // Pressing an action that is already done answers with a toast and changes nothing.
    click(R.id.jiangou_linear);
    toast("已荐购此书");
    click(R.id.jiandu_linear);
    toast("荐读成功");
    assertEquals("已荐读", text(R.id.jiandu_tv));
    click(R.id.jiandu_linear);
    toast("已推荐此书");
    // The book is already a favourite, so the first tap removes it and the second adds it back.
    click(R.id.shouchang_linear);
    toast("取消成功");
    click(R.id.shouchang_linear);
    toast("收藏成功");

    // The server lists confirm the changes: the recommend list holds two books with b2 last, the
    // collection still holds one, and the stats count two recommendations.
    BookListEntity bought = (BookListEntity) call(cb -> RemoteUtils.getRecommendList("20", "1", cb));
    assertEquals(2, bought.list.size());   // b3 from the seed and now b2
    assertEquals("b2", bought.list.get(1).id);
    BookListEntity kept = (BookListEntity) call(cb -> RemoteUtils.getCollectionList("20", "1", cb));
    assertEquals(1, kept.list.size());
    UserYueDuTongJiEntity stats = (UserYueDuTongJiEntity) call(cb -> RemoteUtils.getYueDuTongJi("u1", cb));
    assertEquals("2", stats.getRecommendationNum());

    open("b2");   // the server keeps the states
    assertEquals("已荐购", text(R.id.jiangou_tv));
    assertEquals("已荐读", text(R.id.jiandu_tv));
  }

  @Test
  public void starsRateTheBookAndShowTheAnswer() throws Exception {
    open("b1");   // the catalogue's 5 counts as one vote
    // The catalogue's 5 and this vote of 1 average to 3; replacing the vote with 5 gives (5 + 5) /
    // 2 = 5.
    click(R.id.bookinfo_iv_star1);
    toast("评分成功");
    assertEquals(3, stars());
    click(R.id.bookinfo_iv_star5);   // reader1's vote is replaced
    toast("评分成功");
    assertEquals(5, stars());
    open("b9");
    click(R.id.bookinfo_iv_star2);
    toast("评分成功");
    // For b9, the catalogue's 3 and a vote of 2 give 2.5, which shows as three stars.
    assertEquals(3, stars());   // (3 + 2) / 2 rounded
  }

  @Test
  public void borrowsDownloadsReadsAgainWithoutDownloadAndReturns() throws Exception {
    open("b1");
    // Borrowing shows a toast, shows the loan panel and relabels the button; a fresh 30-day loan
    // shows just under 30 days left.
    click(R.id.shidu_linear);
    toast("借阅成功");
    TestSupport.waitFor(() -> a.findViewById(R.id.requestbook_linear).getVisibility() == View.VISIBLE);
    assertEquals("阅读", text(R.id.shidu_tv));
    assertTrue(text(R.id.requesttime).startsWith("29天23小时"));

    click(R.id.shidu_linear);
    // The first read after borrowing needs a download, so on mobile data it asks first. After
    // continuing, the PDF reader opens with the saved file, one database row and the book JSON in
    // preferences, where the slash in the JSON is escaped as \/.
    assertEquals("当前网络为3G/4G,是否继续下载", answerNetPopup(R.id.netchange_jx));
    Intent pdf = started();
    assertEquals(PDFReaderActivity.class.getName(), pdf.getComponent().getClassName());
    assertFalse(pdf.getBooleanExtra("perRead", true));
    BookDbEntity book = (BookDbEntity) pdf.getSerializableExtra("book");
    assertEquals("b1", book.getId());
    File file = new File(Constants.BOOK_PATH, "b1.pdf");
    assertEquals(file.getAbsolutePath(), book.getPath());
    assertTrue(file.length() > 0);
    assertEquals(1, FinalDb.create(a).findAllByWhere(BookDbEntity.class, "name = 'b1.pdf'").size());
    String saved = a.getSharedPreferences("bookentity", Context.MODE_PRIVATE).getString("json", "");
    assertTrue(saved, saved.contains("\"fileServerIndex\":\"files\\/b1.pdf\""));

    // The timestamp is set as a marker: if the tap downloaded the book again, it would change.
    file.setLastModified(1000);
    click(R.id.shidu_linear);   // downloaded: opens at once
    assertEquals(PDFReaderActivity.class.getName(), started().getComponent().getClassName());
    assertNull(netPopup());
    assertEquals(1000, file.lastModified());

    // Returning asks for confirmation, and the negative button is the confirm choice.
    click(R.id.request_btn);
    AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // 确认
    TestSupport.waitFor(() -> a.findViewById(R.id.requestbook_linear).getVisibility() == View.GONE);
    assertEquals("借阅", text(R.id.shidu_tv));
    // Reopening shows the returned state stored on the server.
    open("b1");
    assertEquals("借阅", text(R.id.shidu_tv));
    click(R.id.shidu_linear);   // borrowed again: the details reload and start the countdown timer
    toast("借阅成功");
    TestSupport.waitFor(() -> a.findViewById(R.id.requestbook_linear).getVisibility() == View.VISIBLE);
    a.onResume();   // back on the screen while it runs: the timer is started once more
  }

  @Test
  public void trialAddsToShelfAndOpensTheEpubReaderInPreview() throws Exception {
    open("b4");
    // A trial adds the book to the shelf, then after the network prompt opens FBReader in preview
    // mode on the epub file.
    click(R.id.shidu_linear);
    toast("已加入书架");
    answerNetPopup(R.id.netchange_jx);
    Intent epub = started();
    assertEquals(FBReader.class.getName(), epub.getComponent().getClassName());
    BaseBookEntity book = (BaseBookEntity) epub.getSerializableExtra(ConstantValue.BASEBOOK);
    assertTrue(book.isPreReader());
    assertEquals(new File(Constants.BOOK_PATH, "b4.epub").getAbsolutePath(), book.getBook_path());
    // The server shelf now lists the trial book first.
    BookListEntity shelf = (BookListEntity) call(cb -> RemoteUtils.requestAllBookShelise("", "u1", "1", "9", cb));
    assertEquals("b4", shelf.list.get(0).id);

    open("b6");   // free epub: read in full, no loan
    click(R.id.shidu_linear);
    answerNetPopup(R.id.netchange_jx);
    assertFalse(((BaseBookEntity) started().getSerializableExtra(ConstantValue.BASEBOOK)).isPreReader());
  }

  @Test
  public void downloadFollowsTheNetworkSetting() throws Exception {
    open("b3");
    // commit writes the setting at once, so the next tap already sees mobile downloads turned off;
    // continuing the prompt then leads to the settings screen.
    a.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("netdownload", false).commit();
    click(R.id.shidu_linear);
    assertEquals("未允许移动网络下载，是否前往设置", answerNetPopup(R.id.netchange_jx));
    assertEquals(UserSettingActivity.class.getName(), started().getComponent().getClassName());

    click(R.id.shidu_linear);
    // Cancelling fetches nothing: after settling there is no database row and no screen is
    // started.
    answerNetPopup(R.id.netchange_qx);   // cancel: nothing is fetched
    TestSupport.settle();
    assertTrue(FinalDb.create(a).findAllByWhere(BookDbEntity.class, "name = 'b3.pdf'").isEmpty());
    assertNull(shadowOf(a).getNextStartedActivity());

    // With no active network the tap gives a no-connection toast.
    shadowOf(a.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
    click(R.id.shidu_linear);
    toast("当前无网络连接");
  }
}
