/*
 * Looks up a single word and shows the result in a fragment. Typing a word and pressing the search
 * button or a keyboard action runs search, which rejects empty input, URL-encodes the word and
 * calls query. query requests the dictionary endpoint and parses a WordSearchEntity. On ret 0 it
 * puts a WordDetailFragment into the content container and reveals it. Any other ret retries once
 * with the lowercased word, then shows the server's message. The clear button is shown only while
 * the box holds text.
 */
package com.evbedor.category.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.evbedor.category.entity.WordSearchEntity;
import com.evbedor.category.fragment.WordDetailFragment;
import com.evbedor.category.utils.JsonFactory;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import android.support.v4.app.FragmentTransaction;

import java.util.Locale;

public class DictionaryActivity extends BaseActivity implements OnClickListener {

    ImageButton searchButton;

    EditText searchInput; // 输入查询的框;
    View clearButton;// 点击x清除查询的框
    /**
     * Container for the result fragment; it stays hidden until a result is committed or restored.
     */
    View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dict);
        TextView titleView = (TextView) findViewById(R.id.title_content);
        titleView.setText("词典");
        findViewById(R.id.title_goback).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initViews();
    }

    public void initViews() {

        searchButton = (ImageButton) findViewById(R.id.dict_ib_search);
        searchButton.setOnClickListener(this);
        contentView = findViewById(R.id.content);
        // A result restored with the screen stays shown.
        if (getSupportFragmentManager().findFragmentById(R.id.content) != null)
            contentView.setVisibility(View.VISIBLE);
        searchInput = (EditText) findViewById(R.id.find_edit);
        clearButton = findViewById(R.id.clear_edit);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchInput.setText("");

            }
        });

        // Every editor action, such as the keyboard's search or enter, runs search; returning true
        // consumes it.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the button's space, so the input does not
                // resize as text appears.
                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the search button is routed here; the other views have their own listeners.
        if (v == searchButton) {
            search();
        }
    }

    final void search() {
        String word = searchInput.getText().toString();
        if (TextUtils.isEmpty(word)) {
            showToast("请输入要搜索的单词");
        } else {
            // The word is encoded so it stays one query parameter, e.g. "ice cream" ->
            // "ice%20cream" and "R&B" -> "R%26B".
            word = Uri.encode(word);
            // True allows exactly one lowercase retry if the server rejects this form.
            query(word, true);
        }
    }

    /**
     * Example: "Apple" gets a nonzero ret, so it calls query("apple", false); if that also fails,
     * the server's message is shown. Each call opens its own progress dialog, and each callback
     * closes it first.
     */
    final void query(final String word, final boolean retryLowerCase) {
        showProgressDialog();
        // The word is already encoded, so %s inserts it as is.
        String url = String.format("http://mob2014.learning-app.example/dict/1/dict.php?w=%s", word);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                closeProgressDialog();
                WordSearchEntity entity = null;
                try {
                    // A parse exception leaves entity null, which gives the same "no result" toast
                    // as an empty response.
                    entity = JsonFactory.fromJson(responseInfo.result, WordSearchEntity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (entity == null) {
                    showToast("很抱歉,没有查询到结果");
                } else if (entity.ret == 0) {
                    //成功
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    // replace drops any previous result fragment, so the container holds only the
                    // latest lookup.
                    ft.replace(R.id.content, WordDetailFragment.newInstance(entity));
                    ft.commit();
                    contentView.setVisibility(View.VISIBLE);
                } else {
                    //失败
                    if (retryLowerCase) {
                        // Lowercasing runs on the encoded text, so percent escapes become
                        // lowercase too, which still decode the same. Passing false stops the
                        // chain after one retry.
                        query(word.toLowerCase(Locale.US), false);
                    } else {
                        showToast(entity.message);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                closeProgressDialog();
                String toast;
                // Exception code 0 gets the no-connection toast; every other code gets the
                // no-match toast.
                if (e.getExceptionCode() == 0) {
                    toast = "无网络连接,请检查您的设置";
                } else {
                    toast = "很抱歉,没有匹配到相应的结果";
                }
                showToast(toast);

            }
        });

    }


}
