/*
 * Tests the messages screen, whose two tabs list notices and messages in pages of ten, with a
 * footer shown while more pages remain. setUp adds entries to the server's seed before it starts,
 * next to those already there, and logs reader1 in. open taps a row, builds the detail screen from
 * the intent the tap started and returns the HTML loaded into its web view. The second test stops
 * the server to see how failed requests are shown.
 */
package com.alvara.sheguan.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import com.alvara.sg.R;
import com.alvara.sg.TestSupport;
import com.alvara.sheguan.entity.UserEntity;
import com.alvara.sheguan.entity.UserTongZhiEntity;
import com.alvara.shenguan.utils.Constants;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class UserGongGaoActivityTest {

  @Before
  public void setUp() throws Exception {
    // 12 published notices and 12 messages for reader1: two pages of 10 each.
    TestSupport.freshServer(seed -> {
      for (int i = 1; i <= 10; i++) {
        seed.getJSONArray("notices").put(new JSONObject().put("title", "公告" + i).put("content", "<p>第" + i + "条</p>")
            .put("uploadTime", "1700000000000").put("status", "1"));
        seed.getJSONArray("messages").put(new JSONObject().put("libraryId", "org1").put("sendType", "R1")
            .put("title", "通知" + i).put("content", "<p>通知正文" + i + "</p>").put("createDate", "1700000000000"));
      }
    });
    TestSupport.login("reader1", "pass1234");
  }

  private static int rows(ListView list) {
    // The adapter counts the footer as well, so an adapter count of 11 means 10 rows.
    return list.getAdapter().getCount() - 1;   // without the footer
  }

  /** Taps the row and opens the message screen the tap asks for; returns the HTML it shows. */
  private static String open(UserGongGaoActivity a, ListView list, int row) {
    list.performItemClick(null, row, row);
    Intent intent = shadowOf(a).getNextStartedActivity();
    UserMessageConnent page = Robolectric.buildActivity(UserMessageConnent.class, intent).setup().get();
    assertEquals("消息详情", TestSupport.text(page, R.id.top_view_title));
    // The detail screen loads its HTML with a base URL, which is compared with the expected server
    // address.
    ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) page.findViewById(R.id.message_web)).getLastLoadDataWithBaseURL();
    assertEquals("http://203.0.113.11:7726", loaded.baseUrl);
    return loaded.data;
  }

  @Test
  public void noticesAndMessagesArePagedAndOpenInTheMessageScreen() throws Exception {
    UserGongGaoActivity a = Robolectric.buildActivity(UserGongGaoActivity.class).setup().get();
    assertEquals("我的消息", TestSupport.text(a, R.id.top_view_title));
    ListView list = a.findViewById(R.id.my_gonggao_lv);
    // The first page gives ten rows, and the visible footer means more can be loaded.
    TestSupport.waitFor(() -> rows(list) == 10);
    assertEquals(View.VISIBLE, a.findViewById(R.id.foot_view).getVisibility());
    TestSupport.scrollToEnd(list);
    TestSupport.waitFor(() -> rows(list) == 12);   // the draft notice is not listed
    // The footer disappears once the last page is in.
    assertEquals(View.GONE, a.findViewById(R.id.foot_view).getVisibility());
    assertEquals("开馆时间调整", ((UserTongZhiEntity) list.getItemAtPosition(0)).getTitle());
    // Row 0 is a seeded notice and the added notices follow it, so row 11 holds the tenth added
    // one.
    String notice = open(a, list, 11);
    assertTrue(notice, notice.contains("<h2>公告10</h2>") && notice.contains("<p>第10条</p>"));

    a.findViewById(R.id.gonggao_layout_navtab2).performClick();
    TestSupport.waitFor(() -> rows(list) == 10);
    // reader1 (type R1) gets the messages for everyone and for R1, not the one for R2.
    assertEquals("欢迎使用", ((UserTongZhiEntity) list.getItemAtPosition(0)).getTitle());
    assertEquals("借阅提醒", ((UserTongZhiEntity) list.getItemAtPosition(1)).getTitle());
    TestSupport.scrollToEnd(list);
    TestSupport.waitFor(() -> rows(list) == 12);
    // Scrolling to the end again after the last page loads nothing more.
    TestSupport.scrollToEnd(list);
    TestSupport.settle();
    assertEquals(12, rows(list));
    // Two seeded messages come first, so row 2 is the first added message.
    String message = open(a, list, 2);
    assertTrue(message, message.contains("<h2>通知1</h2>") && message.contains("<p>通知正文1</p>"));

    a.findViewById(R.id.gonggao_layout_navtab1).performClick();
    TestSupport.waitFor(() -> rows(list) == 10);
    // The notices' second-page answer arrives after the switch to messages. It must not be added
    // to the message list, which stays at one page with its own first entry on top.
    TestSupport.scrollToEnd(list);   // the second page of notices is asked for
    a.findViewById(R.id.gonggao_layout_navtab2).performClick();   // and the messages before it answers
    TestSupport.waitFor(() -> rows(list) >= 10);
    TestSupport.settle();
    assertEquals(10, rows(list));
    assertEquals("欢迎使用", ((UserTongZhiEntity) list.getItemAtPosition(0)).getTitle());
  }

  @Test
  public void aFailedRequestShowsTheErrorOrAnEmptyList() throws Exception {
    // The current user is kept across freshServer and put back, so the screen has a user while its
    // requests fail against the stopped server.
    UserEntity user = Constants.entityUser;
    TestSupport.freshServer().stop();
    Constants.entityUser = user;
    UserGongGaoActivity a = Robolectric.buildActivity(UserGongGaoActivity.class).setup().get();
    // Waits until the progress dialog has been replaced by the error dialog.
    TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
    assertEquals(Constants.MESSAGE_REQUEST_ERROR, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    a.findViewById(R.id.gonggao_layout_navtab2).performClick();
    // Switching tabs starts a new request, which shows a progress dialog again; once it closes,
    // the list holds no rows.
    Dialog progress = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(progress instanceof ProgressDialog && progress.isShowing());
    TestSupport.waitFor(() -> !progress.isShowing());
    assertEquals(0, rows(a.findViewById(R.id.my_gonggao_lv)));
  }
}
