/*
 * Lets the user pick a word difficulty level from a grid, either during first-run setup or when
 * opened from settings through the "isSetting" extra. onCreate first fills the shared entities
 * list from JSON cached in SPUtil and restores the earlier choice. fetchDifficultyList then
 * reloads the list from the network and replaces both the list and the cache when the response
 * differs. Row clicks set selectedIndex, which StudyAdapter reads to mark one row. Confirming a
 * choice sends its id to the server with a GET whose result is ignored and stores id, type and
 * word locally; in setup mode it then opens MainActivity, while back asks before leaving.
 */
package com.evbedor.category.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.evbedor.category.BaseActivity;
import com.evbedor.category.MainActivity;
import com.evbedor.category.R;
import com.evbedor.category.adapter.MyBaseAdapter;
import com.evbedor.category.utils.JsonFactory;
import com.evbedor.category.utils.SPUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 设置单词难度
 */
public class WordDifficultyActivity extends BaseActivity implements ISimpleDialogListener {
    /**
     * The adapter is built over this same list object, so every load changes its contents in place
     * and then only needs notifyDataSetChanged.
     */
    ArrayList<WordDifficultyEntity> entities = new ArrayList<>();
    StudyAdapter adapter;
    /**
     * Position in entities of the chosen row, with -1 meaning none; StudyAdapter compares each row
     * position against it.
     */
    int selectedIndex = -1;

