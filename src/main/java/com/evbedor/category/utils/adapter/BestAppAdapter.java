/*
 * Feeds a list of ProgramDetail records into list rows and turns a tap on a row's button into a
 * download-state change. getView builds or reuses a BestAppItemView, hands it the one shared
 * clickListener and binds the record at that position. On a click the listener reads the
 * BaseItemViewManager stored as the clicked view's tag, keeps it in the itemViewManager field and
 * switches on the record's status to queue, pause, re-queue, launch or install. A status change is
 * written to the record in memory, to DownloadDbAdapter and to the row's button.
 */
package com.evbedor.category.utils.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.jh.net.NetworkUtils;
import com.evbedor.category.db.DownloadDbAdapter;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.utils.itemview.BaseItemView;
import com.evbedor.category.utils.itemview.BaseItemViewManager;
import com.evbedor.category.utils.itemview.BestAppItemView;
import com.evbedor.category.utils.manager.ApkManager;
import com.evbedor.category.utils.manager.DownLoadManager;

import java.util.ArrayList;

/**
 * 精品推荐
 * 
 */
public class BestAppAdapter extends BaseAdapter {
	/**
	 * Used to build rows, reach the DownloadDbAdapter singleton, check the network and show
	 * toasts.
	 */
	protected Context context;
	/**
	 * Assigned by reference in setPrograms, so the adapter reads the caller's own list.
	 */
	protected ArrayList<ProgramDetail> programs;
	
	  public BestAppAdapter(Context context){
	    	this.context =context;
	    	
	    }
	  

		/**
		 * Does not call notifyDataSetChanged itself; the list only redraws when that is called.
		 */
		public void setPrograms(ArrayList<ProgramDetail> programs) {
			this.programs = programs;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// A null list counts as empty, so no rows are requested before setPrograms.
			return programs != null ? programs.size() : 0;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return programs != null ? programs.get(position) : null;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift when records are added or removed.
			return position;
		}
		

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// Rows are recycled: a new item view is built only when there is none to reuse, and
			// every row gets the same clickListener.
			if (convertView == null) {
				convertView = new BestAppItemView(context,clickListener);
			}

			((BaseItemView) convertView).bind(programs.get(position),false);			
			// The view was bound above with false as the second argument, so this list never shows
			// a selection state.
			return convertView;
		}


	 /**
	  * One listener serves every row; it finds the row through the clicked view's tag, which must
	  * be a BaseItemViewManager or the cast throws.
	  */
	 View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("System.out", "dianjile");
		       // Overwritten on each click, so the field always holds the most recently clicked
		       // row.
		       itemViewManager = (BaseItemViewManager) v.getTag();
	           ProgramDetail itemDetail = itemViewManager.getProgramDetail();
	           
	           switch (itemDetail.getAppStatus()) {
	        	case ProgramDetail.DOWNLOAD:
	        		Log.e("System.out", "DOWNLOAD");
	        		// Only with a network: status becomes WAITING, the button follows, a
	        		// millisecond timestamp is stored and the record is saved; no transfer is
	        		// started here.
	        		if (NetworkUtils.isNetworkAvaliable(context)) {	        			
	        			itemDetail.setAppStatus(ProgramDetail.WAITING);	
	                    itemViewManager.updateButtonState(itemDetail.getAppStatus());
	                    itemDetail.setDownloadTime(String.valueOf(System.currentTimeMillis()));
	        			DownloadDbAdapter.getInstance(context).saveApp(itemDetail);
					}
	        		else {
	        			// Without a network the status stays DOWNLOAD and only a short toast is
	        			// shown.
	        			Toast.makeText(context, "\u7f51\u7edc\u672a\u8fde\u63a5", Toast.LENGTH_SHORT).show();
					}	
	        		break;
	        		
	        	// Pausing: the new status and current progress are persisted before the transfer
	        	// is cancelled, then the row's listener is removed by URL so no further progress
	        	// reaches it.
	        	case ProgramDetail.DOWNLOADING:
	        		Log.e("System.out", "DOWNLOADING");
					itemDetail.setAppStatus(ProgramDetail.REDOWNLOAD);
                    DownloadDbAdapter.getInstance(context).updateAppStatus(itemDetail.mId, itemDetail.getAppStatus());
                    DownloadDbAdapter.getInstance(context).updateDownloadProgress(itemDetail.mId, itemDetail.getDownloadProgress());
                    DownLoadManager.getInstance().cancelDownload(itemDetail.mDownload);
                    DownLoadManager.getInstance().removeListener(itemViewManager.getDownloadUrl());
                    itemViewManager.updateButtonState(itemDetail.getAppStatus());
					break;
	        	// A queued download is paused exactly like a running one.
	        	case ProgramDetail.WAITING:
	        		Log.e("System.out", "WAITING");
                    itemDetail.setAppStatus(ProgramDetail.REDOWNLOAD);
                    
                    DownloadDbAdapter.getInstance(context).updateAppStatus(itemDetail.mId, itemDetail.getAppStatus());
                    DownloadDbAdapter.getInstance(context).updateDownloadProgress(itemDetail.mId, itemDetail.getDownloadProgress());
                    DownLoadManager.getInstance().cancelDownload(itemDetail.mDownload);
                    DownLoadManager.getInstance().removeListener(itemViewManager.getDownloadUrl());
                    itemViewManager.updateButtonState(itemDetail.getAppStatus());
					break;
	        	case ProgramDetail.REDOWNLOAD:
	        		// paused: put back into the waiting state
	        		itemDetail.setAppStatus(ProgramDetail.WAITING);
                    // Only the status is stored; nothing here restarts the transfer.
                    DownloadDbAdapter.getInstance(context).updateAppStatus(itemDetail.mId, itemDetail.getAppStatus());
                    itemViewManager.updateButtonState(itemDetail.getAppStatus());
	        		break;
	        	case ProgramDetail.OPENAPP:
	        		Log.e("System.out", "OPENAPP");
	        		ApkManager.getInstance().launchPackage(context, itemDetail.getPackageName());
					break;
	        	case ProgramDetail.INSTALL:
	        		Log.e("System.out", "INSTALL");
	        		ApkManager.getInstance().installApkByPath(context, itemDetail.getSavedFilePath());
	        		break;
	        	// Update requests are only logged.
	        	case ProgramDetail.UPDATAAPP:
	        		Log.e("System.out", "UPDATAAPP");
	        		break;
				default:
					break;
				}
			}
		};
	    
		/**
		 * Shared by all rows; set by the click listener, not by getView.
		 */
		protected BaseItemViewManager itemViewManager;
	
} // end of class
