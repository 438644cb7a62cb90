/*
 * A list page of an article that shows one of two things, chosen by type. For "单词" it shows key
 * words fetched from the server for catId and the stored word difficulty; for any other type it
 * shows the article content. setArticle and setParams must come before onCreate. onViewCreated
 * finds markedView, and onActivityCreated then picks the mode. onResume reloads the words when the
 * saved difficulty has changed since the last request. markedView shows the no-key-words message
 * when the fetch is empty or fails.
 */
package com.evbedor.category.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jh.net.NetStatus;
import com.evbedor.category.R;
import com.evbedor.category.adapter.ArticleDetailsConT1T2Adapter;
import com.evbedor.category.adapter.ArticleWordAdapter;
import com.evbedor.category.entity.ADContentKetWord;
import com.evbedor.category.entity.ArticleDetailsT12;
import com.evbedor.category.utils.JsonFactory;
import com.evbedor.category.utils.SPUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ArticleDetailsConT1T2ListFragment extends BaseListFragment {

    private ArticleDetailsT12 article;

    TextView markedView;

    private ArticleDetailsConT1T2Adapter adapter;
    private String catId;
    private String difficulty;
    private String type;
    /**
     * Must be set before onCreate, which reads article.content to build the content adapter; a
     * null article fails there.
     */
    public void setArticle(ArticleDetailsT12 article) {
        this.article = article;
    }

    /**
     * type is read in onCreate and onActivityCreated, catId only in loadWords; both must be set
     * before the fragment is created.
     */
    public void setParams(String type, String catId) {
        this.type = type;
        this.catId = catId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ArticleDetailsConT1T2Adapter(getActivity(), article.content, type);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates its own layout rather than using the BaseListFragment cache. The layout must
        // hold the list that ListFragment looks up, plus tv_marked.
        return inflater.inflate(R.layout.ad_con_t1_2_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is set here because this class's onCreateView does not go through the base
        // method that would set it.
        rootView = getView();
        if (rootView != null)
            markedView = (TextView) rootView.findViewById(R.id.tv_marked);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every non-word type shows the article content; markedView is only needed for the word
        // list's empty or failed state.
        if (!"单词".equals(type)) {
            markedView.setVisibility(View.GONE);
            setListAdapter(adapter);
        } else {
            loadWords();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Until a difficulty is recorded (loadWords records the one it asks with, an empty one
        // too), a resume only records it; later resumes reload only when the saved one changed.
        if (difficulty == null) {
            //第一次
            difficulty = SPUtil.getString("word_difficulty_new", "");
        } else {
            //非第一次
            String difficulty_temp = SPUtil.getString("word_difficulty_new", "");
            // Other types keep tracking the value but never reload.
            if (!difficulty.equals(difficulty_temp) && "单词".equals(type)) {//与记录不同时
                loadWords();//重新加载
            }
            difficulty = difficulty_temp;
        }
    }

    /**
     * 重点词汇
     */
    public void loadWords() {
        // Offline, the list is hidden and no request is sent; markedView and the recorded
        // difficulty are left unchanged.
        if (!NetStatus.hasNet(application)) {
            listView.setVisibility(View.GONE);
            return;
        }
        // Example: catId 12 with difficulty 3 gives word/12.json?type=3; with an empty difficulty
        // no query is added.
        String url = "http://mobtxt.app.example/ting/word/catid.json".replace("catid", catId);
        // The stored difficulty, so a reload after a change asks for the new one.
        difficulty = SPUtil.getString("word_difficulty_new", "");
        if (!TextUtils.isEmpty(difficulty)) {
            url+="?type="+difficulty;
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Type type = new TypeToken<ArrayList<ADContentKetWord>>() {}.getType();
                // The body is parsed as a JSON array of ADContentKetWord.
                ArrayList<ADContentKetWord> words = JsonFactory.fromJson(responseInfo.result, type);
                // A non-empty result refills an ArticleWordAdapter already on the list (a reload)
                // or installs a new one on the first load; an empty result shows the no-key-words
                // message.
                if (words.size()>0){
                    ListAdapter adapter = listView.getAdapter();
                    if ( adapter != null && adapter instanceof ArticleWordAdapter) {
                        ((ArticleWordAdapter) adapter).setItems(words);
                    } else {
                        ArticleWordAdapter wordAdapter = new ArticleWordAdapter(context, words);
                        markedView.setVisibility(View.GONE);
                        setListAdapter(wordAdapter);
                        listView.setVisibility(View.VISIBLE);
                    }
                }else {
                    markedView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    markedView.setText("本文没有重点单词~");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                markedView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                markedView.setText("本文没有重点单词~");
            }
        });
    }
}
