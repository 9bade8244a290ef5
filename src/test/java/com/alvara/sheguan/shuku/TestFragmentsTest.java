/*
 * Hosts each of the reader's two settings fragments in a bare FragmentActivity. It checks that
 * their controls change the reader's options, reading those options through a freshly made
 * FBReaderApp.
 */
package com.alvara.sheguan.shuku;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;
import com.alvara.sg.R;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J35: the reader's two settings panels of this package inflate and change the reader's options. */
@RunWith(RobolectricTestRunner.class)
public class TestFragmentsTest {

  private static FragmentActivity host(Fragment panel) {
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    // commitNow adds the fragment synchronously, so its views can be found as soon as host
    // returns.
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
    return activity;
  }

  @Test
  public void bothPanelsInflateAndSetTheReadersOptions() {
    // The panels' clicks show up in options read through this instance, although the panels are
    // never handed it.
    FBReaderApp reader = new FBReaderApp(null, null);
    FragmentActivity one = host(new TestFragmentOne());
    int size = reader.ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption.getValue();
    // The first panel shows the current base font size, and the click raises it by two.
    assertEquals("字号 " + size, ((TextView) one.findViewById(R.id.changefont_tv_num)).getText().toString());
    one.findViewById(R.id.font_ly_jian).performClick();
    assertEquals(size + 2, (int) reader.ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption.getValue());

    FragmentActivity two = host(new TestFragmentTwo());
    // The two clicks on the second panel set the page-turn animation first to shift, then to none.
    two.findViewById(R.id.fugai_tv).performClick();
    assertEquals(ZLViewEnums.Animation.shift, reader.PageTurningOptions.Animation_2.getValue());
    two.findViewById(R.id.none_tv).performClick();
    assertEquals(ZLViewEnums.Animation.none, reader.PageTurningOptions.Animation_2.getValue());
  }
}
