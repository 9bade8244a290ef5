/*
 * Robolectric tests of HotActivity. A guest sees the banner carousel and six ranking tiles, each
 * of which opens BookListActivityTwo with its own title, while the purchased-books entry sends the
 * guest to login. A saved login is replayed against the test server: this fills
 * Constants.entityUser, loads the purchased grid in pages, reloads it on pull-to-refresh, and
 * keeps the carousel still while it is off screen. A saved login the server no longer knows opens
 * the login screen and leaves the grid empty.
 */
package com.alvara.sheguan.hot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import com.alvara.sg.R;
import com.alvara.sg.TestSupport;
import com.alvara.sheguan.adapter.BookAdapter;
import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.faxian.SearchActivity;
import com.alvara.sheguan.shuku.BookInfoActivity;
import com.alvara.sheguan.shuku.BookListActivityTwo;
import com.alvara.sheguan.user.LoginActivity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.UserPreferences;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HotActivityTest {

  @Before
  public void setUp() throws Exception {
    TestSupport.freshServer();
  }

  /**
   * Pops the next started intent and asserts its target, so each click must start exactly the
   * expected screen, in order.
   */
  private static Intent next(HotActivity hot, Class<?> expected) {
    Intent intent = shadowOf(hot).getNextStartedActivity();
    assertEquals(expected.getName(), intent.getComponent().getClassName());
    return intent;
  }

  /**
   * The list carries header views, so its adapter is a HeaderViewListAdapter, and the grid's
   * BookAdapter is the adapter it wraps.
   */
  private static BookAdapter grid(HotActivity hot) {
    ListView list = hot.findViewById(R.id.hot_listview1);
    return (BookAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
  }

  @Test
  public void guestSeesBannersAndRankingsAndIsSentToLogin() throws Exception {
    HotActivity hot = Robolectric.buildActivity(HotActivity.class).setup().get();
    // The carousel's ViewPager is the first child of the TestProgressBar container, and it gets
    // its adapter only once the banners have loaded.
    ViewPager pager = (ViewPager) ((TestProgressBar) hot.findViewById(R.id.testviewpager)).getChildAt(0);
    TestSupport.waitFor(() -> pager.getAdapter() != null);
    assertEquals(4, pager.getAdapter().getCount());   // the two carousel banners, padded at both ends

    int[] tiles = {R.id.rm_layout_tab1_11, R.id.rm_layout_tab1_12, R.id.rm_layout_tab1_13,
        R.id.rm_layout_tab1_21, R.id.rm_layout_tab1_22, R.id.rm_layout_tab1_23};
    String[] titles = {"新书推荐", "畅销榜", "读者荐购", "馆配好书", "出版社推荐", "人气榜"};
    for (int i = 0; i < tiles.length; i++) {
      hot.findViewById(tiles[i]).performClick();
      assertEquals(titles[i], next(hot, BookListActivityTwo.class).getStringExtra("title"));
    }
    hot.findViewById(R.id.hot_sreach).performClick();
    next(hot, LoginActivity.class);
    hot.findViewById(R.id.nav_btn_serach).performClick();
    next(hot, SearchActivity.class);
    // A guest's purchased grid stays empty.
    assertEquals(0, grid(hot).getCount());

    SwipeRefreshLayout refresh = hot.findViewById(R.id.hot_refush);
    // Setting the spinner does not call the listener, so the test invokes the listener stored in
    // the private mListener field, as a pull gesture would. For a guest, the refresh must stop the
    // spinner at once.
    refresh.setRefreshing(true);   // a guest pulls the list down
    ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
    assertFalse(refresh.isRefreshing());
  }

  @Test
  public void savedLoginLoadsThePurchasedGridWithPagingAndRefresh() throws Exception {
    TestSupport.freshServer(12);   // 17 purchased books: a page of 12, then 5
    UserPreferences.saveUserLoginEntity(RuntimeEnvironment.getApplication(), TestSupport.login("reader1", "pass1234"));
    // Clearing the static user makes HotActivity log in again from the saved preferences, which
    // sets entityUser to the server's user u1.
    Constants.entityUser = null;
    HotActivity hot = Robolectric.buildActivity(HotActivity.class).setup().visible().get();
    BookAdapter grid = grid(hot);
    TestSupport.waitFor(() -> grid.mListEntity.size() == 12);
    assertEquals("u1", Constants.entityUser.id);
    // 12 books show as 4 adapter rows, so each grid row holds three books.
    assertEquals(4, grid.getCount());

    ListView list = hot.findViewById(R.id.hot_listview1);
    TestSupport.scrollToEnd(list);
    TestSupport.waitFor(() -> grid.mListEntity.size() == 17);
    // A second scroll at the end must not fetch past the 17th book. Settling lets any such request
    // finish before the count is checked.
    TestSupport.scrollToEnd(list);
    TestSupport.settle();
    assertEquals(17, grid.mListEntity.size());   // no page after the last

    TestProgressBar banner = hot.findViewById(R.id.testviewpager);
    ViewPager pager = (ViewPager) banner.getChildAt(0);
    int shown = pager.getCurrentItem();
    // Five seconds of looper time is enough for the attached carousel to advance one page.
    // Scrolled off, the banner is detached, so the page must stay the same.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertFalse(banner.isAttachedToWindow());
    assertEquals(shown, pager.getCurrentItem());   // off screen, the carousel rests
    list.setSelection(0);
    TestSupport.settle();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertEquals(shown + 1, pager.getCurrentItem());   // back on screen, it turns again

    SwipeRefreshLayout refresh = hot.findViewById(R.id.hot_refush);
    ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
    // Refreshing replaces the 17 loaded books with the first page of 12 again.
    TestSupport.waitFor(() -> grid.mListEntity.size() == 12);

    list.setSelection(0);
    TestSupport.settle();
    // Child 1 is the first grid row after the header, and its first cell holds the first purchased
    // book.
    list.getChildAt(1).findViewById(R.id.row_book_ly_1).performClick();
    assertEquals("红楼梦", ((BookEntity) next(hot, BookInfoActivity.class).getSerializableExtra("entity")).bookName);
    // With a user logged in, the entry that sent the guest to login now opens the purchased-books
    // list, marked by ishotyigoubook.
    hot.findViewById(R.id.hot_sreach).performClick();
    Intent bought = next(hot, BookListActivityTwo.class);
    assertEquals("已购图书", bought.getStringExtra("title"));
    assertTrue(bought.getBooleanExtra("ishotyigoubook", false));
  }

  @Test
  public void expiredSavedLoginOpensLogin() throws Exception {
    UserPreferences.saveUserLoginEntity(RuntimeEnvironment.getApplication(), TestSupport.login("reader2", "pass5678"));
    TestSupport.freshServer();   // a new server knows no saved TGT
    HotActivity hot = Robolectric.buildActivity(HotActivity.class).setup().get();
    // The saved login is checked asynchronously. The test polls with peek, which leaves the intent
    // in place, before next pops it.
    TestSupport.waitFor(() -> shadowOf(hot).peekNextStartedActivity() != null);
    next(hot, LoginActivity.class);
    assertEquals(0, grid(hot).mListEntity.size());
  }
}
