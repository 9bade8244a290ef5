/*
 * Checks MainActivity's two buttons. The second button starts nothing; the first starts FBReader
 * with a BaseBookEntity for a fixed EPUB path. Building that reader must leave
 * FBConstants.fbreader pointing at it, and getPdfFileIntent must turn a path into a file URI.
 */
package com.solbeno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import bean.BaseBookEntity;
import bean.ConstantValue;
import org.geometerplus.android.fbreader.FBReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J22: the reader test screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void openHandsTheFixedEpubToTheReaderAndStopDoesNothing() {
    MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The buttons are found by position: the content view's first child holds them, open at index
    // 0 and stop at index 1.
    ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    buttons.getChildAt(1).performClick();
    assertNull(shadowOf(screen).getNextStartedActivity());

    buttons.getChildAt(0).performClick();
    Intent open = shadowOf(screen).getNextStartedActivity();
    assertEquals(FBReader.class.getName(), open.getComponent().getClassName());
    BaseBookEntity book = (BaseBookEntity) open.getSerializableExtra(ConstantValue.BASEBOOK);
    assertEquals("/sdcard/crash/ttt.epub", book.getBook_path());
    FBReader reader = Robolectric.buildActivity(FBReader.class, open).setup().get();
    // assertSame: the static field must hold this very reader instance, not an equal one.
    assertSame(reader, FBConstants.fbreader);
    assertEquals("file:///sdcard/books/a.pdf", MainActivity.getPdfFileIntent("/sdcard/books/a.pdf").getData().toString());
  }
}
