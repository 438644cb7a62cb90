/*
 * Displays a numbered list of questions and answers fetched each time the screen opens, with no
 * caching. onCreate binds a QuestionAdapter to the shared questions list, then loadQuestions
 * requests a JSON array from a URL chosen by the catId manifest meta-data. The response is parsed
 * with a generic TypeToken, and the callback appends the parsed entries to the shared list and
 * notifies the adapter.
 */
package com.evbedor.category.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.evbedor.category.adapter.MyBaseAdapter;
import com.evbedor.category.utils.JsonFactory;
import com.evbedor.category.utils.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class CommonQuestionActivity extends BaseActivity {
    QuestionAdapter adapter;
    /**
     * Shared with the adapter; the request callback appends to this same list instance.
     */
    ArrayList<QuestionEntity> questions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_question);
        TextView titleView = (TextView) findViewById(R.id.title_content);
        titleView.setText("常见问题");
        findViewById(R.id.title_goback).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new QuestionAdapter(this, questions);
        listView.setAdapter(adapter);
        // Called after the adapter is set so the callback's notifyDataSetChanged reaches a bound
        // list.
        loadQuestions();
    }

    private void loadQuestions() {
        showProgressDialog();
        int catId = 124;
        try {
            // A missing key keeps the default through getInt; a null metaData throws and the catch
            // keeps it.
            catId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("catId", catId);
        } catch (Exception e) {
            // keep the default category id
        }
        String url = String.format(Locale.US, "http://mob2015.learning-app.example/app/json/child/%s_question_android.json", catId + "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                closeProgressDialog();
                // The anonymous subclass captures the full generic type ArrayList<QuestionEntity>,
                // so the parser is told the element class rather than getting a raw list type.
                Type type = new TypeToken<ArrayList<QuestionEntity>>() {
                }.getType();
                ArrayList<QuestionEntity> result = (ArrayList<QuestionEntity>) JsonFactory.fromJson(responseInfo.result, type);
                // A null or empty result leaves the list untouched, so the screen stays empty with
                // no message shown.
                if (result != null && result.size() > 0) {
                    questions.addAll(result);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                closeProgressDialog();
                // Failure only closes the dialog and logs the exception code; the user sees an
                // empty list.
                LogUtil.e("失败,错误码:" + e.getExceptionCode());
            }
        });
    }

    private class QuestionEntity {
        @SerializedName("question")
        @Expose
        public String question;
        @SerializedName("answer")
        @Expose
        public String answer;
    }

    /**
     * Supplies the row layout and fills each row from one QuestionEntity.
     */
    class QuestionAdapter extends MyBaseAdapter<QuestionEntity> {
        public QuestionAdapter(Context c, ArrayList<QuestionEntity> items) {
            super(c, items);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.item_common_question;
        }

        @Override
        protected void bindView(View convertView, QuestionEntity item, int position) {
            TextView questionView = (TextView) ViewHolder.findView(convertView, R.id.tv_question);
            TextView answerView = (TextView) ViewHolder.findView(convertView, R.id.tv_answer);
            // Numbers are 1-based from the list position: position 0 with question "How?" shows
            // "1.How?".
            questionView.setText((position + 1) + "." + item.question);
            answerView.setText(item.answer);

        }
    }
}
