package com.alvara.sg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;
import backend.BackendServer;
import com.alvara.sheguan.entity.LoginEntity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.WHTTHttpRequestCallBack;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Test helpers: a fresh back-end replacement per test, the main looper idled while answers arrive. */
public final class TestSupport {

  private static BackendServer server;

  private TestSupport() {}

  /** Starts a fresh replacement server on a free loopback port, points sheguan.server at it, clears the session. */
  public static BackendServer freshServer() throws Exception {
    if (server != null) {
      server.stop();
    }
    server = BackendServer.start(0);
    System.setProperty("sheguan.server", server.baseUrl());
    Constants.entityUser = null;
    Constants.LoginData = "";
    Constants.ssoticket = null;
    Constants.JSESSIONID = "";
    // screens an earlier test left registered (LoginActivity calls back into them)
    Constants.mainActivity = null;
    Constants.hotActivity = null;
    Constants.userInfoActivity = null;
    return server;
  }

  /**
   * Like freshServer, with {@code more} extra books (copies of the first seeded book, ids x1, x2, ..., named 第N册)
   * that the organisation has purchased: enough rows for lists to have a second page.
   */
  public static BackendServer freshServer(int more) throws Exception {
    return freshServer(seed -> {
      JSONArray books = seed.getJSONArray("books");
      for (int i = 1; i <= more; i++) {
        books.put(new JSONObject(books.getJSONObject(0).toString()).put("id", "x" + i).put("bookName", "第" + i + "册"));
        seed.getJSONObject("org").getJSONArray("purchased").put("x" + i);
      }
    });
  }

  /** A change to the seed data, for {@link #freshServer(SeedChange)}. */
  public interface SeedChange {
    void apply(JSONObject seed) throws Exception;
  }

  /** Like freshServer, with the seed data changed first (e.g. more rows, so that a list has a second page). */
  public static BackendServer freshServer(SeedChange change) throws Exception {
    JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/seed.json")), StandardCharsets.UTF_8));
    change.apply(seed);
    File file = File.createTempFile("seed", ".json");
    file.deleteOnExit();
    Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
    System.setProperty("sheguan.seed", file.getPath());
    try {
      return freshServer();
    } finally {
      System.clearProperty("sheguan.seed");
    }
  }

  /** Idles the main looper until the condition holds (at most 10 s). */
  public static void waitFor(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.call()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting");
      }
      Thread.sleep(20);
    }
  }

  /** Lets pending answers arrive for a while, when there is nothing specific to wait for. */
  public static void settle() throws Exception {
    for (int i = 0; i < 15; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }

  /** Wakes the minute timers of closed PDF readers, which then end instead of ticking into a later test. */
  public static void stopReaderTimers() {
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      if (t.getClass().getName().endsWith("PDFReaderActivity$YuduTime")) {
        t.interrupt();
      }
    }
  }

  /** Scrolls the list to its last row and lets it come to rest there, as a fling to the end does. */
  public static void scrollToEnd(ListView list) throws Exception {
    list.setSelection(list.getCount() - 1);
    settle();
    AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
    listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
  }

  /** Taps a list row as a finger does (the list passes on only taps on rows that take them) and lets the click run. */
  public static void tap(ListView list, int position) throws Exception {
    list.setSelection(position);
    settle();
    android.view.View row = list.getChildAt(position - list.getFirstVisiblePosition());
    long t = android.os.SystemClock.uptimeMillis();
    float y = row.getTop() + row.getHeight() / 2f;
    list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
    list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, y, 0));
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
  }

  /** The text a TextView of the activity shows. */
  public static String text(android.app.Activity activity, int id) {
    return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
  }

  /** The book names shown in one row of three of a BookAdapter list, space-separated (hidden slots left out; "" if no such row). */
  public static String bookRow(ListView list, int row) {
    StringBuilder names = new StringBuilder();
    if (list.getChildAt(row) == null || list.getChildAt(row).findViewById(R.id.row_book_tv_name1) == null) {
      return "";
    }
    for (int id : new int[] {R.id.row_book_tv_name1, R.id.row_book_tv_name2, R.id.row_book_tv_name3}) {
      android.widget.TextView name = list.getChildAt(row).findViewById(id);
      names.append(name.isShown() ? name.getText() + " " : "");
    }
    return names.toString().trim();
  }

  /** Logs in through RemoteUtils as LoginActivity does, setting the ticket and Constants.entityUser. */
  public static LoginEntity login(String user, String password) throws Exception {
    final LoginEntity[] result = new LoginEntity[1];
    RemoteUtils.doLogin(RuntimeEnvironment.getApplication(), user, password, new WHTTHttpRequestCallBack() {
      @Override
      public void result(Object object) {
        result[0] = (LoginEntity) object;
      }
    });
    waitFor(() -> result[0] != null);
    if (result[0].success) {
      Constants.entityUser = result[0].l_user;
    }
    return result[0];
  }
}
