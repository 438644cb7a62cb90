/*
 * Manages APK packages for the app: it checks whether packages are installed, starts install,
 * uninstall and launch screens through system intents, and deletes cached APK files. A single
 * instance is created on first use and holds the application context and the APK cache folder, so
 * file names passed to the cache methods are taken as relative to that folder. Download records
 * from DownloadDbAdapter are reconciled with the installed packages and the files on disk in
 * refreshDownloadStatus. syncDetailsStatus then copies that reconciled state onto a caller's list
 * of ProgramDetail items.
 */
package com.evbedor.category.utils.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.KekeApplication;
import com.evbedor.category.R;
import com.evbedor.category.db.DownloadDbAdapter;
import com.evbedor.category.entity.ProgramDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkManager {

	/**
	 * Created on the first getInstance call and reused after that, so apkDir is computed only once
	 * per process.
	 */
	private static ApkManager instance = null;
	public static ArrayList<String> packageNames = new ArrayList<String>();
	private Context appContext;
	private String apkDir = "";
	private static int retryCount = 0;

	/**
	 * Status codes stored on ProgramDetail. The code below also uses 4, 5 and 6: 6 marks an
	 * installed package, and 4 marks a file whose length equals the expected total bytes.
	 */
	public class ApkStatus {
		public static final int STATUS_PAUSED = 1;
		public static final int STATUS_WAITING = 0;
		public static final int STATUS_CANCELLED = 3;
		public static final int STATUS_DOWNLOADING = 2;
	}

	private ApkManager() {
		appContext = KekeApplication.getInstance().getApplicationContext();
		// The folder is the cache root plus two string resources joined with no separator between
		// them, so the CachePath resource must supply any separator it needs.
		apkDir = CacheManager.getCacheRoot(appContext, false) + File.separator
				+ appContext.getResources().getString(R.string.CachePath)
				+ appContext.getResources().getString(R.string.ApkPathPics);
	}

	public static ApkManager getInstance() {
		if (instance == null)
			instance = new ApkManager();
		return instance;
	}

	public String getApkDir() {
		return apkDir;
	}

	/**
	 * Returns 6 when PackageManager finds the package, 3 if an unexpected exception escapes, and 0
	 * otherwise, including for an empty name. A missing package is caught inside the method and
	 * leaves the result at 0.
	 */
	public int getInstallStatus(Context context, String packageName, int versionCode) {
		int appStatus = 0;
		try {
			if (!TextUtils.isEmpty(packageName)) {
				PackageManager pm = context.getPackageManager();
				PackageInfo packageInfo = null;
				if(pm != null) {
					try {
						packageInfo = pm.getPackageInfo(packageName, 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					if (packageInfo != null) {
						appStatus = 6;
					}
				}
			}
		} catch (Exception e) {
			appStatus = 3;
			e.printStackTrace();
		}
		return appStatus;
	}

	public void verifyApkInCache(Context context, String fullName) {
		StringBuffer sb = new StringBuffer();
		sb.append(apkDir).append(File.separator).append(fullName);
		String filePath = sb.toString();
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath,
				PackageManager.GET_ACTIVITIES);
		// the parsed archive info is not used further
		if (packageInfo != null) {
		}
	}

	public void verifyApkInDir(Context context, String fullName, String dir) {
		StringBuffer sb = new StringBuffer();
		sb.append(dir).append(File.separator).append(fullName);
		String filePath = sb.toString();
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath,
				PackageManager.GET_ACTIVITIES);
		// the parsed archive info is not used further
		if (packageInfo != null) {
		}
	}

	public void installApkFromCache(Context context, String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets this start from a non-Activity context such as the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(apkDir + File.separator
				+ fileName)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public void installApkFromDir(Context context, String fileName, String dir) {
		StringBuffer sb = new StringBuffer();
		sb.append(dir).append(File.separator).append(fileName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(sb.toString())),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public void installApkByPath(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		try {
			// Passes this app's own uid to the installer. If the lookup fails, the extra is simply
			// left out and the install still starts.
			intent.putExtra(Intent.EXTRA_UID, context.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							PackageManager.GET_SIGNATURES).applicationInfo.uid);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		intent.setDataAndType(Uri.parse("file://" + path),
				"application/vnd.android.package-archive");
		if(context instanceof BaseActivity) {
			BaseActivity activity = (BaseActivity)context;
			activity.startActivity(intent, false);
		} else
			context.startActivity(intent);
	}

	/**
	 * 卸载应用
	 */
	public void uninstallPackage(Context context, String packageName) {
		StringBuffer sb = new StringBuffer();
		// ACTION_DELETE expects a package: URI, for example package:com.example.app.
		sb.append("package:").append(packageName);
		Uri packageUri = Uri.parse(sb.toString());
		Intent it = new Intent(Intent.ACTION_DELETE, packageUri);
		context.startActivity(it);
	}

	/**
	 * 启动应用
	 */
	public void launchPackage(Context context, String packageName) {
		Intent intent;
		try {
			// Any exception while resolving or starting the launch intent is shown as a long toast
			// instead of propagating.
			intent = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
		
			if(context instanceof BaseActivity) {
				BaseActivity activity = (BaseActivity)context;
				activity.startActivity(intent, false);
			} else
				context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, "没有安装", Toast.LENGTH_LONG).show();
		}
	}

	public void syncDetailsStatus(ArrayList<ProgramDetail> apps) {
		try {
			// Taken once, before the loop, so every item is compared against the same refreshed
			// snapshot of pending downloads.
			ArrayList<ProgramDetail> downloadingApps = ApkManager.getInstance()
					.refreshDownloadStatus(appContext);
			if (apps != null && apps.size() > 0) {
				for (ProgramDetail p : apps) {
					// Reset first so an item that matches no installed package and no download
					// record ends at 0.
					p.setAppStatus(0);
					int appStatus = getInstallStatus(appContext,
							p.getPackageName(), p.getVersionCode());
					// An installed package skips the download merge, and its progress is set to
					// the full size. For example, totalBytes "2048" gives a progress of 2048.0.
					if (appStatus == 6) {
						p.setAppStatus(appStatus);
						p.setDownloadProgress(Float.valueOf(p.getTotalBytes()));
						continue;
					} else {
						if (appStatus != 5)
							appStatus = 0;
						else
							p.setAppStatus(5);
					}

					if (downloadingApps != null && downloadingApps.size() > 0) {
						for (ProgramDetail dl : downloadingApps) {
							// Matches by mId. If several records share an id, the last one in the
							// list wins.
							if (dl.mId.equals(p.mId)) {
								p.setAppStatus(dl.getAppStatus());
								p.setDownloadProgress(dl.getDownloadProgress());
								p.setDownloadTime(dl.getDownloadTime());
								p.setSavedFilePath(dl.getSavedFilePath());
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any failure, including a totalBytes string that does not parse, reaches the caller
			// as an unchecked exception.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Loads every pending record, derives its status from the installed state and from the saved
	 * file's length, and writes each record back. The same list is returned for callers to merge.
	 */
	public ArrayList<ProgramDetail> refreshDownloadStatus(Context context) {
		ArrayList<ProgramDetail> details = DownloadDbAdapter.getInstance(
				context).getPendingApps();
		if (details != null && details.size() > 0) {
			ProgramDetail p = null;
			for (int i = 0; i < details.size(); i++) {
				p = details.get(i);
				int value = getInstallStatus(context, p.getPackageName(),
						p.getVersionCode());
				if (value == 6) {
					p.setAppStatus(6);
					p.setDownloadProgress(Float.valueOf(p.getTotalBytes()));
				} else if (value == 5) {
					// Progress is updated from the file only for the statuses listed here. Any
					// other status is overwritten with 5.
					if (p.getAppStatus() == 4
							|| p.getAppStatus() == ApkStatus.STATUS_DOWNLOADING
							|| p.getAppStatus() == ApkStatus.STATUS_PAUSED
							|| p.getAppStatus() == ApkStatus.STATUS_CANCELLED) {
						String filePath = p.getSavedFilePath();
						File f = new File(filePath);
						if (f.exists()) {
							float size = f.length();
							p.setDownloadProgress(size);
							// totalBytes is parsed as a float and compared exactly. A 1024-byte
							// file with totalBytes "1024" becomes 4, while 512 bytes moves a
							// status of 4 back to 1 and leaves other statuses unchanged.
							if (size == Float.valueOf(p.getTotalBytes())) {
								p.setAppStatus(4);
							} else {
								if (p.getAppStatus() == 4)
									p.setAppStatus(1);
							}
						} else {
							p.setDownloadProgress(0.0F);
							if (p.getAppStatus() == 4)
								p.setAppStatus(5);
						}
					} else
						p.setAppStatus(5);
				} else {
					ApkManager.getInstance().getApkDir();
					String filePath = p.getSavedFilePath();
					File f = new File(filePath);
					if (f.exists()) {
						float size = f.length();
						p.setDownloadProgress(size);
						if (size == Float.valueOf(p.getTotalBytes())) {
							p.setAppStatus(4);
						} else {
							if (p.getAppStatus() == 4)
								p.setAppStatus(1);
						}
					} else {
						p.setDownloadProgress(0.0F);
						// The file is gone, so a record marked complete (4) or installed (6) falls
						// back to 3, the cancelled code.
						if (p.getAppStatus() == 4
								|| p.getAppStatus() == 6)
							p.setAppStatus(3);
					}
				}

				// Every record is saved back whether or not it changed, so the database always
				// reflects this pass.
				DownloadDbAdapter.getInstance(context).saveApp(p);
			}
		}

		return details;
	}

	/**
	 * 取得已经安装的应用
	 * 
	 * @param isExclude
	 *            是否排除当前软件
	 */
	public ArrayList<ProgramDetail> getInstalledApps(boolean isExclude) {
		// Stays null when there is no application context. Otherwise it is a list that may be
		// partly filled if an exception stops the scan.
		ArrayList<ProgramDetail> details = null;
		if (appContext != null) {
			details = new ArrayList<ProgramDetail>();
			List<PackageInfo> infos = null;
			try {
				infos = appContext.getPackageManager().getInstalledPackages(0);
				String appPackageName = appContext.getPackageName();
				int version = 0;
				for (PackageInfo info : infos) {
					if (info == null)
						continue;
					ProgramDetail p = new ProgramDetail();
					String title = "";
					String versionName = "";
					String packageName = "";
					ApplicationInfo applicationInfo = info.applicationInfo;
					// Drops system packages by testing the FLAG_SYSTEM bit, so only user-installed
					// apps are listed.
					if (applicationInfo != null
							&& (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
						versionName = info.versionName;
						packageName = info.packageName;
						version = info.versionCode;
						// When isExclude is true, this app's own package is left out of the
						// result.
						if (isExclude && packageName != null
								&& packageName.equals(appPackageName))
							continue;
						title = applicationInfo.loadLabel(
								appContext.getPackageManager()).toString();
						applicationInfo.loadIcon(appContext
								.getPackageManager());

						String apkFilePath = applicationInfo.publicSourceDir;

						File f = new File(apkFilePath);
						// The size is the byte length of the installed APK at publicSourceDir,
						// stored as a decimal string in totalBytes.
						int size = (int) f.length();
						p.setTotalBytes(String.valueOf(size));

						p.mTitle = title;
						p.setPackageName(packageName);
						p.setVersionCode(version);
						p.versionName = versionName;
						details.add(p);
					}
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}

		return details;
	}

	public void refreshAsync(final Context context) {
		// Runs the database and file reconciliation off the calling thread. The returned list is
		// discarded, so only the saved records change.
		Thread t = new Thread() {
			public void run() {
				refreshDownloadStatus(context);
				super.run();
			}
		};
		t.start();
	}

	public boolean hasCachedApk(Context context, String fileName) {
		// The .apk suffix is added here, so callers pass the bare name.
		String f = CacheManager.findCachedFile(context, apkDir, fileName + ".apk");
		if(f != null)
			return true;
		return false;
	}

	public void clearDownloads(Context context, boolean isIncludeFile) {
		if (isIncludeFile) {
			ArrayList<ProgramDetail> apps = DownloadDbAdapter.getInstance(
					context).getPendingApps();
			if (apps != null && apps.size() > 0) {
				for (ProgramDetail p : apps) {
					// Files are removed only for records with statuses 4, 6 or 5, and are named
					// from the package name plus .apk inside apkDir.
					if (p.getAppStatus() == 4
							|| p.getAppStatus() == 6
							|| p.getAppStatus() == 5)
						deleteApkFile(p.getPackageName() + ".apk");
				}
			}
		}
		// Finished records are deleted whether or not the files were removed first.
		DownloadDbAdapter.getInstance(appContext).deleteFinishedApps();
	}

	public void removeProgram(Context context, ProgramDetail p) {
		String downloadId = p.mDownload;
		// The active download is cancelled before its record and file are removed, so it stops
		// writing to a file that is about to be deleted.
		DownLoadManager.getInstance().cancelDownload(downloadId);
		DownloadDbAdapter.getInstance(context).deleteApp(p.mId);
		deleteApkFile(p.getPackageName() + ".apk");
	}

	public void deleteApkFile(String fullName) {
		StringBuffer sb = new StringBuffer();
		sb.append(apkDir).append(File.separator).append(fullName);
		String filePath = sb.toString();

		File f = new File(filePath);
		// A missing file is ignored, and the result of delete is not checked.
		if (f.exists())
			f.delete();

	}

	public boolean isNewerVersion(ProgramDetail latestProgram,
			ProgramDetail curProgram) {
		boolean result = false;
		// Returns true only when the latest version code is strictly greater, for example 12
		// against 11. Equal codes or a null argument give false.
		if (latestProgram != null && curProgram != null) {
			int newVersion = latestProgram.getVersionCode();
			int curVersion = curProgram.getVersionCode();
			if (newVersion > curVersion)
				result = true;
		}
		return result;
	}

}
