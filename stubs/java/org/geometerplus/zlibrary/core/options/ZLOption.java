// Stand-in for the FBReader engine's options: one setting held in memory for the running app, with its default.
package org.geometerplus.zlibrary.core.options;

public class ZLOption<T> {
	private T myValue;

	public ZLOption(T defaultValue) {
		myValue = defaultValue;
	}

	public T getValue() {
		return myValue;
	}

	public void setValue(T value) {
		myValue = value;
	}
}
