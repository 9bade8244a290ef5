/*
 * Checks that reader minute ticks and a finished book reach the server's reading totals. It also
 * checks that minutes read as a guest, or in a book with no id, stay in FBConstants.readTime and
 * leave the totals unchanged. Each test starts with a new server and closes its readers
 * afterwards. read downloads a book and opens it, minute fakes one timer tick, and stats fetches
 * the totals so before and after can be compared.
 */
package com.alvara.sg;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import com.alvara.sheguan.entity.BookDbEntity;
import com.alvara.sheguan.entity.UserYueDuTongJiEntity;
import com.alvara.sheguan.shuku.PDFReaderActivity;
import com.alvara.sheguan.shuku.PDFReaderActivityTest;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.RemoteUtils;
import com.solbeno.app.FBConstants;
import java.io.File;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** J20: the PDF reader's minute ticks go through SGApplication's receiver to /mobile/addMyRead. */
@RunWith(RobolectricTestRunner.class)
public class ReadingStatisticsTest {

  @Before
  public void setUp() throws Exception {
    TestSupport.freshServer();
  }

  @After
  public void closeReaders() {
    PDFReaderActivityTest.closeAll();
  }

  /** Downloads a seeded PDF book into the book folder as the detail screen does, and opens it. */
  private PDFReaderActivity read(String bookId, boolean withId) throws Exception {
    // A one-slot array lets the download callback, which can only capture an effectively final
    // variable, hand the file back to the test.
    File[] got = new File[1];
    String path = Constants.BOOK_PATH + "/" + bookId + ".pdf";
    new File(Constants.BOOK_PATH).mkdirs();
    new FinalHttp().download("http://203.0.113.10/591/ebooks/files/" + bookId + ".pdf", path, new AjaxCallBack<File>() {
      @Override
      public void onSuccess(File file) {
        got[0] = file;
      }
    });
    TestSupport.waitFor(() -> got[0] != null);
    BookDbEntity book = new BookDbEntity();
    // Passing false gives a book with a null id, which minutesNotRecordedKeepCounting uses for
    // minutes that must not be recorded.
    book.setId(withId ? bookId : null);
    book.setTitle(bookId);
    book.setPath(path);
    return PDFReaderActivityTest.open(book, false);
  }

  /** One minute of the reader's timer: the message its YuduTime thread sends. */
  private static void minute(PDFReaderActivity reader) throws Exception {
    ((Handler) ReflectionHelpers.getField(reader, "mHandler")).sendEmptyMessage(2);
    TestSupport.settle();
  }

  private static UserYueDuTongJiEntity stats() throws Exception {
    UserYueDuTongJiEntity[] got = new UserYueDuTongJiEntity[1];
    RemoteUtils.getYueDuTongJi(null, result -> got[0] = (UserYueDuTongJiEntity) result);
    TestSupport.waitFor(() -> got[0] != null);
    return got[0];
  }

  /**
   * Both totals arrive as text, so a value that is not a number throws NumberFormatException and
   * fails the test.
   */
  private static int diff(String after, String before) {
    return Integer.parseInt(after) - Integer.parseInt(before);
  }

  @Test
  public void readingMinutesAndAFinishedBookReachTheTotals() throws Exception {
    TestSupport.login("reader1", "pass1234");
    UserYueDuTongJiEntity before = stats();

    PDFReaderActivity first = read("b1", true);
    minute(first);
    // readTime going back to 0 shows that the minute was sent, so each tick is confirmed before
    // the next one.
    TestSupport.waitFor(() -> FBConstants.readTime == 0);
    minute(first);
    TestSupport.waitFor(() -> FBConstants.readTime == 0);
    // The wait after these two taps, for the finished count to rise by one, ensures the first book
    // is counted as finished before the second book opens.
    PDFReaderActivityTest.tap(first, 0.9f);
    PDFReaderActivityTest.tap(first, 0.9f);
    TestSupport.waitFor(() -> diff(stats().getSeeOutNum(), before.getSeeOutNum()) == 1);

    PDFReaderActivity second = read("b3", true);
    minute(second);
    TestSupport.waitFor(() -> FBConstants.readTime == 0);

    UserYueDuTongJiEntity after = stats();
    // Three minutes were read in all, two in b1 and one in b3, across two books, one of them
    // finished.
    assertEquals(3, diff(after.getReadTime(), before.getReadTime()));
    assertEquals(2, diff(after.getBookNum(), before.getBookNum()));
    assertEquals(1, diff(after.getSeeOutNum(), before.getSeeOutNum()));
  }

  @Test
  public void minutesNotRecordedKeepCounting() throws Exception {
    PDFReaderActivity guest = read("b1", true);
    minute(guest);
    minute(guest);
    // Without a login, both ticks stay counted in FBConstants.readTime.
    assertEquals(2, FBConstants.readTime);

    TestSupport.login("reader1", "pass1234");
    UserYueDuTongJiEntity before = stats();
    // The user is now logged in, but this book has no id, so its ticks must still stay out of the
    // totals.
    PDFReaderActivity noId = read("b3", false);
    minute(noId);
    minute(noId);
    assertEquals(2, FBConstants.readTime);
    assertEquals(before.getReadTime(), stats().getReadTime());
    assertEquals(before.getBookNum(), stats().getBookNum());
  }
}
