/*
 * Covers two password flows. The forgotten-password reset checks the account against its
 * registered phone, sends an SMS code and then sets a new password. The change of a known password
 * from the user info screen logs the user out once it succeeds. Each test starts a fresh backend
 * and keeps its handle so that smsCode can read the code the server generated. toastAfter clears
 * the recorded toasts before each tap, so a wait for a message cannot be met by an identical toast
 * from an earlier step.
 */
package com.alvara.sheguan.user;

import static com.alvara.sheguan.user.LoginActivityTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import backend.BackendServer;
import com.alvara.sg.R;
import com.alvara.sg.TestSupport;
import com.alvara.sheguan.entity.HttpRequestEntity;
import com.alvara.shenguan.utils.Constants;
import com.alvara.shenguan.utils.RemoteUtils;
import com.alvara.shenguan.utils.UserPreferences;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivitiesTest {

  /**
   * Handle of this test's backend; smsCode reads generated codes through it.
   */
  private BackendServer server;

  @Before
  public void setUp() throws Exception {
    server = TestSupport.freshServer();
  }

  /** The SMS the server sends: asked for again here, and read as the phone would receive it. */
  private String smsCode(String account, String phone) throws Exception {
    // A one-element array lets the callback lambda hand its answer back to this method.
    HttpRequestEntity[] sms = new HttpRequestEntity[1];
    RemoteUtils.getYanZhengMa(phone, account, o -> sms[0] = (HttpRequestEntity) o);
    // The server's code is read only after the answer arrives, so the code has been generated by
    // then.
    TestSupport.waitFor(() -> sms[0] != null);
    return server.smsCode(account);
  }

  private static void fillReset(Activity a, String account, String phone, String code, String pwd, String pwd2) {
    field(a, R.id.username_edit).setText(account);
    field(a, R.id.phone_num_edit).setText(phone);
    field(a, R.id.yan_num_edit).setText(code);
    field(a, R.id.input_num_edit).setText(pwd);
    field(a, R.id.overwright_num_edit).setText(pwd2);
  }

  private static void toastAfter(Runnable tap, String text) throws Exception {
    ShadowToast.reset();
    tap.run();
    TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
    LoginActivity login = LoginActivityTest.open();
    login.findViewById(R.id.login_next_forget).performClick();
    // The forget link starts the reset screen; building it from that same intent gives it any
    // extras the login screen passed.
    Intent next = shadowOf(login).getNextStartedActivity();
    assertEquals(ActivityChangePassword.class.getName(), next.getComponent().getClassName());
    ActivityChangePassword reset = Robolectric.buildActivity(ActivityChangePassword.class, next).setup().get();
    TextView send = reset.findViewById(R.id.phone_num_btn);

    // The new password contains a space and an ampersand, and the reset still accepts it.
    fillReset(reset, "reader1", "13800000001", "", "new pass&1", "new pass&1");
    toastAfter(send::performClick, "验证码已发送");
    // After a send the button shows a countdown in its hint and ignores taps.
    assertTrue(send.getHint().toString().endsWith("秒后重新发送"));
    assertFalse(send.isClickable());

    field(reset, R.id.yan_num_edit).setText("000000");
    // A wrong code is refused by the server and the screen stays open.
    toastAfter(reset.findViewById(R.id.login_next)::performClick, "验证码错误");
    field(reset, R.id.yan_num_edit).setText(smsCode("reader1", "13800000001"));
    toastAfter(reset.findViewById(R.id.login_next)::performClick, "密码重置成功");
    assertTrue(reset.isFinishing());
    // After the reset the old password no longer logs in and the new one does.
    assertFalse(TestSupport.login("reader1", "pass1234").success);
    assertTrue(TestSupport.login("reader1", "new pass&1").success);
  }

  @Test
  public void codeIsSentOnlyToTheAccountsPhoneAndTheButtonWaitsAMinute() throws Exception {
    ActivityChangePassword reset = Robolectric.buildActivity(ActivityChangePassword.class).setup().get();
    TextView send = reset.findViewById(R.id.phone_num_btn);
    // An empty account and then a ten-digit phone are both refused before any request, so the
    // toasts can be read straight after the tap.
    fillReset(reset, "", "13800000001", "", "", "");
    send.performClick();
    assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
    fillReset(reset, "reader2", "1380000000", "", "", "");
    send.performClick();
    assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

    fillReset(reset, "reader2", "13800000001", "", "", "");
    // A phone not registered to the account is refused by the server, and the button returns to
    // its idle hint and stays tappable.
    toastAfter(send::performClick, "手机号与账号不匹配");
    assertEquals("发送验证码", send.getHint().toString());
    assertTrue(send.isClickable());

    fillReset(reset, "reader2", "13800000002", "", "", "");
    toastAfter(send::performClick, "验证码已发送");
    assertFalse(send.isClickable());
    // The countdown runs on the main looper; moving that clock past a minute lets it finish and
    // restore the button.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    assertEquals("发送验证码", send.getHint().toString());
    assertTrue(send.isClickable());
  }

  @Test
  public void resetFormMistakesAreRefusedBeforeSending() {
    ActivityChangePassword reset = Robolectric.buildActivity(ActivityChangePassword.class).setup().get();
    // Each row holds code, password, confirmation and the expected toast. Account and phone are
    // valid, so exactly one field is wrong per row. For example, "short" has 5 characters, below
    // the 6-character minimum.
    String[][] cases = {
        {"", "newpass1", "newpass1", "验证码为空"},
        {"123456", "", "newpass1", "请输入密码"},
        {"123456", "short", "short", "密码不能少于6位"},
        {"123456", "newpass1", "newpass2", "两次密码不一致"},
    };
    for (String[] c : cases) {
      fillReset(reset, "reader1", "13800000001", c[0], c[1], c[2]);
      reset.findViewById(R.id.login_next).performClick();
      assertEquals(c[3], ShadowToast.getTextOfLatestToast());
    }
    // None of the invalid forms closes the screen.
    assertFalse(reset.isFinishing());
  }

  @Test
  public void changedPasswordLogsOutAndOpensLogin() throws Exception {
    // Saving reader2's login lets the info screen open as that user.
    UserPreferences.saveUserLoginEntity(RuntimeEnvironment.getApplication(), TestSupport.login("reader2", "pass5678"));
    UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
    info.findViewById(R.id.userinfo_changepassword).performClick();
    Intent next = shadowOf(info).getNextStartedActivity();
    ForgotPasswordActivity change = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
    field(change, R.id.forgot_et_username).setText("reader2");
    field(change, R.id.forgot_et_oldpwd).setText("pass1234");
    field(change, R.id.forgot_et_newpwd).setText("new pass&2");
    // A mismatched confirmation is caught locally before the old password is checked.
    field(change, R.id.forgot_et_newpwd2).setText("newpass3");
    change.findViewById(R.id.top_view_textbtn_right).performClick();
    assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
    field(change, R.id.forgot_et_newpwd2).setText("new pass&2");
    // A wrong old password is refused by the server and the screen stays open.
    toastAfter(change.findViewById(R.id.top_view_textbtn_right)::performClick, "原密码错误");
    assertFalse(change.isFinishing());

    field(change, R.id.forgot_et_oldpwd).setText("pass5678");
    toastAfter(change.findViewById(R.id.top_view_textbtn_right)::performClick, "密码修改成功");
    assertEquals(LoginActivity.class.getName(),
        shadowOf(change).getNextStartedActivity().getComponent().getClassName());
    // A successful change clears the login data, the saved cookie and the saved user, so the next
    // screen is the login one.
    assertNull(Constants.LoginData);
    assertEquals("", UserPreferences.getCookie(change));
    assertNull(UserPreferences.loadUserLoginEntity(change));
    // Robolectric does not pass results back by itself; handing the change screen's result to the
    // info screen is what makes it finish.
    shadowOf(info).receiveResult(next, shadowOf(change).getResultCode(), null);
    assertTrue(info.isFinishing());
    assertTrue(TestSupport.login("reader2", "new pass&2").success);
  }
}
