/*
 * Shows the full entry for one looked-up word: headword, spelling, meaning, a pronunciation
 * button, an add/remove button for the user's new-word list, and four lists of examples, synonyms,
 * translations and analyses. A WordSearchEntity arrives through newInstance, is restored from the
 * arguments JSON in onCreate if needed, and is rendered in onActivityCreated once the layout
 * exists. The add/remove state is kept in isNewWord, read from NewWordDbAdapter in showWord and
 * read again after every toggle in onClick. The four inner adapters bind list rows, and a word
 * tapped in their text opens a new WordDetailActivity for that word.
 */
package com.evbedor.category.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evbedor.category.KekeApplication;
import com.evbedor.category.R;
import com.evbedor.category.activity.WordDetailActivity;
import com.evbedor.category.adapter.MyBaseAdapter;
import com.evbedor.category.constant.Address;
import com.evbedor.category.db.NewWordDbAdapter;
import com.evbedor.category.entity.NewWordEntity;
import com.evbedor.category.entity.WordSearchEntity;
import com.evbedor.category.kekeutils.UserSyncServerUtils;
import com.evbedor.category.utils.JsonFactory;
import com.evbedor.category.utils.SpannableUtils;
import com.evbedor.category.widget.ExtractWordEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements View.OnClickListener itself, so one onClick handles both the pronunciation button and
 * the add/remove button, told apart by comparing the view reference.
 */
