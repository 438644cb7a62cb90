/*
 * Shows the details of one word, passed in the "word" extra. With no network, the word is looked
 * up in the offline database; otherwise the "word_searchword" request is sent through
 * JVolleyUtils. Both paths end in showResult, which puts a WordInfoFragment with the result into
 * the content area, or shows a toast when there is no result.
 */
package com.evbedor.category.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.evbedor.category.db.WordOfflineDbHelper;
import com.evbedor.category.entity.NewWordEntity;
import com.evbedor.category.entity.WordSearchEntity;
import com.evbedor.category.fragment.WordInfoFragment;
import com.evbedor.category.kekeutils.JVolleyUtils;
import com.evbedor.category.kekeutils.RequestCallBack;
import com.evbedor.category.kekeutils.ResponseInfo;
import com.evbedor.category.kekeutils.UltimateError;
import com.evbedor.category.utils.NetworkUtils;

/**
 * 点击单词进入的详情界面
 */
public class WordDetailActivity extends BaseActivity {
    private WordOfflineDbHelper dbHelper;

    /**
     * Builds the intent under the same "word" key that onCreate reads, so callers do not need to
     * know the key.
     */
    public static void start(Context context, String word) {
        Intent starter = new Intent(context, WordDetailActivity.class);
        starter.putExtra("word", word);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_detail);

        dbHelper = new WordOfflineDbHelper(this);

        String word = getIntent().getStringExtra("word");
        View title_goback = findViewById(R.id.title_goback);
        title_goback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing or empty word only shows a toast; the screen stays open with nothing loaded.
        if (TextUtils.isEmpty(word)) {
            showToast("很抱歉，该单词不存在");
        } else {
            loadWord(word);
        }
    }

    private void loadWord(String word) {
        // Network type 0 picks the offline path; any other value sends a request.
        if (NetworkUtils.getNetworkType(this) == 0) {//无网络的情况应该查询数据库
            if (dbHelper.databaseExists()) {
                WordSearchEntity searchEntity = new WordSearchEntity();
                // The offline entity gets only its word field filled; a word absent from the
                // database is reported as no connection.
                NewWordEntity newWordEntity = dbHelper.queryWord(word);
                if (newWordEntity == null) {
                    showToast("无网络连接");
                } else {
                    searchEntity.word = newWordEntity;
                    showResult(searchEntity);
                }
            } else {
                showToast("无网络连接");
            }

        } else {
            showProgressDialog();
            JsonObject object = new JsonObject();
            object.addProperty("word", word);
            JVolleyUtils.getInstance().send("word_searchword", object, new RequestCallBack<WordSearchEntity>() {

                @Override
                public void onSuccess(ResponseInfo<WordSearchEntity> response) {
                    showResult(response.result);
                }

                @Override
                public void onError(UltimateError e) {
                    // showResult(null) shows the no-result toast, so a failed request ends with a
                    // message rather than an empty screen.
                    showResult(null);
                    closeProgressDialog();
                }

                @Override
                public void onFinish(boolean cache) {
                    // The progress dialog is also closed here, covering the success path, which
                    // does not close it itself.
                    closeProgressDialog();
                }
            });
        }
    }

    private void showResult(WordSearchEntity response) {
        if (response == null) {
            showToast("很抱歉,没有查询到结果");
            return;
        }
        // A reply can arrive after the user has left, so no fragment is committed once the
        // activity is finishing.
        if (!isFinishing()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content, WordInfoFragment.newInstance(response));
            ft.commit();
        }
    }
}
