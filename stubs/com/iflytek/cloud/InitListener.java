// iflytek stand-in (speech service): told when the recogniser is ready; code 0 is success.
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
