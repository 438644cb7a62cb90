/*
 * Syncs three sets of user data with a server while a progress dialog is shown: new words,
 * collected articles and browsing history. startSync launches three independent chains in that
 * order. Each chain posts its local items as a "|"-joined list and then, whether the post succeeds
 * or fails, fetches the server's list and stores it locally. Every fetch ends in markSynced, which
 * counts finished chains in the shared progress field and, after the third, closes the dialog and
 * calls the callback. The shared cancelled flag, set by the dialog's cancel button, makes later
 * callbacks skip their work and stops progress updates.
 */
package com.evbedor.category.utils;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.evbedor.category.db.ArticleCollectDbAdapter;
import com.evbedor.category.db.NewWordDbAdapter;
import com.evbedor.category.dialog.MaterialDialog;
import com.evbedor.category.entity.NewWordEntity;
import com.evbedor.category.entity.ProgramDetail;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SyncDataUtils {
    private HttpUtils httpUtils;
    private SyncDataCallBack callBack;
    BaseActivity activity;
    MaterialDialog dialog;
    TextView wordView, articleView, historyView;
    /**
     * Reset in startSync and set by the cancel button. While it is true, the word and article
     * callbacks skip their remaining work and markSynced does nothing.
     */
    boolean cancelled = false;
    /**
     * Counts the chains that have reached markSynced since the last startSync. It reaches 3 when
     * all three chains finish.
     */
    private int progress;
    private ProgressBar progressBar;
    /**
     * Category read from preferences in fetchHistory. Only downloaded history entries with this
     * catId are saved.
     */
    int catId;

    public SyncDataUtils(BaseActivity activity) {
        this.activity = activity;
    }

    public interface SyncDataCallBack {
        void onSyncComplete();
    }

    /**
     * Must run before any sync method, because it creates httpUtils and the dialog views that the
     * callbacks use. The three sync calls return at once and finish through HTTP callbacks, which
     * may complete in any order.
     */
    public void startSync(SyncDataCallBack callBack) {
        this.callBack = callBack;
        httpUtils = new HttpUtils();
        progress = 0;
        cancelled = false;
        dialog = new MaterialDialog(activity);
        View progressView = LayoutInflater.from(activity).inflate(R.layout.progressbar_item, null);
        progressBar = (ProgressBar) progressView.findViewById(R.id.progressBar);
        articleView = (TextView) progressView.findViewById(R.id.tv_article);
        wordView = (TextView) progressView.findViewById(R.id.tv_word);
        historyView = (TextView) progressView.findViewById(R.id.tv_history);
        TextView cancelView = (TextView) progressView.findViewById(R.id.tv_concer);
        progressBar.setMax(100);//每完成一项，进度增加25
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests already sent are not aborted; their callbacks check cancelled instead.
                dialog.dismiss();
                cancelled = true;
            }
        });
        dialog.setContentView(progressView).setCanceledOnTouchOutside(false).show();
        syncNewWords();
        syncArticles();
        syncHistory();
    }

    /**
     * Called once at the end of each chain. progress goes 1, 2, 3 and the bar shows 25, 50, 75. On
     * the third call (progress > 2) the dialog closes, a completion toast is shown and the
     * callback runs. The text color change marks the given section as done.
     */
    private void markSynced(TextView view) {
        if (!cancelled) {
            progress++;
            progressBar.setProgress(25 * progress);
            if (progress > 2) {
                dialog.dismiss();
                activity.showToast("同步完成");
                if (callBack != null) {
                    callBack.onSyncComplete();
                }
            }
            view.setTextColor(0xff00a08e);
        }
    }

    private void syncHistory() {
        // History is kept in a per-user database named "HISTORY_" followed by the user id.
        DbUtils dbUtils = DbUtils.create(activity, "HISTORY_" + activity.userId);
        try {
            List<ProgramDetail> histories = dbUtils.findAll(ProgramDetail.class);
            if (histories != null && histories.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (ProgramDetail bean : histories) {
                    builder.append(bean.mId).append("|");
                }
                // Drops the trailing separator, so ids 3 and 7 give "3|7". The list is known to be
                // non-empty here, so there is always one separator to remove.
                builder.deleteCharAt(builder.length() - 1);
                String words = builder.toString();
                RequestParams params = new RequestParams();
                params.addBodyParameter("userid", activity.userId);
                params.addBodyParameter("articleid", words);
                httpUtils.send(HttpMethod.POST, "http://sync.example/ting/xihuan/historyadd.json", params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // The upload result is ignored. Both outcomes go on to the fetch, so the
                        // chain still ends in markSynced.
                        fetchHistory();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        fetchHistory();
                    }
                });
            } else {
                fetchHistory();
            }
        } catch (DbException e) {
            // A database error also goes on to the fetch, so this chain is still counted toward
            // the three.
            fetchHistory();
        }
    }

    final void fetchHistory() {
        // Falls back to 124 when no current category is stored.
        catId = SPUtil.getInt("current_catId", 124);
        String historyUrl = String.format("http://sync.example/ting/xihuan/historyshow.json?userid=%s", activity.userId);
        httpUtils.send(HttpMethod.GET, historyUrl, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                activity.showToast("获取浏览记录失败" + ",错误码:" + arg0.getExceptionCode());
                markSynced(historyView);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    Type t = new TypeToken<ArrayList<ProgramDetail>>() {
                    }.getType();
                    ArrayList<ProgramDetail> histories = (ArrayList<ProgramDetail>) JsonFactory.fromJson(arg0.result, t);
                    if (histories != null && histories.size() > 0) {
                        DbUtils dbUtils = DbUtils.create(activity, "HISTORY_" + activity.userId);
                        for (ProgramDetail bean : histories) {
                            try {
                                // Only entries of the current category are stored. A failed save
                                // of one entry is logged and the loop continues.
                                if (bean.catId == catId) {
                                    dbUtils.saveOrUpdate(bean);
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    activity.showToast("出错了，请稍后重试");
                }
                // Also runs after a parse error, so a bad response still counts as a finished
                // chain.
                markSynced(historyView);
            }
        });
    }

    private void syncNewWords() {
        NewWordDbAdapter adapter = NewWordDbAdapter.getInstance(activity);
        List<NewWordEntity> words = adapter.getAllWords();
        if (words != null && words.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (NewWordEntity word : words) {
                builder.append(word.word).append("|");
            }
            builder.deleteCharAt(builder.length() - 1);
            String wordStrings = builder.toString();
            RequestParams params = new RequestParams();
            params.addBodyParameter("userid", activity.userId);
            params.addBodyParameter("word", wordStrings);
            httpUtils.send(HttpMethod.POST, "http://sync.example/ting/sc/add.json", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String result) {
                    // Unlike the history chain, the word and article chains stop here once
                    // cancelled and never reach markSynced.
                    if (!cancelled)
                        fetchNewWords();
                }

                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    if (!cancelled)
                        fetchNewWords();
                }
            });
        } else
            fetchNewWords();
    }

    final void fetchNewWords() {
        String url = String.format(Locale.US, "http://sync.example/ting/sc/%s.json", activity.userId);
        httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String result) {
                if (!cancelled) {
                    // Code 0 is reported as no connection, and codes of 500 or more get an error
                    // toast. Other codes finish without a message.
                    if (exception.getExceptionCode() == 0) {
                        activity.showToast("无网络连接");
                    } else if (exception.getExceptionCode() >= 500) {
                        activity.showToast("获取生词失败" + ",错误码:" + exception.getExceptionCode());
                    }
                    markSynced(wordView);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                if (!cancelled) {
                    try {
                        Type type = new TypeToken<ArrayList<NewWordEntity>>() {
                        }.getType();
                        ArrayList<NewWordEntity> words = (ArrayList<NewWordEntity>) JsonFactory.fromJson(info.result, type);
                        if (words != null && words.size() > 0) {
                            // Saving runs on a separate thread, so markSynced below may run before
                            // the words are stored.
                            saveNewWords(words);
                        }
                    } catch (Exception e) {
                        activity.showToast("服务器返回数据有误，请稍后再试");
                    }
                    markSynced(wordView);
                }
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    private void saveNewWords(final ArrayList<NewWordEntity> words) {
        // On a background thread, each entity gets its first character set, its update time parsed
        // into milliseconds, and setUpdateTime called before it is saved.
        new Thread() {
            public void run() {
                NewWordDbAdapter dbAdapter = NewWordDbAdapter.getInstance(activity);
                for (NewWordEntity entity : words) {
                    entity.setFirstChar();
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        // A missing or unparseable updatetime is ignored, which leaves
                        // updatetime_millis unchanged for that entity.
                        entity.updatetime_millis = dateFormat.parse(entity.updatetime).getTime();
                    } catch (Exception e) {

                    }
                    entity.setUpdateTime();
                    dbAdapter.saveWord(entity);
                }
            }
        }.start();
    }

    private void syncArticles() {
        ArticleCollectDbAdapter adapter = ArticleCollectDbAdapter.getInstance(activity);
        ArrayList<ProgramDetail> articles = adapter.getAllArticles();
        if (articles != null && articles.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (ProgramDetail article : articles) {
                builder.append(article.mId).append("|");
            }
            builder.deleteCharAt(builder.length() - 1);
            String wordStrings = builder.toString();
            RequestParams params = new RequestParams();
            params.addBodyParameter("userid", activity.userId);
            params.addBodyParameter("articleid", wordStrings);
            httpUtils.send(HttpMethod.POST, "http://sync.example/ting/xihuan/wzadd.json", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String result) {
                    if (!cancelled)
                        fetchArticles();
                }

                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    if (!cancelled)
                        fetchArticles();
                }
            });
        } else
            fetchArticles();
    }

    final void fetchArticles() {
        String showUrl = String.format("http://sync.example/ting/xihuan/wzshow.json?userid=%s", activity.userId);
        httpUtils.send(HttpMethod.GET, showUrl, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if (!cancelled) {
                    activity.showToast("获取文章失败" + ",错误码:" + arg0.getExceptionCode());
                    markSynced(articleView);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                if (!cancelled) {
                    try {
                        Type t = new TypeToken<ArrayList<ProgramDetail>>() {
                        }.getType();
                        ArrayList<ProgramDetail> programDetails = (ArrayList<ProgramDetail>) JsonFactory.fromJson(arg0.result, t);
                        // Only null is skipped, so an empty list reaches saveArticles and saves
                        // nothing.
                        if (programDetails != null) {
                            saveArticles(programDetails);
                        }
                    } catch (JsonSyntaxException e) {
                        activity.showToast("JSON解析异常,检查数据");
                    }
                    markSynced(articleView);
                }
            }
        });
    }

    final void saveArticles(final ArrayList<ProgramDetail> programDetails) {
        // Saves on a background thread, with one saveArticle call per item in list order.
        new Thread() {
            public void run() {
                ArticleCollectDbAdapter dbAdapter = ArticleCollectDbAdapter.getInstance(activity);
                for (ProgramDetail detail : programDetails) {
                    dbAdapter.saveArticle(detail);
                }
            }
        }.start();
    }
}
