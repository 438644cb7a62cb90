/*
 * Shows one word for review with its text, spelling and meaning, plays its audio, fetches example
 * sentences over HTTP when the user taps the cover, and adds the word to or removes it from the
 * local word book. The fragment gets its word through newInstance, injects its views in
 * onActivityCreated, and then runs initViews before refreshViews, because refreshViews uses the
 * example adapter that initViews creates. The host activity can later call showWord to swap in
 * another word. A null word instead shows the no-data panel, whose button asks WordStudyActivity
 * for the first word. Each example row plays its own audio and shows the reviewed word in red.
 */
package com.evbedor.category.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.evbedor.category.KekeApplication;
import com.evbedor.category.R;
import com.evbedor.category.activity.WordStudyActivity;
import com.evbedor.category.adapter.MyBaseAdapter;
import com.evbedor.category.constant.Address;
import com.evbedor.category.db.NewWordDbAdapter;
import com.evbedor.category.entity.NewWordEntity;
import com.evbedor.category.entity.WordSearchEntity;
import com.evbedor.category.entity.WordSearchEntity.Example;
import com.evbedor.category.kekeutils.UserSyncServerUtils;
import com.evbedor.category.utils.JsonFactory;
import com.evbedor.category.utils.SpannableUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 新词复习
 */
