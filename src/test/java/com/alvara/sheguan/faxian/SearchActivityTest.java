/*
 * Robolectric tests of search. SearchActivity turns a tapped hot word or a typed keyword into a
 * BookListActivity intent carrying title "搜索" and the keyword. That screen loads matches from the
 * test server, shows the total, and pages in more on scroll. A blank keyword is refused with a
 * toast, a keyword with spaces and an ampersand reaches the server whole, and a keyword with no
 * matches hides the total bar.
 */
package com.alvara.sheguan.faxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.alvara.sg.R;
import com.alvara.sg.TestSupport;
import com.alvara.sheguan.shuku.BookListActivity;
import com.alvara.sheguan.user.LoginActivity;
import com.niceapp.lib.tagview.widget.TagListView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J10: hot words and typed keywords lead to BookListActivity's search results. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

  @Before
  public void setUp() throws Exception {
    // Each test starts with a fresh server, so seeded data and state from an earlier test don't
    // carry over.
    TestSupport.freshServer();
  }

  /** The results screen the search screen asked for, opened, with its first page of {@code rows} books. */
  private static BookListActivity results(SearchActivity search, String keyword, int rows) throws Exception {
    // Pops the started intent, so a later call returns only the next screen started.
    Intent intent = shadowOf(search).getNextStartedActivity();
    assertEquals(BookListActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals("搜索", intent.getStringExtra("title"));
    assertEquals(keyword, intent.getStringExtra("search"));
    BookListActivity screen = Robolectric.buildActivity(BookListActivity.class, intent).setup().visible().get();
    ListView list = screen.findViewById(R.id.book_listview);
    TestSupport.waitFor(() -> list.getAdapter().getCount() == rows + 1);   // and the footer row
    return screen;
  }

  private static String total(BookListActivity screen) {
    return ((TextView) screen.findViewById(R.id.sreach_book_num)).getText().toString();
  }

  @Test
  public void aTappedHotWordListsItsBooksWithTheTotal() throws Exception {
    SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
    TagListView tags = search.findViewById(R.id.tagview);
    // The five hot words arrive asynchronously, so the test waits for all the tags to be added
    // before reading the first one.
    TestSupport.waitFor(() -> tags.getChildCount() == 5);
    assertEquals("鲁迅", ((TextView) tags.getChildAt(0)).getText().toString());
    tags.getChildAt(0).performClick();

    BookListActivity screen = results(search, "鲁迅", 2);
    assertEquals("在全平台找到相关图书2本", total(screen));
    // A guest tapping a result is sent to the login screen.
    shadowOf((ListView) screen.findViewById(R.id.book_listview)).performItemClick(1);
    assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aTypedKeywordPagesItsResultsAndABlankOneIsRefused() throws Exception {
    TestSupport.freshServer(12);   // 13 books by 曹雪芹
    SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
    EditText box = search.findViewById(R.id.search_et_content1);
    // A keyword of only spaces counts as blank: it is refused with a toast and no screen is
    // started.
    box.setText("  ");
    search.findViewById(R.id.top_view_textbtn_right1).performClick();
    assertEquals("请输入书名或作者", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(search).getNextStartedActivity());

    box.setText("曹雪芹");
    search.findViewById(R.id.top_view_textbtn_right1).performClick();
    // The first page holds 10 of the 13 books, so the adapter count is 11 with the footer.
    // Scrolling to the end loads the other 3, giving 13 rows plus the footer, which is 14.
    BookListActivity screen = results(search, "曹雪芹", 10);
    assertEquals("在全平台找到相关图书13本", total(screen));
    ListView list = screen.findViewById(R.id.book_listview);
    TestSupport.scrollToEnd(list);
    TestSupport.waitFor(() -> list.getAdapter().getCount() == 14);
  }

  @Test
  public void aKeywordWithSpacesAndAmpersandsArrivesWhole() throws Exception {
    // Renames the first seeded book so it contains the typed keyword. A total of 1 shows the
    // keyword was cut at neither the space nor the ampersand.
    TestSupport.freshServer(seed -> seed.getJSONArray("books").getJSONObject(0).put("bookName", "红楼梦 & 脂砚斋评"));
    SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
    ((EditText) search.findViewById(R.id.search_et_content1)).setText("梦 & 脂");
    search.findViewById(R.id.top_view_textbtn_right1).performClick();
    assertEquals("在全平台找到相关图书1本", total(results(search, "梦 & 脂", 1)));
  }

  @Test
  public void aKeywordWithoutBooksSaysSo() throws Exception {
    // Starts the results screen directly, without SearchActivity, using a keyword the default seed
    // has no books for.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookListActivity.class)
        .putExtra("title", "搜索").putExtra("search", "金庸");
    BookListActivity screen = Robolectric.buildActivity(BookListActivity.class, intent).setup().get();
    TestSupport.waitFor(() -> "当前没有获取到图书".equals(ShadowToast.getTextOfLatestToast()));
    // With no matches, the total bar is hidden instead of showing a count of zero.
    assertEquals(View.GONE, screen.findViewById(R.id.sreach_total_linear).getVisibility());
  }
}
