// Stand-in for the iFlytek speech SDK's recognizer: no speech service is available here, so none is ever created.
package com.iflytek.cloud;

public abstract class SpeechRecognizer {
	public abstract void stopListening();
}
