/*
 * Calls RemoteUtils request methods directly against a fresh server as reader1 and checks that
 * each answer parses into the expected entity. The calls cover collection set and cancel, shelf
 * removal, borrowing and returning, column and free-book lists, adding and listing notes, and the
 * raw login answers. call turns each callback into a return value by capturing the object the
 * callback receives and waiting until it is not null.
 */
package com.alvara.shenguan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvara.sg.TestSupport;
import com.alvara.sheguan.entity.BookDetailEntity;
import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.BookListEntity;
import com.alvara.sheguan.entity.HttpRequestEntity;
import com.alvara.sheguan.entity.UserNoteEntity;
import com.alvara.sheguan.entity.UserNoteMessageEntity;
import com.alvara.sheguan.entity.UserVersionEntity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J34: the RemoteUtils calls no screen makes reach the replacement and their answers parse. */
@RunWith(RobolectricTestRunner.class)
public class RemoteUtilsUnusedCallsTest {

  /**
   * Base URL of the fresh server, used to build the login query URLs by hand.
   */
  private String base;

  @Before
  public void setUp() throws Exception {
    base = TestSupport.freshServer().baseUrl();
    TestSupport.login("reader1", "pass1234");
  }

  /**
   * The result sits in a one-element array because the lambda cannot assign a local. A request
   * whose callback gives null would keep the wait going.
   */
  private static Object call(Consumer<WHTTHttpRequestCallBack> request) throws Exception {
    final Object[] result = new Object[1];
    request.accept(object -> result[0] = object);
    TestSupport.waitFor(() -> result[0] != null);
    return result[0];
  }

  /**
   * Some parsed lists fill bookId and others only id. Taking bookId when it is set lets lists of
   * both shapes be compared.
   */
  private static List<String> ids(Object list) {
    List<String> ids = new ArrayList<>();
    for (BookEntity book : ((BookListEntity) list).list) {
      ids.add(book.bookId != null ? book.bookId : book.id);
    }
    return ids;
  }

  private static List<String> collection() throws Exception {
    return ids(call(cb -> RemoteUtils.getCollectionList("20", "1", cb)));
  }

  private static List<String> loans() throws Exception {
    return ids(call(cb -> RemoteUtils.requestBookLendList("1", "1", "10", cb)));
  }

  @Test
  public void unusedCallsReachTheServerAndParse() throws Exception {
    assertTrue(((HttpRequestEntity) call(cb -> RemoteUtils.setCollection("b5", cb))).success);
    // Collecting b5 must show in the collection list, and cancelling must remove it again.
    assertTrue(collection().contains("b5"));
    assertTrue(((HttpRequestEntity) call(cb -> RemoteUtils.setCollectionCancel("b5", cb))).success);
    assertFalse(collection().contains("b5"));

    HttpRequestEntity removed = (HttpRequestEntity) call(cb -> RemoteUtils.requestDeleBookShelies("b1", "u1", cb));
    assertTrue(removed.success);
    // After the removal, the shelf listing for the same user no longer contains b1.
    assertFalse(ids(call(cb -> RemoteUtils.requestAllBookShelise("", "u1", "1", "9", cb))).contains("b1"));

    BookDetailEntity lent = (BookDetailEntity) call(cb -> RemoteUtils.requestBookJY("b2", cb));
    assertTrue(lent.success);
    // lendStatus 1 is what the server sends for a book currently on loan, so the borrow took
    // effect.
    assertEquals("1", lent.lendStatus);
    assertEquals("西游记", lent.book.bookName);
    assertTrue(loans().contains("b2"));
    // No callback is given, so the return is observed only by polling the loans list until b2
    // leaves it.
    RemoteUtils.getReturn("b2", null);
    TestSupport.waitFor(() -> !loans().contains("b2"));

    BookListEntity column = (BookListEntity) call(cb -> RemoteUtils.zhuanTiSearch("c2", "", "1", "10", cb));
    // Column c2 holds two books; the keyword narrows it to b5 alone.
    assertEquals(2, column.list.size());
    assertEquals(Collections.singletonList("b5"), ids(call(cb -> RemoteUtils.zhuanTiSearch("c2", "呐喊", "1", "10", cb))));
    assertTrue(ids(call(RemoteUtils::getMianFeiBook)).contains("b5"));

    assertTrue(((HttpRequestEntity) call(cb -> RemoteUtils.addReadNote("m1", "again", cb))).success);
    List<String> comments = new ArrayList<>();
    UserNoteMessageEntity notes = (UserNoteMessageEntity) call(cb -> RemoteUtils.getBiJiList("b1", "1", "20", cb));
    for (UserNoteEntity note : notes.list) {
      comments.add(note.getComment());
    }
    // The comment added to mark m1 must come back in the note list for book b1.
    assertTrue(comments.contains("again"));

    // These two give no answer to the app: they only have to be sent without failing.
    BookEntity book = new BookEntity();
    book.id = "b1";
    RemoteUtils.addBiaoZhuMark("mark", book, null);
    RemoteUtils.getUserMsg(null);
    String login = base + "/sso/login?username=reader2&password=";
    String raw = (String) call(cb -> RemoteUtils.getRobotLogin(login + "pass5678&forwardUrl=", cb));
    // The raw answer must report success, carry a ticket starting with ST and include the user's
    // name.
    assertTrue(raw.contains("登录成功") && raw.contains("\"data\":\"ST") && raw.contains("李四"));
    assertTrue(((String) call(cb -> RemoteUtils.getRobotLogin(login + "wrong&forwardUrl=", cb))).contains("用户名或密码错误"));
    // Only the type of the parsed answer is checked, not its fields.
    assertTrue(call(cb -> RemoteUtils.getVersion(RuntimeEnvironment.getApplication(), cb)) instanceof UserVersionEntity);
  }
}
