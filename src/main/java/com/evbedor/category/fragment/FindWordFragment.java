/*
 * Looks up an English word and shows the answer as a WordInfoFragment inside the content
 * container. A search starts from the search button, the keyboard action, dictation or a tap on a
 * history row, and each of these reaches performSearch and then lookupWord. lookupWord queries the
 * offline database when there is no network and otherwise sends a remote request. Both paths end
 * in showResult, which saves the word to the history store and replaces the content fragment. For
 * dictation, a cloud recognizer is configured on each tap, and the recognized text is appended to
 * the input field.
 */
package com.evbedor.category.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.evbedor.category.R;
import com.evbedor.category.adapter.MyBaseAdapter;
import com.evbedor.category.db.WordOfflineDbHelper;
import com.evbedor.category.db.WordSearchDbAdapter;
import com.evbedor.category.entity.NewWordEntity;
import com.evbedor.category.entity.WordSearchEntity;
import com.evbedor.category.kekeutils.JVolleyUtils;
import com.evbedor.category.kekeutils.RequestCallBack;
import com.evbedor.category.kekeutils.ResponseInfo;
import com.evbedor.category.kekeutils.UltimateError;
import com.evbedor.category.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FindWordFragment extends BaseFragment implements View.OnClickListener {
    ImageButton searchButton;
    ImageView speakButton;
    EditText findEdit;

    ListView historyList;

    WordSearchDbAdapter wordSearchDbAdapter;
    WordOfflineDbHelper offlineDbHelper;

    ImageView clearButton;

    /**
     * Holds the R.id.content container, which is made visible once a result fragment has been
     * placed in it.
     */
    private View contentView;
    WordHistoryAdapter historyAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_word, container, false);
    }

    /**
     * Instance field initializers run at construction, so initListener is already set here even
     * though it is declared further down. The DB adapter is fetched here because onViewCreated
     * reads it immediately.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        speechRecognizer = SpeechRecognizer.createRecognizer(getActivity(), initListener);
        recognizerDialog = new RecognizerDialog(getActivity(), initListener);

        wordSearchDbAdapter = WordSearchDbAdapter.getInstance(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        offlineDbHelper = new WordOfflineDbHelper(getActivity());

        bindViews(view);
        // A result restored with the screen stays shown.
        if (getFragmentManager().findFragmentById(R.id.content) != null)
            contentView.setVisibility(View.VISIBLE);

        // If getRecentWords returns null, no adapter or item listener is attached, and the history
        // list stays empty.
        ArrayList<NewWordEntity> recentWord = wordSearchDbAdapter.getRecentWords();
        if (recentWord != null) {
            historyAdapter = new WordHistoryAdapter(getActivity(), recentWord);
            historyList.setAdapter(historyAdapter);
            historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Filling the field and calling performSearch applies the same empty check and
                    // trim as a typed search. A found word is saved to history again through
                    // showResult.
                    String word = ((NewWordEntity) historyAdapter.getItem(position)).word;
                    findEdit.setText(word);
                    performSearch();
                }
            });
        }
    }

    public void bindViews(View view){
        searchButton = (ImageButton)view.findViewById(R.id.dict_ib_search);
        speakButton = (ImageView) view.findViewById(R.id.ib_speak);

        contentView = view.findViewById(R.id.content);
        findEdit = (EditText)view.findViewById(R.id.find_edit);
        clearButton = (ImageView)view.findViewById(R.id.clear_edit);

        historyList = (ListView)view.findViewById(R.id.history_listView);

        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        speakButton.setOnClickListener(this);

        // actionId and event are ignored, so any editor action starts a search, and returning true
        // consumes it.
        findEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                performSearch();
                return true;
            }
        });

        findEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only one of the clear and speak buttons is visible at a time. setText("") also
                // fires this, so clearing the field brings the speak button back.
                if (TextUtils.isEmpty(s)) {
                    //显示录音按钮
                    clearButton.setVisibility(View.GONE);
                    speakButton.setVisibility(View.VISIBLE);
                }else{
                    //显示清空按钮
                    clearButton.setVisibility(View.VISIBLE);
                    speakButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Compares against the view references stored in bindViews.
        if(v== searchButton){
            performSearch();
        }else if(v == clearButton){
            findEdit.setText("");
        }else if(v== speakButton){
            // onResult appends recognized text, so the field is emptied first to keep old text
            // from prefixing the dictation.
            findEdit.setText("");
            configureRecognizer();
            recognizerDialog.setListener(recognizerListener);
            recognizerDialog.show();

            showToast(getString(R.string.text_begin));
        }
    }

    /**
     * 解析语音识别结果
     */
    public static String parseSpeechResult(String string) {
        // Expects an object with a "ws" array whose items each hold a "cw" array; the "w" of the
        // first candidate in each item is concatenated. If parsing fails partway, the words
        // appended before the exception are still returned, possibly an empty string.
        StringBuilder builderRes = new StringBuilder();
        try {
            JSONTokener tokener = new JSONTokener(string);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                builderRes.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The regex "\\." matches a literal dot, and every dot is removed. Example: ws entries
        // giving "hello" and "." produce "hello." and then "hello". Dots can appear because
        // configureRecognizer sets ASR_PTT to "1".
        return builderRes.toString().replaceAll("\\.","");
    }

    // 语音识别对象
    private SpeechRecognizer speechRecognizer;
    private RecognizerDialog recognizerDialog;

    /**
     * Called on every speak tap, so the parameters are cleared and set again each time.
     */
    public void configureRecognizer() {
        // 清空参数
        speechRecognizer.setParameter(SpeechConstant.PARAMS, null);
        // 设置识别引擎
        speechRecognizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        // 设置返回结果格式
        speechRecognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");

        // 设置语言
        speechRecognizer.setParameter(SpeechConstant.LANGUAGE, "en_us");

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        speechRecognizer.setParameter(SpeechConstant.VAD_BOS, "4000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        speechRecognizer.setParameter(SpeechConstant.VAD_EOS, "1000");

        // 设置标点符号，设置为"0"返回结果无标点
        speechRecognizer.setParameter(SpeechConstant.ASR_PTT, "1");

        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        speechRecognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment
                .getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");
    }

    /**
     * onResult can run several times in one session; isLast is not checked, so every chunk is
     * appended and the cursor is moved to the end.
     */
    private RecognizerDialogListener recognizerListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            String text = parseSpeechResult(results.getResultString());
            findEdit.append(text);
            findEdit.setSelection(findEdit.length());
        }

        @Override
        public void onError(SpeechError error) {
            showToast(error.getPlainDescription(true));
        }
    };

    /**
     * Shared by the recognizer and the dialog created in onCreate; any code other than
     * ErrorCode.SUCCESS is shown to the user.
     */
    private InitListener initListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                showToast("初始化失败,错误码：" + code);
            }
        }
    };

    // 搜索处理
    final void performSearch(){
        String text = findEdit.getText().toString();

        // The emptiness check runs before trimming, so text of only spaces passes and is looked up
        // as an empty string.
        if(TextUtils.isEmpty(text)){
            showToast("请输入要搜索的单词");
            return;
        }

        lookupWord(text.trim());
    }

    private void lookupWord(final String word){
        // A state of 0 selects the offline branch; any other value sends the network request.
        int networkState = NetworkUtils.getNetworkState(getActivity());

        if(networkState == 0){
            //断网查询
            if(offlineDbHelper.databaseExists()){
                // Only the word field of this entity is filled from the offline row; its other
                // fields keep their defaults.
                WordSearchEntity resultEntity = new WordSearchEntity();
                NewWordEntity newWordEntity = offlineDbHelper.queryWord(word);
                if(newWordEntity == null){
                    showToast("无网络连接");
                }else {
                    resultEntity.word = newWordEntity;
                    showResult(resultEntity);
                }
            }else{
                showToast("无网络连接");
            }
        }else {
            // Balanced by hideProgress in onFinish; onError also calls hideProgress, so on failure
            // it can run twice.
            showProgress();
            //联网查询
            JsonObject entity = new JsonObject();
            entity.addProperty("word",word);
            // Sends a JSON body such as {"word":"apple"} under the "word_searchword" key. A
            // success whose result is null reaches showResult and shows the no-result toast.
            JVolleyUtils.getInstance().send("word_searchword", entity, new RequestCallBack<WordSearchEntity>() {
                @Override
                public void onSuccess(ResponseInfo<WordSearchEntity> responseInfo) {
                    showResult(responseInfo.result);
                }

                @Override
                public void onError(UltimateError error) {
                    showResult(null);
                    hideProgress();
                }

                @Override
                public void onFinish(boolean success) {
                    hideProgress();
                }
            });
        }
    }

    /**
     * Empty body without a super call, so nothing is written to outState here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    private void showResult(WordSearchEntity entity){
        // Reached with null from a failed request or a null success result.
        if(entity == null){
            showToast("很抱歉,没有查询到结果");
        }else {
            try {
                // Saving comes before the transaction. If entity.word is null, the exception is
                // caught below, so nothing is shown and no toast appears.
                wordSearchDbAdapter.saveWord(entity.word.word, entity.word.meaning);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                transaction.replace(R.id.content, WordInfoFragment.newInstance(entity));
                // commitAllowingStateLoss lets the replace go through even when a network callback
                // arrives after the host state has been saved.
                transaction.commitAllowingStateLoss();
                contentView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Declared as an inner class so row delete clicks can reach the fragment's
     * wordSearchDbAdapter.
     */
    public class WordHistoryAdapter extends MyBaseAdapter<NewWordEntity> {

        public WordHistoryAdapter(@NonNull Context context, ArrayList<NewWordEntity> entities) {
            super(context, entities);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.item_word_history;
        }

        @Override
        protected void bindView(View convertView, final NewWordEntity newWordEntity, int position) {
            TextView wordText = ViewHolder.findView(convertView, R.id.text_word);
            TextView desText = ViewHolder.findView(convertView, R.id.text_desc);
            ImageView clearImg = ViewHolder.findView(convertView, R.id.clear);

            wordText.setText(newWordEntity.word);
            desText.setText(newWordEntity.meaning);

            clearImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is removed from the adapter first, and then the stored entry is
                    // deleted by its word text.
                    removeItem(newWordEntity);
                    wordSearchDbAdapter.deleteWord(newWordEntity.word);
                }
            });
        }

    }

}