public class WordDetailFragment  extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.title_tongyi)
    private TextView titleSynonym;
    @ViewInject(R.id.title_example)
    private TextView titleExample;
    @ViewInject(R.id.analyseListView)
    private ListView analyseListView;
    @ViewInject(R.id.fanyiListView)
    private ListView fanyiListView;
    @ViewInject(R.id.tongyiListView)
    private ListView tongyiListView;
    @ViewInject(R.id.exampleListView)
    private ListView exampleListView;
    @ViewInject(R.id.word_mean)
    private TextView wordMeanText;
    @ViewInject(R.id.word_pron)
    private TextView spellText;
    @ViewInject(R.id.word_prona)
    private ImageView prnaButton;
    @ViewInject(R.id.word_word)
    private TextView wordText;
    /**
     * Package-private so newInstance can set it directly; on a fragment re-created by the system
     * it stays null until onCreate parses it back from the arguments.
     */
    WordSearchEntity searchEntity;
    @ViewInject(R.id.ll_word)
    private LinearLayout llWord;
    @ViewInject(R.id.title_fanyi)
    private TextView titleFanyi;
    @ViewInject(R.id.title_analyse)
    private TextView titleAnalyse;
    @ViewInject(R.id.word_add)
    private ImageView mButtonAdd;
    @ViewInject(R.id.content)
    private View contentView;
    /**
     * Obtained in showWord, which runs only when the entity has a word; onClick uses it under the
     * same null check, so it is set whenever it is used.
     */
    private NewWordDbAdapter newWordDbAdapter;
    /**
     * True when the headword is already stored in the new-word table; it decides both the button
     * icon and whether a click removes or adds the word.
     */
    private boolean isNewWord;

    /**
     * The entity is held in a field and kept as JSON in the arguments Bundle, from which a
     * fragment re-created by the system takes it back in onCreate.
     */
    public static WordDetailFragment newInstance(WordSearchEntity entity) {
        WordDetailFragment wordDetailFragment = new WordDetailFragment();
        wordDetailFragment.searchEntity = entity;
        Bundle args = new Bundle();
        args.putString("entity", JsonFactory.gson.toJson(entity));
        wordDetailFragment.setArguments(args);
        return wordDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is filled only when newInstance did not set it, so the in-memory entity is
        // preferred over parsing the JSON again.
        if (searchEntity == null)
            searchEntity = JsonFactory.fromJson(getArguments().getString("entity"), WordSearchEntity.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_word_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are injected against getView() here, after onCreateView has inflated the layout; the
        // click listeners below need these fields to be filled.
        ViewUtils.inject(this, getView());
        prnaButton.setOnClickListener(this);
        mButtonAdd.setOnClickListener(this);
        // Without a word object nothing can be shown, so the else branch hides the whole content
        // view.
        if (searchEntity != null && searchEntity.word != null) {
            contentView.setVisibility(View.VISIBLE);
            showWord();
            // Each of the four sections follows the same rule: a null or empty list hides both the
            // list and its title, otherwise an adapter is created over the entity's own list.
            if (searchEntity.example == null || searchEntity.example.size() == 0) {
                exampleListView.setVisibility(View.GONE);
                titleExample.setVisibility(View.GONE);
            } else {
                WordExampleAdapter mExampleAdapter = new WordExampleAdapter(getActivity(), searchEntity.example);
                exampleListView.setAdapter(mExampleAdapter);
            }
            if (searchEntity.tongyi == null || searchEntity.tongyi.size() == 0) {
                tongyiListView.setVisibility(View.GONE);
                titleSynonym.setVisibility(View.GONE);
            } else {
                WordTongyiAdapter mTongyiAdapter = new WordTongyiAdapter(getActivity(), searchEntity.tongyi);
                tongyiListView.setAdapter(mTongyiAdapter);
            }
            if (searchEntity.fanyi == null || searchEntity.fanyi.size() == 0) {
                fanyiListView.setVisibility(View.GONE);
                titleFanyi.setVisibility(View.GONE);
            } else {
                WordFanyiAdapter adapter = new WordFanyiAdapter(getActivity(), searchEntity.fanyi);
                fanyiListView.setAdapter(adapter);
            }
            if (searchEntity.analyse == null || searchEntity.analyse.size() == 0) {
                analyseListView.setVisibility(View.GONE);
                titleAnalyse.setVisibility(View.GONE);
            } else {
                // The word comparison text is shown as the first analysis entry
                if (!TextUtils.isEmpty(searchEntity.bianxi)) {
                    WordSearchEntity wse = new WordSearchEntity();
                    WordSearchEntity.Analyse analyse = wse.new Analyse();
                    analyse.analyse = searchEntity.bianxi;
                    searchEntity.analyse.add(0, analyse);
                }
                WordAnalyseAdapter adapter = new WordAnalyseAdapter(getActivity(), searchEntity.analyse);
                analyseListView.setAdapter(adapter);
            }
        } else {
            contentView.setVisibility(View.GONE);
        }
    }

    private void showWord() {
        // The headword row is hidden for an empty word, but all three text views are still
        // assigned, so spell and meaning are set either way.
        if (TextUtils.isEmpty(searchEntity.word.word)) {
            llWord.setVisibility(View.GONE);
        } else {
            llWord.setVisibility(View.VISIBLE);
        }
        wordText.setText(searchEntity.word.word);
        spellText.setText(searchEntity.word.spell);
        wordMeanText.setText(searchEntity.word.meaning);
        newWordDbAdapter = NewWordDbAdapter.getInstance(getActivity());
        // The lookup is keyed by the headword string, the same key that deleteWord and saveWord
        // use in onClick.
        isNewWord = newWordDbAdapter.hasWord(searchEntity.word.word);
        if (isNewWord) {
            mButtonAdd.setImageResource(R.drawable.word_remove);
        } else {
            mButtonAdd.setImageResource(R.drawable.word_add);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == prnaButton) {
            if (searchEntity != null && searchEntity.word != null) {
                // The audio URL is Address.audioBaseUrl with the entity's pronounciation value
                // appended as is, with no separator added.
                KekeApplication.getInstance().serviceManager.playByUriIndie(Address.audioBaseUrl + searchEntity.word.pronounciation);
            }
        } else if (v == mButtonAdd) {
            if (searchEntity != null && searchEntity.word != null) {
                // Each branch changes the local database first and then calls UserSyncServerUtils
                // with the current userId, so both the local list and the server are updated.
                if (isNewWord) {
                    newWordDbAdapter.deleteWord(searchEntity.word.word);
                    UserSyncServerUtils.deleteWord(userId, searchEntity.word.word);
                    showToast("删除生词成功");
                } else {
                    // The stored entry copies word, spell, meaning and pronounciation from the
                    // search result; setUpdateTime and setFirstChar are called on it before
                    // saveWord.
                    NewWordEntity entity = new NewWordEntity();
                    entity.word = searchEntity.word.word;
                    entity.spell = searchEntity.word.spell;
                    entity.meaning = searchEntity.word.meaning;
                    entity.pronounciation = searchEntity.word.pronounciation;
                    entity.setUpdateTime();
                    entity.setFirstChar();
                    newWordDbAdapter.saveWord(entity);
                    UserSyncServerUtils.addWord(userId, searchEntity.word.word);
                    showToast("添加生词成功");
                }
                // The state is read back from the database instead of simply flipped, so the icon
                // and the next click follow what is actually stored.
                isNewWord = newWordDbAdapter.hasWord(searchEntity.word.word);
                if (isNewWord) {
                    mButtonAdd.setImageResource(R.drawable.word_remove);
                } else {
                    mButtonAdd.setImageResource(R.drawable.word_add);
                }
            }
        }
    }

    /**
     * Binds one example sentence per row: a 1-based index, the English text with the headword
     * highlighted, the Chinese text, and a play button for the sentence audio.
     */
    public class WordExampleAdapter extends MyBaseAdapter<WordSearchEntity.Example> {

        public WordExampleAdapter(Context context, ArrayList<WordSearchEntity.Example> list) {
            super(context, list);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.item_word_example;
        }

        @Override
        protected void bindView(View convertView, final WordSearchEntity.Example bean, int position) {
            final ExtractWordEditText enText = ViewHolder.findView(convertView, R.id.desc_en);
            final TextView cnText = ViewHolder.findView(convertView, R.id.desc_cn);
            final ImageView playView = ViewHolder.findView(convertView, R.id.play);
            TextView indexText = ViewHolder.findView(convertView, R.id.index);
            // Position 0 shows "1、" and position 4 shows "5、".
            indexText.setText((position + 1) + "、");
            // The plain English text is set first, so it stays visible when highlighting finds
            // nothing or throws.
            enText.setText(bean.en);
            cnText.setText(bean.cn);
            playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the headword button, bean.voice is played as given, without
                    // Address.audioBaseUrl in front.
                    KekeApplication.getInstance().serviceManager.playByUriIndie(bean.voice);
                }
            });
            // Pattern.quote keeps characters such as "+" or "." in the headword from acting as
            // regex syntax, so a word like "c++" matches literally. Any exception, for example
            // from a null headword or sentence, is printed and the plain text is kept.
            try {
                // The headword is matched as plain text, case-insensitively.
                Pattern p = Pattern.compile(Pattern.quote(searchEntity.word.word), Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(bean.en);
                SpannableString ss = SpannableUtils.highlightMatches(Color.RED, bean.en, m);
                // A null result leaves the plain text set above.
                if (ss != null) {
                    enText.setText(ss);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Tapping a word in the sentence opens another WordDetailActivity with that word as
            // the "word" extra; empty selections are ignored.
            enText.setOnClickWordListener(new ExtractWordEditText.OnClickWordListener() {
                @Override
                public void onClickWord(String word, ExtractWordEditText editText, float x, float y) {
                    if (!TextUtils.isEmpty(word)) {
                        Intent intent = new Intent(getActivity(), WordDetailActivity.class);
                        intent.putExtra("word", word);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Binds one synonym per row: the part of speech with a trailing dot, so "n" becomes "n.", and
     * the synonym text, whose words can be tapped to look them up.
     */
    public class WordTongyiAdapter extends MyBaseAdapter<WordSearchEntity.Tongyi> {

        public WordTongyiAdapter(Context context, ArrayList<WordSearchEntity.Tongyi> list) {
            super(context, list);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.item_word_tongyi;
        }

        @Override
        protected void bindView(View convertView, final WordSearchEntity.Tongyi bean, int position) {
            final TextView type = ViewHolder.findView(convertView, R.id.word_type);
            final ExtractWordEditText wordText = ViewHolder.findView(convertView, R.id.word_content);
            type.setText(bean.cixing + ".");
            wordText.setText(bean.danci);
            wordText.setOnClickWordListener(new ExtractWordEditText.OnClickWordListener() {
                @Override
                public void onClickWord(String word, ExtractWordEditText editText, float x, float y) {
                    if (!TextUtils.isEmpty(word)) {
                        Intent intent = new Intent(getActivity(), WordDetailActivity.class);
                        intent.putExtra("word", word);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Translations use the same row layout and binding as synonyms, reading cixing and danci from
     * Fanyi instead.
     */
    public class WordFanyiAdapter extends MyBaseAdapter<WordSearchEntity.Fanyi> {

        public WordFanyiAdapter(Context context, ArrayList<WordSearchEntity.Fanyi> list) {
            super(context, list);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.item_word_tongyi;
        }

        @Override
        protected void bindView(View convertView, final WordSearchEntity.Fanyi bean, int position) {
            final TextView type = ViewHolder.findView(convertView, R.id.word_type);
            final ExtractWordEditText wordText = ViewHolder.findView(convertView, R.id.word_content);
            type.setText(bean.cixing + ".");
            wordText.setText(bean.danci);
            wordText.setOnClickWordListener(new ExtractWordEditText.OnClickWordListener() {
                @Override
                public void onClickWord(String word, ExtractWordEditText editText, float x, float y) {
                    if (!TextUtils.isEmpty(word)) {
                        Intent intent = new Intent(getActivity(), WordDetailActivity.class);
                        intent.putExtra("word", word);
                        startActivity(intent);
                    }
                }
            });
        }
    }


    /**
     * Binds one analysis row: an optional tappable word line taken from bianxi, and the
     * description taken from analyse.
     */
    public class WordAnalyseAdapter extends MyBaseAdapter<WordSearchEntity.Analyse> {

        public WordAnalyseAdapter(Context context, ArrayList<WordSearchEntity.Analyse> list) {
            super(context, list);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.item_word_analyse;
        }

        @Override
        protected void bindView(View convertView, final WordSearchEntity.Analyse bean, int position) {
            final ExtractWordEditText wordText = ViewHolder.findView(convertView, R.id.word_word);
            final TextView descText = ViewHolder.findView(convertView, R.id.word_desc);
            // An empty bianxi sets empty text explicitly rather than leaving the view's previous
            // text; the tap listener is attached only when there is text to tap.
            if (TextUtils.isEmpty(bean.bianxi)) {
                wordText.setText("");
            } else {
                wordText.setText(bean.bianxi);
                wordText.setOnClickWordListener(new ExtractWordEditText.OnClickWordListener() {
                    @Override
                    public void onClickWord(String word, ExtractWordEditText editText, float x, float y) {
                        if (!TextUtils.isEmpty(word)) {
                            Intent intent = new Intent(getActivity(), WordDetailActivity.class);
                            intent.putExtra("word", word);
                            startActivity(intent);
                        }
                    }
                });
            }
            // The description is set in both branches, which is how the bianxi entry inserted in
            // onActivityCreated shows its text.
            descText.setText(bean.analyse);
        }
    }
}
