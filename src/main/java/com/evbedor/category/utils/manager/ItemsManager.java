/*
 * Reconciles stored download records with the files on disk and with program lists shown to the
 * user. loadDownloads and loadDetail read rows from DownloadDbAdapter, take progress and status
 * from the saved file's size, and write changes back. mergeDownloadStatus copies the reconciled
 * state onto a list by matching ids. deleteDetail uses DownLoadManager to cancel the transfer
 * before it deletes the row and the file.
 */
package com.evbedor.category.utils.manager;

import android.content.Context;
import android.text.TextUtils;

import com.evbedor.category.KekeApplication;
import com.evbedor.category.db.DownloadDbAdapter;
import com.evbedor.category.entity.ProgramDetail;

import java.io.File;
import java.util.ArrayList;

public class ItemsManager {

	private static ItemsManager instance = null;
	private Context context;

	public static ItemsManager getInstance() {
		if (instance == null) {
			synchronized (ItemsManager.class) {
				instance = new ItemsManager();
			}
		}

		return instance;
	}

	private ItemsManager() {
		context = KekeApplication.getInstance();
	}

	/**
	 * Resets every item to status 0, then copies status, progress and time from the matching
	 * stored download. When no downloads are stored, every item is left at status 0.
	 */
	public void mergeDownloadStatus(ArrayList<ProgramDetail> programDetails) {

		try {

			ArrayList<ProgramDetail> downloadingDetails = loadDownloads(context);

			if (programDetails != null && programDetails.size() > 0) {
				for (ProgramDetail ad : programDetails) {
					ad.setAppStatus(ProgramDetail.DOWNLOAD);
					if (downloadingDetails != null
							&& downloadingDetails.size() != 0) {
						// Every stored entry is scanned; if several share the id, the last match
						// wins.
						for (ProgramDetail d : downloadingDetails) {
							if (d.mId.equals(ad.mId)) {
								ad.setAppStatus(d.getAppStatus());
								ad.setDownloadProgress(d.getDownloadProgress());
								ad.setDownloadTime(d.getDownloadTime());
							}
						}
					} else {

						continue;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ProgramDetail loadDetail(Context context, String id) {
		ProgramDetail detail = DownloadDbAdapter.getInstance(context).getAppById(id);
		if (detail != null) {
			int status = detail.getAppStatus();
			// Items with mType 1 are returned as stored, with no file check.
			if (detail.mType != 1) {

				float size = 0;
				File file;
				try {
					// If building the File throws, for example on a null path, the record is
					// returned unchanged and not saved.
					file = new File(detail.getSavedFilePath());
				} catch (Exception e) {
					return detail;
				}
				if (file.exists()) {
					size = (float) file.length();
					detail.setDownloadProgress(size);
					// With total "5000", a 5000-byte file makes the row SUCCESS. A 3000-byte file
					// on a SUCCESS row turns it back to DOWNLOADING, and a missing file on a
					// SUCCESS row gives REDOWNLOAD with progress 0.
					if (size == Float.valueOf(detail.getTotalBytes())) {
						detail.setAppStatus(ProgramDetail.SUCCESS);
					} else if (detail.getAppStatus() == ProgramDetail.SUCCESS) {
						detail.setAppStatus(ProgramDetail.DOWNLOADING);
					}
				} else {

					detail.setDownloadProgress(0);
					if (detail.getAppStatus() == ProgramDetail.SUCCESS) {
						detail.setAppStatus(ProgramDetail.REDOWNLOAD);
					}
				}

				// Only a status change is saved; a change in progress alone stays in memory.
				if (status != detail.getAppStatus()) {
					DownloadDbAdapter.getInstance(context).saveApp(detail);
				}
			}

		}
		return detail;
	}

	/**
	 * Each row whose mType is not 1 is reconciled as in loadDetail and is always saved back, even
	 * when nothing changed.
	 */
	public ArrayList<ProgramDetail> loadDownloads(Context context) {
		ArrayList<ProgramDetail> ds = DownloadDbAdapter.getInstance(context).getAppsByCategory(-1);

		if (ds != null && ds.size() > 0) {
			for (ProgramDetail ad : ds) {

				if (ad.mType != 1) {
					String path = ad.getSavedFilePath();

					File file = new File(path);
					if (file.exists()) {
						float size = (float) file.length();
						ad.setDownloadProgress(size);
						if (size == Float.valueOf(ad.getTotalBytes())) {
							ad.setAppStatus(ProgramDetail.SUCCESS);
						} else if (ad.getAppStatus() == ProgramDetail.SUCCESS) {
							ad.setAppStatus(ProgramDetail.DOWNLOADING);
						}
					} else {

						ad.setDownloadProgress(0);
						if (ad.getAppStatus() == ProgramDetail.SUCCESS) {
							ad.setAppStatus(ProgramDetail.REDOWNLOAD);
						}
					}

					DownloadDbAdapter.getInstance(context).saveApp(ad);
				}
			}
		}

		return ds;
	}

	public void deleteDetail(Context context, ProgramDetail detail) {
		// The transfer is cancelled first, so the service stops writing before the row and the
		// file are removed.
		DownLoadManager.getInstance().cancelDownload(detail.mDownload);
		DownloadDbAdapter.getInstance(context).deleteById(detail.mId);
		deleteSavedFile(detail);
	}

	public void deleteSavedFile(ProgramDetail ad) {
		if (!TextUtils.isEmpty(ad.getSavedFilePath())) {
			File apkFile = new File(ad.getSavedFilePath());
			if (apkFile.exists()) {
				apkFile.delete();

			}
		}
	}
}
