/*
 * Shows a paged, pull-to-refresh list of programs for the category id stored under current_catId,
 * optionally mixed with native ads, and lets the user pick items to queue for offline download.
 * loadPage posts a request with catid, PageIndex, PageSize and keyword. DataThread merges download
 * status into a non-empty reply off the main thread, then posts MSG_DATA_LOADED to handler, which
 * replaces or extends programDetails depending on isLoadingMore. loadState, pageIndex and the
 * adapter footer state together decide when scrolling fetches the next page, and a refresh or
 * reload resets all three to page 1. The floating button toggles edit mode; the download button
 * then runs AddDownloadThread, which saves the checked items and posts MSG_DOWNLOAD_DONE back to
 * handler.
 */
package com.evbedor.category.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.avast.android.dialogs.fragment.ProgressDialogFragment;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evbedor.category.KekeApplication;
import com.evbedor.category.R;
import com.evbedor.category.adapter.HomeListAdapter;
import com.evbedor.category.adapter.MyBaseAdapter;
import com.evbedor.category.constant.Address;
import com.evbedor.category.db.DownloadDbAdapter;
import com.evbedor.category.db.ReadDbAdapter;
import com.evbedor.category.entity.AdEntity;
import com.evbedor.category.entity.Category;
import com.evbedor.category.entity.ProgramCategory;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.kekeutils.JVolleyUtils;
import com.evbedor.category.kekeutils.RequestCallBack;
import com.evbedor.category.kekeutils.ResponseInfo;
import com.evbedor.category.manager.ArticleManager;
import com.evbedor.category.manager.ShareManager;
import com.evbedor.category.utils.JsonFactory;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.manager.DownLoadJsonManager;
import com.evbedor.category.utils.manager.DownLoadManager;
import com.evbedor.category.utils.manager.ItemsManager;
import com.melnykov.fab.FloatingActionButton;
import com.youdao.sdk.nativeads.ViewBinder;
import com.youdao.sdk.nativeads.YouDaoAdAdapter;
import com.youdao.sdk.nativeads.YouDaoNativeAdPositioning;
import com.youdao.sdk.nativeads.YouDaoNativeAdRenderer;

