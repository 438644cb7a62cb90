/*
 * Manages the cache settings screen: it shows the size of the image loader's disk cache, of the
 * downloaded audio and picture folders, and a storage total, and clears what the two toggles
 * select. A delete click with only the picture toggle on empties the image cache on a worker
 * thread. With the audio toggle on, it first asks for confirmation, and the dialog's positive
 * button starts a worker that cancels unfinished downloads, clears download records and removes
 * the download folders. Both paths return to the UI thread and call refreshCacheSizes, which
 * recomputes every displayed size.
 */
package com.evbedor.category.activity;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.evbedor.category.db.DownloadDbAdapter;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.utils.GetMemoryInfoUtils;
import com.evbedor.category.utils.manager.DownLoadManager;
import com.evbedor.category.widget.ToggleButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class SettingCacheActivity extends BaseActivity implements ISimpleDialogListener {

	/**
	 * Running byte total filled by accumulateFileSize; refreshCacheSizes resets it to 0 first,
	 * otherwise each refresh would add onto the previous total.
	 */
	private long cacheSize;
	private ToggleButton mp3CacheToggle;
	private ToggleButton picCacheToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_cache);

		((TextView) findViewById(R.id.title_content)).setText("缓存空间管理");
		findViewById(R.id.title_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		initToggles();

		refreshCacheSizes();
	}

	/**
	 * 初始化清理类型
	 */
	private void initToggles() {

		mp3CacheToggle = (ToggleButton) findViewById(R.id.toggle_mp3_cache);
		picCacheToggle = (ToggleButton) findViewById(R.id.toggle_pic_cache);
		//默认选择清理图片
		picCacheToggle.setToggleOn();

	}

	/**
	 * Dispatches clicks by view id. A delete needs at least one toggle on, and the audio toggle
	 * takes priority: when it is on, the picture cache is cleared later by deleteFileThread, and
	 * only if picCacheToggle is also on.
	 */
	public void thing(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.delete_cache:
			if (!mp3CacheToggle.toggleOn && !picCacheToggle.toggleOn) {
				showToast("您还没有选择要删除的条目");
				return;
			} else {
				if (mp3CacheToggle.toggleOn) {
					SimpleDialogFragment.createBuilder(SettingCacheActivity.this, getSupportFragmentManager()).setTitle("提示")
							.setMessage("该操作会删除所有已下载的文件").setPositiveButtonText(R.string.ok).setNegativeButtonText(R.string.cancel).show();
				} else {
					// Deletion runs off the UI thread, and the refresh and toast return through
					// runOnUiThread because they touch views. Failures are only logged, so the
					// success toast appears even if deletion threw.
					new Thread() {
						@Override
						public void run() {
							try {
								// 删除图片缓存,mp3暂时不删除
								File file = ImageLoader.getInstance().getDiskCache().getDirectory();
								deleteRecursively(file);
							} catch (Exception e) {
								e.printStackTrace();
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									refreshCacheSizes();
									showToast("清除成功");
								}
							});
						}
					}.start();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 更新缓存文件的尺寸
	 */
	final void refreshCacheSizes() {
		cacheSize = 0;
		try {
			// If the image loader call throws, cacheSize keeps whatever was summed so far, and the
			// label still shows that value.
			File cacheDir = ImageLoader.getInstance().getDiskCache().getDirectory();
			accumulateFileSize(cacheDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_pic_cache)).setText(Formatter.formatFileSize(SettingCacheActivity.this, cacheSize));

		((TextView) findViewById(R.id.chace_all)).setText(Formatter.formatFileSize(SettingCacheActivity.this, getSdCardCacheSize() + getMp3CacheSize()));
		String size = getMp3CacheSizeText();
		((TextView) findViewById(R.id.tv_mp3_cache)).setText(size);
	}

	/**
	 * Adds the getDirSize results for the external pictures path and the audio path. If either
	 * lookup throws, it returns the empty string and the label shows nothing.
	 */
	public String getMp3CacheSizeText() {
		String size = "";
		try {
			size = Formatter.formatFileSize(SettingCacheActivity.this, getDirSize(DownLoadManager.getInstance().getExternalPicsPath())
					+ getDirSize(DownLoadManager.getInstance().findMp3Path()));
		} catch (Exception e) {
		}
		return size;
	}

	/**
	 * 获取SD卡根目录的存储大小
	 * @return
	 */
	private long getSdCardCacheSize() {
		long out = 0;
		try {
			out = GetMemoryInfoUtils.getStorageSize(this, Environment.getExternalStorageDirectory().getAbsolutePath());
		} catch (Exception e) {
		}
		return out;
	}

	/**
	 * Strips the known audio-folder suffixes so the storage size is taken for the volume holding
	 * the folder; for example, a path ending in /Android/data/com.evbedor.category/files/mp3 is
	 * cut back to the part before that suffix. Returns 0 when the path is empty or any call
	 * throws.
	 */
	private long getMp3CacheSize() {
		long out = 0;
		try {
			String mp3Path = DownLoadManager.getInstance().findMp3Path();
			if (!TextUtils.isEmpty(mp3Path)) {
				out = GetMemoryInfoUtils.getStorageSize(this, mp3Path.replace("/Android/data/com.evbedor.category/files/mp3", "").replace(
						"/.kekeBBC/mp3", ""));
			}
		} catch (Exception e) {
		}
		return out;
	}

	/**
	 * 获取目录大小
	 * @param dir
	 * @return directory's size
	 */
	private long getDirSize(String dir) {
		long dirSize = 0;
		if (!TextUtils.isEmpty(dir)) {
			File dirFile = new File(dir);
			if (dirFile.listFiles() == null) {
				return dirSize;
			}
			for (File file : dirFile.listFiles()) {
				if (file.isDirectory()) {
					dirSize += getDirSize(file.getAbsolutePath());
				} else {
					dirSize += file.length();
				}
			}
		}
		return dirSize;
	}

	/**
	 * 递归累加目录下文件的大小
	 * 
	 * @param dir
	 */
	private void accumulateFileSize(File dir) {
		if (dir.listFiles() == null) {
			return;
		}
		for (File child : dir.listFiles()) {
			if (child.isDirectory()) {
				accumulateFileSize(child);
			}
			cacheSize += child.length();
		}
	}

	/**
	 * 删除文件夹及里面的数据
	 * @param path
	 */
	private void deleteFolder(String path) {
		if (!TextUtils.isEmpty(path)) {
			File folder = new File(path);
			try {
				deleteRecursively(folder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 递归删除目录下的所有文件及子目录下所有文件
	 * @param f 将要删除的文件目录
	 */
	private void deleteRecursively(File f) {

		if (f.listFiles() == null) {
			return;
		}
		for (File child : f.listFiles()) {
			if (child.isDirectory()) {
				deleteRecursively(child);
			}
			boolean isDelete = child.delete();
			Log.e("TAG", "is delete " + isDelete);
		}
	}

	/**
	 * Reached from the confirmation dialog shown in thing. It shows a progress dialog, which the
	 * worker closes on the UI thread when it finishes.
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		showProgressDialog();
		new deleteFileThread().start();
	}

	/**
	 * Order matters: unfinished downloads are cancelled before their records are cleared and their
	 * folders deleted. A failed cancel is logged and skipped so the remaining ones still run.
	 */
	public class deleteFileThread extends Thread {
		@Override
		public void run() {

			DownloadDbAdapter dbAdapter = DownloadDbAdapter.getInstance(getApplicationContext());
			ArrayList<ProgramDetail> apps = dbAdapter.getUnfinishedApps();
			if (apps != null) {
				DownLoadManager manager = DownLoadManager.getInstance();
				for (int i = 0; i < apps.size(); i++) {
					try {
						manager.cancelDownload(apps.get(i).mDownload);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			dbAdapter.clearAllApps();
			dbAdapter.clearCategories();

			try {
				// 删除下载目录
				String imagePath = DownLoadManager.getInstance().getExternalPicsPath().replace("/mp3", "");
				deleteFolder(imagePath);
				// 删除mp3缓存
				String mp3Path = DownLoadManager.getInstance().findMp3Path();
				deleteFolder(mp3Path);

				// The picture toggle is read from this worker thread; when it is on, the image
				// cache is emptied in the same pass.
				if (picCacheToggle.toggleOn) {
					// 删除图片缓存
					File file = ImageLoader.getInstance().getDiskCache().getDirectory();
					deleteRecursively(file);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Closes the progress dialog and refreshes the sizes on the UI thread, even if a
			// deletion step threw.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					closeProgressDialog();
					refreshCacheSizes();
					showToast("清除成功");
				}
			});
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}
}
