/*
 * Robolectric tests of MainActivity start-up. It stores itself and a positive screen width in
 * Constants, builds the four tabs by tag, and starts LoginActivity, with "flag" true on the very
 * first run and false after that. A guest choosing the shelf tab is sent to login and left on tab
 * 0.
 */
package com.alvara.sheguan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.alvara.sheguan.user.LoginActivity;
import com.alvara.shenguan.utils.Constants;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void startShowsLoginWithTheGuideOnlyOnTheFirstRun() {
    MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Constants.mainActivity is a static, so it must hold the live instance that was just built.
    assertSame(first, Constants.mainActivity);
    assertTrue(Constants.width > 0);
    for (String tab : new String[] {"hot", "shuku", "shujia", "user"}) {
      assertNotNull(shadowOf(first.getTabHost()).getSpecByTag(tab));
    }
    Intent login = shadowOf(first).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    assertTrue(login.getBooleanExtra("flag", false));

    // A second start in the same test sees the first run as already done, so the login intent
    // carries flag false.
    MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
    Intent again = shadowOf(second).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
    assertFalse(again.getBooleanExtra("flag", false));
  }

  @Test
  public void guestIsSentToLoginFromTheShelfTab() {
    // Clearing the static user makes the tab switch below run as a guest.
    Constants.entityUser = null;
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Drains the login start made on creation, so the assertion below sees only the start caused
    // by the tab switch.
    shadowOf(main).getNextStartedActivity();
    main.getTabHost().setCurrentTab(2);
    assertEquals(0, main.getTabHost().getCurrentTab());
    assertEquals(LoginActivity.class.getName(),
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    // Exactly one login screen is started for the refused tab switch.
    assertNull(shadowOf(main).getNextStartedActivity());
  }
}
