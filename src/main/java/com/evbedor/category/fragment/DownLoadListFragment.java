/*
 * Shows the offline-download list and a storage summary. A background thread reads the download
 * database, corrects each category's stored count and posts the result to a main-thread handler.
 * The handler refills the shared categories list and refreshes the adapter. A second thread adds
 * up the picture and mp3 folder sizes and the free space, then writes a summary into a text view.
 * Both threads start on resume and again whenever the download manager's update broadcast arrives.
 * When unfinishedCount is non-zero, an extra in-progress row sits at position 0 and every category
 * moves down by one, so the adapter and the click listener must apply the same offset.
 */
package com.evbedor.category.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbedor.category.R;
import com.evbedor.category.activity.DownloadSuccessListActivity;
import com.evbedor.category.activity.DownloadTabActivity;
import com.evbedor.category.activity.SettingSaveLocalActivity;
import com.evbedor.category.db.DownloadDbAdapter;
import com.evbedor.category.entity.Category;
import com.evbedor.category.utils.GetMemoryInfoUtils;
import com.evbedor.category.utils.manager.DownLoadManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 离线下载列表页
 */
public class DownLoadListFragment extends BaseFragment {
    private ListView listView;
    View emptyView;
    TextView sizeInfoView;
    /**
     * Filled only by the handler on the main thread; once loaded, index 0 holds the synthetic
     * all-downloads item built in UpdateThread.
     */
    ArrayList<Category> categories;
    /**
     * Copied from msg.arg1 in the handler; it decides both the row count and the position offset
     * used by the adapter and the click listener.
     */
    int unfinishedCount;
    DownloadListAdapter adapter;

    /**
     * Message codes sent from UpdateThread to handler in msg.what.
     */
    public static final int STATE_EMPTY = 0;
    public static final int STATE_LOADED = 1;
    public BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each update broadcast reloads both the list and the size summary, the same as
            // onResume does.
            if (intent.getAction().equals(DownLoadManager.updateBroadcastAction)) {
                new UpdateThread().start();
                new SizeInfoUpdateThread().start();
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownLoadManager.updateBroadcastAction);
        // Registered here and unregistered in onDestroy, so updates keep arriving while the
        // fragment is paused.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }


