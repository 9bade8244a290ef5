/*
 * Checks the personal book lists. onDetail sends one of the detail screen's requests for each
 * given book, and the list screen opened with the matching type then shows what the server kept.
 * Other tests check the recommendations parser's handling of pictures, paging by twenty, and the
 * toast shown when the login data is replaced.
 */
package com.alvara.sheguan.shuku;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import com.alvara.sg.R;
import com.alvara.sg.TestSupport;
import com.alvara.sheguan.adapter.BookAdapter;
import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.HttpRequestEntity;
import com.alvara.sheguan.json.JianDuJsonParser;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.WHTTHttpRequestCallBack;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YijiBookListActivityTest {

  /**
   * Matches the two-argument request methods of RemoteUtils, so one helper can send any of them by
   * method reference.
   */
  private interface Call {
    void send(String bookId, WHTTHttpRequestCallBack back);
  }

  /** Sends the detail screen's request for each book and waits for its success. */
  private static void onDetail(Call call, String... books) throws Exception {
    for (String book : books) {
      // The one-slot array lets the callback hand back its result, and each request must succeed
      // before the next is sent.
      HttpRequestEntity[] done = new HttpRequestEntity[1];
      call.send(book, o -> done[0] = (HttpRequestEntity) o);
      TestSupport.waitFor(() -> done[0] != null && done[0].success);
    }
  }

  private static YijiBookListActivity open(String title, String type) {
    Intent intent = new Intent().putExtra("title", title).putExtra("type", type);
    YijiBookListActivity a = Robolectric.buildActivity(YijiBookListActivity.class, intent).setup().get();
    // Asserts that the title extra reaches the top bar before the screen is used.
    assertEquals(title, TestSupport.text(a, R.id.top_view_title));
    return a;
  }

  private static int books(ListView list) {
    return ((BookAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).mListEntity.size();
  }

  @Test
  public void myListsShowWhatTheServerKeptFromTheDetailScreen() throws Exception {
    TestSupport.freshServer();
    TestSupport.login("reader1", "pass1234");
    onDetail(RemoteUtils::requestBookCollect, "b5");
    onDetail(RemoteUtils::requestBookJG, "b4");
    onDetail(RemoteUtils::requestBookJD, "b6");
    // Each entry holds the screen title, the type extra, and the first row's book names joined by
    // a space. The second name belongs to slot 2, the book the tap opens.
    String[][] lists = {{"我的收藏", "collection", "西游记 呐喊"}, {"我的荐购", "recommend", "三国演义 水浒传"}, {"我的荐读", "jiandu", "红楼梦 边城"}};
    for (String[] l : lists) {
      YijiBookListActivity a = open(l[0], l[1]);
      ListView list = a.findViewById(R.id.book_listview);
      TestSupport.waitFor(() -> TestSupport.bookRow(list, 0).equals(l[2]));
      list.getChildAt(0).findViewById(R.id.row_book_ly_2).performClick();
      Intent detail = shadowOf(a).getNextStartedActivity();
      assertEquals(BookInfoActivity.class.getName(), detail.getComponent().getClassName());
      assertEquals(l[2].split(" ")[1], ((BookEntity) detail.getSerializableExtra("entity")).bookName);
    }
  }

  @Test
  public void readingRecommendationsTakeAPictureGivenAsPlainText() {
    JianDuJsonParser parser = new JianDuJsonParser();
    // bookPictures is given once as a plain path and once as an array of objects with filePath,
    // and both must become the same full URL form.
    parser.setJson("{'status':'1','data':{'list':[{'id':'b1','bookName':'红楼梦','bookAuthor':'曹雪芹','bookPictures':'cover/b1.jpg',"
        + "'bookPrice':'25.00'},{'id':'b2','bookName':'边城','bookAuthor':'沈从文','bookPictures':[{'filePath':'cover/b2.jpg'}],'bookPrice':'20.00'}]}}");
    List<BookEntity> books = parser.parser().list;
    assertEquals(2, books.size());
    assertEquals("http://203.0.113.10/591/ebooks/cover/b1.jpg", books.get(0).bookPicture);
    assertEquals("http://203.0.113.10/591/ebooks/cover/b2.jpg", books.get(1).bookPicture);
  }

  @Test
  public void aFullPageOfTwentyLoadsTheNextOne() throws Exception {
    TestSupport.freshServer(21);
    TestSupport.login("reader1", "pass1234");
    String[] more = new String[21];
    for (int i = 0; i < 21; i++) {
      more[i] = "x" + (i + 1);
    }
    // The first page holds 20 books and keeps the footer showing. Scrolling brings the rest, 22 in
    // all, and hides the footer, and a further scroll loads nothing more.
    onDetail(RemoteUtils::requestBookCollect, more);
    YijiBookListActivity a = open("我的收藏", "collection");
    ListView list = a.findViewById(R.id.book_listview);
    TestSupport.waitFor(() -> books(list) == 20);
    assertEquals(View.VISIBLE, a.findViewById(R.id.foot_view).getVisibility());
    TestSupport.scrollToEnd(list);
    TestSupport.waitFor(() -> books(list) == 22);
    assertEquals(View.GONE, a.findViewById(R.id.foot_view).getVisibility());
    TestSupport.scrollToEnd(list);
    TestSupport.settle();
    assertEquals(22, books(list));
  }

  @Test
  public void anExpiredTicketIsToastedOnTheReadingRecommendations() throws Exception {
    TestSupport.freshServer();
    TestSupport.login("reader1", "pass1234");
    // The login data is replaced after logging in, and the list screen must then toast 请先登录.
    Constants.LoginData = "expired";
    open("我的荐读", "jiandu");
    TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
  }
}
