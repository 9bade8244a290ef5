/*
 * Drives the login screen against a fresh test backend and checks what a successful, refused or
 * guest login leaves behind: toasts, result codes, the static fields in Constants, the saved
 * UserPreferences and the state of other activities already open. The static helpers open the
 * screen, fill its two fields and tap the login button. loggedIn treats the screen finishing as
 * the sign of success. The helpers open, field, logIn and hotBooks are also used by the other test
 * classes in this package. Login state is shared through Constants and the preferences, so several
 * tests depend on which activities are built before or after the login.
 */
package com.alvara.sheguan.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import com.alvara.sg.R;
import com.alvara.sg.TestSupport;
import com.alvara.sheguan.MainActivity;
import com.alvara.sheguan.adapter.BookAdapter;
import com.alvara.sheguan.hot.HotActivity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.StringUtils;
import com.alvara.shenguan.utils.UserPreferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

  @Before
  public void setUp() throws Exception {
    // A new server for each test keeps accounts changed by earlier tests, such as a reset
    // password, from leaking into this one.
    TestSupport.freshServer();
  }

  static LoginActivity open() {
    // setup() takes the activity through create, start and resume, so its views exist and their
    // listeners are attached when it is returned.
    return Robolectric.buildActivity(LoginActivity.class).setup().get();
  }

  static EditText field(Activity a, int id) {
    return (EditText) a.findViewById(id);
  }

  /** Types an account and password and taps 登录 (a success finishes the screen). */
  static void logIn(LoginActivity login, String user, String password) {
    field(login, R.id.login_name).setText(user);
    field(login, R.id.login_pwd).setText(password);
    // Form errors show their toast during the click itself. A valid form sends a request whose
    // answer comes later, so callers must wait for its effect.
    login.findViewById(R.id.login_next).performClick();
  }

  static LoginActivity loggedIn(String user, String password) throws Exception {
    LoginActivity login = open();
    logIn(login, user, password);
    // Only a successful login finishes the screen; a refused one leaves it open.
    TestSupport.waitFor(login::isFinishing);
    return login;
  }

  static int hotBooks(HotActivity hot) {
    ListView list = hot.findViewById(R.id.hot_listview1);
    // The list has header or footer views, so its adapter is a wrapper. Counting the wrapped
    // BookAdapter's entities leaves those extra rows out.
    BookAdapter books = (BookAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    return books.mListEntity.size();
  }

  @Test
  public void logInTakesTheUserHomeWithTheirPurchasedBooks() throws Exception {
    // Hot and Main exist before the login so the test can see how already-open screens react to
    // it.
    HotActivity hot = Robolectric.buildActivity(HotActivity.class).setup().get();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Main starts on tab 1, so finding tab 0 afterwards shows that the login switched it.
    main.getTabHost().setCurrentTab(1);
    LoginActivity login = loggedIn("reader1", "pass1234");
    assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    // A real login finishes with RESULT_OK; the guest button uses a different code.
    assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    assertEquals(0, main.getTabHost().getCurrentTab());
    assertEquals("u1", Constants.entityUser.id);
    assertEquals("张三", UserPreferences.loadUserLoginEntity(login).userName);
    assertTrue(StringUtils.isNotBlank(UserPreferences.getCookie(login)));
    // the Hot tab loads the org's purchased books with the new ticket (the server refuses calls without one)
    TestSupport.waitFor(() -> hotBooks(hot) == 5);
  }

  @Test
  public void mistakesAreRefusedAndAWrongPasswordShowsTheServersMessage() throws Exception {
    LoginActivity login = open();
    // The checks run in this order: empty account, account containing a space, blank password (two
    // spaces count as none), then a wrong password that reaches the server. The first three are
    // refused before any request, so their toasts are read at once.
    logIn(login, "", "pass1234");
    assertEquals("请输入账号!", ShadowToast.getTextOfLatestToast());
    logIn(login, "reader 1", "pass1234");
    assertEquals("含有非法字符", ShadowToast.getTextOfLatestToast());
    logIn(login, "reader1", "  ");
    assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
    logIn(login, "reader1", "pass5678");
    TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(login.isFinishing());
    // A refused login must leave no current user behind.
    assertNull(Constants.entityUser);
  }

  @Test
  public void rememberPasswordFillsBothFieldsNextTime() throws Exception {
    loggedIn("reader1", "pass1234");
    // The first login did not tick the remember option, so a new screen starts with an empty
    // account field as well as an empty password.
    assertEquals("", field(open(), R.id.login_name).getText().toString());

    LoginActivity second = open();
    // Ticks the remember option before this login.
    second.findViewById(R.id.login_layout_tag).performClick();
    logIn(second, "reader2", "pass5678");
    TestSupport.waitFor(second::isFinishing);
    assertEquals("u2", Constants.entityUser.id);
    LoginActivity third = open();
    assertEquals("reader2", field(third, R.id.login_name).getText().toString());
    assertEquals("pass5678", field(third, R.id.login_pwd).getText().toString());

    third.findViewById(R.id.login_layout_tag).performClick();
    // Unticking the option on a later screen, without logging in again, is enough to stop the
    // password being filled next time.
    assertEquals("", field(open(), R.id.login_pwd).getText().toString());
  }

  @Test
  public void passwordEyeAndClearButtons() {
    LoginActivity login = open();
    View userClear = login.findViewById(R.id.login_layout_userclear);
    View pwdClear = login.findViewById(R.id.login_layout_pwdclear);
    View eye = login.findViewById(R.id.login_layout_pwdeye);
    field(login, R.id.login_name).setText("reader1");
    field(login, R.id.login_pwd).setText("secret");
    assertEquals(View.VISIBLE, userClear.getVisibility());
    assertEquals(View.VISIBLE, eye.getVisibility());

    // The eye toggles the password between shown and masked on each tap.
    eye.performClick();
    assertTrue(field(login, R.id.login_pwd).getTransformationMethod() instanceof HideReturnsTransformationMethod);
    eye.performClick();
    assertTrue(field(login, R.id.login_pwd).getTransformationMethod() instanceof PasswordTransformationMethod);

    pwdClear.performClick();
    assertEquals("", field(login, R.id.login_pwd).getText().toString());
    // Clearing the password also hides the eye, which is only visible while the field has text.
    assertEquals(View.INVISIBLE, eye.getVisibility());
    userClear.performClick();
    assertEquals("", field(login, R.id.login_name).getText().toString());
    assertEquals(View.INVISIBLE, userClear.getVisibility());
  }

  @Test
  public void backTwiceLeavesTheApp() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    LoginActivity login = open();
    // The first back press only warns and keeps the screen open.
    login.onBackPressed();
    assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
    assertFalse(login.isFinishing());
    // The second press finishes this screen and Main, and starts the home screen.
    login.onBackPressed();
    assertTrue(login.isFinishing());
    assertTrue(main.isFinishing());
    assertTrue(shadowOf(login).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
  }

  @Test
  public void guestGoesHomeWithoutAUser() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.getTabHost().setCurrentTab(1);
    LoginActivity login = open();
    login.findViewById(R.id.login_next_youke).performClick();
    assertEquals(0, main.getTabHost().getCurrentTab());
    // The guest path finishes with result code 1200, not RESULT_OK, and sets no user.
    assertEquals(1200, shadowOf(login).getResultCode());
    assertTrue(login.isFinishing());
    assertNull(Constants.entityUser);
  }

  @Test
  public void savedLoginIsRestoredAtStart() throws Exception {
    loggedIn("reader1", "pass1234");
    // Kept so the restored session can be shown to hold different login data.
    String ticket = Constants.LoginData;
    // the app starts again: only the saved preferences are left
    Constants.entityUser = null;
    Constants.LoginData = "";
    Constants.JSESSIONID = "";
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Main does not send the user to login, so the saved preferences count as a logged-in state.
    assertNull(shadowOf(main).getNextStartedActivity());
    HotActivity hot = Robolectric.buildActivity(HotActivity.class).setup().get();
    assertEquals("u1", Constants.entityUser.id);
    TestSupport.waitFor(() -> hotBooks(hot) == 5);
    // The restored session gets new login data from the server instead of reusing the old value.
    assertNotEquals(ticket, Constants.LoginData);
    assertNull(shadowOf(hot).getNextStartedActivity());
  }

  @Test
  public void aRefusedSavedTicketOpensLogin() throws Exception {
    // A saved user together with a cookie the server does not know: Hot's request is refused,
    // which sends the user to login and leaves the list empty.
    UserPreferences.saveUserLoginEntity(RuntimeEnvironment.getApplication(), TestSupport.login("reader2", "pass5678"));
    UserPreferences.saveCookie(RuntimeEnvironment.getApplication(), "TGTunknown");
    HotActivity hot = Robolectric.buildActivity(HotActivity.class).setup().get();
    TestSupport.waitFor(() -> shadowOf(hot).peekNextStartedActivity() != null);
    assertEquals(LoginActivity.class.getName(),
        shadowOf(hot).getNextStartedActivity().getComponent().getClassName());
    assertEquals(0, hotBooks(hot));
  }
}
