/*
 * Stand-in for iflytek speech's SpeechRecognizer (dictation, a device and cloud service). The utterance
 * comes from Speaker (system property speech.said). Results are delivered on the main thread as two JSON
 * chunks: the words (one "ws" entry per word, each keeping its leading space), then the last chunk with the
 * closing punctuation when asr_ptt is on (the default) or no word when it is "0". As in the SDK, there is one
 * recognizer: createRecognizer hands out the same object, so the dictation dialog listens with its parameters.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechRecognizer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private static SpeechRecognizer instance;

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        if (instance == null) {
            instance = new SpeechRecognizer();
        }
        final SpeechRecognizer recognizer = instance;
        if (listener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return recognizer;
    }

    public void setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
    }

    public int startListening(final RecognizerListener listener) {
        final String said = Speaker.next();
        final boolean punctuation = !"0".equals(params.get(SpeechConstant.ASR_PTT));
        final String stop = "zh_cn".equals(params.get(SpeechConstant.LANGUAGE)) ? "。" : ".";
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
                if (said.isEmpty()) {
                    listener.onError(new SpeechError(Speaker.NO_SPEECH, Speaker.NO_SPEECH_DESCRIPTION));
                    return;
                }
                listener.onEndOfSpeech();
                JSONArray words = new JSONArray();
                Matcher matcher = Pattern.compile("\\s*\\S+").matcher(said);
                while (matcher.find()) {
                    words.put(word(matcher.group()));
                }
                JSONArray last = new JSONArray();
                if (punctuation) {
                    last.put(word(stop));
                }
                listener.onResult(new RecognizerResult(chunk(1, false, words)), false);
                listener.onResult(new RecognizerResult(chunk(2, true, last)), true);
            }
        });
        return ErrorCode.SUCCESS;
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        cancel();
    }

    private static JSONObject word(String w) {
        try {
            return new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", w)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String chunk(int sn, boolean isLast, JSONArray words) {
        try {
            return new JSONObject().put("sn", sn).put("ls", isLast).put("ws", words).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
