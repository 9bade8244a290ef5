/*
 * Tests BookListActivity's list modes, each chosen by the "title" extra, using the static helpers
 * of BookListActivityTwoTest for intents, adapters and waits. Each test starts against a fresh
 * server with reader1 logged in and makes the activity visible before checking it. The tests check
 * the first book of each mode, searching within a mode, and paging, including paging while a
 * search is active.
 */
package com.alvara.sheguan.shuku;

import static com.alvara.sheguan.shuku.BookListActivityTwoTest.books;
import static com.alvara.sheguan.shuku.BookListActivityTwoTest.firstBook;
import static com.alvara.sheguan.shuku.BookListActivityTwoTest.mode;
import static com.alvara.sheguan.shuku.BookListActivityTwoTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.alvara.sg.R;
import com.alvara.sg.TestSupport;
import com.alvara.sheguan.entity.BookTypeEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J35: BookListActivity's modes other than search, which nothing in the app opens (免费排行 aside). */
@RunWith(RobolectricTestRunner.class)
public class BookListActivityTest {

  @Before
  public void setUp() throws Exception {
    TestSupport.freshServer();
    TestSupport.login("reader1", "pass1234");
  }

  private static BookListActivity start(Intent intent) {
    // visible() is added after setup so the window is shown along with the activity's lifecycle.
    return Robolectric.buildActivity(BookListActivity.class, intent).setup().visible().get();
  }

  @Test
  public void eachModeLoadsItsOwnList() throws Exception {
    // Each pair is a mode title and the book expected first; the title is also the assertion
    // message, so a failure names the mode.
    String[][] firsts = {{"评分力荐", "红楼梦"}, {"图书排行", "红楼梦"}, {"荐购排行", "三国演义"}, {"推荐排行", "红楼梦"},
        {"人气榜", "红楼梦"}, {"新书推荐", "雷雨"}, {"畅销榜", "红楼梦"}, {"馆配好书", "西游记"}, {"读者荐购", "三国演义"},
        {"出版社推荐", "呐喊"}, {"限时免费", "呐喊"}, {"免费章节", "三国演义"}, {"免费排行", "呐喊"}, {"已购图书", "红楼梦"}};
    for (String[] m : firsts) {
      assertEquals(m[0], m[1], firstBook(start(mode(BookListActivity.class, m[0]))));
    }
    // The category mode takes a BookTypeEntity extra and the topic mode takes an "id" extra.
    BookTypeEntity type = new BookTypeEntity();
    type.c_classificationType = "1";
    type.c_classificationNumber = "J";
    type.c_classificationName = "艺术";
    assertEquals("雷雨", firstBook(start(mode(BookListActivity.class, "entity_bookType").putExtra("entity", type))));
    assertEquals("呐喊", firstBook(start(mode(BookListActivity.class, "鲁迅作品").putExtra("id", "c2"))));

    // These two modes have no list of their own here, so the only check is that no progress dialog
    // is left showing.
    for (String empty : new String[] {"在线书城", "最新推荐"}) {
      start(mode(BookListActivity.class, empty));
      assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
  }

  private static ListView search(BookListActivity screen, String keyword, int rows) throws Exception {
    ((EditText) screen.findViewById(R.id.search_et_content)).setText(keyword);
    screen.findViewById(R.id.booklist_sreachbtn).performClick();
    ListView list = screen.findViewById(R.id.book_listview);
    TestSupport.waitFor(() -> books(list).getCount() == rows);
    return list;
  }

  @Test
  public void theSearchBarFiltersTheModesList() throws Exception {
    BookListActivity newest = start(mode(BookListActivity.class, "新书推荐"));
    TestSupport.tap(open(newest, 10), 10);   // the "load more" row under the books opens nothing
    assertNull(shadowOf(newest).getNextStartedActivity());
    View bar = newest.findViewById(R.id.booklist_sreachbook_rela);
    assertEquals(View.GONE, bar.getVisibility());
    newest.findViewById(R.id.nav_btn_serach).performClick();
    assertEquals(View.VISIBLE, bar.getVisibility());
    // The space inside the keyword still gives both matches.
    assertEquals("朝花夕拾", books(search(newest, "鲁 迅", 2)).mListEntity.get(0).bookName);
    // An empty keyword is refused with a toast, leaving the two results in place.
    search(newest, "", 2);
    assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

    BookListActivity bought = start(mode(BookListActivity.class, "已购图书").putExtra("ishotyigoubook", true));
    open(bought, 5);
    assertEquals("骆驼祥子", books(search(bought, "老舍", 1)).mListEntity.get(0).bookName);

    BookListActivity store = start(mode(BookListActivity.class, "在线书城").putExtra("ishotyigoubook", true));
    search(store, "鲁迅", 2);
    search(store, "雷雨", 1);

    for (String ranking : new String[] {"读者荐购", "出版社推荐", "人气榜"}) {
      BookListActivity list = start(mode(BookListActivity.class, ranking));
      // firstBook waits for the mode's first page, so the search runs after the initial load.
      firstBook(list);
      assertEquals(ranking, "边城", books(search(list, "边城", 1)).mListEntity.get(0).bookName);
    }
  }

  @Test
  public void laterPagesAddToTheListAndKeepTheSearch() throws Exception {
    TestSupport.freshServer(13);   // 25 books, 14 of them by 曹雪芹
    TestSupport.login("reader1", "pass1234");
    // Pages hold 12 books, so the first page shows 12 and scrolling to the end makes 24.
    ListView best = open(start(mode(BookListActivity.class, "畅销榜")), 12);
    TestSupport.scrollToEnd(best);
    TestSupport.waitFor(() -> books(best).getCount() == 24);

    BookListActivity newest = start(mode(BookListActivity.class, "新书推荐"));
    open(newest, 10);
    // Fourteen books match: 12 come on the first page and the other 2 after scrolling, so later
    // pages keep the keyword.
    ListView found = search(newest, "曹雪芹", 12);
    TestSupport.scrollToEnd(found);
    TestSupport.waitFor(() -> books(found).getCount() == 14);

    BookListActivity topic = start(mode(BookListActivity.class, "现代名家").putExtra("id", "c3"));
    // The topic shows 5 books on its first page and 6 after scrolling; its search then narrows to
    // one.
    TestSupport.scrollToEnd(open(topic, 5));
    open(topic, 6);
    assertEquals("骆驼祥子", books(search(topic, "老舍", 1)).mListEntity.get(0).bookName);
  }
}
