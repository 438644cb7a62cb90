/*
 * Shows one dictionary lookup result: a header with the word, its pronunciation and meaning, play
 * and save-or-remove buttons, and an expandable list of the entity's extra sections. newInstance
 * stores the WordSearchEntity on the field and as JSON arguments. onCreate restores it,
 * onCreateView inflates and injects the views, and onActivityCreated builds the group titles and
 * map, installs ExpandableAdapter and binds the header. onClick then plays the word, toggles its
 * stored state, or opens and closes every group. Inside the list, the group title picks each row's
 * layout and bind method.
 */
package com.evbedor.category.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.evbedor.category.KekeApplication;
import com.evbedor.category.R;
import com.evbedor.category.activity.WordDetailActivity;
import com.evbedor.category.adapter.MyBaseAdapter;
import com.evbedor.category.db.NewWordDbAdapter;
import com.evbedor.category.entity.WordSearchEntity;
import com.evbedor.category.kekeutils.UserSyncServerUtils;
import com.evbedor.category.manager.PlayWordManager;
import com.evbedor.category.utils.JsonFactory;
import com.evbedor.category.utils.SpannableUtils;
import com.evbedor.category.widget.ExtractWordEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as the click listener only for the three header controls wired in onActivityCreated. List
 * rows set their own listeners in the adapter's bind methods.
 */
