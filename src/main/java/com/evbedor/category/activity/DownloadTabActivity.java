/*
 * Shows the list of unfinished downloads and lets the user start, pause, select and delete them.
 * The data comes from DownloadDbAdapter. Both onResume and each update broadcast start an
 * UpdateDownloadDataThread. That thread checks every stored record against its file on disk, sorts
 * the list and posts it to the main-thread handler as MSG_UPDATE_DATA. The handler copies the
 * result into programDetails, the list the adapter shows. The title button switches the adapter
 * between a normal mode, where the two bottom buttons resume or pause all downloads, and a
 * selection mode, where they check all items or delete the checked ones.
 */
package com.evbedor.category.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.evbedor.category.db.DownloadDbAdapter;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.utils.adapter.TabDownLoadApkAdapter;
import com.evbedor.category.utils.manager.DownLoadManager;
import com.evbedor.category.utils.manager.DownloadComparator;
import com.evbedor.category.utils.manager.ItemsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 下载的文件界面
 * 
 * 
 */
public class DownloadTabActivity extends BaseActivity implements View.OnClickListener {

	ListView listView;
	TabDownLoadApkAdapter adapter;
	View loadingView;
	/**
	 * This one list is handed to the adapter, and the handler refills it in place instead of
	 * replacing it, so the adapter and the click code keep working on the same object.
	 */
	ArrayList<ProgramDetail> programDetails = new ArrayList<ProgramDetail>();
	protected static final int MSG_REFRESH = 0;
	protected static final int MSG_UPDATE_DATA = 1;
	/**
	 * Created as a field on the main thread, so both messages are handled there and may touch the
	 * views; the adapter is also given this handler.
	 */
	public Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_REFRESH:
				// MSG_REFRESH redraws from whatever programDetails already holds; with an empty
				// list it only hides the loading view.
				if (programDetails != null && programDetails.size() > 0) {
					listView.setAdapter(adapter);
					loadingView.setVisibility(View.GONE);
					adapter.setPrograms(programDetails);
					adapter.notifyDataSetChanged();
				} else {
					loadingView.setVisibility(View.GONE);
				}
				break;
			case MSG_UPDATE_DATA:
				loadingView.setVisibility(View.GONE);
				// msg.obj is the sorted list from UpdateDownloadDataThread, or null when the
				// database returned none.
				ArrayList<ProgramDetail> detailList = (ArrayList<ProgramDetail>) msg.obj;
				if (detailList != null && detailList.size() > 0) {
					programDetails.clear();
					programDetails.addAll(detailList);
					adapter.setPrograms(programDetails);
					adapter.notifyDataSetChanged();
					// A second notify, one second later, redraws the rows again after the first
					// pass.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					}, 1000);
				} else {
					loadingView.setVisibility(View.GONE);
					// A null or empty result empties the shown list and invalidates the adapter,
					// so removed items disappear from the screen.
					programDetails.clear();
					adapter.setPrograms(programDetails);
					adapter.notifyDataSetInvalidated();
					
				}
				break;
			default:
				break;
			}
			return true;
		}

	});
	public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every matching broadcast starts a new loading thread; this screen sends the same
			// action itself after deleting items.
			if (intent.getAction().equals(DownLoadManager.updateBroadcastAction)) {
				new UpdateDownloadDataThread().start();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloading);
		initViews();
		initAdapter();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownLoadManager.updateBroadcastAction);
		// Registered here and unregistered in onDestroy, so update broadcasts are received for the
		// whole life of the activity, even while it is stopped.
		this.registerReceiver(downloadReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(downloadReceiver);
	}

	@Override
	protected void onResume() {
		DownLoadManager.getInstance().clear();
		super.onResume();
		// Each resume reloads the list, so coming back to the screen picks up changes made
		// elsewhere.
		new UpdateDownloadDataThread().start();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listView);
		loadingView = findViewById(R.id.fullscreen_loading);
		startAllText = (TextView) this.findViewById(R.id.tv_start_all);
		pauseAllText = (TextView) this.findViewById(R.id.tv_pause_all);
		rightTitleText = (TextView) findViewById(R.id.lewan_title_right);
		((TextView) findViewById(R.id.title_content)).setText("下载管理");
		findViewById(R.id.title_goback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		startAllText.setOnClickListener(this);
		pauseAllText.setOnClickListener(this);
		rightTitleText.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initAdapter() {
		adapter = new TabDownLoadApkAdapter(this, handler);
		listView.setAdapter(adapter);
	}

	public ArrayList<ProgramDetail> loadDownloadList(Context context) {
		// Called from UpdateDownloadDataThread, off the main thread, because it reads the database
		// and the files and writes each record back.
		ArrayList<ProgramDetail> programDetails = DownloadDbAdapter.getInstance(context).getUnfinishedApps();
		// 更新下数据库
		if (programDetails != null && programDetails.size() > 0) {
			for (ProgramDetail detail : programDetails) {
				File file = new File(detail.getSavedFilePath());
				if (file.exists()) {
					float value = file.length();
					detail.setDownloadProgress(value);
					// A file length equal to the total size marks the item as SUCCESS. A record
					// at SUCCESS whose file is now shorter goes back to DOWNLOADING. The lengths
					// are compared as floats, so very large sizes can lose precision.
					if (value == Float.valueOf(detail.getTotalBytes()))
						detail.setAppStatus(ProgramDetail.SUCCESS);
					else if (detail.getAppStatus() == ProgramDetail.SUCCESS)
						detail.setAppStatus(ProgramDetail.DOWNLOADING);
				} else {
					// With no file the progress resets to 0, and a record at SUCCESS becomes
					// REDOWNLOAD.
					detail.setDownloadProgress(0);
					if (detail.getAppStatus() == ProgramDetail.SUCCESS)
						detail.setAppStatus(ProgramDetail.REDOWNLOAD);
				}
				// Every record is saved back, whether or not its progress or status changed.
				DownloadDbAdapter.getInstance(context).saveApp(detail);
			}
		}
		return programDetails;
	}

	public class UpdateDownloadDataThread extends Thread {
		@Override
		public void run() {
			ArrayList<ProgramDetail> detailList = loadDownloadList(DownloadTabActivity.this);
			// A null list is still posted, so the handler clears the screen.
			if (detailList != null)
				Collections.sort(detailList, new DownloadComparator());
			Message msg = Message.obtain();
			msg.what = MSG_UPDATE_DATA;
			msg.obj = detailList;
			handler.sendMessage(msg);
		}
	}

	private TextView startAllText, pauseAllText,
			rightTitleText;
	public boolean allChecked = false;

	@Override
	public void onClick(View v) {
		if (v == startAllText) {
			if (adapter.selectionMode) {
				// In selection mode this button toggles the check on every shown item and swaps
				// its own label between select all and deselect all.
				allChecked = !allChecked;
				for (ProgramDetail detail : programDetails)
					detail.isCheck = allChecked;
				if (allChecked) {
					startAllText.setText("取消全选");
				} else {
					startAllText.setText("全选");
				}
				adapter.notifyDataSetChanged();
			} else
				adapter.resumeDownloads();
		} else if (v == pauseAllText) {
			if (adapter.selectionMode) {
				// 删除选中项
				for (ProgramDetail i : programDetails) {
					if (i.isCheck)
						ItemsManager.getInstance().deleteDetail(this, i);
				}

				// After the checked items are deleted, this broadcast reaches downloadReceiver,
				// which reloads the list from the database.
				Intent i = new Intent();
				i.setAction(DownLoadManager.updateBroadcastAction);
				sendBroadcast(i);
			} else
				adapter.pauseDownloads();
		} else if (v == rightTitleText) {
			// Switches between the two modes and relabels all three buttons; notifyDataSetChanged
			// lets the rows redraw for the new mode.
			if (adapter.selectionMode) {
				adapter.selectionMode = false;
				rightTitleText.setText("编辑");
				startAllText.setText(R.string.allStart);
				pauseAllText.setText(R.string.allPause);
			} else {
				adapter.selectionMode = true;
				rightTitleText.setText("取消");
				startAllText.setText(R.string.allSelect);
				pauseAllText.setText(R.string.allDelete);
			}
			adapter.notifyDataSetChanged();
		}
	}
}
