/*
 * Lists downloading and downloaded records and lets the user pause or resume them one by one or
 * all at once. Rows are DownloadingApkItemView instances sharing one click listener and the
 * Handler passed to the constructor; getView binds each with the current selectionMode.
 * getItemViewType splits records into the INSTALL group and the rest, and getView uses it to draw
 * a divider after the last row of the non-install group. Pause and resume change the record's
 * status in memory, write it to DownloadDbAdapter, and cancel or start the transfer through
 * DownLoadManager.
 */
package com.evbedor.category.utils.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evbedor.category.db.DownloadDbAdapter;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.utils.itemview.BaseItemView;
import com.evbedor.category.utils.itemview.DownloadingApkItemView;
import com.evbedor.category.utils.manager.DownLoadManager;

import java.util.ArrayList;

/**
 * 下载中和下载完成
 */
public class TabDownLoadApkAdapter extends BaseAdapter{
	
	/**
	 * Type 0 is any record not yet ready to install; type 1 is a record with status INSTALL.
	 */
	private static int VIEW_TYPE_DEFAULT = 0;
	private static int VIEW_TYPE_INSTALL = 1;

	private ArrayList<ProgramDetail> programs;
	Context context;
	public boolean selectionMode=false;
	/**
	 * Reported as 3, while getItemViewType returns only 0, 1 or -1.
	 */
	private int viewTypeCount = 3;
	private Handler handler;
	/**
	 * Row last clicked, set by clickListener.
	 */
	DownloadingApkItemView currentView;
	public TabDownLoadApkAdapter(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void setPrograms(ArrayList<ProgramDetail> programs) {
		this.programs = programs;
		// Keeps totalCount in step with the new list.
		updateCount();
	}

	@Override
	public int getCount() {
		return programs != null ? programs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return programs != null ? programs.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// A position past the end returns -1; getView relies on this when it checks position + 1
		// on the last row.
		if (programs != null && programs.size() > position) {
			// downloaded, ready to install
			if (programs.get(position).getAppStatus()==ProgramDetail.INSTALL) {
				return VIEW_TYPE_INSTALL;
			}else {
				return VIEW_TYPE_DEFAULT;
			}
		}else {
			return -1;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}
	
	
	/**
	 * Each failed or paused record goes back to WAITING, is saved and handed to DownLoadManager;
	 * one refresh follows the loop, and a null or empty list does nothing.
	 */
	public void resumeDownloads() {
		if (programs != null && programs.size() > 0) {
			for(ProgramDetail item : programs) {
				if (item.getAppStatus() == ProgramDetail.DOWNLOAD_FAILED||item.getAppStatus()==ProgramDetail.REDOWNLOAD) {
					item.setAppStatus(ProgramDetail.WAITING);
		            //更新数据库
		            DownloadDbAdapter.getInstance(context).updateAppStatus(item.mId, item.getAppStatus());
		            DownLoadManager.getInstance().downloadApk(item);
				}
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Running and queued records become paused; progress is saved before cancelling so a later
	 * resume keeps it.
	 */
	public void pauseDownloads() {
		if (programs != null && programs.size() > 0) {
			for(ProgramDetail item : programs) {
				if (item.getAppStatus() == ProgramDetail.DOWNLOADING || item.getAppStatus() == ProgramDetail.WAITING) {
					item.setAppStatus(ProgramDetail.REDOWNLOAD);	
					DownloadDbAdapter.getInstance(context).updateAppStatus(item.mId, item.getAppStatus());
                    DownloadDbAdapter.getInstance(context).updateDownloadProgress(item.mId, item.getDownloadProgress());
                    DownLoadManager.getInstance().cancelDownload(item.mDownload);
				} 
			}
			notifyDataSetChanged();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new DownloadingApkItemView(context,handler,clickListener);
		}
		((BaseItemView) convertView).bind(programs.get(position),selectionMode);
		
		// Only the first row shows the total, e.g. 5 records give 5 on row 0. A divider follows a
		// default row whose next row differs: with types [0,0,1] row 1 gets one, and the last row
		// of an all-default list also does, since position + 1 yields -1.
		if (position == 0) {
			((DownloadingApkItemView)convertView).updateDownloadCount(totalCount);
		}
		
		// Check if another group is next
		if (getItemViewType(position) != getItemViewType(position + 1)
				&& getItemViewType(position) == VIEW_TYPE_DEFAULT ) {
			((DownloadingApkItemView)convertView).showDivider();
		}
			
		
		return convertView;
	}
	
	/**
	 * The clicked view's tag must be the DownloadingApkItemView of its row.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		
		@Override
		public void onClick(View v) {
			currentView = (DownloadingApkItemView) v.getTag();
            ProgramDetail itemBean = currentView.getItemBean();
            switch (itemBean.getAppStatus()) {
                // Pausing also removes the row's progress listener by URL so the cancelled
                // transfer stops updating it.
                case ProgramDetail.DOWNLOADING:
                case ProgramDetail.WAITING:
                    // Performing 'pause' operation
                    itemBean.setAppStatus(ProgramDetail.REDOWNLOAD);	
                    DownloadDbAdapter.getInstance(context).updateAppStatus(itemBean.mId, itemBean.getAppStatus());
                    DownloadDbAdapter.getInstance(context).updateDownloadProgress(itemBean.mId, itemBean.getDownloadProgress());
                    DownLoadManager.getInstance().cancelDownload(itemBean.mDownload);
                    DownLoadManager.getInstance().removeListener(currentView.getApkUrl());
                    currentView.setAppStatus(itemBean.getAppStatus());
                    break;
                // Resuming here only sets WAITING and saves it; unlike resumeDownloads it does not
                // call downloadApk.
                case ProgramDetail.REDOWNLOAD:
                case ProgramDetail.DOWNLOAD_FAILED:
                    // Performing 'Waiting' operation
                    itemBean.setAppStatus(ProgramDetail.WAITING);
                    //更新数据库
                    DownloadDbAdapter.getInstance(context).updateAppStatus(itemBean.mId, itemBean.getAppStatus());
                    currentView.setAppStatus(itemBean.getAppStatus());
                    break;

                default:
                    break;
            }
		}
	};
	/**
	 * Refreshed by updateCount whenever setPrograms runs.
	 */
	int totalCount = 0;
	int index=0;
	/**
	 * Sets totalCount to the list size, or 0 for a null or empty list.
	 */
	private void updateCount() {
		index=0;
		totalCount = 0;
		if (programs != null && programs.size() > 0) {
			totalCount = programs.size();

		}
	}	
}