public class WordReviewFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.word_add)
    private ImageView addWordButton;

    @ViewInject(R.id.word_content)
    private TextView wordContentView;

    @ViewInject(R.id.spell)
    private TextView spellView;

    @ViewInject(R.id.word_prona)
    private ImageView pronounceButton;

    @ViewInject(R.id.tv_cover)
    private TextView coverView;
    @ViewInject(R.id.content)
    private LinearLayout examplesLayout;

    @ViewInject(R.id.desc)
    private TextView meaningView;

    @ViewInject(R.id.listView)
    private ListView exampleListView;

    @ViewInject(R.id.rl_nodata)
    private View noDataView;

    @ViewInject(R.id.study)
    private Button studyButton;

    /**
     * The word currently on screen. newInstance sets it before the fragment is attached, and
     * showWord replaces it. onActivityCreated skips all view setup and shows an error toast when
     * it is still null.
     */
    private NewWordEntity wordEntity;
    /**
     * Cached result of hasWord for the current word. It decides whether the add button deletes or
     * saves, and it is read again from the database after every toggle.
     */
    private boolean inWordBook;

    private NewWordDbAdapter wordDbAdapter;

    /**
     * The word is kept only in the field, not in the fragment's arguments bundle.
     */
    public static WordReviewFragment newInstance(NewWordEntity word) {
        WordReviewFragment fragment = new WordReviewFragment();
        fragment.wordEntity = word;
        return fragment;
    }

    /**
     * Both branches touch injected views, so this must only be called after onActivityCreated has
     * run. With a null word the previous wordEntity stays in place, and only the no-data panel and
     * its button change.
     */
    public void showWord(NewWordEntity word) {
        if (word == null) {
            noDataView.setVisibility(View.VISIBLE);
            studyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WordStudyActivity) getActivity()).showFirstWord();
                }
            });
        } else {
            wordEntity = word;
            refreshViews();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_word_review, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every @ViewInject field stays null until this runs, so nothing above may touch the
        // views.
        ViewUtils.inject(this, getView());

        // If the word is missing, initViews is skipped too, so no click listeners or example
        // adapter are installed.
        if (wordEntity == null) {
            showToast("数据出现异常");
        } else {
            initViews();
            refreshViews();
        }
    }

    private void initViews() {
        coverView.setOnClickListener(this);
        addWordButton.setOnClickListener(this);
        pronounceButton.setOnClickListener(this);
        // The adapter starts with no items. refreshViews clears it again for each new word.
        exampleAdapter = new WordExampleAdapter(getActivity(), null);
        exampleListView.setAdapter(exampleAdapter);
    }

    /**
     * Puts the fragment back into the covered state for the current word: it hides the examples
     * area and empties the list so the last word's sentences never show under a new word. It plays
     * the pronunciation on every refresh and sets the add or remove icon from the database.
     */
    private void refreshViews() {
        noDataView.setVisibility(View.GONE);
        wordContentView.setText(wordEntity.word);
        spellView.setText(wordEntity.spell);
        meaningView.setText(wordEntity.meaning);
        // The audio address is the fixed audio base URL with the entity's pronounciation path
        // appended.
        KekeApplication.getInstance().serviceManager.playByUriIndie(Address.audioBaseUrl + wordEntity.pronounciation);

        coverView.setVisibility(View.VISIBLE);
        examplesLayout.setVisibility(View.GONE);
        exampleAdapter.setItems((ArrayList<Example>) null);
        // Word-book membership is looked up by the word text alone.
        wordDbAdapter = NewWordDbAdapter.getInstance(getActivity());
        inWordBook = wordDbAdapter.hasWord(wordEntity.word);
        if (inWordBook) {
            addWordButton.setImageResource(R.drawable.word_remove);
        } else {
            addWordButton.setImageResource(R.drawable.word_add);
        }
    }

    @Override
    public void onClick(View v) {
        // The fetch is asynchronous, but the examples area is shown at once and fills in when the
        // response arrives. Because the cover is hidden, each word fetches at most once until
        // refreshViews shows the cover again.
        if (v == coverView) {
            fetchExamples(wordEntity.word);
            coverView.setVisibility(View.GONE);
            examplesLayout.setVisibility(View.VISIBLE);
        } else if (v == addWordButton) {
            if (wordEntity != null && wordEntity.word != null) {
                if (inWordBook) {
                    // Deletes locally and tells the sync server. The success toast is shown
                    // whatever those calls do.
                    wordDbAdapter.deleteWord(wordEntity.word);
                    UserSyncServerUtils.deleteWord(userId, wordEntity.word);
                    showToast("删除生词成功");
                } else {
                    // Before saving, setUpdateTime and setFirstChar are called on the entity so
                    // the stored row carries their values.
                    wordEntity.setUpdateTime();
                    wordEntity.setFirstChar();
                    wordDbAdapter.saveWord(wordEntity);
                    UserSyncServerUtils.addWord(userId, wordEntity.word);
                    showToast("添加生词成功");
                }

                // The flag is read back from the database rather than flipped, so the icon shows
                // what was actually stored.
                inWordBook = wordDbAdapter.hasWord(wordEntity.word);
                if (inWordBook) {
                    addWordButton.setImageResource(R.drawable.word_remove);
                } else {
                    addWordButton.setImageResource(R.drawable.word_add);
                }
            }
        } else if (v == pronounceButton) {
            KekeApplication.getInstance().serviceManager.playByUriIndie(Address.audioBaseUrl + wordEntity.pronounciation);
        }
    }

    /**
     * Created in initViews and null before it runs.
     */
    WordExampleAdapter exampleAdapter;

    /**
     * Sends a GET request for the word and parses the body with JsonFactory into a
     * WordSearchEntity. Its example list replaces the adapter's items.
     */
    private void fetchExamples(String word) {
        String url = String.format("http://dict.example/dict/1/dict.php?w=%s", word);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String input) {
                // The callback can arrive after the fragment has left its activity. In that case
                // it returns without showing any toast.
                if (getActivity() == null) {
                    return;
                }
                // Codes of 500 and above show a server-error toast, and 0 shows a no-network
                // toast. Any other code, such as 404, is ignored without a message.
                if (exception.getExceptionCode() >= 500) {
                    showToast("服务器异常");
                } else if (exception.getExceptionCode() == 0) {
                    showToast("无网络连接，请检查您的网络");
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                WordSearchEntity item = null;
                // Malformed JSON is only logged, with no toast. A parsed result with no example
                // list shows the no-examples toast instead.
                try {
                    item = JsonFactory.fromJson(result.result, WordSearchEntity.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return;
                }
                if (item != null && item.example != null) {
                    exampleAdapter.setItems(item.example);
                } else {
                    showToast("无例句结果");
                }
            }
        });

    }

    /**
     * Fills one row per example from item_word_example. The rows read wordEntity from the
     * enclosing fragment to find the word to highlight.
     */
    public class WordExampleAdapter extends MyBaseAdapter<Example> {

        public WordExampleAdapter(Context context, ArrayList<Example> items) {
            super(context, items);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.item_word_example;
        }

        @Override
        protected void bindView(View root, final Example item, final int position) {
            final TextView enText = ViewHolder.findView(root, R.id.desc_en);
            TextView cnText = ViewHolder.findView(root, R.id.desc_cn);
            ImageView play = ViewHolder.findView(root, R.id.play);
            TextView index = ViewHolder.findView(root, R.id.index);
            // Numbers the rows from one: position 0 shows "1、".
            index.setText(position + 1 + "、");
            enText.setText(item.en);
            cnText.setText(item.cn);
            // Plays the example's own voice address, not the reviewed word's audio.
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KekeApplication.getInstance().serviceManager.playByUriIndie(item.voice);
                }
            });
            // If highlightMatches returns null or anything here throws, the plain English text set
            // above stays in place.
            try {
                // The word is matched as plain text. Both strings are lower-cased with
                // Locale.ENGLISH, so matching ignores case while the original casing of item.en
                // is what gets displayed.
                Pattern pattern = Pattern.compile(Pattern.quote(wordEntity.word.toLowerCase(Locale.ENGLISH)));
                Matcher matcher = pattern.matcher(item.en.toLowerCase(Locale.ENGLISH));
                SpannableString ss = SpannableUtils.highlightMatches(Color.RED, item.en, matcher);
                if (ss != null) {
                    enText.setText(ss);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
