/*
 * Shows a full-width popup for a selected word and fills it with a dictionary entry fetched in the
 * background. From the popup the user can play the word's sound, open a detail screen, or add the
 * word to or remove it from the local new-word book. `lookupWord` is the entry point: it records
 * `currentWord`, clears `dict`, shows the popup with a loading state and starts `LookupWordTask`.
 * The task applies its result only if its word still equals `currentWord`, then stores it in
 * `dict`, which the add button needs. `inNewWords` is re-read from the database each time the
 * popup is shown and after each add/remove click.
 */
package com.evbedor.category.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evbedor.category.KekeApplication;
import com.evbedor.category.R;
import com.evbedor.category.activity.WordDetailActivity;
import com.evbedor.category.db.NewWordDbAdapter;
import com.evbedor.category.entity.Dict;
import com.evbedor.category.entity.NewWordEntity;
import com.evbedor.category.kekeutils.UserSyncServerUtils;
import com.evbedor.category.utils.HttpRequestUtil;
import com.evbedor.category.utils.JsonFactory;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.ToastUtils;
import com.evbedor.category.utils.Utils;

import java.lang.reflect.Type;

/**
 * Extract Word Popup
 */
public class ADExtractWordPop implements View.OnClickListener {

    /**
     * Assigned in `showPopup`, so `onClick` relies on the popup having been shown at least once.
     */
    private NewWordDbAdapter newWordDb;
    private TextView addButtonText;
    public Activity activity;
    private View rootView;
    private TextView wordView;
    private TextView spellView;
    private TextView meaningView;
    private View loadingView;
    /**
     * The word most recently passed to `lookupWord`; used by playback, the detail screen and
     * add/remove, and to drop stale lookup results.
     */
    private String currentWord;
    /**
     * Result of the last successful lookup for `currentWord`; null while loading or after a failed
     * lookup, which blocks adding the word.
     */
    private Dict dict;
    /**
     * Whether `currentWord` is in the new-word database; decides both the button label and whether
     * a click deletes or adds.
     */
    private boolean inNewWords;

    /**
     * create extract word popup
     */
    public ADExtractWordPop(Activity activity) {
        this.activity = activity;
        // Anchor for `showAtLocation`, so the activity's layout must contain this id.
        rootView = activity.findViewById(R.id.mainroot);
    }

    // setup extract popup view
    View contentView;
    private PopupWindow popupWindow;
    /**
     * `cancelLookup` is read by `fetchDict` on the background thread; it is copied from
     * `dismissPending` at the start of each lookup.
     */
    private boolean cancelLookup, dismissPending;

    public void lookupWord(String selectedText) {

        // When this is true, `fetchDict` returns null without a request, and `showDict` then
        // closes the popup with the no-record tip.
        cancelLookup = dismissPending;

        currentWord = selectedText;
        // 上一个单词的查询结果不能用于当前单词
        dict = null;

        // The popup is shown before the task starts so the word and loading indicator appear at
        // once.
        showPopup(activity, selectedText);

        // 查字典
        new LookupWordTask().execute(selectedText);

        // 自动发音
        if (SPUtil.getBoolean("setting_autu_play_dict", false)) {
            // The word is lowercased before going into the audio query; autoplay happens only when
            // the setting is true, and it defaults to false.
            String url = String.format("http://api.vocab.example/dict/1/mp3.php?w=%s", selectedText.toLowerCase());
            KekeApplication.getInstance().serviceManager.playByUriIndie(url);
        }
    }

    public void dismiss() {
        // Guarded so calling dismiss before the first `showPopup`, or when already hidden, does
        // nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }


    /**
     * 显示生词本窗口
     *
     */
    public void showPopup(Context context, String word) {
        // Inflation, listeners and window setup run only on the first call; later calls reuse the
        // same views and only reset their contents below.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.extract_word_pop_view, null);
            if (popupWindow == null) {
                popupWindow = new PopupWindow(contentView);
            }

            contentView.findViewById(R.id.play_word).setOnClickListener(this);
            contentView.findViewById(R.id.ll_explain).setOnClickListener(this);
            contentView.findViewById(R.id.ll_plus_minus).setOnClickListener(this);//生词本 添加/删除
            addButtonText = (TextView) contentView.findViewById(R.id.plus_minus);
            contentView.findViewById(R.id.ll_close).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });

