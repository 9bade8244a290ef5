// Stand-in for the iFlytek speech SDK's recognition result: the recognised text (JSON) as a string.
package com.iflytek.cloud;

public class RecognizerResult {
	private final String myResult;

	public RecognizerResult(String result) {
		myResult = result;
	}

	public String getResultString() {
		return myResult;
	}
}
