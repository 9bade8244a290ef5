/*
 * One page of reading notes, with whether a further page follows.
 */
package com.alvara.sheguan.entity;

import java.util.ArrayList;
import java.util.List;

public class UserNoteMessageEntity extends HttpRequestEntity {
	public boolean hasNextPage;
	public List<UserNoteEntity> list = new ArrayList<UserNoteEntity>();
}
