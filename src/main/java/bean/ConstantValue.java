/*
 * Holds string constants, including two action strings grouped under a nested reader class.
 */
package bean;

public class ConstantValue {
	public static final String BASEBOOK = "basebook";
	public static class FB_READER {
		public static final String ACTION_OPEN_FROM_BOOK_STORE = "action.fromBookStore";
		public static final String ACTION_OPEN_FROM_SHELF = "action.fromShelf";

	}

}
