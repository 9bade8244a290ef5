/*
 * Drives the category flow. A type button asks the server for that type's categories and starts
 * the category list with them in the intent. The list shows them sorted by number beside a side
 * index, and a tapped category opens its book list. categoriesOf is the shared first step; tests
 * either build the next screen from the intent it returns or read its extras directly. setUp gives
 * each test a fresh server, and the failure test stops its own server.
 */
package com.alvara.sheguan.shuku;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.alvara.sg.R;
import com.alvara.sg.TestSupport;
import com.alvara.sheguan.Sidebar;
import com.alvara.sheguan.adapter.Book2jiAdapter;
import com.alvara.sheguan.entity.BookTypeEntity;
import com.alvara.sheguan.entity.BookTypeListEntity;
import com.alvara.shenguan.utils.Constants;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J13: categories by classification type, the sorted category list with its index, a category's books. */
@RunWith(RobolectricTestRunner.class)
public class FenleiTest {

  @Before
  public void setUp() throws Exception {
    TestSupport.freshServer();
  }

  /** Taps the type button and waits for the category list the screen then starts. */
  private static Intent categoriesOf(int buttonId) throws Exception {
    Activity fenlei = Robolectric.buildActivity(FenleiActivity.class).setup().get();
    fenlei.findViewById(buttonId).performClick();
    // The request is answered off the main thread, so the started activity is polled; the one-slot
    // array lets the lambda keep the intent it found.
    Intent[] next = new Intent[1];
    TestSupport.waitFor(() -> (next[0] = shadowOf(fenlei).getNextStartedActivity()) != null);
    assertEquals(FenleiListActivity.class.getName(), next[0].getComponent().getClassName());
    return next[0];
  }

  private static String row(ListView list, int position, int textId) {
    // getChildAt counts only laid-out rows, so the adapter position is shifted by the first
    // visible one; position 19 with first visible 3 reads child 16.
    return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(textId)).getText().toString();
  }

  @Test
  public void aTypeListsItsCategoriesAndACategoryListsItsBooks() throws Exception {
    Activity categories = Robolectric.buildActivity(FenleiListActivity.class, categoriesOf(R.id.fenlei_layout_putong)).setup().visible().get();
    assertEquals("中图类型书籍", ((TextView) categories.findViewById(R.id.top_view_title)).getText().toString());
    ListView list = categories.findViewById(R.id.list);
    assertEquals(2, list.getCount());
    assertEquals("文学", row(list, 0, R.id.contact_tv_name));
    assertEquals("J", row(list, 1, R.id.contact_tv_number));

    // The intent this click starts builds the book list, whose title is the tapped category's name
    // and whose adapter sits behind a header wrapper.
    list.performItemClick(list.getChildAt(1), 1, 1);
    Intent next = shadowOf(categories).getNextStartedActivity();
    assertEquals(BookListActivityTwo.class.getName(), next.getComponent().getClassName());
    Activity books = Robolectric.buildActivity(BookListActivityTwo.class, next).setup().get();
    assertEquals("艺术", ((TextView) books.findViewById(R.id.top_view_title)).getText().toString());
    Book2jiAdapter adapter = (Book2jiAdapter) ((HeaderViewListAdapter)
        ((ListView) books.findViewById(R.id.book_listview)).getAdapter()).getWrappedAdapter();
    // Books load asynchronously, so the count is polled before the single entry is checked.
    TestSupport.waitFor(() -> adapter.getCount() > 0);
    assertEquals(1, adapter.getCount());
    assertEquals("雷雨", adapter.mListEntity.get(0).bookName);
  }

  @Test
  public void theSubjectTypeListsOnlyItsOwnCategories() throws Exception {
    Intent next = categoriesOf(R.id.fenlei_layout_guomin);
    assertEquals("学科类型书籍", next.getStringExtra("title"));
    BookTypeListEntity entity = (BookTypeListEntity) next.getSerializableExtra("entity");
    assertEquals(2, entity.list.size());
    // Each category handed over must carry classification type "3", so this list holds that type's
    // categories and no others.
    for (BookTypeEntity t : entity.list) {
      assertEquals("3", t.c_classificationType);
    }
  }

  @Test
  public void categoriesSortByNumberAsTextAndTheIndexMovesTheList() throws Exception {
    BookTypeListEntity entity = new BookTypeListEntity();
    entity.list = new ArrayList<>();
    // Numbers 20 down to 1, sorted as text, come out "1", "10" … "19", "2", "20", "3" … "9", so
    // row 1 is "10" and the last row, 19, is "9".
    for (int i = 20; i >= 1; i--) {
      BookTypeEntity t = new BookTypeEntity();
      t.c_classificationNumber = String.valueOf(i);
      t.c_classificationName = "类" + i;
      entity.list.add(t);
    }
    Intent intent = new Intent().putExtra("entity", entity).putExtra("title", "学科类型书籍");
    Activity categories = Robolectric.buildActivity(FenleiListActivity.class, intent).setup().visible().get();
    ListView list = categories.findViewById(R.id.list);
    assertEquals("1", row(list, 0, R.id.contact_tv_number));
    assertEquals("10", row(list, 1, R.id.contact_tv_number));

    Sidebar sidebar = categories.findViewById(R.id.sidebar);
    long t = SystemClock.uptimeMillis();
    // A touch one pixel above the sidebar's bottom hits its last index entry, which must scroll
    // the list until row 19 is the last one visible.
    sidebar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, sidebar.getHeight() - 1, 0));
    TestSupport.settle();
    assertEquals(19, list.getLastVisiblePosition());
    assertEquals("9", row(list, 19, R.id.contact_tv_number));
  }

  @Test
  public void aFailedRequestShowsTheMessageAndStaysOnTheTypes() throws Exception {
    // The server is stopped before the screen opens, so the request fails; the dialog is polled
    // for the error message, and no screen may have started.
    TestSupport.freshServer().stop();
    Activity fenlei = Robolectric.buildActivity(FenleiActivity.class).setup().get();
    fenlei.findViewById(R.id.fenlei_layout_guoji).performClick();
    TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
        && Constants.MESSAGE_REQUEST_ERROR.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    assertEquals(null, shadowOf(fenlei).getNextStartedActivity());
  }
}
