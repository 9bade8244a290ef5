/*
 * Opens books in FBReader the way the app does: a BookDbEntity is converted to a BaseBookEntity
 * and handed to UIUtil.startBookFBReaderActivity. The tests then click the reader's panels and
 * check both the options seen through FBReaderApp and the text view the reader shows. They cover
 * font size steps and limits, brightness, the six backgrounds, three line spacings and four page
 * animations.
 */
package com.solbeno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.alvara.sg.TestSupport;
import com.alvara.sheguan.entity.BookDbEntity;
import com.alvara.shenguan.utils.Constants;
import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.util.UIUtil;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.options.ColorProfile;
import org.geometerplus.zlibrary.core.view.ZLViewEnums.Animation;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** J21: an EPUB opens in the reader, whose settings panels change its options. */
@RunWith(RobolectricTestRunner.class)
public class ReaderPanelsTest {

  private FBReaderApp app;

  @Before
  public void freshOptions() {
    // A new FBReaderApp before each test. The assertions read options through this instance, so
    // they pass only if the reader's panels change the same options.
    app = new FBReaderApp(null, null);
  }

  /** Opens a downloaded EPUB as the detail screen and the shelf do. */
  private static FBReader open(String id, String title, boolean trial) {
    BookDbEntity entity = new BookDbEntity();
    entity.setId(id);
    entity.setTitle(title);
    entity.setPath(Constants.BOOK_PATH + "/" + id + ".epub");
    // A plain Activity serves only to start the reader; its next started intent is used to build
    // the reader.
    Activity from = Robolectric.buildActivity(Activity.class).setup().get();
    bean.BaseBookEntity book = entity.baseBookEntity();
    book.setPreReader(trial);
    UIUtil.startBookFBReaderActivity(from, book);
    Intent intent = shadowOf(from).getNextStartedActivity();
    return Robolectric.buildActivity(FBReader.class, intent).setup().get();
  }

  private static TextView page(FBReader reader) {
    // The reader's page is its private field myTextView, read by reflection.
    return ReflectionHelpers.getField(reader, "myTextView");
  }

  private int fontSize() {
    return app.ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption.getValue();
  }

  @Test
  public void epubOpensAndThePanelsChangeTheReadersOptions() {
    FBReader reader = open("b2", "西游记", true);
    assertSame(reader, FBConstants.fbreader);
    // The page shows title and path on separate lines, and a trial copy adds a third line, 试读.
    assertEquals("西游记\n" + Constants.BOOK_PATH + "/b2.epub\n试读", page(reader).getText().toString());
    assertEquals("6", TestSupport.text(reader, R.id.changefont_tv_num));

    reader.findViewById(R.id.font_layout_plus).performClick();
    // One plus step takes level 6 to 7 and the base size to 42. The sizes follow 28 + 2 × level.
    assertEquals(42, fontSize());
    assertEquals("7", TestSupport.text(reader, R.id.changefont_tv_num));
    assertEquals(42f, page(reader).getTextSize(), 0);

    reader.findViewById(R.id.bgcolor_ly3).performClick();
    // The third background is rgb(201, 231, 231), the same colour as the third entry checked in
    // the background loop.
    assertEquals(Color.rgb(201, 231, 231), ((ColorDrawable) page(reader).getBackground()).getColor());
    reader.findViewById(R.id.bgline_ly3).performClick();
    // The third spacing option gives a multiplier of 2.0, which is its value of 20 divided by 10.
    assertEquals(2.0f, page(reader).getLineSpacingMultiplier(), 0);
    reader.findViewById(R.id.none_tv).performClick();
    assertEquals(Animation.none, app.PageTurningOptions.Animation_2.getValue());

    FBReader other = open("b4", "水浒传", false);
    assertEquals("水浒传\n" + Constants.BOOK_PATH + "/b4.epub", page(other).getText().toString());
    // The second reader shows mark 3 and hides mark 1, so the background chosen in the first
    // reader carries over.
    assertEquals(View.VISIBLE, other.findViewById(R.id.bgcolor_ok3).getVisibility());
    assertEquals(View.GONE, other.findViewById(R.id.bgcolor_ok1).getVisibility());
  }

