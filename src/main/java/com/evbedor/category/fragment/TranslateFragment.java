/*
 * A fragment that turns typed or spoken text into a translation between English and Chinese, and
 * can play the result aloud. onViewCreated wires the go, translate and play buttons.
 * onActivityCreated then builds the Volley queue, the speech recognizer, its dialog and the
 * preferences, and finds the remaining views, so clicks depend on both having run. Speech results
 * from either recognizer listener pass through parseResult and are appended to the input box. The
 * fromLang and toLang pair is shared state: the selector sets it, and the recognizer parameters,
 * the translation request and playback all read it.
 */
package com.evbedor.category.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.evbedor.category.R;
import com.evbedor.category.manager.PlayWordManager;
import com.evbedor.category.utils.LogUtil;
import com.evbedor.category.utils.MD5Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TranslateFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Tag used when logging the recognizer's init result code.
     */
    static String TAG = "TranslateActivity";
    /**
     * Always holds the opposite code to toLang; the selector click swaps the two together.
     */
    String fromLang = "en";
    String toLang = "zh";
    private View playButton;
    private RequestQueue requestQueue;
    EditText inputText;
    /**
     * 语音
     */
    private SpeechRecognizer speechRecognizer;
    //语音听写UI
    private RecognizerDialog recognizerDialog;
    // 缓存
    private SharedPreferences preferences;
    private ImageView languageSelector;
    /**
     * Result of the last startListening call, kept only for the failure toast.
     */
    int errorCode = 0;
    TextView outputText;
    View outputBox;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_translate, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.go).setOnClickListener(this);
        view.findViewById(R.id.translate).setOnClickListener(this);
        this.playButton = view.findViewById(R.id.play);
        this.playButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Volley, the recognizer and the dialog all take the activity as their context, so they
        // are created here rather than in onViewCreated.
        requestQueue = Volley.newRequestQueue(getActivity());
        speechRecognizer = SpeechRecognizer.createRecognizer(getActivity(), initListener);
        recognizerDialog = new RecognizerDialog(getActivity(), initListener);
        // Recognizer settings such as the dialog flag, endpoint timeouts and punctuation are read
        // from this private preferences file.
        preferences = getActivity().getSharedPreferences(
                "xunfei", Activity.MODE_PRIVATE);

        // The view is null only if onCreateView returned none; the early return then leaves the
        // input, output and selector fields unset.
        View view = getView();
        if (view == null) {
            return;
        }

        inputText = (EditText) view.findViewById(R.id.input_text);
        outputText = (TextView) view.findViewById(R.id.output_text);
        outputBox = view.findViewById(R.id.output_box);
        languageSelector = (ImageView) view.findViewById(R.id.selector);
        languageSelector.setOnClickListener(this);
        TextView button = (TextView) view.findViewById(R.id.delete);
        button.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go: {
                inputText.setText(null);// 清空显示内容
                setRecognizerParams();
                // The dialog path is the default: when the key is missing, the call returns true.
                boolean isShowDialog = preferences.getBoolean(getString(R.string.pref_key_iat_show), true);
                if (isShowDialog) {
                    // 显示听写对话框
                    recognizerDialog.setListener(dialogListener);
                    recognizerDialog.show();
                    showToast(getString(R.string.text_begin));
                } else {
                    // Without the dialog, the SDK records directly and reports to
                    // recognizerListener; any code other than SUCCESS means no session started.
                    errorCode = speechRecognizer.startListening(recognizerListener);
                    if (errorCode != ErrorCode.SUCCESS) {
                        showToast("听写失败,错误码：" + errorCode);
                    } else {
                        showToast(getString(R.string.text_begin));
                    }
                }
            }
            break;
            case R.id.play: {
                // The translation text ends with a newline, which the trim removes before
                // playback.
                String text = outputText.getText().toString().trim();
                // Only English output is URL-encoded; Chinese text is handed to PlayWordManager as
                // is.
                if ("en".equals(toLang)) {
                    try {
                        text = URLEncoder.encode(text, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                PlayWordManager.playWord(text);
                break;
            }
            case R.id.delete: {
                inputText.setText(null);
                break;
            }
            case R.id.selector: {
                // Toggles direction: zh→en becomes en→zh and the reverse. The stored recognizer
                // language key is written here, but setRecognizerParams picks the language from
                // fromLang.
                if ("zh".equals(fromLang)) {
                    languageSelector.setImageResource(R.drawable.translate_en_zh);
                    fromLang = "en";
                    toLang = "zh";
                    final SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("iat_language_preference", "en_us");
                    editor.apply();
                } else {
                    languageSelector.setImageResource(R.drawable.translate_zh_en);
                    fromLang = "zh";
                    toLang = "en";
                    final SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("iat_language_preference", "zh_cn");
                    editor.apply();
                }
                break;
            }
            case R.id.translate: {
                // Newlines become the literal characters %0A before the text is sent. The same
                // altered string goes into both q and the sign, so the two always match.
                final String query = inputText.getText().toString().replace("\n", "%0A");
                // An input of only a newline is not empty here, because it has already become
                // "%0A".
                if (TextUtils.isEmpty(query)) {
                    showToast("内容不能为空");
                    return;
                }
                // The play button is shown as soon as a request is sent, even if that request
                // later fails.
                playButton.setVisibility(View.VISIBLE);
                showProgress();
                requestQueue.add(new StringRequest(Request.Method.POST, "http://api.fanyi.baidu.com/api/trans/vip/translate",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                handleTranslation(response);
                            }

                            private void handleTranslation(String response) {
                                hideProgress();
                                try {
                                    // The response must hold a trans_result array; a missing key
                                    // or malformed JSON is caught below, leaving the output box as
                                    // it was.
                                    JSONArray array = new JSONObject(response).getJSONArray("trans_result");
                                    StringBuilder builder = new StringBuilder();
                                    for (int i = 0; i < array.length(); i++) {
                                        // Each segment's dst becomes one line, so segments "Hello"
                                        // and "World" produce "Hello\nWorld\n".
                                        builder.append(array.getJSONObject(i).getString("dst")).append("\n");
                                    }
                                    // The output box stays hidden until the first parsed response
                                    // arrives.
                                    outputBox.setVisibility(View.VISIBLE);
                                    outputText.setText(builder.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Any network or HTTP error only hides the progress and shows a
                                // retry toast; the output is left unchanged.
                                hideProgress();
                                showToast("翻译出故障了，请重试");
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<>();
                        // The salt is a whole number of seconds taken from the thread clock,
                        // computed once per call so that the salt and sign below use the same
                        // value.
                        String salt = "" + (SystemClock.currentThreadTimeMillis() / 1000);
                        map.put("q", query);
                        map.put("from", fromLang);
                        //"zh", "en"
                        map.put("to", toLang);
                        map.put("appid", "YOUR_BAIDU_APP_ID");
                        map.put("salt", salt);
                        // The sign is the MD5 of the app id, the query, the salt and the secret
                        // key concatenated in that order.
                        map.put("sign", MD5Utils.md5("YOUR_BAIDU_APP_ID" + query + salt + "YOUR_BAIDU_SECRET_KEY"));
                        return map;
                    }
                });
            }
            break;
        }
    }

    /**
     * 参数设置
     */
    public void setRecognizerParams() {
        // 清空参数
        speechRecognizer.setParameter(SpeechConstant.PARAMS, null);
        // 设置听写引擎
        speechRecognizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        // 设置返回结果格式
        speechRecognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");
        // The selected source language: English, or Chinese in the mandarin accent.
        String language = "zh".equals(fromLang) ? "mandarin" : "en_us";
        // English sets only the language. Chinese sets zh_cn plus the mandarin accent. The timeout
        // defaults that follow are 4000 ms before speech starts and 1000 ms after it ends.
        if ("en_us".equals(language)) {
            // 设置语言
            speechRecognizer.setParameter(SpeechConstant.LANGUAGE, "en_us");
        } else {
            // 设置语言
            speechRecognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            // 设置语言区域
            speechRecognizer.setParameter(SpeechConstant.ACCENT, language);
        }
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        speechRecognizer.setParameter(SpeechConstant.VAD_BOS, preferences.getString("iat_vadbos_preference", "4000"));
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        speechRecognizer.setParameter(SpeechConstant.VAD_EOS, preferences.getString("iat_vadeos_preference", "1000"));
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        speechRecognizer.setParameter(SpeechConstant.ASR_PTT, preferences.getString("iat_punc_preference", "1"));
        // 设置音频保存路径
        speechRecognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancel ends any session in progress before destroy releases the recognizer.
        speechRecognizer.cancel();
        speechRecognizer.destroy();
    }

    /**
     * 初始化监听器
     */
    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            // A failed init is reported only as a toast; later startListening calls then return
            // their own error codes.
            if (code != ErrorCode.SUCCESS) {
                showToast("初始化失败,错误码：" + code);
            }
        }
    };
    /**
     * 听写监听器。
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            showToast("开始说话");
        }
        @Override
        public void onError(SpeechError error) {
            showToast(error.getPlainDescription(true));
        }
        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            showToast("结束说话");
        }
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // The raw result JSON is logged before parsing so the ws/cw structure can be
            // inspected.
            LogUtil.e(results.getResultString());
            // Each chunk holds the next part of what was said.
            String ret = parseResult(results.getResultString());
            // isLast is not checked, so every chunk, the final one included, is appended to what
            // the user already has.
            inputText.append(ret);
            inputText.setSelection(inputText.length());//设置尾部
        }

        @Override
        public void onVolumeChanged(int volume) {
            // This toasts on every volume callback while the user speaks.
            showToast("当前正在说话，音量大小：" + volume);
        }
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };
    /**
     * 听写UI监听器
     */
    private RecognizerDialogListener dialogListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Each chunk, the last one too, holds the next part of what was said.
            String ret = parseResult(results.getResultString());
            // Appending rather than replacing builds up the text across chunks, since the go click
            // cleared the box first.
            inputText.append(ret);
            //设置尾部
            inputText.setSelection(inputText.length());

        }

        @Override
        public void onError(SpeechError error) {
            showToast(error.getPlainDescription(true));
        }
    };

    /**
     * json数据解析
     */
    public static String parseResult(String json) {
        // The parsing is static and stateless, so both listeners share it.
        StringBuilder builder = new StringBuilder();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);
            // Each ws entry is one word slot, and its cw array holds the candidate words for that
            // slot.
            JSONArray words = joResult.getJSONArray("ws");
            // Only the first candidate, cw[0].w, is used:
            // {"ws":[{"cw":[{"w":"hi"}]},{"cw":[{"w":"."}]}]} yields "hi.".
            for (int i = 0; i < words.length(); i++) {
                // 直接转为JSON对象
                JSONObject word = words.getJSONObject(i).getJSONArray("cw").getJSONObject(0);
                // 转为JSON对象
                builder.append(word.getString("w"));
            }
        } catch (Exception e) {
            // On a parse error the words gathered so far are kept, so a bad chunk yields a partial
            // string or "".
            e.printStackTrace();
        }
        // This never returns null; a bad or empty result appends nothing.
        return builder.toString();
    }
}
