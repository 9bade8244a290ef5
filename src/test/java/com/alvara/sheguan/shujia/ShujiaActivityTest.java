/*
 * Tests the bookshelf screen ShujiaActivity under Robolectric, against a freshly seeded test
 * server with reader1 logged in. Books reach the shelf in two ways: server entries are added
 * through RemoteUtils, and local robot downloads are recorded through FinalDb and
 * RobotDownloadFragment. The helpers then open the activity and poll the BookAdapter behind the
 * list's header wrapper until the expected number of books is listed. The tests drive tiles, the
 * search bar, the long-press menu, paging and the back key from BookInfoActivity. They check the
 * started intents, toasts, view visibility and files on disk.
 */
package com.alvara.sheguan.shujia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import bean.BaseBookEntity;
import bean.ConstantValue;
import com.alvara.sg.R;
import com.alvara.sg.TestSupport;
import com.alvara.sheguan.adapter.BookAdapter;
import com.alvara.sheguan.entity.BookDbEntity;
import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.RobotDownloadEntity;
import com.alvara.sheguan.robot.RobotDownloadFragment;
import com.alvara.sheguan.shuku.BookInfoActivity;
import com.alvara.sheguan.shuku.BookListActivityTwo;
import com.alvara.sheguan.shuku.PDFReaderActivity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.FileUtils;
import com.alvara.shenguan.utils.RemoteUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.tsz.afinal.FinalDb;
import org.geometerplus.android.fbreader.FBReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShujiaActivityTest {

  /**
   * Base of each robot download URL; the book name is appended, and FileUtils.parserFileName
   * derives the stored database name from the result.
   */
  private static final String URL = "http://203.0.113.10/591/ebooks/files/";

  @Before
  public void setUp() throws Exception {
    TestSupport.freshServer();
    TestSupport.login("reader1", "pass1234");   // shelf: b5 呐喊 (free), b1 红楼梦
    // Constants.shujiaback is static, so it is reset before each test to keep one test's value
    // from reaching the next.
    Constants.shujiaback = false;
  }

  /** A book the robot downloaded, recorded as RobotDownloadFragment does; the file kept or not. */
  private static void robotDownload(String name, boolean keepFile) throws Exception {
    RobotDownloadEntity task = new RobotDownloadEntity();
    task.setBookname(name);
    task.setPicture("");
    task.setUrl(URL + name);
    // The book file is created empty under Constants.BOOK_PATH; parent directories are made first
    // so the write works in a fresh sandbox.
    File file = new File(Constants.BOOK_PATH, name);
    file.getParentFile().mkdirs();
    new FileOutputStream(file).close();
    // The local database row ties the shelf entry to the file: name from the URL, absolute path,
    // reading position "0" and the book name as title.
    BookDbEntity db = new BookDbEntity();
    db.setName(FileUtils.parserFileName(task.getUrl()));
    db.setPath(file.getAbsolutePath());
    db.setLastPosition("0");
    db.setTitle(name);
    FinalDb.create(RuntimeEnvironment.getApplication()).save(db);
    RobotDownloadFragment robot = new RobotDownloadFragment();
    // The fragment is never attached, so its context field is set by reflection before
    // shareBookMsg records the entity built from the task.
    ReflectionHelpers.setField(robot, "context", RuntimeEnvironment.getApplication());
    robot.shareBookMsg(robot.getBookEntity(task));
    // With keepFile false the record stays but the file is gone; the paging test checks such a
    // book is not listed.
    if (!keepFile) {
      file.delete();
    }
  }

  /**
   * setup runs create, start and resume, then the helper waits until exactly books entries are
   * listed.
   */
  private static ShujiaActivity open(int books) throws Exception {
    return shown(Robolectric.buildActivity(ShujiaActivity.class).setup().get(), books);
  }

  private static ShujiaActivity shown(ShujiaActivity a, int books) throws Exception {
    // The list fills asynchronously, so the count is polled instead of read once.
    TestSupport.waitFor(() -> names(a).size() == books);
    return a;
  }

  private static BookAdapter adapter(ShujiaActivity a) {
    ListView list = a.findViewById(R.id.shujia_listview);
    // The ListView wraps the BookAdapter in a HeaderViewListAdapter for its header and footer
    // views, so the real adapter is unwrapped.
    return (BookAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
  }

  private static List<String> names(ShujiaActivity a) {
    List<String> names = new ArrayList<String>();
    // Entries are read from getBookList, not getCount, because the adapter counts rows of three
    // tiles.
    for (BookEntity b : adapter(a).getBookList()) {
      names.add(b.bookName);
    }
    return names;
  }

  /** The tile of list entry i (three to a row; entry size() is the add tile). */
  private static View tile(ShujiaActivity a, int i) {
    // Entry i sits in row i / 3, slot i % 3; entry 4 is row 1, second tile, and with two books the
    // add tile (entry 2) is row 0, third tile.
    View row = adapter(a).getView(i / 3, null, a.findViewById(R.id.shujia_listview));
    return row.findViewById(new int[] {R.id.row_book_ly_1, R.id.row_book_ly_2, R.id.row_book_ly_3}[i % 3]);
  }

  private static View tile(ShujiaActivity a, String name) {
    // The name must be listed: indexOf gives -1 otherwise, and -1 % 3 is -1 in Java, so the slot
    // lookup throws.
    return tile(a, names(a).indexOf(name));
  }

  private static Intent next(ShujiaActivity a, Class<?> screen) {
    // getNextStartedActivity consumes the intent, so each call checks the next started screen,
    // asserts its class and returns it for extra checks.
    Intent intent = shadowOf(a).getNextStartedActivity();
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    return intent;
  }

  private static void addToShelf(String... ids) throws Exception {
    // The counter lives in a one-element array so the callbacks can change it; the wait ends once
    // one callback per id has run, whatever each response was.
    final int[] done = {0};
    for (String id : ids) {
      RemoteUtils.getTianJiaShuJia(id, object -> done[0]++);
    }
    TestSupport.waitFor(() -> done[0] == ids.length);
  }

  @Test
  public void shelfPagesServerBooksAndAddsTheFilesDownloadedHere() throws Exception {
    // Two seeded books plus eight added make ten server books; with the one download whose file is
    // kept, eleven entries are expected in all.
    addToShelf("b2", "b3", "b4", "b6", "b7", "b8", "b9", "b10");
    robotDownload("机器人.epub", true);
    robotDownload("已删除.epub", false);
    ShujiaActivity a = open(10);
    List<String> first = names(a);
    assertEquals("机器人.epub", first.get(2));   // after the free books (b6, b5)
    // A visible footer means more pages remain after the first ten entries.
    assertEquals(View.VISIBLE, a.findViewById(R.id.foot_view).getVisibility());

    // The scroll listener is read from the ListView's private mOnScrollListener, so scrolling is
    // faked: every row plus the footer counts as visible, and then going idle asks for the next
    // page.
    AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(a.findViewById(R.id.shujia_listview), "mOnScrollListener");
    int rows = adapter(a).getCount();
    scroll.onScroll(a.findViewById(R.id.shujia_listview), 0, rows + 1, rows + 1);
    scroll.onScrollStateChanged(a.findViewById(R.id.shujia_listview), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    shown(a, 11);
    // The second page is appended without reordering the first ten, and the download whose file
    // was deleted never appears.
    assertEquals(first, names(a).subList(0, 10));
    assertTrue(names(a).contains("红楼梦"));
    assertFalse(names(a).contains("已删除.epub"));
  }

  @Test
  public void tapOpensDownloadedBooksInTheirReaderAndOthersInTheirDetail() throws Exception {
    robotDownload("甲.epub", true);
    robotDownload("乙.pdf", true);
    // Four entries: the two seeded books and the two downloads.
    ShujiaActivity a = open(4);

    // Downloaded tiles open the reader chosen by extension: epub goes to FBReader with a
    // BaseBookEntity that carries the file path, and pdf goes to PDFReaderActivity with the
    // BookDbEntity under "book".
    tile(a, "甲.epub").performClick();
    BaseBookEntity epub = (BaseBookEntity) next(a, FBReader.class).getSerializableExtra(ConstantValue.BASEBOOK);
    assertEquals(new File(Constants.BOOK_PATH, "甲.epub").getAbsolutePath(), epub.getBook_path());

    tile(a, "乙.pdf").performClick();
    BookDbEntity pdf = (BookDbEntity) next(a, PDFReaderActivity.class).getSerializableExtra("book");
    assertEquals("乙.pdf", pdf.getTitle());

    // A server book opens its detail with the entity, xiangqing set to 1, and its id stored in
    // Constants.bookId.
    tile(a, "红楼梦").performClick();
    Intent detail = next(a, BookInfoActivity.class);
    assertEquals("b1", ((BookEntity) detail.getSerializableExtra("entity")).bookId);
    assertEquals(1, detail.getIntExtra("xiangqing", 0));
    assertEquals("b1", Constants.bookId);
  }

  @Test
  public void searchRefusesBlankSaysWhenNothingIsFoundAndLeaves() throws Exception {
    addToShelf("b11");
    robotDownload("丙.epub", true);
    ShujiaActivity a = open(4);
    a.findViewById(R.id.nav_btn_serach).performClick();
    assertEquals(View.VISIBLE, a.findViewById(R.id.shujia_sreachbook_rela).getVisibility());
    EditText keyword = a.findViewById(R.id.shujia_search_et_content);
    shadowOf(a).setCurrentFocus(keyword);   // the user taps the field (Robolectric keeps focus apart)
    View search = a.findViewById(R.id.shujia_booklist_sreachbtn);

    // Input made only of spaces is refused with a toast and no search runs.
    keyword.setText("  ");
    search.performClick();
    assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

    keyword.setText("鲁迅");
    search.performClick();
    // A matching keyword narrows the list to the two matches.
    shown(a, 2);
    assertTrue(names(a).containsAll(Arrays.asList("呐喊", "朝花夕拾")));

    keyword.setText("金庸");
    search.performClick();
    // With no match the empty list comes with a toast, so the test waits for that toast.
    TestSupport.waitFor(() -> "没有找到您搜索的相关书籍".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(0, names(a).size());

    shadowOf(a).setCurrentFocus(null);   // hiding the search bar takes the focus with it
    // The left top button leaves search: all four entries come back and both the bar and the
    // button are hidden.
    a.findViewById(R.id.top_view_btn_left).performClick();
    shown(a, 4);
    assertEquals(View.GONE, a.findViewById(R.id.shujia_sreachbook_rela).getVisibility());
    assertEquals(View.GONE, a.findViewById(R.id.top_view_btn_left).getVisibility());

    a.findViewById(R.id.nav_btn_serach).performClick();
    keyword.setText("红楼");
    search.performClick();
    shown(a, 1);
    a.findViewById(R.id.nav_btn_serach).performClick();   // the search button again also leaves
    shown(a, 4);
    assertEquals(View.GONE, a.findViewById(R.id.shujia_sreachbook_rela).getVisibility());
  }

  @Test
  public void longPressSelectsAndRemovesFromServerAndDeviceOrCancels() throws Exception {
    addToShelf("b2");
    robotDownload("丁.epub", true);
    ShujiaActivity a = open(4);
    View menu = a.findViewById(R.id.shujia_layout_menu);
    View remove = a.findViewById(R.id.yichushujia_tv);

    // The long press only opens the menu and selects nothing, so removing right away gives the
    // nothing-selected toast.
    tile(a, "红楼梦").performLongClick();
    assertEquals(View.VISIBLE, menu.getVisibility());
    remove.performClick();
    assertEquals("请选择书籍", ShadowToast.getTextOfLatestToast());
    // In selection mode a tap toggles selection instead of opening the book.
    tile(a, "红楼梦").performClick();
    tile(a, "西游记").performClick();
    remove.performClick();
    shown(a, 2);
    assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, menu.getVisibility());
    // A new shelf instance also lists two entries, so the removal was stored on the server, not
    // only in this adapter.
    shown(Robolectric.buildActivity(ShujiaActivity.class).setup().get(), 2);

    tile(a, "丁.epub").performLongClick();
    tile(a, "呐喊").performClick();
    // Cancel hides the menu and clears the selection, leaving deleteNum at 0.
    a.findViewById(R.id.shujiaquxiao_tv).performClick();
    assertEquals(View.GONE, menu.getVisibility());
    assertEquals(0, adapter(a).deleteNum());

    // Removing a selected download deletes its file from the device as well as the entry.
    tile(a, "丁.epub").performLongClick();
    tile(a, "丁.epub").performClick();
    remove.performClick();
    assertEquals("[呐喊]", names(a).toString());
    assertFalse(new File(Constants.BOOK_PATH, "丁.epub").exists());

    // With an expired ticket the server refuses the removal; the test waits for the login toast
    // and checks the progress dialog is dismissed.
    Constants.ssoticket = "expired";   // the server refuses the removal
    tile(a, "呐喊").performLongClick();
    tile(a, "呐喊").performClick();
    remove.performClick();
    TestSupport.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void addTileOpensTheOnlineBookstore() throws Exception {
    ShujiaActivity a = open(2);
    // With two books, entry 2 is the add tile, which opens the bookstore flagged as coming from
    // the shelf.
    tile(a, 2).performClick();
    Intent store = next(a, BookListActivityTwo.class);
    assertEquals("在线书城", store.getStringExtra("title"));
    assertTrue(store.getBooleanExtra("isFromShuJia", false));
  }

  @Test
  public void aRefusedListIsToldAndShowsNothing() throws Exception {
    // The ticket expires before the first load, so the list request is refused and nothing is
    // shown.
    Constants.ssoticket = "expired";
    ShujiaActivity a = Robolectric.buildActivity(ShujiaActivity.class).setup().get();
    TestSupport.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(0, names(a).size());
  }

  @Test
  public void backKeyFromADetailKeepsTheShelfListOnlyWhenTheShelfOpenedIt() throws Exception {
    ActivityController<ShujiaActivity> shelf = Robolectric.buildActivity(ShujiaActivity.class).setup();
    ShujiaActivity a = shown(shelf.get(), 2);
    tile(a, "红楼梦").performClick();
    back(next(a, BookInfoActivity.class));
    shelf.pause().resume();
    assertEquals(2, names(a).size());   // kept, not reloaded

    // This detail is started from an intent built here, not from a shelf tap, and a shelf opened
    // after its back key still loads its two books.
    Intent elsewhere = new Intent(RuntimeEnvironment.getApplication(), BookInfoActivity.class)
        .putExtra("entity", adapter(a).getBookList().get(0));
    back(elsewhere);
    open(2);
  }

  /**
   * The detail is built and left to settle, then the back key goes down and up, matching a real
   * key press.
   */
  private static void back(Intent detail) throws Exception {
    BookInfoActivity info = Robolectric.buildActivity(BookInfoActivity.class, detail).setup().get();
    TestSupport.settle();
    info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
  }
}
