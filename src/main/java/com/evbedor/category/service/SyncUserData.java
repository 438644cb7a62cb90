/*
 * Copies a user's data from the sync server into local storage after login. onHandleIntent runs on
 * the IntentService worker thread, so the three fetches can use blocking HTTP and run one after
 * another. Each fetch does a GET, parses a JSON list and saves it, and each catches its own
 * exceptions, so a failure in one does not stop the next. The service stops by itself once
 * onHandleIntent returns.
 */
package com.evbedor.category.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;

import com.evbedor.category.db.ArticleCollectDbAdapter;
import com.evbedor.category.db.NewWordDbAdapter;
import com.evbedor.category.entity.NewWordEntity;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.utils.JsonFactory;
import com.evbedor.category.utils.SPUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * After a login, fetches the user's (extra "userId") word book, favourite articles and reading
 * history from the sync server into the local tables, the way SyncDataUtils fetches them, and
 * stops.
 */
public class SyncUserData extends IntentService {

    /**
     * The name is given to the IntentService worker thread.
     */
    public SyncUserData() {
        super("SyncUserData");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With no "userId" extra this is null, and String.format then writes "null" into each URL.
        String userId = intent.getStringExtra("userId");
        HttpUtils httpUtils = new HttpUtils();
        fetchWords(httpUtils, userId);
        fetchArticles(httpUtils, userId);
        fetchHistory(httpUtils, userId);
    }

    /**
     * Returns the body for a status below 300, and null for any other status or when sending or
     * reading throws.
     */
    private String get(HttpUtils httpUtils, String url) {
        try {
            ResponseStream stream = httpUtils.sendSync(HttpMethod.GET, url, null);
            return stream.getStatusCode() < 300 ? stream.readString() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void fetchWords(HttpUtils httpUtils, String userId) {
        // Locale.US keeps the formatting of the URL independent of the device locale.
        String body = get(httpUtils, String.format(Locale.US, "http://sync.example/ting/sc/%s.json", userId));
        try {
            List<NewWordEntity> words = JsonFactory.fromJson(body, new TypeToken<ArrayList<NewWordEntity>>() {
            }.getType());
            // A null list means there is nothing to save.
            if (words == null) {
                return;
            }
            NewWordDbAdapter dbAdapter = NewWordDbAdapter.getInstance(this);
            // A failure in the middle of the loop ends it at the outer catch; words already saved
            // stay saved.
            for (NewWordEntity entity : words) {
                entity.setFirstChar();
                try {
                    // Parsed with the pattern "yyyy-MM-dd hh:mm:ss". If updatetime is null or
                    // fails to parse, updatetime_millis keeps its previous value and the word is
                    // still saved.
                    entity.updatetime_millis = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(entity.updatetime).getTime();
                } catch (Exception e) {
                    // the time stays unset
                }
                // Runs after the parse attempt, so it sees whatever updatetime_millis holds by
                // then.
                entity.setUpdateTime();
                dbAdapter.saveWord(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchArticles(HttpUtils httpUtils, String userId) {
        String body = get(httpUtils, String.format("http://sync.example/ting/xihuan/wzshow.json?userid=%s", userId));
        try {
            List<ProgramDetail> articles = JsonFactory.fromJson(body, new TypeToken<ArrayList<ProgramDetail>>() {
            }.getType());
            if (articles == null) {
                return;
            }
            ArticleCollectDbAdapter dbAdapter = ArticleCollectDbAdapter.getInstance(this);
            for (ProgramDetail detail : articles) {
                // Saved one by one; an exception stops the rest, and earlier articles stay saved.
                dbAdapter.saveArticle(detail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Only the history of the current category is kept, as in SyncDataUtils. */
    private void fetchHistory(HttpUtils httpUtils, String userId) {
        String body = get(httpUtils, String.format("http://sync.example/ting/xihuan/historyshow.json?userid=%s", userId));
        try {
            List<ProgramDetail> histories = JsonFactory.fromJson(body, new TypeToken<ArrayList<ProgramDetail>>() {
            }.getType());
            if (histories == null) {
                return;
            }
            // Reads the current category from preferences, defaulting to 124 when it is unset;
            // entries of any other category are skipped.
            int catId = SPUtil.getInt("current_catId", 124);
            // Uses a separate database per user, named "HISTORY_" plus the userId.
            DbUtils dbUtils = DbUtils.create(this, "HISTORY_" + userId);
            for (ProgramDetail bean : histories) {
                if (bean.catId == catId) {
                    // saveOrUpdate lets a repeated sync update rows already stored instead of
                    // adding them again.
                    dbUtils.saveOrUpdate(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
