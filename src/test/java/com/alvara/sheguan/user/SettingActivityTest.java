/*
 * Builds the settings screen directly and checks that its top bar shows the expected title and
 * right-hand button text, then that tapping the bar's left button finishes the screen.
 */
package com.alvara.sheguan.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.alvara.sg.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J35: the settings screen, which nothing opens: its bar, and back closes it. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

  @Test
  public void showsItsBarAndBackCloses() {
    SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
    assertEquals("设置", ((TextView) screen.findViewById(R.id.top_view_title)).getText().toString());
    assertEquals("完成", ((TextView) screen.findViewById(R.id.top_view_textbtn_right)).getText().toString());
    screen.findViewById(R.id.top_view_btn_left).performClick();
    assertTrue(screen.isFinishing());
  }
}
