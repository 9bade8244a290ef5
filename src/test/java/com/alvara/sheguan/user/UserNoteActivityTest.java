/*
 * Drives the note screens under Robolectric. setUp gives each test a fresh server and a logged-in
 * reader1. openBook clicks a row of the book list and builds the started UserNoteMessageAcitivity
 * from the captured intent. edit runs the tap, type and confirm sequence on one note row. The
 * first test edits and deletes notes, then pauses and resumes the book list to check that its
 * counts follow. The second test checks that rejected input and a declined delete leave the notes
 * as they were.
 */
package com.alvara.sheguan.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.alvara.sg.R;
import com.alvara.sg.TestSupport;
import com.alvara.sheguan.entity.UserNoteEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserNoteActivityTest {

  @Before
  public void setUp() throws Exception {
    // The server is fresh before the login, so the seeded counts asserted below (3 books, 2 notes
    // on the first) hold whichever test runs first, even though the other test changes notes.
    TestSupport.freshServer();
    TestSupport.login("reader1", "pass1234");
  }

  /**
   * Reads a TextView inside a laid-out child row. getChildAt gives null for a row that is not laid
   * out, so row must be a visible position.
   */
  private static String rowText(ListView list, int row, int id) {
    return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
  }

  /**
   * Reads the entity behind the adapter position rather than the drawn text, so it reflects the
   * list's data right after an edit.
   */
  private static String note(ListView list, int row) {
    return ((UserNoteEntity) list.getItemAtPosition(row)).getComment();
  }

  /** Opens the notes of the book in the given row of the book list. */
  private static UserNoteMessageAcitivity openBook(UserNoteActivity books, int row) throws Exception {
    ListView list = books.findViewById(R.id.shuqian_lv);
    // The same index is passed as both position and id. Robolectric does not launch the started
    // screen, so the next started intent is taken from the shadow and the notes screen is built
    // from it by hand.
    list.performItemClick(list.getChildAt(row), row, row);
    Intent intent = shadowOf(books).getNextStartedActivity();
    UserNoteMessageAcitivity notes = Robolectric.buildActivity(UserNoteMessageAcitivity.class, intent).setup().get();
    ListView lv = notes.findViewById(R.id.note_message_lv);
    // The notes arrive after setup. Returning only once the count exceeds one lets callers index
    // rows 0 and 1 straight away.
    TestSupport.waitFor(() -> lv.getAdapter().getCount() > 1);
    return notes;
  }

  /** Taps 编辑 on the row, types the text into the editor and confirms. */
  private static void edit(UserNoteMessageAcitivity a, int row, String text) {
    ListView list = a.findViewById(R.id.note_message_lv);
    // The 编辑 button is looked up inside the row, but the editor and its confirm button are looked
    // up on the activity as a whole.
    list.getChildAt(row).findViewById(R.id.note_write_btn).performClick();
    EditText editor = a.findViewById(R.id.note_message_edit);
    shadowOf(a).setCurrentFocus(editor);   // the user taps into the editor
    editor.setText(text);
    a.findViewById(R.id.note_edit_queren).performClick();
  }

  @Test
  public void booksWithNotesListTheirNotesWhichAreEditedAndDeleted() throws Exception {
    // The controller is kept so the book list can later be paused and resumed, which makes it
    // fetch its counts again.
    ActivityController<UserNoteActivity> controller = Robolectric.buildActivity(UserNoteActivity.class).setup();
    UserNoteActivity books = controller.get();
    ListView list = books.findViewById(R.id.shuqian_lv);
    TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
    // Row 0 must read as the book name and its note count joined by a space.
    assertEquals("红楼梦 2", rowText(list, 0, R.id.shuqianlv_bookname) + " " + rowText(list, 0, R.id.comment_num));

    UserNoteMessageAcitivity notes = openBook(books, 0);
    ListView lv = notes.findViewById(R.id.note_message_lv);
    assertEquals(3, lv.getAdapter().getCount());
    // Chapter, note body, thought and date of the first note are joined in that order, so a field
    // shown in the wrong view breaks the match.
    assertEquals("第一回 满纸荒唐言 开篇点题 2024-03-14 10:26", rowText(lv, 0, R.id.zhangjiename) + " "
        + rowText(lv, 0, R.id.message_body) + " " + rowText(lv, 0, R.id.message_think) + " " + rowText(lv, 0, R.id.biji_data));
    edit(notes, 0, "重读开篇");
    // The new text is checked only after the success toast, which means the server has accepted
    // the edit.
    TestSupport.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("重读开篇", note(lv, 0));

    // Deleting row 1 opens a confirmation dialog; the adapter count falls from 3 to 2 only after
    // the delete completes.
    lv.getChildAt(1).findViewById(R.id.delete_biji_btn).performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // 确认
    TestSupport.waitFor(() -> lv.getAdapter().getCount() == 2);

    // Back on the book list, the counts are fetched again; the server kept the edit.
    controller.pause().resume();
    // The first book's count goes from 2 to 1 while the list still holds 3 books, so a book that
    // keeps one note stays listed.
    TestSupport.waitFor(() -> "1".equals(rowText(list, 0, R.id.comment_num)));
    assertEquals(3, list.getAdapter().getCount());
    // Opening the book again loads its notes anew, so the edited comment must come from what the
    // server stored.
    UserNoteMessageAcitivity again = openBook(books, 0);
    assertEquals("重读开篇", note(again.findViewById(R.id.note_message_lv), 0));
  }

  @Test
  public void blankOrEmojiNotesAndACancelledDeleteChangeNothing() throws Exception {
    UserNoteActivity books = Robolectric.buildActivity(UserNoteActivity.class).setup().get();
    TestSupport.waitFor(() -> ((ListView) books.findViewById(R.id.shuqian_lv)).getAdapter().getCount() == 3);
    UserNoteMessageAcitivity notes = openBook(books, 1);
    ListView lv = notes.findViewById(R.id.note_message_lv);
    // Whitespace-only text counts as empty. The toast is asserted without waiting, so this check
    // has to happen before any request is sent.
    edit(notes, 0, "  ");
    assertEquals("笔记内容不能为空", ShadowToast.getTextOfLatestToast());
    // U+2600 next to a normal character is enough for the whole text to be rejected.
    edit(notes, 0, "好\u2600");
    assertEquals("含有非法字符", ShadowToast.getTextOfLatestToast());
    // Closing the editor with the cancel button sends nothing.
    notes.findViewById(R.id.note_edit_quxiao).performClick();
    lv.getChildAt(0).findViewById(R.id.delete_biji_btn).performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // 取消
    // With pending work settled, an unchanged first note and a count still at 2 show that the
    // declined delete reached the server neither as a delete nor as an edit.
    TestSupport.settle();
    assertEquals("美猴王出世", note(lv, 0));
    assertEquals(2, lv.getAdapter().getCount());
  }
}