import java.io.File;
import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, ISimpleDialogListener {
    /**
     * Body of the last non-empty reply; share and AddDownloadThread take the channel title, image
     * and link from it.
     */
    ProgramCategory programCategory;
    /**
     * Shown while AddDownloadThread runs and dismissed when MSG_DOWNLOAD_DONE arrives.
     */
    DialogFragment progressDialog;
    public static final String PARAM_IS_ALARM = "params_is_Alarm";
    /**
     * loadState is STATE_LOADING only while a request is in flight. STATE_NO_MORE is the idle
     * value, set at start and again on every reply or finish, so it does not mean the list has
     * ended.
     */
    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_MORE = 2;
    /**
     * what codes for handler; they are sent by the worker threads below.
     */
    public static final int MSG_REFRESH_LIST = 4;
    public static final int MSG_DATA_LOADED = 5;
    public static final int MSG_DOWNLOAD_DONE = 6;

    View bottomBar;
    View downloadButton;
    /**
     * Used when the download button is tapped, to choose between a toast, a non-WIFI confirm
     * dialog or starting at once.
     */
    private ConnectivityManager connectivityManager;
    /**
     * Stays null when ads are off or setupAds threw, and onItemClick then takes its catch branch.
     */
    private YouDaoAdAdapter adAdapter;
    /**
     * Sent as catid; read from SPUtil with a default of 124 in onActivityCreated and reload.
     */
    private int catId;

    /**
     * Number of checked items queued by the last AddDownloadThread run; zero makes
     * MSG_DOWNLOAD_DONE show a toast and keep edit mode.
     */
    int addedCount;
    /**
     * True when the fragment was opened with PARAM_IS_ALARM set; the first loaded page then opens
     * its first item, and the flag is cleared so later pages do not.
     */
    boolean playOnLoad;

    PullToRefreshListView listView;
    HomeListAdapter adapter;
    /**
     * One-based page number sent as PageIndex; scrolling raises it and refresh or reload sets it
     * back to 1.
     */
    int pageIndex;

    int loadState = STATE_NO_MORE;

    /**
     * True after a scroll-triggered request so the next page is appended. Refresh and reload set
     * it false so the reply replaces the list.
     */
    boolean isLoadingMore = false;

    public static Fragment newInstance(boolean isAlarm) {
        HomeFragment fragment = new HomeFragment();

        Bundle args = new Bundle();
        args.putBoolean(PARAM_IS_ALARM, isAlarm);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Built without an explicit Looper, so it runs on the thread that creates the fragment. Every
     * case except MSG_DOWNLOAD_DONE ends at listView.onRefreshComplete below.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                default:
                    break;
                case MSG_REFRESH_LIST:
                {
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
                case MSG_DATA_LOADED:
                {
                    // The list DataThread already merged download status into.
                    ArrayList<ProgramDetail> items = (ArrayList<ProgramDetail>) msg.obj;
                    synchronized (programDetails) {
                        if(isLoadingMore){
                            programDetails.addAll(items);
                        }else {
                            programDetails.clear();
                            programDetails.addAll(items);
                        }
                    }
                    // A page shorter than the requested page size of 20 is taken as the last one,
                    // so the footer is set to STATE_COMPLETE and scrolling no longer asks for more pages.
                    if(items.size() < 20){
                        adapter.setFooterState(MyBaseAdapter.STATE_COMPLETE);
                    }
                    adapter.notifyDataSetChanged();
                    // programDetails is non-empty here, because onSuccess only starts DataThread
                    // for a non-empty reply.
                    if(playOnLoad){
                        // auto play when opened from an alarm
                        KekeApplication.getInstance().serviceManager.refreshMusicList(ArticleManager.filterPrograms(programDetails));
                        ArticleManager.startDetail(getActivity(), programDetails.get(0));
                        playOnLoad = false;
                    }
                }
                break;
                case MSG_DOWNLOAD_DONE:
                {
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                    // addedCount was written by AddDownloadThread before it posted this message.
                    if(addedCount == 0){
                        showToast("您还没有选择任务");
                    }else {
                        showToast("已加入到离线下载专区");

                        // Leaves edit mode the same way the cancel button does, then broadcasts so
                        // listeners of the download section pick up the new items.
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        adapter.editMode = false;
                        bottomBar.setVisibility(View.GONE);
                        adapter.notifyDataSetInvalidated();
                        Intent intent = new Intent();
                        intent.setAction(DownLoadManager.updateBroadcastAction);
                        getActivity().sendBroadcast(intent);
                    }
                    // The listener was removed when AddDownloadThread started, so a second tap
                    // cannot start another run; it is restored only here.
                    downloadButton.setOnClickListener(HomeFragment.this);
                    // Returns early, so a finished download does not call onRefreshComplete.
                    return true;
                }
            }
            listView.onRefreshComplete();
            return true;
        }
    });

    /**
     * Backing list of adapter, read and written by the main thread and the worker threads; the
     * handler and CheckDownloadStatusThread lock on it.
     */
    ArrayList<ProgramDetail> programDetails = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            // getArguments() can be missing or lack the key when the fragment was not made through
            // newInstance, so any failure here falls back to no auto-play.
            playOnLoad = getArguments().getBoolean(PARAM_IS_ALARM);
        }catch (Exception e){
            playOnLoad = false;
        }
        catId = SPUtil.get("current_catId", 124);
        connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context
                .CONNECTIVITY_SERVICE);
        View view = getView();
        if (view != null) {
            FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
            listView = (PullToRefreshListView) view.findViewById(R.id.listView);
            bottomBar = view.findViewById(R.id.bottom_all);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            downloadButton = view.findViewById(R.id.downButton);
            View cancelButton = view.findViewById(R.id.downCancer);
            // The adapter holds programDetails itself, so changes to the list show after a notify
            // call.
            adapter = new HomeListAdapter(getActivity(), programDetails);
            // Any exception from setupAds, for example ads.get(0) on an empty ad list, falls back
            // to the plain adapter without ads.
            try{
                setupAds();
            }catch (Exception e){
                listView.setAdapter(adapter);
            }
            // Footer state STATE_LOADING means more pages may exist, and STATE_COMPLETE means there
            // are no more; onScrollStateChanged only loads the next page while it is STATE_LOADING.
            adapter.setFooterState(MyBaseAdapter.STATE_LOADING);
            // The int given to loadPage is only forwarded to JVolleyUtils as the request tag.
            pageIndex = 1;
            loadPage(315141214);
            listView.setOnRefreshListener(new PullToRefreshBase.
                    OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |
                                    DateUtils.FORMAT_ABBREV_ALL);

                    // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    // Refresh resets the paging state. Resetting loadState lets the refresh go out
                    // even while a scroll request is still in flight.
                    isLoadingMore = false;
                    pageIndex = 1;
                    adapter.setFooterState(MyBaseAdapter.STATE_LOADING);
                    loadState = STATE_NO_MORE;
                    loadPage(3151414);
                }
            });
            listView.setOnScrollListener(this);
            listView.setOnItemClickListener(this);
            fab.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            checkBox.setOnCheckedChangeListener(this);
        }
    }

    private void setupAds() {
        // Only the first entry of the stored ad list is used. adIsShow picks between the
        // ad-wrapping adapter and the plain one.
        ArrayList<AdEntity> ads = JsonFactory.fromJson(SPUtil.get("adConfig", ""), new TypeToken<ArrayList<AdEntity>>(){}.getType());
        AdEntity adEntity = ads.get(0);
        String adUnit = adEntity.adId;
        boolean isShow = adEntity.adIsShow;
        if(isShow){
            YouDaoNativeAdPositioning.Builder builder= YouDaoNativeAdPositioning.newBuilder();
            // Each index is a fixed list position where an ad is placed between the program rows.
            for (Integer index : adEntity.adIndexs){
                builder.addFixedPosition(index);
            }
            // The ad adapter wraps adapter, so list positions no longer match programDetails
            // indices; onItemClick maps them back.
            adAdapter = new YouDaoAdAdapter(getActivity(), adapter, builder.build());
            YouDaoNativeAdRenderer renderer = new YouDaoNativeAdRenderer(
                    new ViewBinder.Builder(R.layout.ad_item_home)
                            .titleId(R.id.title)
                            .textId(R.id.time)
                            .mainImageId(R.id.image)
                            .build());

            adAdapter.registerAdRenderer(renderer);
            adAdapter.loadAds(adUnit);
            listView.setAdapter(adAdapter);
        }else{
            listView.setAdapter(adapter);
        }
    }

    /**
     * Does nothing before onActivityCreated has created adapter. Otherwise it reloads page 1 for
     * the catId now stored.
     */
    public void reload(){
        if(adapter != null){
            catId = SPUtil.get("current_catId", 124);
            isLoadingMore = false;
            pageIndex = 1;
            // Clears the old items at once, so they are gone before the new category's reply
            // arrives.
            programDetails.clear();
            adapter.notifyDataSetChanged();
            adapter.setFooterState(MyBaseAdapter.STATE_LOADING);
            loadState = STATE_NO_MORE;
            loadPage(315141214);
        }
    }
    private void loadPage(final int tag) {
        // While loadState is STATE_LOADING a second request is not sent; a refresh or reload
        // resets it first, so only the scroll's next-page request waits for the reply.
        if (loadState == STATE_LOADING) {
            return;
        }
        loadState = STATE_LOADING;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("catid", catId);
        jsonObject.addProperty("PageIndex", pageIndex);
        // The page size of 20 matches the items.size() < 20 check in the MSG_DATA_LOADED handler.
        jsonObject.addProperty("PageSize", "20");
        jsonObject.addProperty("keyword", SPUtil.get("keyword", ""));
        JVolleyUtils.getInstance().send("v9_news_getnewslist", jsonObject, new RequestCallBack<ProgramCategory>() {

            @Override
            public void onSuccess(ResponseInfo<ProgramCategory> responseInfo) {
                loadState = STATE_NO_MORE;
                listView.onRefreshComplete();
                // An empty or missing list ends paging by setting the footer to STATE_COMPLETE.
                if (responseInfo.result != null && responseInfo.result.mLists != null && responseInfo.result.mLists.size() != 0) {
                    programCategory = responseInfo.result;
                    // programDetails is not touched here; the merge and the list update happen
                    // through DataThread and handler.
                    new DataThread(programCategory.mLists).start();
                } else {
                    showToast("没有更多数据了");
                    if(adapter != null){
                        adapter.setFooterState(MyBaseAdapter.STATE_COMPLETE);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinish(boolean isSuccess) {
                // A failed request also ends the loading state, so scrolling asks again.
                loadState = STATE_NO_MORE;
            }
        }, tag);
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    /**
     * Each resume merges the latest download status into the shown items and then redraws the
     * list.
     */
    @Override
    public void onResume() {
        super.onResume();
        new CheckDownloadStatusThread().start();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // No paging while the list is empty or in edit mode.
        if(adapter == null || adapter.getCount() == 0 || adapter.editMode){
            return;
        }
        boolean loadMore = false;
        // loadMore is true when the footer sits within two rows of the last visible row. Example:
        // last visible 30, footer 29, and 29 >= 28 gives true. A footer not in the list gives -1,
        // which is false.
        try {
            loadMore = view.getPositionForView(adapter.getFooterView()) >=
                    view.getLastVisiblePosition() - 2;
        } catch (Exception e) {
        }
        // The footer check stops paging after STATE_COMPLETE, and the loadState check stops a
        // second request, so pageIndex only rises once per reply.
        if (loadState == STATE_NO_MORE && loadMore && adapter.getFooterState() == MyBaseAdapter.STATE_LOADING) {
            pageIndex++;
            isLoadingMore = true;
            loadPage(3156);
            adapter.showLoading("");
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // map the list position around the inserted ads back to the data index
        try {

            // Shifts by one before asking the ad adapter for the data index. A result outside
            // programDetails leaves position as the raw value, which the checks below then reject.
            int pos = adAdapter.getOriginalPosition(position - 1);
            if (pos >= 0 && pos < programDetails.size()) {
                position = pos;
            }
            if (position < 0) {
                return;
            }
            // A position equal to programDetails.size() is past the last item too.
            if (position >= programDetails.size()) {
                return;
            }
        } catch (Exception e) {
            // Reached when adAdapter is null, so the position is only shifted by one.
            position = position - 1;
        }
        if (adapter.editMode) {
            // In edit mode a tap toggles the row's checkbox and copies its state into isCheck,
            // which AddDownloadThread reads.
            CheckBox checkBox = MyBaseAdapter.ViewHolder.findView(view, R.id.checkBox);
            if(checkBox != null){
                checkBox.setChecked(!checkBox.isChecked());
                programDetails.get(position).isCheck = checkBox.isChecked();
            }
        } else {
            TextView textView = MyBaseAdapter.ViewHolder.findView(view, R.id.title);
            if (textView != null && adapter != null) {
                // The title is greyed at once to mark the item read, darker under the night theme.
                if(adapter.theme == R.style.ThemeNight){
                    textView.setTextColor(0xff666666);
                }else {
                    textView.setTextColor(0xff999999);
                }
                // Records the read, replaces the player list with the filtered programs, then
                // opens the tapped item.
                ReadDbAdapter.getInstance(getActivity()).saveReadHistory(programDetails.get(position).mId);
                KekeApplication.getInstance().serviceManager.refreshMusicList(ArticleManager.filterPrograms(programDetails));
                ArticleManager.startDetail(getActivity(), programDetails.get(position));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every button is ignored while the list is empty.
        if(programDetails == null || programDetails.size() == 0){
            return;
        }
        switch (v.getId()){
            default:
                break;
            case R.id.fab:
            {
                // Only the first item's mType is checked: type 1 keeps edit mode off and shows a
                // toast.
                if(programDetails.get(0).mType == 1){
                    showToast("优酷视频不可下载");
                    return;
                }
                if(adapter != null){
                    if(bottomBar.getVisibility() == View.GONE){
                        bottomBar.setVisibility(View.VISIBLE);
                        adapter.editMode = true;
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }else {
                        bottomBar.setVisibility(View.GONE);
                        adapter.editMode = false;
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
            break;
            case R.id.downCancer:
            {
                bottomBar.setVisibility(View.GONE);
                adapter.editMode = false;
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                adapter.notifyDataSetChanged();
            }
            break;
            case R.id.downButton:
            {
                // With no network a toast is shown. On a non-WIFI network a confirm dialog uses
                // request code 40, and onPositiveButtonClicked handles its answer. On WIFI the
                // download starts right away.
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if(networkInfo == null){
                    showToast("当前没有网络,请检查您的网络设置");
                }else if(networkInfo.getType() != ConnectivityManager.TYPE_WIFI){
                    SimpleDialogFragment.SimpleDialogBuilder sdb =
                            SimpleDialogFragment.createBuilder(getActivity(), getChildFragmentManager()).setTitle("提示")
                            .setMessage("现在是非WIFI网络,确定要下载吗?")
                            .setPositiveButtonText("确定")
                            .setTargetFragment(HomeFragment.this, 40)
                            .setNegativeButtonText("取消下载")
                            .setCancelable(false);
                    sdb.show();
                }else {
                    progressDialog = ProgressDialogFragment.createBuilder(getActivity(), getChildFragmentManager())
                            .setMessage("正在处理中,请稍后....").setCancelable(false).show();
                    new AddDownloadThread().start();
                    downloadButton.setOnClickListener(null);
                }
            }
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Select-all writes the checkbox state into every item not yet in status SUCCESS.
        for(ProgramDetail detail : programDetails){
            // Items in app status SUCCESS are not changed by select-all; these are the items
            // AddDownloadThread has already marked as queued.
            if(detail.getAppStatus() != ProgramDetail.SUCCESS){
                detail.isCheck = isChecked;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Code 40 is the non-WIFI confirm dialog and starts the download the same way as on WIFI;
        // any other code shares the current channel.
        if (requestCode == 40) {
            progressDialog = ProgressDialogFragment.createBuilder(getActivity(), getChildFragmentManager())
                    .setMessage("正在处理中,请稍后....").setCancelable(false).show();
            new AddDownloadThread().start();
            downloadButton.setOnClickListener(null);
        }else {
            share();
        }
    }

    private void share() {
        // Needs programCategory, which is set only after a non-empty reply.
        String info = "我觉得《" + programCategory.mChannel + "》这个英语节目很不错，你来听听看？";
        ShareManager.shareWithImageUrl(getActivity(), info, null, programCategory.mLmpic, programCategory.mUrl);
    }

    public class CheckDownloadStatusThread extends Thread {

        @Override
        public void run() {

            if (programDetails != null && programDetails.size() > 0) {
                // The handler's clear and append wait for the lock.
                synchronized (programDetails) {
                    ItemsManager.getInstance().mergeDownloadStatus(programDetails);
                }
            }

            // Sent even when the list is empty, so the adapter always redraws after a resume.
            handler.sendEmptyMessage(MSG_REFRESH_LIST);
        }
    }

    public class DataThread extends Thread {
        ArrayList<ProgramDetail> items;

        public DataThread(ArrayList<ProgramDetail> items) {
            this.items = items;
        }

        @Override
        public void run() {
            if (items != null) {
                // Runs off the main thread. The items are not yet in programDetails, so no lock is
                // taken.
                ItemsManager.getInstance().mergeDownloadStatus(items);
                Message message = handler.obtainMessage();
                message.obj = items;
                message.what = MSG_DATA_LOADED;
                handler.sendMessage(message);
            }
        }
    }

    public class AddDownloadThread extends Thread{
        @Override
        public void run() {
            // Reset at the start of each run; the handler reads the final count after
            // MSG_DOWNLOAD_DONE.
            addedCount = 0;
            for(ProgramDetail detail : programDetails){
                if(detail.isCheck){
                    // A Category row is saved for each checked item, keyed by its catId, with
                    // title and icon from the last reply.
                    Category category = new Category();
                    category.id = detail.catId;
                    category.title = programCategory.mChannel;
                    category.icon = programCategory.mLmpic;
                    category.downloadCount = 0;
                    try{
                        category.type = detail.mType;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    DownloadDbAdapter.getInstance(getActivity()).saveCategory(category);
                    if(!detail.mDownload.startsWith("http://")){
                        detail.mDownload = Address.mpdBaseUrl + detail.mDownload;
                    }
                    // Type 1 items are marked SUCCESS and saved with no media download. Only their
                    // JSON is fetched, and its completion increments the category's download
                    // count.
                    if(detail.mType == 1){
                        detail.setAppStatus(ProgramDetail.SUCCESS);
                        DownloadDbAdapter.getInstance(getActivity()).saveApp(detail);
                        DownLoadJsonManager.getInstance().downloadJson(detail.mId, detail.catId, new DownLoadJsonManager.DownLoadListener(){
                            @Override
                            public void onComplete(int catId) {
                                DownloadDbAdapter.getInstance(getActivity()).incrementDownloadCount(catId);
                            }
                        });
                    }else {
                        // Items already in status SUCCESS skip the media download but still get their
                        // JSON fetched. Type 5 items are saved as .mp4 files and all other types
                        // as .mp3, named by mId.
                        if(detail.getAppStatus() != ProgramDetail.SUCCESS){
                            detail.setAppStatus(ProgramDetail.WAITING);
                            if(detail.mType == 5){
                                detail.setSavedFilePath(DownLoadManager.getInstance().getSavePath() + File.separator + detail.mId + ".mp4");
                            }else {
                                detail.setSavedFilePath(DownLoadManager.getInstance().getSavePath() + File.separator + detail.mId + ".mp3");
                            }
                            DownLoadManager.getInstance().downloadApk(detail);
                            DownloadDbAdapter.getInstance(getActivity()).saveApp(detail);
                        }
                        // Fetched with no listener, so the category count is not raised for these
                        // types.
                        DownLoadJsonManager.getInstance().downloadJson(detail.mId, detail.catId, null);
                    }
                    // Counts every checked item, including ones already in SUCCESS whose media was
                    // not downloaded again.
                    addedCount++;
                }
            }

            handler.sendEmptyMessage(MSG_DOWNLOAD_DONE);
        }
    }
}
