/*
 * Robolectric tests of robot mode. RobotMainActivity is a launcher entry whose bottom tabs swap
 * the shelf, download and user fragments. A QR code is shown to MipcaActivityCapture as NV21
 * camera frames built here with ZXing, and the result is handed back to the shelf. A valid book
 * code opens RobotShowBook, whose confirm button queues the book on the shared ZNDownLoadUtils
 * queue. The tests step the main looper to record each state of the download list, then check the
 * files on disk, the FinalDb records and the shelf. Malformed codes, cancelled scans and failed
 * downloads start and store nothing.
 */
package com.alvara.sheguan.robot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import bean.BaseBookEntity;
import bean.ConstantValue;
import com.alvara.sg.R;
import com.alvara.sg.TestSupport;
import com.alvara.sheguan.adapter.BookAdapter;
import com.alvara.sheguan.entity.BookDbEntity;
import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.faxian.MipcaActivityCapture;
import com.alvara.sheguan.shuku.PDFReaderActivity;
import com.alvara.sheguan.user.LoginActivity;
import com.alvara.shenguan.utils.Constants;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import net.tsz.afinal.FinalDb;
import org.geometerplus.android.fbreader.FBReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RobotModeTest {

  /**
   * Prefix of the cover and file URLs embedded in each generated code. Downloads of b1 and b2 from
   * it succeed, while b99 fails.
   */
  private static final String HOST = "http://203.0.113.10/591/ebooks/";

  @Before
  public void setUp() throws Exception {
    // Each test gets a fresh server, so no book or login left by an earlier test is visible.
    TestSupport.freshServer();
  }

  /** A book's QR text: fields split by U+001C; [0] ends with "ook", [3] name, [9]/[10] Base64 cover and file URLs. */
  private static String code(String id, String name, String ext) {
    // Joins eleven fields, with the extension repeated in field 7 and the rest left blank. For
    // "b1", "红楼梦", "pdf", field 9 is Base64 of HOST+"cover/b1.png" and field 10 is Base64 of
    // HOST+"files/b1.pdf".
    Base64.Encoder b64 = Base64.getEncoder();
    return String.join("\u001C", "SGBook", id, "", name, "", "", "", ext, "",
        b64.encodeToString((HOST + "cover/" + id + ".png").getBytes(StandardCharsets.UTF_8)),
        b64.encodeToString((HOST + "files/" + id + "." + ext).getBytes(StandardCharsets.UTF_8)));
  }

  /** An NV21 preview frame of the default preview size (640x480) with the text's QR code (none for null) in the middle. */
  private static byte[] frame(String text) throws Exception {
    // NV21 is a full luma plane of w*h bytes followed by chroma at half that size, so 640x480
    // needs 460800 bytes. Luma 255 with chroma 128 gives a plain white image, and each dark QR
    // module is written as luma 0. The modules are shifted down (480-400)/2=40 rows and across
    // (640-400)/2=120 columns to centre the 400-pixel square. For null, an empty matrix leaves the
    // frame blank.
    int w = 640, h = 480, side = 400;
    BitMatrix m = text == null ? new BitMatrix(side) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
        Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
    byte[] f = new byte[w * h * 3 / 2];
    Arrays.fill(f, 0, w * h, (byte) 255);
    Arrays.fill(f, w * h, f.length, (byte) 128);
    for (int y = 0; y < side; y++) {
      for (int x = 0; x < side; x++) {
        if (m.get(x, y)) {
          f[(y + (h - side) / 2) * w + x + (w - side) / 2] = 0;
        }
      }
    }
    return f;
  }

  /** The robot screen, its download tab visited once (so the shared queue reports to this screen), back on the shelf. */
  private static RobotMainActivity open() {
    RobotMainActivity main = Robolectric.buildActivity(RobotMainActivity.class).setup().get();
    tab(main, R.id.robot_download_linear);
    tab(main, R.id.robot_shujia_linear);
    return main;
  }

  /** Taps the shelf's QR icon, shows the scanner the text (null: its back button) and hands its result back. */
  private static void scan(RobotMainActivity main, String text) throws Exception {
    main.findViewById(R.id.robot_erweima_img).performClick();
    ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
    // The same intent also sits in the plain started list. Popping it there keeps later
    // getNextStartedActivity checks from seeing the scanner.
    assertSame(r.intent, shadowOf(main).getNextStartedActivity());
    MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, r.intent).setup().get();
    // The scanner's private camera field gives the shadow camera, whose preview callback receives
    // the test frames.
    Camera camera = ReflectionHelpers.getField(scanner, "camera");
    // A blank frame comes first, to show the scanner keeps running when it finds no code.
    shadowOf(camera).invokePreviewCallback(frame(null));
    assertFalse(scanner.isFinishing());
    if (text == null) {
      scanner.findViewById(R.id.top_view_btn_left).performClick();
    } else {
      shadowOf(camera).invokePreviewCallback(frame(text));
    }
    assertTrue(scanner.isFinishing());
    // Passes the scanner's result code and intent back to the shelf by hand, as the system would
    // when the scanner finishes.
    shadowOf(main).receiveResult(r.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
  }

  /** Scans the book's code and opens the confirm screen the shelf starts. */
  private static RobotShowBook confirmScreen(RobotMainActivity main, String id, String name, String ext) throws Exception {
    scan(main, code(id, name, ext));
    Intent show = shadowOf(main).getNextStartedActivity();
    assertEquals(RobotShowBook.class.getName(), show.getComponent().getClassName());
    return Robolectric.buildActivity(RobotShowBook.class, show).setup().get();
  }

  private static void tab(RobotMainActivity main, int id) {
    main.findViewById(id).performClick();
    // Idling runs the pending fragment transaction, so the tab's fragment has been switched before
    // the caller checks it.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @SuppressWarnings("unchecked")
  private static <T extends Fragment> T fragment(RobotMainActivity main, Class<T> type) {
    for (Fragment f : main.getSupportFragmentManager().getFragments()) {
      if (type.isInstance(f)) {
        return (T) f;
      }
    }
    return null;
  }

  private static boolean shown(RobotMainActivity main, Class<? extends Fragment> type) {
    Fragment f = fragment(main, type);
    // A fragment counts as shown only when it is present and not hidden.
    return f != null && !f.isHidden();
  }

  /** The download list's rows as shown: "name status percent", joined by "|". */
  private static String rows(RobotMainActivity main) {
    ListView list = fragment(main, RobotDownloadFragment.class).getView().findViewById(R.id.robot_download_listview);
    List<String> rows = new ArrayList<String>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // Each row is built fresh from the adapter, so its text reflects the current data even if
      // the list has not laid out.
      View row = list.getAdapter().getView(i, null, list);
      rows.add(text(row, R.id.robot_download_bookname) + " " + text(row, R.id.download_now) + " "
          + text(row, R.id.schedule_text));
    }
    return String.join("|", rows);
  }

  private static String text(View v, int id) {
    return ((TextView) v.findViewById(id)).getText().toString();
  }

  private static boolean queueEmpty() {
    // The queue counts as empty only when no task is waiting and none is in progress.
    return ZNDownLoadUtils.getInstance().taskList().isEmpty() && ZNDownLoadUtils.getInstance().currentFileEntity() == null;
  }

  private static List<String> shelf(RobotMainActivity main) {
    // Visiting the download tab and coming back before reading makes the shelf show the current
    // books, which the deletion test relies on.
    tab(main, R.id.robot_download_linear);
    tab(main, R.id.robot_shujia_linear);
    ListView list = fragment(main, RobotShuJiaFragment.class).getView().findViewById(R.id.robot_shujia_listview);
    List<String> names = new ArrayList<String>();
    for (BookEntity b : ((BookAdapter) list.getAdapter()).getBookList()) {
      names.add(b.bookName);
    }
    return names;
  }

  @Test
  public void launcherEntryOpensTheShelfAndTheTabsSwitchFragments() {
    Context app = RuntimeEnvironment.getApplication();
    // Collects this package's launcher activities to show that robot mode has a launcher entry of
    // its own.
    List<String> launchers = new ArrayList<String>();
    for (ResolveInfo info : app.getPackageManager().queryIntentActivities(
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0)) {
      launchers.add(info.activityInfo.name);
    }
    assertTrue(launchers.contains(RobotMainActivity.class.getName()));

    RobotMainActivity main = Robolectric.buildActivity(RobotMainActivity.class).setup().get();
    assertSame(main, Constants.robotMainActivity);
    assertTrue(shown(main, RobotShuJiaFragment.class));
    tab(main, R.id.robot_download_linear);
    assertTrue(shown(main, RobotDownloadFragment.class));
    assertFalse(shown(main, RobotShuJiaFragment.class));
    tab(main, R.id.robot_user_linear);
    assertTrue(shown(main, RobotUserFragment.class));
    assertFalse(shown(main, RobotDownloadFragment.class));
    tab(main, R.id.robot_shujia_linear);
    assertTrue(shown(main, RobotShuJiaFragment.class));
    assertFalse(shown(main, RobotUserFragment.class));

    tab(main, R.id.robot_user_linear);
    main.findViewById(R.id.robot_bottom_change_user).performClick();
    assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

    ActivityController<RobotMainActivity> turned = Robolectric.buildActivity(RobotMainActivity.class).setup();
    tab(turned.get(), R.id.robot_download_linear);
    // After recreation both fragments are restored, and the screen is back on the shelf tab with
    // the download tab hidden.
    main = turned.recreate().get();   // a rotation brings the two tabs back
    assertEquals(2, main.getSupportFragmentManager().getFragments().size());
    assertTrue(shown(main, RobotShuJiaFragment.class));
    assertFalse(shown(main, RobotDownloadFragment.class));
  }

  @Test
  public void scannedBooksAreConfirmedDownloadedWithProgressAndShelved() throws Exception {
    RobotMainActivity main = open();
    RobotShowBook first = confirmScreen(main, "b1", "红楼梦", "pdf");
    // Constants.erweimaBook holds the last scanned text exactly as read.
    assertEquals(code("b1", "红楼梦", "pdf"), Constants.erweimaBook);
    assertEquals("红楼梦", ((TextView) first.findViewById(R.id.robot_show_text)).getText().toString());
    RobotShowBook second = confirmScreen(main, "b2", "西游记", "epub");
    // Scanning b2 twice opens two confirm screens. Confirming the second copy is refused with a
    // toast, so the queue holds 2 tasks, not 3.
    RobotShowBook again = confirmScreen(main, "b2", "西游记", "epub");

    first.findViewById(R.id.true_download_tv).performClick();
    second.findViewById(R.id.true_download_tv).performClick();
    again.findViewById(R.id.true_download_tv).performClick();
    assertEquals("书籍已在下载列表", ShadowToast.getTextOfLatestToast());
    assertTrue(first.isFinishing());
    assertEquals(2, ZNDownLoadUtils.getInstance().taskList().size());

    // Step the main looper and keep each distinct state of the download list.
    List<String> seen = new ArrayList<String>();
    long end = System.currentTimeMillis() + 10000;
    // Loops until the queue is empty and the main looper has nothing left to run. It sleeps while
    // idle so download threads can post progress, and fails after ten seconds. Only changes are
    // recorded, giving: b1 running with b2 waiting, b1 at 100%, b2 alone, then an empty list.
    while (!queueEmpty() || !shadowOf(Looper.getMainLooper()).isIdle()) {
      assertTrue(System.currentTimeMillis() < end);
      if (shadowOf(Looper.getMainLooper()).isIdle()) {
        Thread.sleep(5);
      } else {
        shadowOf(Looper.getMainLooper()).runOneTask();
      }
      String now = rows(main);
      if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now)) {
        seen.add(now);
      }
    }
    assertTrue(shown(main, RobotDownloadFragment.class));
    // Downloads run one at a time: while b1 downloads, b2 waits at 0%, and a finished book leaves
    // the list.
    assertTrue(seen.toString(), seen.contains("红楼梦 正在下载 0.00%|西游记 等待下载 0.00%"));
    assertTrue(seen.toString(), seen.contains("红楼梦 正在下载 100.00%|西游记 等待下载 0.00%"));
    assertTrue(seen.toString(), seen.contains("西游记 正在下载 100.00%"));
    assertEquals("", seen.get(seen.size() - 1));

    FinalDb db = FinalDb.create(main);
    // Records are found by the file name id.ext, with the book's name as title and the file stored
    // under Constants.BOOK_PATH.
    BookDbEntity saved = db.findAllByWhere(BookDbEntity.class, "name = 'b2.epub'").get(0);
    assertEquals("西游记", saved.getTitle());
    assertTrue(new File(saved.getPath()).length() > 0);
    assertEquals(new File(Constants.BOOK_PATH, "b1.pdf").getPath(),
        db.findAllByWhere(BookDbEntity.class, "name = 'b1.pdf'").get(0).getPath());
    assertEquals(Arrays.asList("红楼梦", "西游记"), shelf(main));

    // A book already on the shelf is not offered again.
    scan(main, code("b1", "红楼梦", "pdf"));
    // The scan is refused with a toast and no confirm screen is started.
    assertEquals("书籍已存在", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(main).getNextStartedActivity());
  }

  @Test
  public void shelfOpensEachBookInItsReaderAndListsOnlyFilesStillThere() throws Exception {
    RobotMainActivity main = open();
    confirmScreen(main, "b1", "红楼梦", "pdf").findViewById(R.id.true_download_tv).performClick();
    confirmScreen(main, "b2", "西游记", "epub").findViewById(R.id.true_download_tv).performClick();
    TestSupport.waitFor(RobotModeTest::queueEmpty);
    assertEquals(Arrays.asList("红楼梦", "西游记"), shelf(main));

    ListView list = fragment(main, RobotShuJiaFragment.class).getView().findViewById(R.id.robot_shujia_listview);
    View row = list.getAdapter().getView(0, null, list);
    // row_book_ly_1 and row_book_ly_2 are the first and second cells of grid row 0. A pdf opens
    // PDFReaderActivity with a BookDbEntity, and an epub opens FBReader with a BaseBookEntity
    // under ConstantValue.BASEBOOK.
    row.findViewById(R.id.row_book_ly_1).performClick();
    Intent pdf = shadowOf(main).getNextStartedActivity();
    assertEquals(PDFReaderActivity.class.getName(), pdf.getComponent().getClassName());
    assertEquals(new File(Constants.BOOK_PATH, "b1.pdf").getPath(), ((BookDbEntity) pdf.getSerializableExtra("book")).getPath());
    row.findViewById(R.id.row_book_ly_2).performClick();
    Intent epub = shadowOf(main).getNextStartedActivity();
    assertEquals(FBReader.class.getName(), epub.getComponent().getClassName());
    BaseBookEntity book = (BaseBookEntity) epub.getSerializableExtra(ConstantValue.BASEBOOK);
    assertEquals(new File(Constants.BOOK_PATH, "b2.epub").getPath(), book.getBook_path());

    assertTrue(new File(Constants.BOOK_PATH, "b2.epub").delete());
    // With b2's file deleted, the shelf lists only b1.
    assertEquals(Arrays.asList("红楼梦"), shelf(main));
  }

  @Test
  public void badCodesAndACancelledScanStartNothing() throws Exception {
    RobotMainActivity main = open();
    // Changing the first field to a value that doesn't end in "ook" makes the code invalid, and so
    // does a code with only four fields.
    String[] bad = code("b1", "红楼梦", "pdf").split("\u001C");
    bad[0] = "SGCard";
    scan(main, String.join("\u001C", bad));
    assertEquals("二维码格式有误", ShadowToast.getTextOfLatestToast());
    scan(main, String.join("\u001C", "SGBook", "b1", "", "红楼梦"));
    assertEquals("二维码格式有误", ShadowToast.getTextOfLatestToast());
    // Toasts are cleared so the cancelled scan can be shown to raise none. The back button returns
    // no code, so erweimaBook keeps its value.
    ShadowToast.reset();
    Constants.erweimaBook = "";
    scan(main, null);
    assertNull(ShadowToast.getTextOfLatestToast());
    assertEquals("", Constants.erweimaBook);
    assertNull(shadowOf(main).getNextStartedActivity());
  }

  @Test
  public void aFailedDownloadIsDroppedAndNothingIsShelved() throws Exception {
    RobotMainActivity main = open();
    // The download of b99 fails. The task still leaves the queue, and no file, record or shelf
    // entry is left behind.
    confirmScreen(main, "b99", "无此书", "pdf").findViewById(R.id.true_download_tv).performClick();
    TestSupport.waitFor(RobotModeTest::queueEmpty);
    assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    assertFalse(new File(Constants.BOOK_PATH, "b99.pdf").exists());
    assertTrue(FinalDb.create(main).findAllByWhere(BookDbEntity.class, "name = 'b99.pdf'").isEmpty());
    assertEquals(new ArrayList<String>(), shelf(main));
  }
}
