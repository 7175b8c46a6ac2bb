// iflytek stand-in (speech service): receives what the recogniser heard; isLast marks the end.
package com.iflytek.cloud;

public interface RecognizerListener {
	void onResult(RecognizerResult results, boolean isLast);
}
