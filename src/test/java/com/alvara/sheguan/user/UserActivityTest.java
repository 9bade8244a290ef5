/*
 * Checks the user home screen after reader2 logs in on a fresh backend. The name and organisation
 * in the header are there as soon as the screen is built. The reading statistics and the avatar
 * arrive later from server requests. Each entry row starts its own screen, and the rows sharing
 * YijiBookListActivity pass a "type" extra to choose its list.
 */
package com.alvara.sheguan.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.alvara.sg.R;
import com.alvara.sg.TestSupport;
import com.alvara.sheguan.shuku.YijiBookListActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

  @Before
  public void setUp() throws Exception {
    TestSupport.freshServer();
    // Logs in before each test so the screen has a user to show.
    TestSupport.login("reader2", "pass5678");
  }

  @Test
  public void headerAvatarAndReadingStatisticsComeFromTheServer() throws Exception {
    UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
    assertEquals("李四", TestSupport.text(a, R.id.user_name));
    assertEquals("示例市图书馆", TestSupport.text(a, R.id.user_address));
    // The statistics come from a request, so the test waits for the read time before reading the
    // other counts.
    TestSupport.waitFor(() -> TestSupport.text(a, R.id.readTime).equals("150"));
    // reader2 in the seed: b1 finished and b7 being read, 荐购 b3 and b4, one review, one share.
    assertEquals("1", TestSupport.text(a, R.id.seeOutNum));
    assertEquals("2", TestSupport.text(a, R.id.recommendationNum));
    assertEquals("2", TestSupport.text(a, R.id.bookNum));
    assertEquals("1", TestSupport.text(a, R.id.bookReview));
    assertEquals("1", TestSupport.text(a, R.id.shareNum));
    ImageView avatar = a.findViewById(R.id.user_iv_img);
    // The server's avatar is 64 px wide, the placeholder 96.
    TestSupport.waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64);
  }

  @Test
  public void eachEntryOpensItsScreen() {
    UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
    // Each row holds the view to tap, the activity it must start and the expected "type" extra, or
    // null where no extra is set.
    Object[][] entries = {
      {R.id.user_new_ly_info, UserInfoActivity.class, null},
      {R.id.myjieyue_linear, WodejieyueActivity.class, null},
      {R.id.myjiangou_linear, YijiBookListActivity.class, "recommend"},
      {R.id.myjiandu_linears, YijiBookListActivity.class, "jiandu"},
      {R.id.myshouchang_linear, YijiBookListActivity.class, "collection"},
      {R.id.user_note_linear, UserNoteActivity.class, null},
      {R.id.user_mymessage, UserGongGaoActivity.class, null},
      {R.id.my_setting_linear, UserSettingActivity.class, null},
    };
    for (Object[] e : entries) {
      a.findViewById((Integer) e[0]).performClick();
      // getNextStartedActivity removes the intent it returns, so each pass of the loop sees only
      // the intent its own tap started.
      Intent next = shadowOf(a).getNextStartedActivity();
      assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
      assertEquals(e[2], next.getStringExtra("type"));
    }
  }
}