public class WordInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The entity is set on the field and kept as JSON in the arguments Bundle, from which a
     * fragment recreated by the system takes it back in onCreate.
     */
    public static WordInfoFragment newInstance(WordSearchEntity entity) {
        WordInfoFragment fragment = new WordInfoFragment();
        fragment.entity = entity;
        Bundle args = new Bundle();
        args.putString("entity", JsonFactory.gson.toJson(entity));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These fields are injected in onCreateView and nulled in onDestroyView, so they hold views
     * only between those two callbacks.
     */
    @InjectView(R.id.word_word)
    TextView mWordWord;
    @InjectView(R.id.word_add)
    ImageView mWordAdd;
    @InjectView(R.id.word_play_en)
    ImageView mWordPlayEn;
    @InjectView(R.id.word_pron)
    TextView mWordPron;
    @InjectView(R.id.word_mean)
    TextView mWordMean;
    @InjectView(R.id.ll_word)
    RelativeLayout mLlWord;
    @InjectView(R.id.expandableListView)
    ExpandableListView mExpandableListView;
    @InjectView(R.id.content)
    LinearLayout mContent;
    @InjectView(R.id.expand_menu)
    LinearLayout mExpandMenu;
    @InjectView(R.id.expand_text)
    TextView mExpandText;
    @InjectView(R.id.expand_icon)
    ImageView mExpandIcon;


    /**
     * Set directly by newInstance, or parsed from the "entity" argument in onCreate.
     * onActivityCreated does nothing while it is null.
     */
    WordSearchEntity entity;
    private NewWordDbAdapter newWordDbAdapter;
    /**
     * Whether the headword is currently in the new-word database. After every add or delete it is
     * refreshed by querying the database, and onClick reads it to choose between deleting and
     * saving.
     */
    private boolean isNewWord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation newInstance has already set the field, so parsing is skipped. After
        // the system recreates the fragment the field is null, and the JSON copy from the
        // arguments is used instead.
        if (entity == null)
            entity = JsonFactory.fromJson(getArguments().getString("entity"), WordSearchEntity.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_word_info, container, false);
        // Must run before onActivityCreated touches any view field, or those fields are still
        // null.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (entity == null) return;
        // Groups are added in a fixed order and only for non-null, non-empty lists, so group
        // positions vary per word. For example, an entity with only example and fanyi yields two
        // groups, with fanyi's group at position 1. The same titles serve as map keys here and as
        // switch keys in getChildType.
        ArrayList<String> groups = new ArrayList<>();
        HashMap<String, ArrayList> childrenByGroup = new HashMap<>();
        if (entity.example != null && entity.example.size() > 0) {
            groups.add("例句");
            childrenByGroup.put("例句", entity.example);
        }
        if (entity.tongyi != null && entity.tongyi.size() > 0) {
            groups.add("同义词");
            childrenByGroup.put("同义词", entity.tongyi);
        }
        if (entity.fanyi != null && entity.fanyi.size() > 0) {
            groups.add("反义词");
            childrenByGroup.put("反义词", entity.fanyi);
        }
        if (entity.analyse != null && entity.analyse.size() > 0) {
            groups.add("词汇辨析");
            childrenByGroup.put("词汇辨析", entity.analyse);
        }
        if (entity.en_meaning != null && entity.en_meaning.size() > 0) {
            groups.add("英英释义");
            childrenByGroup.put("英英释义", entity.en_meaning);
        }
        if (entity.web_meaning != null && entity.web_meaning.size() > 0) {
            groups.add("网络释义");
            childrenByGroup.put("网络释义", entity.web_meaning);
        }

        // Removes the default indicator, because getGroupView draws its own arrow as a right-hand
        // compound drawable.
        mExpandableListView.setGroupIndicator(null);
        expandableAdapter = new ExpandableAdapter(getActivity(), groups, childrenByGroup);
        mExpandableListView.setAdapter(expandableAdapter);
        // Starts with every group closed, which matches expanded = false and the menu's initial
        // closed state.
        for (int i = 0; i < groups.size(); i++) {
            mExpandableListView.collapseGroup(i);
        }
        expanded = false;
        // Without a word the whole content area is hidden and none of the header listeners are
        // set.
        if (entity.word == null) {
            mContent.setVisibility(View.GONE);
        } else {
            mContent.setVisibility(View.VISIBLE);
            bindWordViews();
            mWordAdd.setOnClickListener(this);
            mWordPlayEn.setOnClickListener(this);
            mExpandMenu.setOnClickListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    private void bindWordViews() {
        // An empty headword hides only the header row; the word, pronunciation and meaning texts
        // are still assigned.
        if (TextUtils.isEmpty(entity.word.word)) {
            mLlWord.setVisibility(View.GONE);
        } else {
            mLlWord.setVisibility(View.VISIBLE);
        }
        mWordWord.setText(entity.word.word);
        mWordPron.setText(entity.word.spell);
        mWordMean.setText(entity.word.meaning);

        // The icon shows delete when the word is already stored and add otherwise, mirroring
        // isNewWord.
        newWordDbAdapter = NewWordDbAdapter.getInstance(getActivity());
        isNewWord = newWordDbAdapter.hasWord(entity.word.word);
        if (isNewWord) {
            mWordAdd.setImageResource(R.drawable.new_word_delete);
        } else {
            mWordAdd.setImageResource(R.drawable.new_word_add);
        }
    }


    /**
     * Tracks the state last applied by the expand menu, not the state of each group. A group
     * opened by tapping its own header leaves this flag unchanged, so the next menu tap applies a
     * single state to all groups.
     */
    private boolean expanded = false;

    @Override
    public void onClick(View v) {
        if (v == mWordPlayEn) {
            if (entity != null && entity.word != null)
                PlayWordManager.playWord(entity.word.word);
        } else if (v == mWordAdd) {
            if (entity != null && entity.word != null) {
                // Both branches write the local database first and then call UserSyncServerUtils
                // with userId. Saving also stamps the word's update time and first character
                // before the insert.
                if (isNewWord) {
                    newWordDbAdapter.deleteWord(entity.word.word);

                    UserSyncServerUtils.deleteWord(userId, entity.word.word);

                    showToast("删除生词成功");
                } else {
                    entity.word.setUpdateTime();
                    entity.word.setFirstChar();
                    newWordDbAdapter.saveWord(entity.word);

                    UserSyncServerUtils.addWord(userId, entity.word.word);

                    showToast("添加生词成功");
                }
                // Re-queries instead of flipping the flag, so the icon reflects what the database
                // actually holds after the write.
                isNewWord = newWordDbAdapter.hasWord(entity.word.word);
                if (isNewWord) {
                    mWordAdd.setImageResource(R.drawable.new_word_delete);
                } else {
                    mWordAdd.setImageResource(R.drawable.new_word_add);
                }
            }
        } else if (mExpandMenu == v) {
            // Toggle, then apply to every group. With three groups and expanded turning true,
            // groups 0, 1 and 2 all expand, and the label and icon switch to their collapse state.
            expanded = !expanded;
            for (int i = 0; i < expandableAdapter.getGroups().size(); i++) {
                if (expanded) {
                    mExpandableListView.expandGroup(i);
                } else {
                    mExpandableListView.collapseGroup(i);
                }
            }
            mExpandText.setText(expanded ? "折叠全部" : "打开全部");
            mExpandIcon.setImageResource(expanded ? R.drawable.all_group_expand : R.drawable.all_group_close);
        }
    }

    /**
     * Created in onActivityCreated. The expand-menu branch of onClick reads its group list, so
     * that branch relies on onActivityCreated having run.
     */
    private ExpandableAdapter expandableAdapter;

    /**
     * Fills the nested ListView inside an English-definition row, numbering each line. It is a
     * named class so that bindEnMeaning can recognise an installed instance by type and reuse it.
     */
    public class EnMeaningAdapter extends MyBaseAdapter<String> {
        public EnMeaningAdapter(@NonNull Context context, ArrayList<String> data) {
            super(context, data);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.item_en_meaning_list;
        }

        @Override
        protected void bindView(View convertView, String item, int position) {
            TextView positionText = MyBaseAdapter.ViewHolder.findView(convertView, R.id.position);
            TextView desc = MyBaseAdapter.ViewHolder.findView(convertView, R.id.desc);
            // Numbers from 1: position 0 shows as "1. ", formatted with the default locale.
            positionText.setText(String.format(Locale.getDefault(), "%d. ", position + 1));
            desc.setText(item);
        }
    }

    /**
     * Resolves each group title to its list in childrenByGroup. Rows come in five layouts chosen
     * by getChildType, and each layout is filled by its own bind method, which casts the child to
     * the matching WordSearchEntity nested type.
     */
    public class ExpandableAdapter extends BaseExpandableListAdapter {
        public static final int TYPE_EXAMPLE = 0;
        public static final int TYPE_TONGYI = 1;
        public static final int TYPE_ANALYSE = 2;
        public static final int TYPE_WEB_MEANING = 3;
        public static final int TYPE_EN_MEANING = 4;
        /**
         * Raw lists whose element class depends on the group. The bind methods cast the elements,
         * so a list filed under the wrong title fails with ClassCastException when its row is
         * drawn.
         */
        HashMap<String, ArrayList> childrenByGroup;
        private final LayoutInflater inflater;
        // 父项数据列表
        private ArrayList<String> groups;

        public ExpandableAdapter(Context context, ArrayList<String> groups, HashMap<String, ArrayList> childrenByGroup) {
            this.groups = groups;
            this.childrenByGroup = childrenByGroup;
            this.inflater = LayoutInflater.from(context);
        }

        public ArrayList<String> getGroups() {
            return groups;
        }

        @Override
        public int getGroupCount() {
            // A null group list reports zero groups.
            return groups == null ? 0 : groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Assumes every title in groups has a non-null list in childrenByGroup.
            // onActivityCreated ensures this by adding a title and its list together.
            return childrenByGroup.get(groups.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childrenByGroup.get(groups.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Reuses a recycled group view when there is one and inflates a new one only
            // otherwise; every field below is reset on each call, so reused views show the current
            // group.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_expanda_group, parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.textView);
            View groupDivide = convertView.findViewById(R.id.group_divide);
            textView.setText(getGroup(groupPosition).toString());
            // Hides the divider for the top group, so no line is drawn above the first group and
            // one is drawn between all later groups.
            if(groupPosition==0){
                groupDivide.setVisibility(View.GONE);
            }else{
                groupDivide.setVisibility(View.VISIBLE);
            }
            // The right-hand drawable shows the group's current expanded or collapsed state.
            if (isExpanded) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.group_expand, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.group_close, 0);
            }
            return convertView;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // an unknown group title falls back to the group position
            int type = groupPosition;
            switch (groups.get(groupPosition)) {
                case "例句":
                    type = TYPE_EXAMPLE;
                    break;
                case "同义词":
                    type = TYPE_TONGYI;
                    break;
                case "反义词":
                    type = TYPE_TONGYI;
                    break;
                case "词汇辨析":
                    type = TYPE_ANALYSE;
                    break;
                case "网络释义":
                    type = TYPE_WEB_MEANING;
                    break;
                case "英英释义":
                    type = TYPE_EN_MEANING;
                    break;
            }
            return type;
        }

        @Override
        public int getChildTypeCount() {
            return 5;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // A recycled convertView comes from the pool of the same child type, so it already has
            // the right layout and only a fresh view needs inflating.
            int childType = getChildType(groupPosition, childPosition);
            if (convertView == null) {
                switch (childType) {
                    case TYPE_EXAMPLE:
                        convertView = inflater.inflate(R.layout.item_word_example, parent, false);
                        break;
                    case TYPE_TONGYI:
                        convertView = inflater.inflate(R.layout.item_word_tongyi, parent, false);
                        break;
                    case TYPE_ANALYSE:
                        convertView = inflater.inflate(R.layout.item_word_analyse, parent, false);
                        break;
                    case TYPE_WEB_MEANING:
                        convertView = inflater.inflate(R.layout.item_word_web_meaning, parent, false);
                        break;
                    case TYPE_EN_MEANING:
                        convertView = inflater.inflate(R.layout.item_word_en_meaning, parent, false);
                        break;
                    default:
                        convertView = inflater.inflate(R.layout.item_word_example, parent, false);
                        break;
                }
            }
            switch (childType) {
                case TYPE_EXAMPLE:
                    bindExample(convertView, groupPosition, childPosition);
                    break;
                case TYPE_TONGYI:
                    bindTongyi(convertView, groupPosition, childPosition);
                    break;
                case TYPE_ANALYSE:
                    bindAnalyse(convertView, groupPosition, childPosition);
                    break;
                case TYPE_WEB_MEANING:
                    bindWebMeaning(convertView, groupPosition, childPosition);
                    break;
                case TYPE_EN_MEANING:
                    bindEnMeaning(convertView, groupPosition, childPosition);
                    break;
            }
            return convertView;
        }

        private void bindEnMeaning(View convertView, int groupPosition, int childPosition) {
            // On a recycled row, keeps the nested ListView's existing EnMeaningAdapter and only
            // swaps its items, instead of creating a new adapter on every bind.
            WordSearchEntity.EnMeaning item = (WordSearchEntity.EnMeaning) getChild(groupPosition, childPosition);
            TextView type = ViewHolder.findView(convertView, R.id.type);
            ListView listView = ViewHolder.findView(convertView, R.id.listView);
            type.setText(item.type);
            ListAdapter adapter = listView.getAdapter();
            if (adapter != null && adapter instanceof EnMeaningAdapter) {
                ((EnMeaningAdapter) adapter).replaceItems(item.titles);
            } else {
                listView.setAdapter(new EnMeaningAdapter(getActivity(), item.titles));
            }
        }

        private void bindWebMeaning(View convertView, int groupPosition, int childPosition) {
            // The English text that ends up shown is the one from SpannableUtils.highlightKeyword,
            // marked with entity.word.word; index numbering starts at 1, as in the other rows.
            WordSearchEntity.WebMeaning item = (WordSearchEntity.WebMeaning) getChild(groupPosition, childPosition);
            TextView descCn = ViewHolder.findView(convertView, R.id.desc_cn);
            final ExtractWordEditText descEn = ViewHolder.findView(convertView, R.id.desc_en);
            TextView index = MyBaseAdapter.ViewHolder.findView(convertView, R.id.index);
            index.setText(String.format(Locale.getDefault(), "%d. ", childPosition + 1));
            descEn.setText(item.en);
            descCn.setText(item.cn);
            descEn.setText(SpannableUtils.highlightKeyword(item.en, entity.word.word));

            // Tapping a word in the English text opens WordDetailActivity for that word; an empty
            // pick is ignored.
            descEn.setOnClickWordListener(new ExtractWordEditText.OnClickWordListener() {
                @Override
                public void onClickWord(String word, ExtractWordEditText edittext, float offsetX, float offsetY) {
                    if (!TextUtils.isEmpty(word))
                        WordDetailActivity.start(getActivity(), word);
                }
            });
        }


        private void bindAnalyse(View convertView, int groupPosition, int childPosition) {
            WordSearchEntity.Analyse item = (WordSearchEntity.Analyse) getChild(groupPosition, childPosition);
            final ExtractWordEditText wordEn = MyBaseAdapter.ViewHolder.findView(convertView, R.id.word_word);
            TextView wordDesc = MyBaseAdapter.ViewHolder.findView(convertView, R.id.word_desc);
            // Clearing the text for an empty bianxi keeps a recycled row from showing the previous
            // item's text.
            if (TextUtils.isEmpty(item.bianxi)) {
                wordEn.setText("");
            } else {
                wordEn.setText(item.bianxi);
                wordEn.setOnClickWordListener(new ExtractWordEditText.OnClickWordListener() {
                    @Override
                    public void onClickWord(String word, ExtractWordEditText edittext, float offsetX, float offsetY) {
                        if (!TextUtils.isEmpty(word))
                            startActivity(new Intent(getActivity(), WordDetailActivity.class).putExtra("word", word));
                    }
                });
            }
            wordDesc.setText(item.analyse);
        }

        private void bindTongyi(View convertView, int groupPosition, int childPosition) {
            // Both the 同义词 and 反义词 groups reach this method, each with its own list. A tap on a
            // word in danci opens WordDetailActivity with that word as the "word" extra.
            WordSearchEntity.Tongyi item = (WordSearchEntity.Tongyi) getChild(groupPosition, childPosition);
            TextView pos = MyBaseAdapter.ViewHolder.findView(convertView, R.id.word_type);
            ExtractWordEditText word = MyBaseAdapter.ViewHolder.findView(convertView, R.id.word_content);
            pos.setText(String.format("%s.", item.cixing));
            word.setText(item.danci);
            word.setOnClickWordListener(new ExtractWordEditText.OnClickWordListener() {
                @Override
                public void onClickWord(String word, ExtractWordEditText edittext, float offsetX, float offsetY) {
                    if (!TextUtils.isEmpty(word))
                        startActivity(new Intent(getActivity(), WordDetailActivity.class).putExtra("word", word));
                }
            });
        }

        private void bindExample(View convertView, int groupPosition, int childPosition) {
            // The item is final so the play listener below can read its voice URI when clicked.
            final WordSearchEntity.Example item = (WordSearchEntity.Example) getChild(groupPosition, childPosition);
            TextView descCn = MyBaseAdapter.ViewHolder.findView(convertView, R.id.desc_cn);
            final ExtractWordEditText descEn = MyBaseAdapter.ViewHolder.findView(convertView, R.id.desc_en);
            ImageView play = MyBaseAdapter.ViewHolder.findView(convertView, R.id.play);
            TextView index = MyBaseAdapter.ViewHolder.findView(convertView, R.id.index);
            index.setText(String.format(Locale.getDefault(), "%d. ", childPosition + 1));
            descEn.setText(item.en);
            descCn.setText(item.cn);


            // Plays the example's voice through the application's service manager. The listener is
            // replaced on every bind, so a recycled row plays its current item.
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KekeApplication.getInstance().serviceManager.playByUriIndie(item.voice);
                }
            });
            // Replaces the plain English text set above with a copy in which the headword is
            // highlighted.
            descEn.setText(SpannableUtils.highlightKeyword(item.en, entity.word.word));
            descEn.setOnClickWordListener(new ExtractWordEditText.OnClickWordListener() {
                @Override
                public void onClickWord(String word, ExtractWordEditText edittext, float offsetX, float offsetY) {
                    if (!TextUtils.isEmpty(word))
                        startActivity(new Intent(getActivity(), WordDetailActivity.class).putExtra("word", word));
                }
            });
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

    }

    /**
     * Caches child views per container in a SparseArray stored as the container's tag, so repeated
     * binds of a recycled row skip findViewById. The tag must hold nothing else, or the cast fails
     * with ClassCastException. An id that findViewById does not find is stored as null and looked
     * up again on the next call.
     */
    public static class ViewHolder {
        @SuppressWarnings("unchecked")
        public static <D extends View> D findView(View container, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) container.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<>();
                container.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = container.findViewById(id);
                viewHolder.put(id, childView);
            }
            // The unchecked cast lets the caller choose the view type. If the found view is not of
            // the type the caller assigns it to, a ClassCastException is raised at that
            // assignment.
            return (D) childView;
        }
    }
}
