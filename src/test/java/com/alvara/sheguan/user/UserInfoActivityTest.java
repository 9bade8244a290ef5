/*
 * Tests the profile editing screen with native graphics, so real bitmaps can be created,
 * compressed to JPEG and measured. setUp starts a fresh backend, logs reader1 in and builds the
 * screen kept in field a. The avatar helpers follow the screen's own sequence: a tap on the avatar
 * opens a chooser, the chosen entry starts a camera or gallery intent for a result, that result
 * leads to a crop request, and the cropped picture is uploaded before the header shows it.
 */
package com.alvara.sheguan.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import com.alvara.sg.R;
import com.alvara.sg.TestSupport;
import com.alvara.sheguan.entity.UserEntity;
import com.alvara.shenguan.utils.UserPreferences;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoActivityTest {

  /**
   * The first test reassigns this field to reopen the screen within the same session.
   */
  private UserInfoActivity a;

  @Before
  public void setUp() throws Exception {
    TestSupport.freshServer();
    TestSupport.login("reader1", "pass1234");
    a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
  }

  private static Bitmap picture(int size) {
    // A blank square bitmap; only its width matters, for telling the pictures apart later.
    return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
  }

  /** What the camera or gallery app holds: a JPEG made here. */
  private static Uri photo(String path) throws Exception {
    try (FileOutputStream out = new FileOutputStream(path)) {
      // Writes a real 640-pixel JPEG at quality 90, so the file exists at the Uri the crop request
      // is expected to use.
      picture(640).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    return Uri.fromFile(new File(path));
  }

  private void type(int id, String text) {
    ((EditText) a.findViewById(id)).setText(text);
  }

  /** Taps the avatar and picks an entry of the chooser (0 camera, 1 gallery); returns the intent started for it. */
  private ShadowActivity.IntentForResult pickAvatarFrom(int entry) {
    a.findViewById(R.id.userinfo_iv_header).performClick();
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
    // Running the main looper lets the chooser's choice actually start its activity before the
    // intent is read.
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(a).getNextStartedActivityForResult();
  }

  /** Answers the crop request with a square picture and waits until the upload's answer is in. */
  private Bitmap answerCrop(Uri expectedSource) throws Exception {
    ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
    // The crop request must use the photo or picked picture as its source.
    assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
    assertEquals(expectedSource, crop.intent.getData());
    Bitmap cropped = picture(200);
    // The cropped bitmap comes back in the "data" extra of the result.
    shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    TestSupport.waitFor(() -> "上传成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    // assertSame shows that the header displays the very bitmap returned by the crop.
    assertSame(cropped, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.userinfo_iv_header)).getDrawable()).getBitmap());
    return cropped;
  }

  @Test
  public void profileAndCameraAvatarAreSavedOnTheServerAndKeptAfterARestart() throws Exception {
    assertEquals("张三", TestSupport.text(a, R.id.userinfo_et_name));
    assertEquals("男", TestSupport.text(a, R.id.userinfo_tv_sex));
    type(R.id.userinfo_et_name, "王五");
    type(R.id.userinfo_et_phone, "13912345678");
    a.findViewById(R.id.sex_linear).performClick();
    // The second entry of the sex dialog switches the value shown.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    assertEquals("女", TestSupport.text(a, R.id.userinfo_tv_sex));

    ShadowActivity.IntentForResult camera = pickAvatarFrom(0);
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
    // The photo is written where the camera intent's EXTRA_OUTPUT points, as a camera app would,
    // so the result carries no data.
    Uri shot = photo(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
    shadowOf(Looper.getMainLooper()).idle();
    Bitmap cropped = answerCrop(shot);

    a.findViewById(R.id.top_view_textbtn_right).performClick();
    TestSupport.waitFor(a::isFinishing);
    // Later in the same session only the nickname changes.
    a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
    assertSame(cropped, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.userinfo_iv_header)).getDrawable()).getBitmap());
    type(R.id.userinfo_et_name, "赵六");
    a.findViewById(R.id.top_view_textbtn_right).performClick();
    TestSupport.waitFor(a::isFinishing);

    // A restart logs in again: the server kept every change, and the avatar is the uploaded picture.
    UserEntity again = TestSupport.login("reader1", "pass1234").l_user;
    UserEntity saved = UserPreferences.loadUserLoginEntity(a);
    for (UserEntity u : new UserEntity[] {again, saved}) {
      // Joined with spaces, the userName, phone, o_parentOrgan and photo fields must start with
      // the last nickname typed, the new phone, the chosen sex and a photo path under avatar/u1_.
      // The sex is held in o_parentOrgan, and the photo value is the failure message.
      assertTrue(u.photo, (u.userName + " " + u.phone + " " + u.o_parentOrgan + " " + u.photo).startsWith("赵六 13912345678 女 avatar/u1_"));
    }
    UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
    ImageView avatar = user.findViewById(R.id.user_iv_img);
    // A width of 200 means the cropped upload, not the 640-pixel photo.
    TestSupport.waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 200);
  }

  @Test
  public void galleryPictureIsCroppedAndUploaded() throws Exception {
    Intent chooser = pickAvatarFrom(1).intent;
    assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    Uri picked = photo(a.getCacheDir() + "/picked.jpg");
    shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
    shadowOf(Looper.getMainLooper()).idle();
    answerCrop(picked);
  }

  @Test
  public void nameAndElevenDigitPhoneAreCheckedBeforeSaving() throws Exception {
    // Empty nickname, empty phone and a ten-digit phone are each refused with their own toast.
    String[][] cases = {{"", "13912345678", "请输入昵称!"}, {"王五", "", "请输入手机号"}, {"王五", "1391234567", "请输入正确的手机号码"}};
    for (String[] c : cases) {
      type(R.id.userinfo_et_name, c[0]);
      type(R.id.userinfo_et_phone, c[1]);
      a.findViewById(R.id.top_view_textbtn_right).performClick();
      assertEquals(c[2], ShadowToast.getTextOfLatestToast());
    }
    // After pending work has run, the screen is still open and the server still has the original
    // name, so no save reached it.
    TestSupport.settle();
    assertFalse(a.isFinishing());
    assertEquals("张三", TestSupport.login("reader1", "pass1234").l_user.userName);
  }
}
