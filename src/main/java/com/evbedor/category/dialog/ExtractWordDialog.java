/*
 * A bottom-anchored word lookup dialog: show(word) resets the views, opens the dialog and resolves
 * the word from the saved-word database first, then the offline dictionary, then an online
 * request. Every source reports through onWordLoaded, which fills in pronunciation and meaning
 * only when the result still matches the current word, and closes the dialog when nothing is
 * found. The add/remove button saves or deletes the word locally, mirrors the change to the user's
 * server copy and then re-reads the saved state to relabel itself. create() must be called before
 * show() or any setter that is not null-guarded.
 */
package com.evbedor.category.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonObject;
import com.evbedor.category.R;
import com.evbedor.category.activity.WordDetailActivity;
import com.evbedor.category.db.NewWordDbAdapter;
import com.evbedor.category.db.WordOfflineDbHelper;
import com.evbedor.category.entity.NewWordEntity;
import com.evbedor.category.kekeutils.JVolleyUtils;
import com.evbedor.category.kekeutils.RequestCallBack;
import com.evbedor.category.kekeutils.ResponseInfo;
import com.evbedor.category.kekeutils.UltimateError;
import com.evbedor.category.kekeutils.UserSyncServerUtils;
import com.evbedor.category.manager.PlayWordManager;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.ToastUtils;

