package bean;

import java.io.Serializable;

/**
 * The book handed to the reader (Intent extra ConstantValue.BASEBOOK): the file to open, the
 * book's id and title, and whether only a preview may be read.
 */
public class BaseBookEntity implements Serializable {
	private String book_path;
	private String id;
	private String title;
	private boolean preReader;

	public String getBook_path() {
		return book_path;
	}

	public void setBook_path(String book_path) {
		this.book_path = book_path;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isPreReader() {
		return preReader;
	}

	public void setPreReader(boolean preReader) {
		this.preReader = preReader;
	}
}
