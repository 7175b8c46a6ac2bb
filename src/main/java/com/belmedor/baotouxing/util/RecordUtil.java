package com.belmedor.baotouxing.util;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechRecognizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音输入 (iflytek): a long press on the box starts listening, and the heard text replaces the
 * box's text, so the screen's own TextWatcher runs its query on it.
 */
public class RecordUtil {

	public static void bindEditText(final Context context, final EditText editText) {
		final SpeechRecognizer recognizer = SpeechRecognizer.createRecognizer(context, new InitListener() {
			@Override
			public void onInit(int code) {
				if (code != 0) {
					L.e("语音识别初始化失败:" + code);
				}
			}
		});
		editText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(context, "请说话", Toast.LENGTH_SHORT).show();
				final StringBuilder heard = new StringBuilder();
				recognizer.startListening(new RecognizerListener() {
					@Override
					public void onResult(RecognizerResult results, boolean isLast) {
						heard.append(parseResult(results.getResultString()));
						if (isLast && heard.length() > 0) {
							editText.setText(heard.toString());
							editText.setSelection(editText.length());
						}
					}
				});
				return true;
			}
		});
	}

	/**
	 * The words of one result: {"ws":[{"cw":[{"w":"..."}]}]}, the first candidate of each.
	 */
	private static String parseResult(String json) {
		StringBuilder sb = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				sb.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			L.e("语音结果无法解析:" + json);
		}
		return sb.toString();
	}
}