public class ExtractWordDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private DisplayMetrics displayMetrics;
    @InjectView(R.id.tv_word)
    TextView mTvWord;
    @InjectView(R.id.tv_spell)
    TextView mTvSpell;
    @InjectView(R.id.tv_meaning)
    TextView mTvMeaning;
    @InjectView(R.id.play_word)
    ImageView mPlayWord;
    @InjectView(R.id.pop_loding)
    ProgressBar mPopLoding;
    @InjectView(R.id.ll_explain)
    RelativeLayout mLlExplain;
    @InjectView(R.id.plus_minus)
    TextView mPlusMinus;
    @InjectView(R.id.ll_plus_minus)
    RelativeLayout mLlPlusMinus;
    @InjectView(R.id.ll_close)
    RelativeLayout mLlClose;
    /**
     * Last successfully loaded result for the current word; it is needed before the word can be
     * added to the saved list.
     */
    private NewWordEntity entity;
    /**
     * Whether the current word is in the saved-word database; it picks the lookup source and the
     * label and action of the add/remove button.
     */
    private boolean isSaved;
    private String word;
    private NewWordDbAdapter dbAdapter;
    private WordOfflineDbHelper offlineDbHelper;
    private boolean offlineDbEnabled;
    private boolean offlineAvailable;

    public ExtractWordDialog(Context context) {
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        dbAdapter = NewWordDbAdapter.getInstance(context);
        offlineDbHelper = new WordOfflineDbHelper(context);
        // Checked once per instance; show() copies it into offlineAvailable for each lookup.
        offlineDbEnabled = offlineDbHelper.databaseExists();
    }

    public ExtractWordDialog create() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_extract_word, null);
        // The minimum width equals the screen width, so the sheet spans the full width at the
        // bottom.
        view.setMinimumWidth(displayMetrics.widthPixels);
        // Injection must come before bindClickListeners, which uses the injected views.
        ButterKnife.inject(this, view);
        bindClickListeners();

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Anchored bottom-left with zero offsets, so the sheet sits flush against the bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        dialogWindow.setAttributes(lp);

        return this;
    }

    private void bindClickListeners() {
        mLlPlusMinus.setOnClickListener(this);
        mLlClose.setOnClickListener(this);
        mLlExplain.setOnClickListener(this);
        mPlayWord.setOnClickListener(this);
    }

    public ExtractWordDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ExtractWordDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // Null-guarded, unlike setCancelable, so calling it before create() does nothing instead
        // of failing.
        if (dialog != null) {
            dialog.setOnCancelListener(listener);
        }

    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }

    }

    /**
     * The word is stored before the lookup starts, because onWordLoaded compares each result
     * against this field.
     */
    public void show(String word) {
        this.word = word;
        showWord(this.word);
        dialog.show();
        offlineAvailable = offlineDbEnabled;
        lookupWord(word);
        // Auto-play is driven by a stored boolean preference that defaults to false.
        if (SPUtil.getBoolean("setting_autu_play_dict", false)) {
            PlayWordManager.playWord(word);
        }
    }

    /**
     * Clears the previous result and shows the spinner; the spinner stays visible until a result
     * matching the word arrives.
     */
    public void showWord(String word) {
        mTvWord.setText(word);
        mTvMeaning.setText("");
        mTvSpell.setText("");
        mPopLoding.setVisibility(View.VISIBLE);
        isSaved = dbAdapter.hasWord(word);
        updatePlusMinusButton();
    }

    /**
     * An exception or a null result from either database falls through to the next source, so a
     * lookup ends in the online request unless a local source answers.
     */
    private void lookupWord(String word) {
        // 已收藏的生词
        if (isSaved) {
            try {
                NewWordEntity entity = dbAdapter.getWord(word);
                if (entity != null) {
                    onWordLoaded(entity);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (offlineAvailable) {
            try {
                // The offline dictionary is queried in lower case, e.g. "Apple" is looked up as
                // "apple".
                NewWordEntity entity = offlineDbHelper.queryWord(word.toLowerCase());
                if (entity != null) {
                    onWordLoaded(entity);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        searchOnline(word);
    }

    private void searchOnline(String word) {
        JsonObject param = new JsonObject();
        param.addProperty("word", word);
        JVolleyUtils.getInstance().send("word_movesearch", param, new RequestCallBack<NewWordEntity>() {

            @Override
            public void onSuccess(ResponseInfo<NewWordEntity> info) {
                // A null response or a null result both reach onWordLoaded(null) and are handled
                // as "not found".
                if (info != null) {
                    onWordLoaded(info.result);
                } else {
                    onWordLoaded(null);
                }
            }

            @Override
            public void onError(UltimateError error) {
                onWordLoaded(null);
            }
        });
    }

    private void onWordLoaded(NewWordEntity entity) {
        // Not found: the dialog is closed and a tip is shown only if it is still open, so a
        // failure after the user closed it stays silent.
        if (entity == null) {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                    ToastUtils.showTipsWithIcon(R.drawable.tips_cry, "该单词没有记录");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        // Discards stale results, e.g. show("apple") then show("pear"): a late response for
        // "apple" is ignored because the current word is "pear"; the comparison ignores case.
        if (word != null && word.equalsIgnoreCase(entity.word)) {
            this.entity = entity;
            mTvSpell.setText(entity.spell);
            mTvMeaning.setText(entity.meaning);
            mPopLoding.setVisibility(View.GONE);
            isSaved = dbAdapter.hasWord(entity.word);
            updatePlusMinusButton();
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v == mPlayWord) {
            PlayWordManager.playWord(word);
        } else if (v == mLlExplain) {
            Intent intent = new Intent(context, WordDetailActivity.class);
            intent.putExtra("word", word);
            context.startActivity(intent);
        } else if (v == mLlPlusMinus) {
            if (isSaved) {
                dbAdapter.deleteWord(word);
                UserSyncServerUtils.deleteWord(SPUtil.getString("set_user_id", ""), word);
                ToastUtils.showTipsWithIcon(R.drawable.tips_success, "删除生词成功");
            } else if (entity != null) {
                updateEntity();
                dbAdapter.saveWord(entity);
                UserSyncServerUtils.addWord(SPUtil.getString("set_user_id", ""), entity.word);
                ToastUtils.showTipsWithIcon(R.drawable.tips_success, "添加生词成功");
            } else if (mPopLoding.getVisibility() == View.VISIBLE) {
                ToastUtils.showTipsWithIcon(R.drawable.tips_smile, "正在缓冲别急");
            }

            // The saved state is re-read from the database instead of being toggled, so the button
            // reflects what was actually stored or removed.
            isSaved = dbAdapter.hasWord(word);
            updatePlusMinusButton();
        } else if (v == mLlClose) {
            dismiss();
        }
    }

    /**
     * Stamps the entity through setUpdateTime and setFirstChar right before it is saved.
     */
    private void updateEntity() {
        entity.setUpdateTime();
        entity.setFirstChar();

    }

    /**
     * Saved words get the remove label and minus icon, other words the add label and plus icon.
     */
    private void updatePlusMinusButton() {
        if (isSaved) {
            mPlusMinus.setText("删除生词");
            mPlusMinus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ew_pop_minus_selector, 0, 0, 0);
        } else {
            mPlusMinus.setText("添加生词");
            mPlusMinus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ew_pop_plus_selector, 0, 0, 0);
        }
    }
}
