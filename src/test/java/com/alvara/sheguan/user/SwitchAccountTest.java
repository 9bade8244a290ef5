/*
 * Tests logging out from the user info screen, followed by another user logging in or a guest
 * going on, and the switch-user button on the robot screen. setUp saves reader1's login in the
 * preferences, so screens built later start as that user. logOutFromUserInfo leaves the Hot
 * screen, the info screen and the intent it started for login in fields, so each test can continue
 * from that point.
 */
package com.alvara.sheguan.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.alvara.sg.R;
import com.alvara.sg.TestSupport;
import com.alvara.sheguan.hot.HotActivity;
import com.alvara.sheguan.robot.RobotMainActivity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.UserPreferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest {

  /**
   * These three fields are set only by logOutFromUserInfo, so tests call it first.
   */
  private HotActivity hot;
  private UserInfoActivity info;
  private Intent toLogin;

  @Before
  public void setUp() throws Exception {
    TestSupport.freshServer();
    UserPreferences.saveUserLoginEntity(RuntimeEnvironment.getApplication(), TestSupport.login("reader1", "pass1234"));
  }

  /** With reader1's purchased books on the Hot tab, taps the bottom button of the user info screen. */
  private void logOutFromUserInfo() throws Exception {
    hot = Robolectric.buildActivity(HotActivity.class).setup().get();
    // Waiting for the five books first means a later count of zero shows that the list was
    // emptied, not that it never loaded.
    TestSupport.waitFor(() -> LoginActivityTest.hotBooks(hot) == 5);
    info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
    // The bottom button logs out by clearing the login data, the cookie and the saved user before
    // it opens login.
    info.findViewById(R.id.bottom).performClick();
    toLogin = shadowOf(info).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
    assertNull(Constants.LoginData);
    assertEquals("", UserPreferences.getCookie(info));
    assertNull(UserPreferences.loadUserLoginEntity(info));
  }

  @Test
  public void anotherUserLogsIn() throws Exception {
    logOutFromUserInfo();
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
    LoginActivityTest.logIn(login, "reader2", "pass5678");
    TestSupport.waitFor(login::isFinishing);
    // The login screen's result must be delivered by hand for the info screen to react and finish.
    shadowOf(info).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
    assertTrue(info.isFinishing());
    assertEquals("u2", Constants.entityUser.id);
    assertEquals("李四", UserPreferences.loadUserLoginEntity(login).userName);
  }

  @Test
  public void aGuestSeesNoPurchasedBooks() throws Exception {
    logOutFromUserInfo();
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
    login.findViewById(R.id.login_next_youke).performClick();
    shadowOf(info).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
    assertTrue(info.isFinishing());
    assertEquals(0, LoginActivityTest.hotBooks(hot));
    // The guest path also raises refreshShuku and leaves no current user.
    assertTrue(Constants.refreshShuku);
    assertNull(Constants.entityUser);
  }

  @Test
  public void robotSwitchUserOpensLogin() throws Exception {
    RobotMainActivity robot = Robolectric.buildActivity(RobotMainActivity.class).setup().get();
    robot.findViewById(R.id.robot_user_linear).performClick();
    // Lets the work posted by the first tap run before the change-user button is tapped.
    TestSupport.settle();
    robot.findViewById(R.id.robot_bottom_change_user).performClick();
    Intent next = shadowOf(robot).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    // The login screen is started with FLAG_ACTIVITY_CLEAR_TOP.
    assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
  }
}
