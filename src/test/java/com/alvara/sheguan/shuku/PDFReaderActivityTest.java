/*
 * Exercises the PDF reader. pdfBook writes a real 20-page PDF with a two-level outline, and open
 * starts the reader with it. tap and menuIntent then drive page turns and the outline screen. The
 * tests cover paging, outline levels and jumps, the trial limit and the finished-reading
 * broadcast. Each reader opened is kept in readers, so closeAll, run after every test and public
 * for other callers, can tear it down and stop the timers.
 */
package com.alvara.sheguan.shuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.alvara.sg.R;
import com.alvara.sg.TestSupport;
import com.alvara.sheguan.entity.BookDbEntity;
import com.alvara.sheguan.entity.BookMenuMarkEntity;
import com.alvara.sheguan.entity.BookMenuMarkListEntity;
import com.alvara.shenguan.utils.Constants;
import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfDestination;
import com.itextpdf.text.pdf.PdfOutline;
import com.itextpdf.text.pdf.PdfWriter;
import com.solbeno.app.FBConstants;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PDFReaderActivityTest {

  /**
   * Shared by every caller of open; only closeAll empties it.
   */
  private static final List<ActivityController<PDFReaderActivity>> readers = new ArrayList<>();

  @After
  public void closeReaders() {
    closeAll();
  }

  /** Closes the readers opened by {@link #open} and ends their minute timers. */
  public static void closeAll() {
    for (ActivityController<PDFReaderActivity> c : readers) {
      // Pause, stop and destroy run each reader's teardown before the timers are stopped.
      c.pause().stop().destroy();
    }
    readers.clear();
    TestSupport.stopReaderTimers();
  }

  /** A 20-page PDF in the book folder; outline: Part 1 (p1: p3, p6), Part 2 (p11: p15). */
  static BookDbEntity pdfBook(String id, String title) throws Exception {
    File file = new File(Constants.BOOK_PATH, id + ".pdf");
    file.getParentFile().mkdirs();
    Document doc = new Document(PageSize.A6);
    PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(file));
    doc.open();
    PdfOutline part = null;
    // Pages 1 and 11 open top-level entries, named "Part " + (1/10+1) = "Part 1" and (11/10+1) =
    // "Part 2". Pages 3, 6 and 15 add a section under the part opened last, giving the five
    // entries the outline test expects.
    for (int p = 1; p <= 20; p++) {
      doc.newPage();
      doc.add(new Paragraph("page " + p));
      if (p == 1 || p == 11) {
        part = new PdfOutline(writer.getRootOutline(), new PdfDestination(PdfDestination.FIT), "Part " + (p / 10 + 1));
      } else if (p == 3 || p == 6 || p == 15) {
        new PdfOutline(part, new PdfDestination(PdfDestination.FIT), "Section " + p);
      }
    }
    doc.close();
    BookDbEntity book = new BookDbEntity();
    book.setId(id);
    book.setTitle(title);
    book.setName(file.getName());
    book.setPath(file.getPath());
    return book;
  }

  /** Opens the reader as the detail screen and the shelf do, and waits until the file and its outline are read. */
  public static PDFReaderActivity open(BookDbEntity book, boolean perRead) throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFReaderActivity.class)
        .putExtra("book", book).putExtra("perRead", perRead);
    ActivityController<PDFReaderActivity> c = Robolectric.buildActivity(PDFReaderActivity.class, intent).setup();
    readers.add(c);
    ((Thread) ReflectionHelpers.getField(c.get(), "thread")).join(10000);
    TestSupport.settle();
    return c.get();
  }

  static String page(Activity reader) {
    return ((TextView) reader.findViewById(R.id.pdfreader_pdfView)).getText().toString();
  }

  /** A tap at x (share of the width) on the page. */
  public static void tap(Activity reader, float x) {
    View v = reader.findViewById(R.id.pdfreader_pdfView);
    long t = SystemClock.uptimeMillis();
    // A down and an up 50 ms apart at one spot form a tap; x is a fraction of the view's width, so
    // 0.9 lands near the right edge and 0.1 near the left.
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * x, 200, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() * x, 200, 0));
  }

  static Intent menuIntent(Activity reader) {
    reader.findViewById(R.id.readview_layout_menu).performClick();
    // Returns the captured intent so the caller can build the outline screen from it and later
    // feed that screen's result back to the reader.
    Intent intent = shadowOf(reader).getNextStartedActivity();
    assertEquals(PDFMenuActivity.class.getName(), intent.getComponent().getClassName());
    return intent;
  }

  @Test
  public void readerTurnsPagesAndTheOutlineJumpsToTheChosenEntry() throws Exception {
    PDFReaderActivity reader = open(pdfBook("p1", "测试书一"), false);
    assertEquals("测试书一", ((TextView) reader.findViewById(R.id.readview_tv_title)).getText().toString());
    assertEquals("第 1 / 20 页", page(reader));
    // Two right taps and one left tap leave page 2, and the middle tap then hides the top bar.
    tap(reader, 0.9f);
    tap(reader, 0.9f);
    tap(reader, 0.1f);
    assertEquals("第 2 / 20 页", page(reader));
    tap(reader, 0.5f);
    assertEquals(View.GONE, reader.findViewById(R.id.read_layout_top).getVisibility());

    Intent toMenu = menuIntent(reader);
    List<String> titles = new ArrayList<>();
    List<Integer> levels = new ArrayList<>();
    for (BookMenuMarkEntity e : ((BookMenuMarkListEntity) toMenu.getSerializableExtra("list")).list) {
      titles.add(e.getTitle());
      levels.add(e.getLevel());
    }
    assertEquals(Arrays.asList("Part 1", "Section 3", "Section 6", "Part 2", "Section 15"), titles);
    assertEquals(Arrays.asList(1, 2, 2, 1, 2), levels);

    PDFMenuActivity menu = Robolectric.buildActivity(PDFMenuActivity.class, toMenu).setup().get();
    ListView list = menu.findViewById(R.id.pdfmenu_listview);
    assertEquals(5, list.getAdapter().getCount());
    int top = list.getAdapter().getView(3, null, list).findViewById(R.id.bookmenu_tv_title).getPaddingLeft();
    int nested = list.getAdapter().getView(4, null, list).findViewById(R.id.bookmenu_tv_title).getPaddingLeft();
    assertEquals(2 * top, nested);
    assertTrue(top > 0);

    // Entry 4 is "Section 15" and entry 3 is "Part 2", so the jumps land on pages 15 and 11. Each
    // finished menu's result is delivered by hand, and a new menu is built for the next round.
    for (int entry : new int[] {4, 3}) {
      shadowOf(list).performItemClick(entry);
      assertTrue(menu.isFinishing());
      shadowOf(reader).receiveResult(toMenu, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
      assertEquals(entry == 4 ? "第 15 / 20 页" : "第 11 / 20 页", page(reader));
      menu = Robolectric.buildActivity(PDFMenuActivity.class, toMenu).setup().get();
      list = menu.findViewById(R.id.pdfmenu_listview);
    }
  }

  @Test
  public void trialEndsAtATenthOfThePagesAndTheOutlineDoesNotJump() throws Exception {
    PDFReaderActivity reader = open(pdfBook("p2", "测试书二"), true);
    // No toast shows after the first turn; the second raises the trial-end toast, and the counter
    // reads page 3 after one more tap.
    tap(reader, 0.9f);
    assertEquals("第 2 / 20 页", page(reader));
    assertEquals(null, ShadowToast.getTextOfLatestToast());
    tap(reader, 0.9f);
    assertEquals("试读到此结束", ShadowToast.getTextOfLatestToast());
    tap(reader, 0.9f);
    assertEquals("第 3 / 20 页", page(reader));

    Intent toMenu = menuIntent(reader);
    assertTrue(toMenu.getBooleanExtra("perRead", false));
    PDFMenuActivity menu = Robolectric.buildActivity(PDFMenuActivity.class, toMenu).setup().get();
    // In trial mode an outline tap toasts instead of returning a result, so the menu stays open.
    shadowOf((ListView) menu.findViewById(R.id.pdfmenu_listview)).performItemClick(3);
    assertEquals("试读不支持目录跳转", ShadowToast.getTextOfLatestToast());
    assertFalse(menu.isFinishing());
  }

  @Test
  public void onlyTheLastPageOfAFullReadingSendsFinished() throws Exception {
    PDFReaderActivity reader = open(pdfBook("p3", "测试书三"), false);
    // Eighteen right taps reach page 19 with no broadcast yet; only the nineteenth, landing on
    // page 20, sends the read action with type "2" and the book's id.
    for (int i = 1; i < 19; i++) {
      tap(reader, 0.9f);
    }
    TestSupport.settle();
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    tap(reader, 0.9f);
    assertEquals("第 20 / 20 页", page(reader));
    Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
    assertEquals(FBConstants.ACTION_INTENT_READ, sent.getAction());
    assertEquals("2", sent.getStringExtra("bookReadType"));
    assertEquals("p3", sent.getStringExtra("bookId"));
  }
}
