package com.alvara.sg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import backend.BackendServer;
import com.alvara.sheguan.entity.LoginEntity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.WHTTHttpRequestCallBack;
import java.util.concurrent.Callable;
import org.robolectric.RuntimeEnvironment;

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
    return server;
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
