/*
 * Checks the topic-column screen. open builds it and waits until the wrapped adapter holds a given
 * number of columns, each showing up to three books. A book slot opens that book's detail, and a
 * column's more area opens the book list for the column. Scrolling to the end loads the next
 * columns from the reseeded server.
 */
package com.alvara.sheguan.shuku;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.alvara.sg.R;
import com.alvara.sg.TestSupport;
import com.alvara.sheguan.adapter.Book2jiAdapter;
import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.ZhuanTiEntity;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J14: topic columns with up to three books, paging, a book to its detail, "more" to the column's books. */
@RunWith(RobolectricTestRunner.class)
public class ZhuanTiActivityTest {

  private ZhuanTiActivity activity;
  private ListView list;

  @Before
  public void setUp() throws Exception {
    TestSupport.freshServer();
  }

  private void open(int columns) throws Exception {
    activity = Robolectric.buildActivity(ZhuanTiActivity.class).setup().visible().get();
    list = activity.findViewById(R.id.zhuanti_read_lv);
    TestSupport.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == columns);
    // Outside touch mode the list keeps the footer it selected while empty; a finger on the screen would not.
    list.setSelection(0);
    // Idling the main looper for 100 ms lets the list lay out again after the selection moves.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  private View column(int position) {
    // Children are indexed from the first visible position, so the adapter position is shifted
    // before the lookup.
    return list.getChildAt(position - list.getFirstVisiblePosition());
  }

  @Test
  public void columnsShowUpToThreeBooksThatOpenTheirDetailAndMoreOpensTheColumn() throws Exception {
    open(3);
    View first = column(0);
    assertEquals("四大名著", ((TextView) first.findViewById(R.id.zhuantitype_text)).getText().toString());
    assertEquals("三国演义", ((TextView) first.findViewById(R.id.zhuangti_showbook_name3)).getText().toString());
    // The second column's third slot is INVISIBLE rather than GONE, so it still takes its space in
    // the row.
    assertEquals(View.INVISIBLE, column(1).findViewById(R.id.zhuanti_showbook_linear3).getVisibility());

    first.findViewById(R.id.zhuanti_showbook_linear2).performClick();
    Intent detail = shadowOf(activity).getNextStartedActivity();
    assertEquals(BookInfoActivity.class.getName(), detail.getComponent().getClassName());
    assertEquals("西游记", ((BookEntity) detail.getSerializableExtra("entity")).bookName);

    column(1).findViewById(R.id.zhuanti_showmore_rela).performClick();
    Intent more = shadowOf(activity).getNextStartedActivity();
    // The more area's intent carries the column's name as its title, and the book list built from
    // it loads that column's two books.
    assertEquals("鲁迅作品", more.getStringExtra("title"));
    BookListActivityTwo books = Robolectric.buildActivity(BookListActivityTwo.class, more).setup().get();
    Book2jiAdapter adapter = (Book2jiAdapter) ((HeaderViewListAdapter)
        ((ListView) books.findViewById(R.id.book_listview)).getAdapter()).getWrappedAdapter();
    TestSupport.waitFor(() -> adapter.getCount() == 2);
    assertEquals("朝花夕拾", adapter.mListEntity.get(1).bookName);
  }

  @Test
  public void scrollingToTheEndLoadsTheNextColumns() throws Exception {
    ShukuActivityTest.biggerStore();
    // Three seeded columns plus three added make six, and the first load shows five. After the end
    // scroll the wrapping adapter counts 7, the six columns plus its footer, with 专题3 last at
    // position 5.
    open(5);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.foot_view).getVisibility());
    TestSupport.scrollToEnd(list);
    TestSupport.waitFor(() -> list.getAdapter().getCount() == 7);
    assertEquals(View.GONE, activity.findViewById(R.id.foot_view).getVisibility());
    assertEquals("专题3", ((ZhuanTiEntity) list.getAdapter().getItem(5)).getColumnName());
  }
}