    /**
     * Decides whether leaving saves the choice silently or asks first, and whether the next button
     * returns or opens the main screen.
     */
    boolean fromSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_difficulty);


        GridView gridView = (GridView) findViewById(R.id.gridView);
        adapter = new StudyAdapter(this, entities);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);

        ((TextView) findViewById(R.id.title_content)).setText("选择单词难度");

        fromSetting = getIntent().getBooleanExtra("isSetting", false);

        // In setup mode the title back button is hidden, so only the next button or the back key
        // can leave.
        if (!fromSetting)
            findViewById(R.id.title_goback).setVisibility(View.GONE);

        findViewById(R.id.title_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves only when a row is chosen and the list is loaded; otherwise the screen
                // closes and stored settings stay as they were.
                if (fromSetting && selectedIndex != -1 && entities.size() > 0) {
                    // 提交服务端
                    WordDifficultyEntity entity = entities.get(selectedIndex);

                    String tag = "" + entity.id;
                    String userId = SPUtil.get("set_user_id", "");
                    String url = String.format("http://user.wordapp.example/uc/menutag.json?userid=%s&tag=%s", userId, tag);
                    HttpUtils httpUtils = new HttpUtils();
                    // With a null callback the request's outcome is ignored, and the local values
                    // below are stored whether it succeeds or not.
                    httpUtils.send(HttpRequest.HttpMethod.GET, url, null);

                    SPUtil.put("word_difficulty_id", entity.id);
                    SPUtil.put("word_difficulty_new", entity.type);
                    SPUtil.put("word_difficulty_desc", entity.word);
                }
                finish();
            }
        });

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next button refuses to go on until a row has been chosen.
                if (selectedIndex == -1) {
                    showToast("请您选择单词难度等级");
                } else {
                    // 提交服务端
                    WordDifficultyEntity entity = entities.get(selectedIndex);
                    String tag = "" + entity.id;
                    String userId = SPUtil.get("set_user_id", "");
                    String url = String.format("http://user.wordapp.example/uc/menutag.json?userid=%s&tag=%s", userId, tag);

                    HttpUtils httpUtils = new HttpUtils();
                    httpUtils.send(HttpRequest.HttpMethod.GET, url, null);

                    SPUtil.put("word_difficulty_id", entity.id);
                    SPUtil.put("word_difficulty_new", entity.type);
                    SPUtil.put("word_difficulty_desc", entity.word);

                    if (fromSetting)
                        finish();
                    else {
                        // Marks setup as done before opening the main screen, then closes this
                        // screen.
                        SPUtil.put("is_guide", true);
                        Intent intent = new Intent(WordDifficultyActivity.this, MainActivity.class);
                        startActivity(intent);

                        finishNoAnim();
                    }
                }
            }
        });


        // 先读取本地缓存，再从网络获取
        String wordDifficultyJson = SPUtil.get("word_difficulty_entity", "");

        if (!TextUtils.isEmpty(wordDifficultyJson)) {
            ArrayList<WordDifficultyEntity> list = null;
            try {
                list = JsonFactory.fromJson(wordDifficultyJson, new TypeToken<ArrayList<WordDifficultyEntity>>() {
                }
                        .getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (list != null && list.size() > 0) {
                entities.addAll(list);

                // The stored id is mapped to a row as id - 1, so ids are read as 1-based list
                // order: id 3 in a five-item list selects position 2, while id 6 selects nothing.
                int difficultyId = SPUtil.get("word_difficulty_id", -1);
                if (difficultyId != -1 && difficultyId <= list.size())
                    selectedIndex = difficultyId - 1;

                adapter.notifyDataSetChanged();
            }
        }

        // The network load runs even when the cache filled the list, and gets the cached text so
        // an unchanged response can be skipped.
        fetchDifficultyList(wordDifficultyJson);
    }


    private void fetchDifficultyList(final String cacheJson) {
        showProgressDialog();
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.wordapp.example/app/new/newword.json", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                closeProgressDialog();

                ArrayList<WordDifficultyEntity> list = null;
                try {

                    // An identical response keeps the list already shown and skips parsing and
                    // rewriting the cache.
                    if (!TextUtils.isEmpty(cacheJson) && cacheJson.equals(responseInfo.result)) {
                        return;
                    }

                    Type type = new TypeToken<ArrayList<WordDifficultyEntity>>() {
                    }.getType();
                    list = JsonFactory.fromJson(responseInfo.result, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (list != null && list.size() > 0) {
                    // 替换缓存中读取的旧列表
                    entities.clear();
                    entities.addAll(list);

                    // The raw response is cached only after it parsed into a non-empty list, so
                    // the next onCreate can show it at once.
                    SPUtil.put("word_difficulty_entity", responseInfo.result);
                    int difficultyId = SPUtil.get("word_difficulty_id", -1);
                    // As on the cache path, an id above the list length selects nothing, and
                    // drops a selection the longer cached list gave.
                    if (difficultyId != -1) {
                        selectedIndex = difficultyId <= list.size() ? difficultyId - 1 : -1;
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A parse failure or an empty list leaves the current, possibly cached, list
                    // in place.
                    showToast("服务器异常，请稍后再设置");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                closeProgressDialog();
                // The exception code is read as an HTTP status: 500 and above is a server error, 0
                // means no response reached the app, and any other code is shown to the user.
                if (e.getExceptionCode() >= 500) {
                    showToast("服务器异常，请稍后再设置");
                } else if (e.getExceptionCode() == 0) {
                    showToast("请检查您的网络设置");
                } else {
                    showToast("出错了，请您稍后重试，错误码：" + e.getExceptionCode());
                }
            }
        });
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only records the position; the repaint moves the check mark, and nothing is saved
            // until the user confirms.
            selectedIndex = position;
            adapter.notifyDataSetChanged();
        }
    };

    class StudyAdapter extends MyBaseAdapter<WordDifficultyEntity> {

        public StudyAdapter(Context context, ArrayList<WordDifficultyEntity> data) {
            super(context, data);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.item_word;
        }

        @Override
        protected void bindView(View view, WordDifficultyEntity item, int position) {
            TextView textView = ViewHolder.findView(view, R.id.title);
            ImageView imageView = ViewHolder.findView(view, R.id.ischeck);

            textView.setText(item.word);

            // Rows are recycled, so both branches set the check image and background explicitly;
            // only the selected position gets the visible check and the other color.
            if (selectedIndex == position) {
                imageView.setVisibility(View.VISIBLE);
                view.setBackgroundColor(0xffffddad);
            } else {
                imageView.setVisibility(View.INVISIBLE);
                view.setBackgroundColor(0xffffffff);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {

            case KeyEvent.KEYCODE_BACK:
                // From settings the back key saves the same way as the title back button, then
                // lets the default handling close the screen.
                if (fromSetting) {
                    if (selectedIndex != -1 && entities.size() > 0) {
                        // 提交服务端
                        WordDifficultyEntity entity = entities.get(selectedIndex);

                        String tag = "" + entity.id;
                        String userId = SPUtil.get("set_user_id", "");
                        String url = String.format("http://user.wordapp.example/uc/menutag.json?userid=%s&tag=%s", userId, tag);
                        HttpUtils httpUtils = new HttpUtils();
                        httpUtils.send(HttpRequest.HttpMethod.GET, url, null);

                        SPUtil.put("word_difficulty_id", entity.id);
                        SPUtil.put("word_difficulty_new", entity.type);
                        SPUtil.put("word_difficulty_desc", entity.word);
                    }

                    return super.onKeyDown(keyCode, event);
                } else {
                    SimpleDialogFragment
                            .createBuilder(this, getSupportFragmentManager())
                            .setTitle("确定要离开吗?")
                            .setMessage("难度选择是为了更加优质的为您提供所需要的内容")
                            .setPositiveButtonText("确定离开")
                            .setNegativeButtonText("取消")
                            .setRequestCode(42)
                            .setTag("custom-tag").setCancelable(false).show();

                    // Consuming the key keeps the screen open until the dialog's positive button
                    // finishes it.
                    return true;
                }
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Gson fills these fields from the JSON keys; id is sent as the server tag and stored, type
     * and word are stored, and word is also the grid label.
     */
    public class WordDifficultyEntity {
        private final static String ID_KEY = "id";
        private final static String TYPE_KEY = "type";
        private final static String WORD_KEY = "word";

        @SerializedName(ID_KEY)
        public int id;

        @SerializedName(TYPE_KEY)
        public String type;

        @SerializedName(WORD_KEY)
        public String word;
    }

    @Override
    public void onPositiveButtonClicked(int i) {
        // The leave dialog is the only dialog here, so its positive button closes the screen
        // without saving a choice.
        finish();
    }

    @Override
    public void onNegativeButtonClicked(int i) {

    }

    @Override
    public void onNeutralButtonClicked(int i) {

    }
}
