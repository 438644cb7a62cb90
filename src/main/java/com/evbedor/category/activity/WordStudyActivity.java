/*
 * Shows the stored new words one at a time and lets the user swipe between them. GetDataThread
 * reads all words from NewWordDbAdapter off the main thread and posts them through handler, which
 * appends them to entities and shows the word at index. showWord creates a WordReviewFragment on
 * its first call and afterwards only passes it the next word. Horizontal flings longer than 50 dp,
 * seen through dispatchTouchEvent, move index forward or back.
 */
package com.evbedor.category.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.evbedor.category.db.NewWordDbAdapter;
import com.evbedor.category.entity.NewWordEntity;
import com.evbedor.category.fragment.WordReviewFragment;
import com.evbedor.category.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class WordStudyActivity extends BaseActivity {
    private WordReviewFragment fragment;

    private final static int MSG_DATA_LOADED = 0x01;

    private GestureDetector gestureDetector;

    ArrayList<NewWordEntity> entities = new ArrayList<>();
    /**
     * Position in entities of the word on screen; it stays 0 until words are loaded, because
     * flings do nothing before then.
     */
    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_review);

        findViewById(R.id.title_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        new GetDataThread().start();

        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The 50 dp threshold is converted to pixels so the swipe length feels the same on
                // every screen density.
                int distance = DensityUtil.dip2px(getApplicationContext(), 50);

                // e1 is where the fling started and e2 where it ended, so a start x more than the
                // threshold right of the end x is a leftward swipe, which moves forward.
                if (e1.getRawX() - e2.getRawX() > distance) {
                    // Flinging past the last word shows an empty word and leaves the index on the
                    // last entry; with no words there is nothing to move to.
                    if (entities.isEmpty()) {
                        return true;
                    } else if (index == entities.size() - 1) {
                        showWord(null);
                    } else {
                        index++;
                        showWord(entities.get(index));
                    }
                    return true;
                } else if (e2.getRawX() - e1.getRawX() > distance) {
                    // At the first word a rightward swipe is consumed without changing anything.
                    if (index == 0) {
                        return true;
                    } else {
                        index--;
                        showWord(entities.get(index));
                    }
                    return true;
                }

                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // Every event goes to the detector before normal dispatch, so flings are caught even over
        // the fragment's views; its result is ignored so taps still reach those views.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 展示单词
     *
     * @param entity
     */
    final void showWord(NewWordEntity entity) {
        // The first call puts the fragment into the content container; later calls reuse it,
        // passing a null entity through unchanged.
        if (fragment == null) {

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            fragment = WordReviewFragment.newInstance(entity);
            transaction.replace(R.id.content, fragment);
            transaction.commit();
        } else {
            fragment.showWord(entity);
        }

    }

    /**
     * Resets to the first word; this expects entities to hold at least one word.
     */
    public void showFirstWord() {
        index = 0;
        showWord(entities.get(index));
    }

    public class GetDataThread extends Thread {

        @Override
        public void run() {
            // This local list hides the activity's field and is read on the worker thread, away
            // from the UI.
            List<NewWordEntity> entities = NewWordDbAdapter.getInstance(WordStudyActivity.this).getAllWords();

            // With no words no message is sent, so the screen never creates a word fragment.
            if (entities == null || entities.size() == 0) {
                return;
            }

            Message msg = handler.obtainMessage();
            msg.obj = entities;
            msg.what = MSG_DATA_LOADED;

            handler.sendMessage(msg);
        }
    }

    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and may touch views and the fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DATA_LOADED:
                    List<NewWordEntity> entities = (List<NewWordEntity>) msg.obj;
                    // Only this main-thread step adds to the shared list, so the fling handler and
                    // showFirstWord never see it half-filled.
                    WordStudyActivity.this.entities.addAll(entities);

                    NewWordEntity entity = WordStudyActivity.this.entities.get(index);

                    showWord(entity);

                    break;
                default:
                    break;
            }

            return true;
        }
    });

}
