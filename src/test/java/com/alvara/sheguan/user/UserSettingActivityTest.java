/*
 * Checks the settings screen and the about screens under Robolectric. The first test reads the
 * toggle defaults and the cache size label, flips both toggles and grows the cache directory with
 * a file. It then builds a second UserSettingActivity to see the toggles kept and the new size
 * shown and then cleared through the confirm dialog. The second test checks that the hotline call
 * starts only after the confirming choice, and that each policy entry opens UserAboutWebView on
 * its asset page.
 */
package com.alvara.sheguan.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ToggleButton;
import com.alvara.sg.R;
import com.alvara.sg.TestSupport;
import java.io.File;
import java.io.RandomAccessFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {

  /**
   * The cast fails if the id names a view that is not a ToggleButton.
   */
  private static boolean checked(UserSettingActivity a, int id) {
    return ((ToggleButton) a.findViewById(id)).isChecked();
  }

  @Test
  public void togglesAreKeptAndTheCacheIsShownAndCleared() throws Exception {
    UserSettingActivity a = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
    assertFalse(checked(a, R.id.atread_lockscreen));
    assertTrue(checked(a, R.id.atnet_download));
    // An empty cache directory is shown as 0.0M.
    assertEquals("0.0M", TestSupport.text(a, R.id.huanchun_tv));
    a.findViewById(R.id.qinglihuanchun).performClick();
    assertNull("nothing to clear, no dialog", ShadowAlertDialog.getLatestDialog());
    a.findViewById(R.id.atread_lockscreen).performClick();
    a.findViewById(R.id.atnet_download).performClick();
    // A 1536 × 1024-byte file is 1.5 MiB, which the second screen must show with one decimal as
    // 1.5M.
    try (RandomAccessFile f = new RandomAccessFile(new File(a.getCacheDir(), "page.bin"), "rw")) {
      f.setLength(1536 * 1024);
    }

    // This is a new instance, not a recreation of the first, so the flipped toggles must have been
    // stored outside the first activity.
    UserSettingActivity again = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
    assertTrue(checked(again, R.id.atread_lockscreen));
    assertFalse(checked(again, R.id.atnet_download));
    assertEquals("1.5M", TestSupport.text(again, R.id.huanchun_tv));
    again.findViewById(R.id.qinglihuanchun).performClick();
    Dialog ask = ShadowAlertDialog.getLatestDialog();
    // In this dialog netchange_jx clears the cache. The dialog must close, the label must return
    // to 0.0M and the cache directory must be left empty.
    ask.getWindow().findViewById(R.id.netchange_jx).performClick();
    assertFalse(ask.isShowing());
    assertEquals("0.0M", TestSupport.text(again, R.id.huanchun_tv));
    assertEquals(0, again.getCacheDir().list().length);
    again.findViewById(R.id.about).performClick();
    // The about row only starts UserAboutUsActivity, which is checked through the intent's class
    // name.
    assertEquals(UserAboutUsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aboutCallsTheHotlineOnlyWhenConfirmedAndOpensThePoliciesFromTheAssets() throws Exception {
    UserAboutUsActivity a = Robolectric.buildActivity(UserAboutUsActivity.class).setup().get();
    // The number is read from the screen, so the dialled tel: URI is compared with whatever the
    // screen shows.
    String number = TestSupport.text(a, R.id.rexian_text);
    a.findViewById(R.id.rexian_rela).performClick();
    ShadowAlertDialog.getLatestDialog().getWindow().findViewById(R.id.netchange_jx).performClick();   // 取消
    // After the cancelling choice no activity may have been started.
    assertNull(shadowOf(a).getNextStartedActivity());
    a.findViewById(R.id.rexian_rela).performClick();
    ShadowAlertDialog.getLatestDialog().getWindow().findViewById(R.id.netchange_qx).performClick();   // 确定
    Intent call = shadowOf(a).getNextStartedActivity();
    // Action and data are compared as one string, so a failure shows both at once.
    assertEquals(Intent.ACTION_CALL + " tel:" + number, call.getAction() + " " + call.getDataString());

    // Each entry holds the view to click, the expected page title and the asset file the web view
    // must load.
    Object[][] pages = {{R.id.yinshizhengche, "隐私政策", "eyuedu_policy.html"}, {R.id.shiyongxieyi, "使用协议", "eyuedu_xieyi.html"}};
    for (Object[] p : pages) {
      a.findViewById((Integer) p[0]).performClick();
      UserAboutWebView page = Robolectric.buildActivity(UserAboutWebView.class, shadowOf(a).getNextStartedActivity()).setup().get();
      assertEquals(p[1], TestSupport.text(page, R.id.top_view_title));
      assertEquals("file:///android_asset/" + p[2], shadowOf((WebView) page.findViewById(R.id.message_web)).getLastLoadedUrl());
      // Opening the asset checks that the file exists in the assets; a missing file makes open
      // throw IOException and fails the test.
      a.getAssets().open((String) p[2]).close();
    }
  }
}
