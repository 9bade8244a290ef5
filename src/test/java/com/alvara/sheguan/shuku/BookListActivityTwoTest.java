/*
 * Tests BookListActivityTwo in the modes its callers open. It also provides static helpers that
 * BookListActivityTest imports: mode builds the intent with a "title" extra, books unwraps the
 * Book2jiAdapter, and open and firstBook wait for the first page. There is no login in setUp:
 * tests that need a user log in themselves, so the category list taps through to login. The tests
 * cover the bookstore opened from the shelf, searching and clearing in the list, ranking orders,
 * category, topic and purchased lists, and an unknown mode.
 */
package com.alvara.sheguan.shuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.alvara.sg.R;
import com.alvara.sg.TestSupport;
import com.alvara.sheguan.adapter.Book2jiAdapter;
import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.BookTypeEntity;
import com.alvara.sheguan.user.LoginActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J11: BookListActivityTwo in each mode its callers open. */
@RunWith(RobolectricTestRunner.class)
public class BookListActivityTwoTest {

  @Before
  public void setUp() throws Exception {
    TestSupport.freshServer();
  }

  static Intent mode(Class<?> screen, String title) {
    return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("title", title);
  }

  static Book2jiAdapter books(ListView list) {
    // The ListView wraps Book2jiAdapter in a HeaderViewListAdapter for its footer row, so the real
    // adapter is unwrapped.
    return (Book2jiAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
  }

  /** Opens the screen and waits for its first page of {@code rows} books. */
  static ListView open(android.app.Activity screen, int rows) throws Exception {
    ListView list = screen.findViewById(R.id.book_listview);
    // The exact count is polled, so callers know the whole first page has arrived before they act.
    TestSupport.waitFor(() -> books(list).getCount() == rows);
    return list;
  }

  /** The first book the screen lists once its first page is in. */
  static String firstBook(android.app.Activity screen) throws Exception {
    ListView list = screen.findViewById(R.id.book_listview);
    TestSupport.waitFor(() -> books(list).getCount() > 0);
    // Any count above zero is enough here, and the name is read from the adapter's mListEntity.
    return books(list).mListEntity.get(0).bookName;
  }

  private static BookListActivityTwo start(Intent intent) {
    return Robolectric.buildActivity(BookListActivityTwo.class, intent).setup().visible().get();
  }

  private static String toastAfterTap(ListView list, int position) throws Exception {
    // Clearing first keeps a toast from an earlier tap from ending the wait.
    ShadowToast.reset();
    shadowOf(list).performItemClick(position);
    TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    return ShadowToast.getTextOfLatestToast();
  }

  @Test
  public void fromTheShelfAddTileTheOnlineStoreAddsATappedBookToTheShelf() throws Exception {
    TestSupport.login("reader1", "pass1234");   // shelf: 红楼梦, 呐喊
    // With isFromShuJia set, a tapped book is added to the shelf instead of opening its detail.
    BookListActivityTwo store = start(mode(BookListActivityTwo.class, "在线书城")
        .putExtra("ishotyigoubook", true).putExtra("isFromShuJia", true));
    ListView list = open(store, 10);
    assertEquals(View.VISIBLE, store.findViewById(R.id.booklist_sreachbook_rela).getVisibility());
    assertEquals("雷雨", books(list).mListEntity.get(0).bookName);   // newest first
    TestSupport.scrollToEnd(list);
    // Ten books per page, and a second page brings the total to 12.
    TestSupport.waitFor(() -> books(list).getCount() == 12);

    assertEquals("已加入书架", toastAfterTap(list, 0));
    // Tapping the same book again gives the already-on-shelf toast, and no screen is ever started.
    assertEquals("此书已在书架中", toastAfterTap(list, 0));
    assertNull(shadowOf(store).getNextStartedActivity());
  }

  @Test
  public void inListSearchFiltersAndClearingRestoresTheWholeList() throws Exception {
    TestSupport.login("reader1", "pass1234");
    BookListActivityTwo store = start(mode(BookListActivityTwo.class, "在线书城").putExtra("ishotyigoubook", true));
    ListView list = open(store, 10);
    TestSupport.tap(list, 10);   // the "load more" row under the books opens nothing
    assertNull(shadowOf(store).getNextStartedActivity());
    EditText box = store.findViewById(R.id.search_et_content);
    View search = store.findViewById(R.id.booklist_sreachbtn);
    shadowOf(store).setCurrentFocus(box);   // the typist's focus, which Robolectric keeps apart
    // Input made only of spaces is refused with a toast.
    box.setText("  ");
    search.performClick();
    assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
    box.setText("鲁 迅");
    search.performClick();
    TestSupport.waitFor(() -> books(list).getCount() == 2);
    assertEquals("朝花夕拾", books(list).mListEntity.get(0).bookName);

    // Settling lets layout finish, so the box has a width for the touch position.
    TestSupport.settle();
    long t = SystemClock.uptimeMillis();
    // x lands one pixel inside the right padding area, where the clear icon sits. The down and up
    // events 50 ms apart form a tap, which empties the box and reloads all ten books.
    float x = box.getWidth() - box.getTotalPaddingRight() + 1;
    box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
    box.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
    assertEquals("", box.getText().toString());
    TestSupport.waitFor(() -> books(list).getCount() == 10);
    TestSupport.scrollToEnd(list);
    // After clearing, scrolling loads the second page unfiltered, reaching 12.
    TestSupport.waitFor(() -> books(list).getCount() == 12);   // later pages are unfiltered too
  }

  @Test
  public void eachRankingListsItsOwnOrder() throws Exception {
    // Each pair is a ranking title and its expected first book; the title is the assertion
    // message.
    String[][] firsts = {{"新书推荐", "雷雨"}, {"畅销榜", "红楼梦"}, {"读者荐购", "三国演义"},
        {"馆配好书", "西游记"}, {"出版社推荐", "三国演义"}, {"人气榜", "红楼梦"}};
    for (String[] ranking : firsts) {
      assertEquals(ranking[0], ranking[1], firstBook(start(mode(BookListActivityTwo.class, ranking[0]))));
    }
  }

  @Test
  public void purchasedCategoryAndTopicListsOpenTheirBooks() throws Exception {
    BookTypeEntity art = new BookTypeEntity();
    art.c_classificationId = "t2";
    art.c_classificationType = "1";
    art.c_classificationNumber = "J";
    art.c_classificationName = "艺术";
    BookListActivityTwo category = start(mode(BookListActivityTwo.class, "entity_bookType").putExtra("entity", art));
    ListView list = open(category, 1);
    // The category's name becomes the screen title, and with no login a tapped book opens the
    // login screen.
    assertEquals("艺术", ((TextView) category.findViewById(R.id.top_view_title)).getText().toString());
    shadowOf(list).performItemClick(0);
    assertEquals(LoginActivity.class.getName(), shadowOf(category).getNextStartedActivity().getComponent().getClassName());

    // Logged in as reader2, tapping the topic's second book opens its detail with that book's
    // entity.
    TestSupport.login("reader2", "pass5678");
    BookListActivityTwo topic = start(mode(BookListActivityTwo.class, "鲁迅作品").putExtra("id", "c2"));
    list = open(topic, 2);
    shadowOf(list).performItemClick(1);
    Intent detail = shadowOf(topic).getNextStartedActivity();
    assertEquals(BookInfoActivity.class.getName(), detail.getComponent().getClassName());
    assertEquals("朝花夕拾", ((BookEntity) detail.getSerializableExtra("entity")).bookName);

    // The purchased list, opened with ishotyigoubook, shows five books.
    open(start(mode(BookListActivityTwo.class, "已购图书").putExtra("ishotyigoubook", true)), 5);
  }

  @Test
  public void aModeWithoutListOrTopicSaysDataErrorAndCloses() throws Exception {
    // A title with no list and no topic id gives the data-error toast and closes the screen.
    BookListActivityTwo screen = start(mode(BookListActivityTwo.class, "未知"));
    assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
    assertTrue(screen.isFinishing());
  }
}
