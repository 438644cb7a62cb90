/*
 * A list page of an article with three modes, chosen by type. "生词" fetches new words from the
 * server by catId and the stored difficulty. "讲解" lists the article's teaching notes. Any other
 * type lists the paragraphs. setArticle and setParams must come before onCreate. onCreate also
 * registers the layout, so the base class inflates it once and sets rootView before onViewCreated
 * looks up markedView and noNetworkView. In word mode, onResume reloads when the saved difficulty
 * changes. noNetworkView shows when offline, and markedView shows the empty or failed message.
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
import com.evbedor.category.adapter.ArticleDetailsConT3T4Adapter;
import com.evbedor.category.adapter.ArticleWordAdapter;
import com.evbedor.category.adapter.TeachAdapter;
import com.evbedor.category.entity.ADContentKetWord;
import com.evbedor.category.entity.ArticleDetailsT34;
import com.evbedor.category.utils.JsonFactory;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.widget.EWListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ArticleDetailsConT3T4ListFragment extends BaseListFragment {

    private ArticleDetailsT34 article;

    TextView markedView;

    private ArticleDetailsConT3T4Adapter adapter;

    View noNetworkView;
    private String catId;
    private String difficulty;
    private String type;
    /**
     * Must be set before onCreate, which passes it to the paragraph adapter; teaching mode later
     * reads article.teaches.
     */
    public void setArticle(ArticleDetailsT34 article) {
        this.article = article;
    }

    public void setParams( String type, String catId) {
        this.type = type;
        this.catId = catId;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ArticleDetailsConT3T4Adapter(getActivity(), article, type);
        // Set before onCreateView runs, so the base class inflates this layout and caches it in
        // rootView.
        setLayoutResId(R.layout.ad_con_t3_4_list_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is non-null here because the base onCreateView always assigns it.
        markedView = (TextView) rootView.findViewById(R.id.tv_marked);
        noNetworkView = rootView.findViewById(R.id.no_network);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both non-paragraph modes cast listView to EWListView, so the layout's list must be that
        // widget; both turn word selection off.
        if ("生词".equals(type)) {
            //生词
            ((EWListView) listView).wordSelectEnabled = false;
            loadWords();
        } else if ("讲解".equals(type)) {
            //讲解
            ((EWListView) listView).wordSelectEnabled = false;
            TeachAdapter teachAdapter = new TeachAdapter(context, article.teaches);
            // A divider height of 0 removes the lines between teaching items.
            listView.setDividerHeight(0);
            setListAdapter(teachAdapter);
        }else {
            //段落
            markedView.setVisibility(View.GONE);
            setListAdapter(adapter);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only word mode tracks the difficulty, and it turns word selection off again on every
        // resume.
        if ("生词".equals(type)){
            ((EWListView) listView).wordSelectEnabled = false;
            // Until a difficulty is recorded (loadWords records the one it asks with, an empty one
            // too), a resume only records it; later ones reload when it differs from the saved value.
            if (difficulty == null) {
                //第一次
                difficulty = SPUtil.getString("word_difficulty_new", "");
            } else {
                //非第一次
                String difficulty_temp = SPUtil.getString("word_difficulty_new", "");
                if (!difficulty.equals(difficulty_temp)) {//与记录不同时
                    loadWords();//重新加载
                }
                difficulty = difficulty_temp;
            }
        }
    }

    /**
     * 重点词汇
     */
    public void loadWords() {
        // Offline, the no-network view replaces the list and no request is sent.
        if (!NetStatus.hasNet(application)) {
            noNetworkView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            return;
        }
        // The stored difficulty, so a reload after a change asks for the new one.
        difficulty = SPUtil.getString("word_difficulty_new", "");
        // Example: catId 12 with difficulty 3 gives word/12.json?type=3; with an empty difficulty
        // no query is added.
        String url = "http://mobtxt.app.example/ting/word/catid.json".replace("catid", catId);
        if (!TextUtils.isEmpty(difficulty)) {
            url+="?type="+difficulty;
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Type type = new TypeToken<ArrayList<ADContentKetWord>>() {}.getType();
                ArrayList<ADContentKetWord> words = JsonFactory.fromJson(responseInfo.result, type);
                // A non-empty result refills an existing ArticleWordAdapter on a reload. On the
                // first load it installs a new adapter and hides both status views.
                if (words.size()>0){
                    ListAdapter adapter = listView.getAdapter();
                    if ( adapter != null && adapter instanceof ArticleWordAdapter) {
                        ((ArticleWordAdapter) adapter).setItems(words);
                    } else {
                        ArticleWordAdapter wordAdapter = new ArticleWordAdapter(context, words);
                        noNetworkView.setVisibility(View.GONE);
                        markedView.setVisibility(View.GONE);
                        setListAdapter(wordAdapter);
                        listView.setVisibility(View.VISIBLE);
                    }
                }else {
                    // An empty result shows the no-key-words message and hides the list and the
                    // no-network view.
                    markedView.setVisibility(View.VISIBLE);
                    noNetworkView.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    markedView.setText("本文没有重点单词~");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                markedView.setVisibility(View.VISIBLE);
                noNetworkView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                markedView.setText("本文没有重点单词~");
            }
        });

    }
}
