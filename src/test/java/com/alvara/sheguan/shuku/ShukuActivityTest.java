/*
 * Checks the Store tab. open builds the screen and waits until its adapter holds a given number of
 * books from the test server, and nameAt and clickBook reach row views by list position. Books
 * show three per row below a header; a tap opens the detail screen or login, scrolling to the end
 * loads another page, and a pull reloads the first. Header entries open other screens. biggerStore
 * reseeds the server so lists need a second page, and the topic-column test uses it too.
 */
package com.alvara.sheguan.shuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.alvara.sg.R;
import com.alvara.sg.TestSupport;
import com.alvara.sheguan.adapter.BookAdapter;
import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.faxian.SearchActivity;
import com.alvara.sheguan.user.LoginActivity;
import com.alvara.shenguan.utils.Constants;
import java.lang.reflect.Field;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J12: the Store tab's newest books, paging, pull-to-refresh and header entries. */
@RunWith(RobolectricTestRunner.class)
public class ShukuActivityTest {

  /**
   * Set by open and read by the helpers, so every test calls open first.
   */
  private ShukuActivity activity;
  private ListView list;
  private BookAdapter adapter;

  @Before
  public void setUp() throws Exception {
    TestSupport.freshServer();
  }

  /** A fresh server whose seed has three more (older) books and three more columns, so lists span two pages. */
  static void biggerStore() throws Exception {
    TestSupport.freshServer(seed -> {
      JSONArray books = seed.getJSONArray("books");
      JSONArray columns = seed.getJSONArray("columns");
      for (int i = 1; i <= 3; i++) {
        // Each extra book copies the first seeded one through its JSON text, leaving the original
        // object untouched, and gets a new id and name and a small uploadDate; the paging test
        // finds "旧书1" last, at index 14. Columns are copied the same way.
        books.put(new JSONObject(books.getJSONObject(0).toString()).put("id", "x" + i).put("bookName", "旧书" + i).put("uploadDate", i));
        columns.put(new JSONObject(columns.getJSONObject(0).toString()).put("id", "y" + i).put("columnName", "专题" + i));
      }
    });
  }

  private void open(int books) throws Exception {
    activity = Robolectric.buildActivity(ShukuActivity.class).setup().visible().get();
    list = activity.findViewById(R.id.shuku_listview);
    // The list wraps the adapter for its header and footer, so the BookAdapter is unwrapped to
    // count books rather than list rows.
    adapter = (BookAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    TestSupport.waitFor(() -> adapter.mListEntity.size() == books);
  }

  private String nameAt(int row, int nameId) {
    return ((TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(nameId)).getText().toString();
  }

  private Intent clickBook(int row, int slotId) {
    list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(slotId).performClick();
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void newestBooksInRowsOfThreeAndABookOpensItsDetail() throws Exception {
    TestSupport.login("reader1", "pass1234");
    open(12);
    // Twelve books in rows of three make four rows.
    assertEquals(4, adapter.getCount());
    // Row 1 follows the header: the three newest books; row 2 starts at the fourth.
    assertEquals("雷雨", nameAt(1, R.id.row_book_tv_name1));
    assertEquals("子夜", nameAt(1, R.id.row_book_tv_name3));
    // List position 2 is the second book row, so its second slot holds the fifth newest book.
    Intent next = clickBook(2, R.id.row_book_ly_2);
    assertEquals(BookInfoActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("围城", ((BookEntity) next.getSerializableExtra("entity")).bookName);
  }

  @Test
  public void aBookOpensLoginWhenNobodyIsLoggedIn() throws Exception {
    open(12);
    Intent next = clickBook(1, R.id.row_book_ly_1);
    assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
  }

  @Test
  public void scrollingToTheEndLoadsTheNextPageAndPullingDownStartsOver() throws Exception {
    biggerStore();
    open(12);
    View footer = (View) activity.findViewById(R.id.foot_view).getParent();
    // The first page of 12 leaves the footer showing; the second page brings the total to 15,
    // making five rows, and hides the footer.
    assertEquals(View.VISIBLE, footer.getVisibility());
    TestSupport.scrollToEnd(list);
    TestSupport.waitFor(() -> adapter.mListEntity.size() == 15);
    assertEquals(5, adapter.getCount());
    assertEquals("旧书1", adapter.mListEntity.get(14).bookName);
    assertEquals(View.GONE, footer.getVisibility());

    // A pull calls the layout's listener when the spinner's view animation ends, which Robolectric doesn't draw.
    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.shuku_refush))).onRefresh();
    TestSupport.waitFor(() -> adapter.mListEntity.size() == 12);
    assertEquals("雷雨", adapter.mListEntity.get(0).bookName);
  }

  @Test
  public void headerEntriesOpenCategoriesTopicsOnlineStoreAndSearch() throws Exception {
    open(12);
    activity.findViewById(R.id.shuku_layout_fenlei).performClick();
    assertEquals(FenleiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    activity.findViewById(R.id.shuku_layout_remen).performClick();
    assertEquals(ZhuanTiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    activity.findViewById(R.id.hot_sreach).performClick();
    Intent store = shadowOf(activity).getNextStartedActivity();
    assertEquals(BookListActivityTwo.class.getName(), store.getComponent().getClassName());
    assertEquals("在线书城", store.getStringExtra("title"));
    assertTrue(store.getBooleanExtra("ishotyigoubook", false));
    activity.findViewById(R.id.nav_btn_serach).performClick();
    assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aFailedRequestShowsTheMessage() throws Exception {
    // With the server stopped, the first load fails: open waits for zero books, then the error
    // toast is polled and the footer must be hidden.
    TestSupport.freshServer().stop();
    open(0);
    TestSupport.waitFor(() -> Constants.MESSAGE_REQUEST_ERROR.equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(View.GONE, ((View) activity.findViewById(R.id.foot_view).getParent()).getVisibility());
  }
}
