/*
 * Checks the loans screen WodejieyueActivity against a fresh server with reader2 logged in.
 * Switching between the current and history tabs reloads the list. Loans made through RemoteUtils
 * while away appear after a pause and resume, and a row opens BookInfoActivity with the book's
 * entity. An answer for a tab that is no longer selected is dropped. The second test sets an
 * unknown login value and expects the 请先登录 message in a dialog.
 */
package com.alvara.sheguan.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import backend.BackendServer;
import com.alvara.sg.R;
import com.alvara.sg.TestSupport;
import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.HttpRequestEntity;
import com.alvara.sheguan.shuku.BookInfoActivity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.RemoteUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WodejieyueActivityTest {

  /**
   * Kept so the test can hold the server's monitor. Every request is dispatched while holding it,
   * so holding it stalls the history request.
   */
  private BackendServer server;

  @Before
  public void setUp() throws Exception {
    server = TestSupport.freshServer();
    TestSupport.login("reader2", "pass5678");
  }

  @Test
  public void currentAndHistoryLoansAreRefreshedOnReturnAndOpenTheirDetail() throws Exception {
    ActivityController<WodejieyueActivity> controller = Robolectric.buildActivity(WodejieyueActivity.class).setup();
    WodejieyueActivity a = controller.get();
    ListView list = a.findViewById(R.id.wodejieyue_listview);
    TestSupport.waitFor(() -> TestSupport.bookRow(list, 0).equals("骆驼祥子"));
    a.findViewById(R.id.jieyue_layout_navtab2).performClick();
    TestSupport.waitFor(() -> TestSupport.bookRow(list, 0).equals("红楼梦"));
    a.findViewById(R.id.jieyue_layout_navtab1).performClick();
    TestSupport.waitFor(() -> TestSupport.bookRow(list, 0).equals("骆驼祥子"));

    // Away from the screen the reader borrows two more books (as the detail screen does) and comes back.
    for (String book : new String[] {"b2", "b8"}) {
      HttpRequestEntity[] done = new HttpRequestEntity[1];
      // The one-element array lets the lambda hand back the answer; the wait ends only on a
      // successful answer.
      RemoteUtils.getJieYueRenShu(book, o -> done[0] = (HttpRequestEntity) o);
      TestSupport.waitFor(() -> done[0] != null && done[0].success);
    }
    controller.pause().resume();
    // The first row lists the books newest loan first: b8, then b2, then the seeded 骆驼祥子. That is
    // why the second slot, row_book_ly_2, must carry b2.
    TestSupport.waitFor(() -> TestSupport.bookRow(list, 0).equals("围城 西游记 骆驼祥子"));

    list.getChildAt(0).findViewById(R.id.row_book_ly_2).performClick();
    Intent detail = shadowOf(a).getNextStartedActivity();
    assertEquals(BookInfoActivity.class.getName(), detail.getComponent().getClassName());
    assertEquals("b2", ((BookEntity) detail.getSerializableExtra("entity")).bookId);

    controller.pause().resume();
    Thread.sleep(300);   // the current loans are answered, not yet shown
    synchronized (server) {   // the history request waits at the server
      // Tab 2 is chosen before the main looper runs the pending answer for the current loans, so
      // that answer arrives for a tab no longer shown.
      a.findViewById(R.id.jieyue_layout_navtab2).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("", TestSupport.bookRow(list, 0));   // the loans' answer came too late and is dropped
    }
    // Leaving the synchronized block lets the server answer the stalled history request.
    TestSupport.waitFor(() -> TestSupport.bookRow(list, 0).equals("红楼梦"));
  }

  @Test
  public void anExpiredTicketIsReportedInADialog() throws Exception {
    // A login value the server never issued, so the screen's request is refused.
    Constants.LoginData = "expired";
    Robolectric.buildActivity(WodejieyueActivity.class).setup();
    // A progress dialog shows first; once the latest dialog is something else, it is the error
    // dialog whose message is checked.
    TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
    assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
  }
}
