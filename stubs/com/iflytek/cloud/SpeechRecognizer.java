// iflytek stand-in (microphone + recognition service): "hears" the phrase the system property
// baotouxing.speech gives, read when listening starts, and hears nothing when it is unset.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {

	private SpeechRecognizer() {
	}

	/** The listener (may be null) is told 0 (success) on the main looper. */
	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(0);
				}
			});
		}
		return new SpeechRecognizer();
	}

	/**
	 * Delivers the heard phrase on the main looper as one final result, in the service's JSON
	 * form {"sn":1,"ls":true,"ws":[{"cw":[{"w":phrase}]}]}. Returns 0 (started).
	 */
	public int startListening(final RecognizerListener listener) {
		final String phrase = System.getProperty("baotouxing.speech");
		if (phrase == null || phrase.length() == 0) {
			return 0;
		}
		final String json;
		try {
			json = new JSONObject().put("sn", 1).put("ls", true).put("ws", new JSONArray()
					.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", phrase)))))
					.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onResult(new RecognizerResult(json), true);
			}
		});
		return 0;
	}
}
