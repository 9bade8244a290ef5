// Stand-in for the iFlytek speech SDK's error: an error code with its description.
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private final int myErrorCode;
	private final String myDescription;

	public SpeechError(int errorCode, String description) {
		super(description);
		myErrorCode = errorCode;
		myDescription = description;
	}

	public String getErrorDescription() {
		return myDescription;
	}

	/** The description, followed by the error code when withCode is true. */
	public String getPlainDescription(boolean withCode) {
		return withCode ? myDescription + " (错误码:" + myErrorCode + ")" : myDescription;
	}
}
