/*
 * Shows a list of recommended apps under a header with three menu entries. When the activity is
 * created, the list gets an adapter over the shared programs list. It then either requests the
 * list from the server or first shows the list cached in SPUtil and afterwards requests fresh
 * data. Worker threads sync each entry's download status through ApkManager and post to handler.
 * On MSG_DATA_LOADED, handler replaces the contents of programs; on MSG_REFRESH, it only redraws
 * the list. onResume starts a status sync each time, and the header's menu clicks open search tabs
 * or word study.
 */
package com.evbedor.category.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evbedor.category.R;
import com.evbedor.category.activity.WordStudyActivity;
import com.evbedor.category.activity.SearchGroupActivity;
import com.evbedor.category.constant.ServerUrl;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.utils.JsonFactory;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.adapter.BestAppAdapter;
import com.evbedor.category.utils.manager.ApkManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class ExploreFragment extends BaseFragment {

    BestAppAdapter adapter;
    /**
     * This list object is the one the adapter reads. It is never reassigned, and its contents are
     * replaced under its own lock.
     */
    ArrayList<ProgramDetail> programs = new ArrayList<ProgramDetail>();
    private ListView listView;
    String logTag = TAG;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_explore, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header is added once to each new view's list, so returning to this fragment does
        // not add a second header.
        if (getView() != null) {
            if (listView != getView().findViewById(R.id.listView)) {
                listView = (ListView) getView().findViewById(R.id.listView);
                listView.addHeaderView(createHeaderView(listView));
            }
            // A new adapter is set on every call, always over the same programs list.
            adapter = new BestAppAdapter(getActivity());
            adapter.setPrograms(programs);
            listView.setAdapter(adapter);

            // Cached JSON decides the path: none means a plain request, and cached data is shown
            // first and then refreshed.
            String data = SPUtil.get(APP_DATA_KEY, "");
            if (TextUtils.isEmpty(data)) {
                requestApps(null);
            } else {
                loadCachedApps(data);
            }
        }
    }


    private static final String APP_DATA_KEY = "APP_DATA";

    /**
     * Parse errors are only logged, and an empty or null parsed list shows nothing. In every case
     * the request still runs, with the cached string passed along for comparison.
     */
    private void loadCachedApps(String data) {
        try {
            Type listType = new TypeToken<ArrayList<ProgramDetail>>() {}.getType();
            ArrayList<ProgramDetail> cachedPrograms = JsonFactory.fromJson(data, listType);
            if (cachedPrograms != null && cachedPrograms.size() > 0) {
                new CheckDataThread(cachedPrograms).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //刷新数据
        requestApps(data);
    }

    /**
     * 获取推荐的APP列表
     */
    private void requestApps(final String needCompare) {
        // 124 is kept when the lookup fails for any reason. For example, if the app has no
        // meta-data, metaData is null, getInt throws, and the exception is caught.
        int catId = 124;
        try {
            catId = getActivity().getPackageManager().getApplicationInfo(
                    getActivity().getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getInt("catId", catId);
        } catch (Exception ignored) {
        }
        String url = String.format(Locale.US, ServerUrl.recommendUrl, "" + catId);
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // A response identical to the cached string is not parsed again, so
                            // the list already shown from cache stays as it is.
                            if (needCompare == null || !needCompare.equals(responseInfo.result)) {
                                Type listType = new TypeToken<ArrayList<ProgramDetail>>() {}.getType();
                                ArrayList<ProgramDetail> programList = JsonFactory.fromJson(responseInfo.result, listType);
                                // An empty or unparsable response leaves both the shown list and
                                // the cache unchanged. The cache is written only after a non-empty
                                // list has been parsed.
                                if (programList != null && programList.size() > 0) {
                                    new CheckDataThread(programList).start();
                                    SPUtil.put(APP_DATA_KEY, responseInfo.result);
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On failure the error is only logged, and the list keeps whatever it
                        // already shows.
                        Log.e(logTag, "onFailure");
                    }
                });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-syncs download status for the shown entries and then redraws the list.
        new CheckDownloadStatusThread().start();
    }

    public View createHeaderView(ViewGroup parent) {
        // ViewUtils.inject binds onMenuClick to the header's menu ids. attachToRoot is false
        // because the ListView adds the header itself.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.recommend_second_header, parent, false);
        ViewUtils.inject(this, view);
        return view;
    }

    public static final int MSG_REFRESH = 4;
    public static final int MSG_DATA_LOADED = 5;

    public class CheckDownloadStatusThread extends Thread {
        @Override
        public void run() {
            if (programs != null && programs.size() > 0) {
                // 同步APK下载状态; the handler's clear and refill wait for the lock.
                synchronized (programs) {
                    ApkManager.getInstance().syncDetailsStatus(programs);
                }
            }
            // The refresh is posted even when the list is empty, in which case it only redraws.
            handler.sendEmptyMessage(MSG_REFRESH);
        }
    }

    public class CheckDataThread extends Thread {
        /**
         * This field shadows the fragment's programs. The thread syncs the newly parsed list,
         * which only it references until the handler receives it, so no lock is taken.
         */
        ArrayList<ProgramDetail> programs;

        public CheckDataThread(ArrayList<ProgramDetail> prams) {
            this.programs = prams;
        }

        @Override
        public void run() {
            if (programs != null) {
                // 同步APK下载状态
                ApkManager.getInstance().syncDetailsStatus(programs);
                // The synced list is handed to the handler's thread through msg.obj.
                Message message = handler.obtainMessage();
                message.obj = programs;
                message.what = MSG_DATA_LOADED;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * The handler runs on the looper of the thread that constructs the fragment, so every adapter
     * update happens there.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_DATA_LOADED:
                    // The loaded list is copied into programs instead of replacing it, so the
                    // adapter keeps reading the same list object.
                    ArrayList<ProgramDetail> loadedProgram = (ArrayList<ProgramDetail>) msg.obj;
                    synchronized (programs) {
                        programs.clear();
                        programs.addAll(loadedProgram);
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
            // Returning true marks every message as handled, including unknown codes.
            return true;
        }
    });

    @OnClick({R.id.menu_translate, R.id.menu_word, R.id.menu_radio})
    public void onMenuClick(View v) {
        // The intent is used only for the radio entry; the other two entries go through
        // SearchGroupActivity.start with the tab to open.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.menu_word:
                SearchGroupActivity.start(getActivity(), R.id.tab_word);
                break;
            case R.id.menu_translate:
                SearchGroupActivity.start(getActivity(), R.id.tab_translate);
                break;
            case R.id.menu_radio:
                intent.setClass(getActivity(), WordStudyActivity.class);
                startActivity(intent);
                break;
        }
    }
}
