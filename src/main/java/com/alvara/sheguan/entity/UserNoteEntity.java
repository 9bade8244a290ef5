package com.alvara.sheguan.entity;

/**
 * One reading note: Comment is the user's note, Comment1 the marked text, BookSelection the
 * chapter, CreatTime "yyyy-MM-dd HH:mm:ss".
 */
public class UserNoteEntity {
	private String Id;
	private String Comment;
	private String Comment1;
	private String CreatTime;
	private String BookSelection;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String comment) {
		Comment = comment;
	}

	public String getComment1() {
		return Comment1;
	}

	public void setComment1(String comment1) {
		Comment1 = comment1;
	}

	public String getCreatTime() {
		return CreatTime;
	}

	public void setCreatTime(String creatTime) {
		CreatTime = creatTime;
	}

	public String getBookSelection() {
		return BookSelection;
	}

	public void setBookSelection(String bookSelection) {
		BookSelection = bookSelection;
	}
}