  @Test
  public void fontSizeStaysWithinItsLimitsAndBrightnessNeverGoesDark() {
    FBReader reader = open("b2", "西游记", false);
    for (int i = 0; i < 12; i++) {
      reader.findViewById(R.id.font_layout_plus).performClick();
    }
    // Twelve plus steps from level 6 stop at level 15, size 58 (28 + 2 × 15), so the extra clicks
    // change nothing.
    assertEquals(58, fontSize());
    assertEquals("15", TestSupport.text(reader, R.id.changefont_tv_num));
    for (int i = 0; i < 20; i++) {
      reader.findViewById(R.id.font_layout_mius).performClick();
    }
    // Twenty minus steps stop at level 1, size 30 (28 + 2 × 1).
    assertEquals(30, fontSize());
    assertEquals("1", TestSupport.text(reader, R.id.changefont_tv_num));

    SeekBar light = reader.findViewById(R.id.seekbar);
    light.setProgress(50);
    // Progress 50 gives brightness 0.5, that is progress / 100.
    assertEquals(0.5f, reader.getWindow().getAttributes().screenBrightness, 0.001);
    light.setProgress(5);
    // Progress 5 gives 0.2 rather than 0.05, so low settings are raised to a floor.
    assertEquals(0.2f, reader.getWindow().getAttributes().screenBrightness, 0.001);
  }

  @Test
  public void sixBackgroundsThreeSpacingsAndFourAnimations() {
    FBReader reader = open("b2", "西游记", false);
    int[] layouts = {R.id.bgcolor_ly1, R.id.bgcolor_ly2, R.id.bgcolor_ly3, R.id.bgcolor_ly4, R.id.bgcolor_ly5, R.id.bgcolor_ly6};
    int[] marks = {R.id.bgcolor_ok1, R.id.bgcolor_ok2, R.id.bgcolor_ok3, R.id.bgcolor_ok4, R.id.bgcolor_ok5, R.id.bgcolor_ok6};
    String[] colours = {"ZLColor(240, 240, 240)", "ZLColor(231, 220, 201)", "ZLColor(201, 231, 231)",
        "ZLColor(211, 223, 199)", "ZLColor(231, 205, 205)", "ZLColor(255, 244, 194)"};
    // The order is mixed so each pick differs from the one before. Switching to night first means
    // every click must bring the profile back to day as well as set the colour.
    for (int i : new int[] {5, 1, 4, 3, 0, 2}) {
      app.runAction("night");
      reader.findViewById(layouts[i]).performClick();
      assertEquals(ColorProfile.DAY, app.ViewOptions.ColorProfileName.getValue());
      assertEquals(colours[i], app.ViewOptions.getColorProfile().BackgroundOption.getValue().toString());
      for (int m = 0; m < 6; m++) {
        // isShown is true only for the chosen mark, so exactly one of the six is visible after
        // each pick.
        assertEquals(m == i, reader.findViewById(marks[m]).isShown());
      }
    }

    int[] lines = {R.id.bgline_ly2, R.id.bgline_ly1, R.id.bgline_ly3};
    // Spacing values are in tenths: 17 gives a multiplier of 1.7, 14 gives 1.4 and 20 gives 2.0.
    int[] spaces = {17, 14, 20};
    for (int i = 0; i < 3; i++) {
      reader.findViewById(lines[i]).performClick();
      assertEquals(spaces[i], (int) app.ViewOptions.getTextStyleCollection().getBaseStyle().LineSpaceOption.getValue());
      assertEquals(spaces[i] / 10f, page(reader).getLineSpacingMultiplier(), 0.001);
    }

    int[] labels = {R.id.fangzhen_tv, R.id.fugai_tv, R.id.none_tv, R.id.huadong_tv};
    // Each label maps to the animation at the same index: fangzhen_tv to curl, fugai_tv to shift,
    // none_tv to none and huadong_tv to slide.
    Animation[] animations = {Animation.curl, Animation.shift, Animation.none, Animation.slide};
    for (int i = 0; i < 4; i++) {
      reader.findViewById(labels[i]).performClick();
      assertEquals(animations[i], app.PageTurningOptions.Animation_2.getValue());
    }
  }
}
