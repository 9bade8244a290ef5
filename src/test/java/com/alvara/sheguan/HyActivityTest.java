/*
 * Robolectric tests of the first-run guide. A LoginActivity started with the "flag" extra set
 * launches HyActivity, whose two-page pager and dot row are checked, and the guide finishes when
 * closed from its last page or by its skip button. The second test shows that after the guide has
 * been skipped, a plain LoginActivity start launches nothing further.
 */
package com.alvara.sheguan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import com.alvara.sg.R;
import com.alvara.sheguan.user.LoginActivity;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HyActivityTest {

  /**
   * Returns the index of the dot whose background was inflated from bg_white, after checking there
   * are exactly two dots. If several dots are white the last one wins, and -1 means none is white.
   */
  private static int selectedDot(HyActivity guide) {
    ViewGroup dots = guide.findViewById(R.id.hy_viewGroup_hd);
    assertEquals(2, dots.getChildCount());
    int selected = -1;
    for (int i = 0; i < dots.getChildCount(); i++) {
      if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.bg_white) {
        selected = i;
      }
    }
    return selected;
  }

  @Test
  public void firstRunGuideHasTwoPagesAndClosesFromTheLast() {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
        new Intent().putExtra("flag", true)).setup().get();
    // Given flag=true, the login screen starts the guide itself, and the test builds that exact
    // intent into a real activity.
    Intent next = shadowOf(login).getNextStartedActivity();
    assertEquals(HyActivity.class.getName(), next.getComponent().getClassName());
    HyActivity guide = Robolectric.buildActivity(HyActivity.class, next).setup().get();
    ViewPager pager = guide.findViewById(R.id.hy_myviewpager_hd);
    assertEquals(2, pager.getAdapter().getCount());
    assertEquals(0, selectedDot(guide));
    // Turning to page 1 must move the white dot with it, which shows the dots follow the pager.
    pager.setCurrentItem(1);
    assertEquals(1, selectedDot(guide));
    guide.findViewById(R.id.hy_next).performClick();
    assertTrue(guide.isFinishing());
  }

  @Test
  public void skipClosesTheGuideAndLaterStartsShowNone() {
    HyActivity guide = Robolectric.buildActivity(HyActivity.class).setup().get();
    ArrayList<View> skip = new ArrayList<>();
    // The skip control is found by its visible text rather than by an id.
    guide.getWindow().getDecorView().findViewsWithText(skip, "跳过", View.FIND_VIEWS_WITH_TEXT);
    skip.get(0).performClick();
    assertTrue(guide.isFinishing());
    // A later start without the extra must neither start another screen nor finish itself.
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    assertEquals(null, shadowOf(login).getNextStartedActivity());
    assertFalse(login.isFinishing());
  }
}
