package com.alvara.sg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.BackendServer;
import com.alvara.shenguan.utils.UserPreferences;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app in its host here, Robolectric, against the back-end replacement:
 * {@code mvn test -Dtest=AppRunner [-Dactivity=com.alvara.sheguan.hot.HotActivity] [-Dlogin=reader1/pass1234]}.
 * Starts the server on a free loopback port, points {@code sheguan.server} at it, optionally logs in and saves
 * the login as LoginActivity does, launches the activity
 * (the manifest's launcher by default), lets its network answers arrive, prints the texts on the screen and the
 * activities it asked to start, and saves a PNG of the window as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

  @Test
  public void run() throws Exception {
    BackendServer server = TestSupport.freshServer();
    Application app = RuntimeEnvironment.getApplication();
    String login = System.getProperty("login", "");
    if (!login.isEmpty()) {
      String[] account = login.split("/", 2);
      UserPreferences.saveUserLoginEntity(app, TestSupport.login(account[0], account[1]));
    }
    String name = System.getProperty("activity", "");
    Intent intent = name.isEmpty()
        ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
        : new Intent().setClassName(app, name);
    @SuppressWarnings("unchecked")
    Class<? extends Activity> type =
        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
    for (int i = 0; i < 30; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(100);
    }
    System.out.println("== " + type.getName());
    View root = activity.getWindow().getDecorView();
    printTexts(root);
    for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
      System.out.println("asked to start: " + next.getComponent() + " " + next.getExtras());
    }
    Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
        Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (OutputStream out = new FileOutputStream("target/screen.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    server.stop();
  }

  private static void printTexts(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("text: " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        printTexts(group.getChildAt(i));
      }
    }
  }
}