            wordView = (TextView) contentView.findViewById(R.id.tv_word);
            spellView = (TextView) contentView.findViewById(R.id.tv_spell);
            meaningView = (TextView) contentView.findViewById(R.id.tv_meaning);
            loadingView = contentView.findViewById(R.id.pop_loding);

            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            // Alpha 0xb0 of 0xff gives a dimmed, semi-transparent black backdrop.
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            popupWindow.setBackgroundDrawable(dw);
            // The content view covers the window, so a release above the top of `pop_layout`
            // closes it; for example, with that top at 600 px, a release at y=200 dismisses and
            // one at y=700 does not. Returning true consumes every touch on this view.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    int popViewTop = contentView.findViewById(R.id.pop_layout).getTop();
                    int touchY = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (touchY < popViewTop) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
        }
        // Clears the previous word's spelling and meaning and shows the loading view until
        // `showDict` hides it.
        wordView.setText(word);
        spellView.setText("");
        meaningView.setText("");
        loadingView.setVisibility(View.VISIBLE);

        newWordDb = NewWordDbAdapter.getInstance(activity);
        // Read from the database for this word so the button label matches its stored state.
        inNewWords = NewWordDbAdapter.getInstance(activity).hasWord(word);
        updateAddButton();

        // Placed at the root's top-left with no gravity; the MATCH_PARENT width spans the screen.
        popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
    }


    @Override
    public void onClick(View v) {
        // The close button has its own listener, so only these three ids reach this switch.
        switch (v.getId()) {
            case R.id.play_word://播放
                String url = String.format("http://api.vocab.example/dict/1/mp3.php?w=%s", currentWord.toLowerCase());
                KekeApplication.getInstance().serviceManager.playByUriIndie(url);
                break;
            case R.id.ll_explain://释义
                Intent intent = new Intent(activity, WordDetailActivity.class);
                intent.putExtra("word", currentWord);
                activity.startActivity(intent);
                break;
            case R.id.ll_plus_minus://生词本 添加/删除
                if (inNewWords) { //当前单词已经添加过, 删除
                    // The local row is removed first, then the server is told with the signed-in
                    // user's id. Both use the word exactly as selected.
                    newWordDb.deleteWord(currentWord);
                    UserSyncServerUtils.deleteWord(SPUtil.getString("set_user_id", ""), currentWord);
                    ToastUtils.showTipsWithIcon(R.drawable.tips_success, "删除生词成功");
                } else {
                    // Adding copies the first entry of `dict.word`. With `dict` null, a click
                    // during loading only shows a tip, and a click after a failed lookup does
                    // nothing.
                    if (dict != null) {
                        NewWordEntity newWord = new NewWordEntity();
                        newWord.word = currentWord;
                        newWord.spell = dict.word.get(0).spell;
                        newWord.meaning = dict.word.get(0).meaning;
                        newWord.pronounciation = dict.word.get(0).pronunciation;
                        newWord.setUpdateTime();
                        newWord.setFirstChar();
                        newWordDb.saveWord(newWord);
                        UserSyncServerUtils.addWord(SPUtil.getString("set_user_id", ""), currentWord);
                        ToastUtils.showTipsWithIcon(R.drawable.tips_success, "添加生词成功");
                    } else if (loadingView.getVisibility() == View.VISIBLE) {
                        ToastUtils.showTipsWithIcon(R.drawable.tips_smile, "正在缓冲别急");
                    }
                }
                // Re-reading from the database instead of flipping the flag keeps the button in
                // step with what was actually stored.
                inNewWords = newWordDb.hasWord(currentWord);
                updateAddButton();
                break;
        }
    }

    /**
     * 更新添加按钮的状态
     *
     */
    private void updateAddButton() {
        if (inNewWords) {
            addButtonText.setText("删除生词");
            Drawable drawMinus = activity.getResources().getDrawable(R.drawable.ew_pop_minus_selector);
            // Bounds are set to the drawable's minimum size because `setCompoundDrawables` draws
            // using the drawable's existing bounds.
            drawMinus.setBounds(0, 0, drawMinus.getMinimumWidth(), drawMinus.getMinimumHeight());
            addButtonText.setCompoundDrawables(drawMinus, null, null, null);
        } else {
            addButtonText.setText("添加生词");
            Drawable drawPlus = activity.getResources().getDrawable(R.drawable.ew_pop_plus_selector);
            drawPlus.setBounds(0, 0, drawPlus.getMinimumWidth(), drawPlus.getMinimumHeight());
            addButtonText.setCompoundDrawables(drawPlus, null, null, null);
        }
    }

    /**
     * 查单词
     *
     */
    public class LookupWordTask extends AsyncTask<String, Void, Dict> {
        /**
         * Saved in `doInBackground` and compared with `currentWord` on the main thread in
         * `onPostExecute`.
         */
        private String word;

        @Override
        protected Dict doInBackground(String... word) {
            this.word = word[0];
            // The whole argument array is passed, but `fetchDict` uses only its first element.
            return fetchDict(word);
        }

        @Override
        protected void onPostExecute(Dict dict) {
            // A reply for an earlier word is dropped once another word has been looked up.
            if (word.equals(currentWord)) {
                showDict(dict);
            }
        }

        protected Dict fetchDict(String... word) {
            try {

                if (cancelLookup) {
                    return null;
                }
                // The dictionary query uses the lowercased word, as the audio query does.
                String dictUrl = String.format("http://api.vocab.example/dict/1/dicthc.php?w=%s", word[0].toLowerCase());
                String json = HttpRequestUtil.fetch(dictUrl);
                Type type = new TypeToken<Dict>() {
                }.getType();
                // Any exception thrown while fetching or parsing is caught below and becomes null.
                Dict dict = JsonFactory.fromJson(json, type);
                // Only a `ret` equal to the string "0" counts as success, so a server-side miss
                // and a network failure look the same to `showDict`.
                if ("0".equals(dict.ret)) {
                    return dict;
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        }

        protected void showDict(Dict dict) {
            // A null result closes the popup and shows a no-record tip. Exceptions from dismissing
            // are printed, not thrown.
            if (dict == null) {
                Utils.log("没有记录");
                if (popupWindow != null && popupWindow.isShowing()) {
                    try {
                        popupWindow.dismiss();
                        ToastUtils.showTipsWithIcon(R.drawable.tips_cry, "该单词没有记录");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Only the first entry is shown; a null spelling or meaning leaves that field
                // blank.
                String spell = dict.word.get(0).spell;
                String meaning = dict.word.get(0).meaning;
                if (spell != null) {
                    spellView.setText(spell);
                }
                if (meaning != null) {
                    meaningView.setText(meaning);
                }
                // Hiding the loading view marks the lookup as finished; `onClick` checks this
                // visibility to tell loading apart from failure.
                loadingView.setVisibility(View.GONE);
                // Stored on the outer popup so the add button can build a `NewWordEntity` from it.
                ADExtractWordPop.this.dict = dict;
                super.onPostExecute(dict);
            }
        }
    }
}
