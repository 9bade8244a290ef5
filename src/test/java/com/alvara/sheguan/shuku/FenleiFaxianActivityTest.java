/*
 * Opens the topic-reading tag screen against a fresh test server and checks its title. It then
 * waits for the hot-word tags, taps one, and checks that the screen it starts is the book list set
 * up as a search for that word.
 */
package com.alvara.sheguan.shuku;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.alvara.sg.R;
import com.alvara.sg.TestSupport;
import com.niceapp.lib.tagview.widget.TagListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J35: the topic-reading tag screen, which nothing opens, searches for a tapped hot word. */
@RunWith(RobolectricTestRunner.class)
public class FenleiFaxianActivityTest {

  @Test
  public void aTappedHotWordSearchesForIt() throws Exception {
    TestSupport.freshServer();
    FenleiFaxianActivity screen = Robolectric.buildActivity(FenleiFaxianActivity.class).setup().get();
    assertEquals("专题阅读", ((TextView) screen.findViewById(R.id.top_view_title)).getText().toString());
    TagListView tags = screen.findViewById(R.id.tagview);
    // The tags arrive from the server asynchronously, so the test waits until all five are laid
    // out before tapping the third (index 2).
    TestSupport.waitFor(() -> tags.getChildCount() == 5);
    tags.getChildAt(2).performClick();
    Intent search = shadowOf(screen).getNextStartedActivity();
    assertEquals(BookListActivity.class.getName(), search.getComponent().getClassName());
    assertEquals("搜索", search.getStringExtra("title"));
    assertEquals("老舍", search.getStringExtra("search"));
  }
}