    /**
     * Created without an explicit looper, so it is bound to the thread that constructs the
     * fragment; list and view changes therefore happen there rather than on the worker threads.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (getActivity() == null || adapter == null) {
                //没有activity或者adaper不必要更新
                return true;
            }
            // Updated before the switch so that getCount and getView, run by notifyDataSetChanged,
            // see the new offset.
            unfinishedCount = msg.arg1;
            switch (msg.what) {
                case STATE_LOADED:
                    // The loaded list already contains the synthetic all-downloads item at index
                    // 0.
                    ArrayList<Category> loaded = (ArrayList<Category>) msg.obj;
                    if (categories == null) {
                        categories = new ArrayList<Category>();
                    }
                    categories.clear();
                    categories.addAll(loaded);
                    emptyView.setVisibility(View.GONE);
                    break;
                case STATE_EMPTY:
                    if (categories == null) {
                        categories = new ArrayList<Category>();
                    }
                    categories.clear();
                    // With no categories but some unfinished downloads, the list still shows the
                    // single in-progress row, so the empty image stays hidden.
                    if (unfinishedCount == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    break;
            }
            adapter.notifyDataSetChanged();
            return true;
        }
    });


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //最后一个参数：true说明将父容器作为视图的根，false说明使用子视图的布局参数，view本身然后被返回
        View view = inflater.inflate(R.layout.home_offline_pager, container, false);
        // These views are used by handler and the threads, so they exist only after this method
        // has run.
        listView = (ListView) view.findViewById(R.id.offline_list);
        emptyView = view.findViewById(R.id.iv_no_download);

        sizeInfoView = (TextView) view.findViewById(R.id.tv_size_info);
        TextView saveLocalView = (TextView) view.findViewById(R.id.save_local);
        saveLocalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Intent i = new Intent(getActivity(), SettingSaveLocalActivity.class);
                    startActivity(i);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Until this runs, handler drops every message because adapter is null.
        adapter = new DownloadListAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no unfinished downloads, positions map straight onto categories; position 0
                // is the synthetic item, so it passes id -1.
                if (unfinishedCount == 0) {
                    Intent intent = new Intent(getActivity(), DownloadSuccessListActivity.class);
                    intent.putExtra("category_id", categories.get(position).id);
                    intent.putExtra("title", categories.get(position).title);
                    startActivity(intent);
                } else {
                    // Position 0 is the in-progress row, and the categories are shifted by one.
                    // For example, with unfinishedCount 2 and categories [all, A], position 2
                    // opens A.
                    if (position == 0) {
                        Intent intent = new Intent(getActivity(), DownloadTabActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), DownloadSuccessListActivity.class);
                        intent.putExtra("category_id", categories.get(position - 1).id);
                        intent.putExtra("title", categories.get(position - 1).title);
                        startActivity(intent);
                    }
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        new UpdateThread().start();
        new SizeInfoUpdateThread().start();
    }

    public class SizeInfoUpdateThread extends Thread {
        @Override
        public void run() {
            try {
                // Downloaded size is the recursive byte total of the picture folder plus the mp3
                // folder.
                long pictureAllSize = calculateDirSize(DownLoadManager.getInstance().getExternalPicsPath());
                long audioAllSize = calculateDirSize(DownLoadManager.getInstance().findMp3Path());
                long downloadedBytes = pictureAllSize + audioAllSize;
                final String downloadSize = Formatter.formatFileSize(getActivity(), downloadedBytes);

                long externalFreeSize = getExternalFreeSize();
                long downloadFreeSize = getDownloadFreeSize();
                // Free space is the sum of the two lookups; each gives 0 on error, so a failed
                // lookup only lowers the total.
                long freeBytes = externalFreeSize + downloadFreeSize;
                final String remainSize = Formatter.formatFileSize(getActivity(), freeBytes);

                // Checked because the fragment may have been detached while the sizes were being
                // computed.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sizeInfoView.setText("已下载  " + downloadSize + ",剩余空间 " + remainSize);
                        }
                    });
                }

            } catch (Exception e) {
                System.out.print("empty catch");
            }
        }
    }

    /**
     * Recursively adds file lengths under dir. A null or empty path, or a path whose listFiles
     * returns null, adds 0. For example, a folder holding a 10-byte file and a subfolder with a
     * 5-byte file gives 15.
     */
    private long calculateDirSize(String dir) {
        long size = 0;
        if (!TextUtils.isEmpty(dir)) {
            File file = new File(dir);
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : file.listFiles()) {
                    if (f.isDirectory()) {
                        size += calculateDirSize(f.getAbsolutePath());
                    } else {
                        size += f.length();
                    }
                }
            }
        }
        return size;
    }


    /**
     * 外部存储根目录的剩余空间，出错时返回0
     *
     * @return
     */
    private long getExternalFreeSize() {
        //外部存储剩余空间
        long freeSpace = 0;
        try {
            String localExternalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            freeSpace = GetMemoryInfoUtils.getAvailableSize(getActivity(), localExternalStoragePath);
        } catch (Exception e) {
        }

        return freeSpace;
    }

    /**
     * 当前下载目录所在存储的剩余空间，出错时返回0
     *
     * @return
     */
    private long getDownloadFreeSize() {
        long freeSize = 0;
        try {
            String pathNow = DownLoadManager.getInstance().findMp3Path();
            if (!TextUtils.isEmpty(pathNow)) {
                // Strips two fixed suffixes from the mp3 path and queries free space for the path
                // that is left.
                pathNow = pathNow.replace("/Android/data/com.kekeclient_/files/mp3", "");
                pathNow = pathNow.replace("/.keke/mp3", "");
                freeSize = GetMemoryInfoUtils.getAvailableSize(getActivity(), pathNow);
            }
        } catch (Exception e) {

        }
        return freeSize;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    public class UpdateThread extends Thread {
        @Override
        public void run() {
            // Runs off the main thread; the database is read here and only the results are handed
            // to handler.
            int countUnfinishedApps = DownloadDbAdapter.getInstance(getActivity()).countUnfinishedApps();
            //获取下载完成的阅读
            ArrayList<Category> downloadCategories = loadDownloadedCategories();
            Message msg = handler.obtainMessage();
            msg.arg1 = countUnfinishedApps;
            // A null or empty result is reported as STATE_EMPTY, which leaves the synthetic item
            // out entirely.
            if (downloadCategories != null && downloadCategories.size() > 0) {
                // Synthetic first row summarising every completed download, with id -1 and an
                // empty icon; getView shows a fixed drawable for it.
                Category tempItem = new Category();
                tempItem.id = -1;
                tempItem.icon = "";
                tempItem.title = "全部离线节目";
                tempItem.downloadCount = DownloadDbAdapter.getInstance(getActivity()).countCompletedApps();
                downloadCategories.add(0, tempItem);
                msg.obj = downloadCategories;
                msg.what = STATE_LOADED;
                handler.sendMessage(msg);
            } else {
                msg.what = STATE_EMPTY;
                handler.sendMessage(msg);
            }
        }
    }

    //将可下载阅读加载
    private ArrayList<Category> loadDownloadedCategories() {
        //校正各分类记录的已下载数量
        ArrayList<Category> categories = DownloadDbAdapter.getInstance(getActivity()).getAllCategories();
        if (categories != null && categories.size() > 0) {
            for (Category category : categories) {
                int countCategoryApps = DownloadDbAdapter.getInstance(getActivity()).countAppsInCategory(category.id);
                if (countCategoryApps != category.downloadCount) {
                    DownloadDbAdapter.getInstance(getActivity()).updateCategoryDownloadCount(category.id, countCategoryApps);
                }
            }
        }
        return DownloadDbAdapter.getInstance(getActivity()).getDownloadedCategories();

    }
    //-------------------------------------------------------------------------------------------------------------------------------------
    //                  Adapter
    //-------------------------------------------------------------------------------------------------------------------------------------

    public class DownloadListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // No unfinished downloads gives one row per category; otherwise there is one more for
            // the in-progress row, and that row still shows when categories is null.
            if (unfinishedCount == 0) {
                return categories == null ? 0 : categories.size();
            } else {
                return categories == null ? 1 : categories.size() + 1;
            }
        }

        @Override
        public Object getItem(int position) {
            // Clicks read categories directly, so these adapter lookups are not used by this
            // fragment.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Rows are reused, so every field below is set on every call so that a reused row
                // never keeps old data.
                convertView = View.inflate(getActivity(), R.layout.articlelistitem, null);
            }
            ImageView image = ViewHolder.findCachedView(convertView, R.id.image);
            TextView title = ViewHolder.findCachedView(convertView, R.id.title);
            TextView des = ViewHolder.findCachedView(convertView, R.id.des);

            if (unfinishedCount == 0) {
                Category category = categories.get(position);
                title.setText(category.title);
                des.setText("已下载：" + category.downloadCount + "个");
                // Index 0 of categories is the synthetic item, which gets the fixed all-downloads
                // drawable instead of a loaded icon.
                if (position == 0) {
                    image.setImageResource(R.drawable.all_download);
                } else {
                    ImageLoader.getInstance().displayImage(category.icon, image);
                }
            } else {
                if (position == 0) {
                    image.setImageResource(R.drawable.default_download);
                    title.setText("正在离线");
                    des.setText("未完成：" + unfinishedCount + "个");
                } else {
                    Category category = categories.get(position - 1);
                    title.setText(category.title);
                    des.setText("已下载：" + category.downloadCount + "个");
                    // Position 1 is the synthetic item here because the in-progress row takes
                    // position 0.
                    if (position == 1) {
                        image.setImageResource(R.drawable.all_download);
                    } else {
                        ImageLoader.getInstance().displayImage(category.icon, image);
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Caches child views in a SparseArray stored as the row's tag, so each lookup by id happens
     * once per row; the tag of these rows must not be used for anything else.
     */
    public static class ViewHolder {
        @SuppressWarnings("unchecked")
        public static <D extends View> D findCachedView(View parentView, int resourceId) {
            SparseArray<View> viewHolder = (SparseArray<View>) parentView.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                parentView.setTag(viewHolder);
            }
            View childView = viewHolder.get(resourceId);
            // A missing id caches null and repeats the lookup on the next call.
            if (childView == null) {
                childView = parentView.findViewById(resourceId);
                viewHolder.put(resourceId, childView);
            }
            return (D) childView;
        }
    }


}
