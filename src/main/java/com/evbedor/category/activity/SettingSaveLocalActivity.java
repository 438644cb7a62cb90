/*
 * Lets the user choose whether downloads go to the phone's primary storage or to a second storage
 * volume, and shows free space for each. onCreate picks the layout once. The two-choice layout,
 * with click listeners, is used only when a second volume is found: a non-null second entry from
 * getExternalFilesDirs on API 19 and later, or a writable DevMountInfo external path before that.
 * Every other case gets the default layout. Each onResume reloads capacities on a background
 * thread and posts them back with runOnUiThread. It also marks the current choice from the
 * "savaPathIsExternal" preference, which onClick writes.
 */
package com.evbedor.category.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.evbedor.category.utils.DevMountInfo;
import com.evbedor.category.utils.GetMemoryInfoUtils;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.manager.DownLoadManager;

import java.io.File;

/**
 * 保存本地的设置activity
 */
public class SettingSaveLocalActivity extends BaseActivity implements
		OnClickListener {

	private View				phoneLayout;				//选择手机存储空间的控件
	private View				phoneCheckImage;
	private TextView			phoneDirText;
	TextView					phoneCapacityText;			//手机存储剩余空间
	ProgressBar					phoneProgressBar;
	private TextView			phoneLocationText;

	private View				sdcardLayout;				//选择SD空间的控件
	private View				sdcardCheckImage;
	private TextView			sdcardDirText;
	TextView					sdcardCapacityText;			//外置SD剩余空间
	ProgressBar					sdcardProgressBar;
	private TextView			sdcardLocationText;

	/**
	 * Filled only on API 19 and later, so it stays null below that, where refreshStorage is never
	 * called. Index 0 is the primary volume and index 1 the second one; an entry may be null when
	 * that volume is not available.
	 */
	File[]						externalDirs;

	@TargetApi(19)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Written on every creation of the screen, before any layout decision.
		SPUtil.put("isSettingLocal", true);
		//系统版本大于等于4.4
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			//获取应用在各存储卷上的外部文件目录
			externalDirs = getExternalFilesDirs("");
			// The three default-layout branches cover no directories, only the primary one, or a
			// null second entry. For example, an array of length 2 whose index 1 is null still
			// gets the single-option layout and no click listeners.
			if (externalDirs == null || externalDirs.length == 0) {
				setContentView(R.layout.activity_download_default_dir);
				bindViews();
			} else {
				if (externalDirs.length == 1) {
					setContentView(R.layout.activity_download_default_dir);
					bindViews();
				} else {
					if (externalDirs[1] == null) {
						setContentView(R.layout.activity_download_default_dir);
						bindViews();
					} else {
						setContentView(R.layout.activity_download_dir);
						bindViews();
						bindClickListeners();
					}
				}

			}
		} else {
			DevMountInfo.DevInfo info = DevMountInfo.getInstance().getExternalInfo();
			File file = null;

			// new File throws when the path is null, so any exception here leaves file null and
			// falls through to the default layout.
			try {
				file = new File(info.getPath());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (file == null || !file.canWrite()) {
				setContentView(R.layout.activity_download_default_dir);
				bindViews();
			} else {
				setContentView(R.layout.activity_download_dir);
				bindViews();
				bindClickListeners();
			}
		}

		// The title lookup runs after whichever layout was inflated, because findViewById needs
		// the content view to be set first.
		TextView actionName = (TextView) findViewById(R.id.title_content);
		actionName.setText("下载位置设置");

		findViewById(R.id.title_goback).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Must run after setContentView. The loaders and onClick read these fields later, so both
	 * layouts go through this method.
	 */
	private void bindViews() {
		phoneLayout = this.findViewById(R.id.locationSeleted);
		phoneCheckImage = this.findViewById(R.id.imgPhoneSelected);
		phoneDirText = (TextView) this.findViewById(R.id.setLocalDownloadDir);
		phoneCapacityText = (TextView) this.findViewById(R.id.phoneCapacity);
		phoneLocationText = (TextView) this.findViewById(R.id.phoneLoaction);
		phoneProgressBar = (ProgressBar) this
				.findViewById(R.id.loactionProcessBar);

		sdcardLayout = this.findViewById(R.id.sdcardSeleted);
		sdcardCheckImage = this.findViewById(R.id.imgSdcardSelected);
		sdcardDirText = (TextView) this.findViewById(R.id.setSdcardDownloadDir);
		sdcardCapacityText = (TextView) this.findViewById(R.id.sdcardCapacity);
		sdcardLocationText = (TextView) this.findViewById(R.id.sdcardLoaction);
		sdcardProgressBar = (ProgressBar) this.findViewById(R.id.sdcardProcessBar);
	}

	/**
	 * Called only for the two-choice layout, so taps in the default layout change nothing.
	 */
	private void bindClickListeners() {
		this.phoneLayout.setOnClickListener(this);
		this.sdcardLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Mirrors the API split in onCreate, so capacities and the selection are re-read each time
		// the screen returns to the foreground.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			refreshStorage();
		} else {
			refreshLegacyStorage();
		}
	}

	private void refreshLegacyStorage() {
		// Nothing is loaded unless primary external storage is mounted. An empty mount path
		// updates nothing and shows no toast. A non-writable path shows only phone capacity, and a
		// writable one loads both volumes plus the location and selection views.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			DevMountInfo.DevInfo info = DevMountInfo.getInstance().getExternalInfo();

			if (!TextUtils.isEmpty(info.getPath())) {
				File file = new File(info.getPath());
				if (!file.canWrite()) {
					loadPhoneStorageInfo();
				} else {
					loadPathCapacity(info.getPath());
					updateLocationViews();
				}
			}
		} else {
			showToast("SD卡不可用");
		}
	}

	private void refreshStorage() {
		// Applies the same cases as onCreate to the cached externalDirs. Only the two-volume case
		// refreshes the location text and the check marks.
		if (externalDirs == null || externalDirs.length == 0) {
			showToast("无可存储空间");
		} else {
			if (externalDirs.length == 1) {
				//只有内置存储卡
				loadPhoneStorageInfo();
			} else {
				if (externalDirs[1] == null) {
					loadPhoneStorageInfo();
				} else {
					//内置和外置存储卡  实时更新  存储位置和存储空间显示
					loadBothStorageInfo();
					updateLocationViews();
				}
			}
		}
	}

	//只有内置存储卡的情况下 加载显示内置卡存储空间
	private void loadPhoneStorageInfo() {
		// The storage query runs off the UI thread and the views are touched only inside
		// runOnUiThread. Index 0 of the result is shown as text and index 1 is parsed as the
		// progress value. A null result leaves the views unchanged. If index 1 is not numeric, the
		// text is already set before the exception is caught.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				final String[] result = GetMemoryInfoUtils.formatMemoryInfo(GetMemoryInfoUtils.getMemoryInfo(SettingSaveLocalActivity.this, dirPath, true));
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (null != result) {
							try {
								String s = result[0];
								phoneCapacityText.setText(s);
								phoneProgressBar.setProgress(Integer.valueOf(result[1]));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

			}
		}).start();

	}

	//更新显示 存储位置
	private void updateLocationViews() {
		// Both location labels always show a path. The selection styling then follows the saved
		// preference, using the same highlight color and grey as onClick, so the marks match what
		// onClick last stored.
		String phonepath = DownLoadManager.getInstance().getExternalPicsPath();
		String sdpath = DownLoadManager.getInstance().findMp3Path();
		phoneLocationText.setText("存储位置:" + phonepath);
		sdcardLocationText.setText("存储位置:" + sdpath);

		if (SPUtil.get("savaPathIsExternal", false)) {
			phoneCheckImage.setVisibility(View.GONE);
			sdcardCheckImage.setVisibility(View.VISIBLE);
			phoneDirText.setTextColor(0xFF666666);
			sdcardDirText.setTextColor(0xFFFF7200);
		} else {
			phoneCheckImage.setVisibility(View.VISIBLE);
			sdcardCheckImage.setVisibility(View.GONE);
			phoneDirText.setTextColor(0xFFFF7200);
			sdcardDirText.setTextColor(0xFF666666);
		}
	}

	//内置和外置存储卡 加载显示 卡存储空间
	private void loadBothStorageInfo() {
		// The primary volume is measured at getExternalStorageDirectory and the second at
		// externalDirs[1]. Each result array is applied in its own try block, so a failure on one
		// volume does not stop the other from updating.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				final String[] data = GetMemoryInfoUtils.formatMemoryInfo(GetMemoryInfoUtils.getMemoryInfo(SettingSaveLocalActivity.this, dirPath, true));
				String path1 = externalDirs[1].getAbsolutePath();
				final String[] data1 = GetMemoryInfoUtils.formatMemoryInfo(GetMemoryInfoUtils.getMemoryInfo(SettingSaveLocalActivity.this, path1, true));
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (null != data) {
							try {
								String s = data[0];
								phoneCapacityText.setText(s);
								phoneProgressBar.setProgress(Integer.valueOf(data[1]));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if (null != data1) {
							try {
								String s = data1[0];
								sdcardCapacityText.setText(s);
								sdcardProgressBar.setProgress(Integer.valueOf(data1[1]));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

			}
		}).start();
	}

	//计算指定路径的存储空间 sd卡或手机
	public void loadPathCapacity(final String path) {
		// Same flow as loadBothStorageInfo, except the second path comes from the caller, which is
		// the DevMountInfo mount path on the pre-API-19 route.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				final String[] phoneStorage = GetMemoryInfoUtils.formatMemoryInfo(GetMemoryInfoUtils.getMemoryInfo(SettingSaveLocalActivity.this, dirPath, true));
				final String[] sdCardStorage = GetMemoryInfoUtils.formatMemoryInfo(GetMemoryInfoUtils.getMemoryInfo(SettingSaveLocalActivity.this, path, true));
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (null != phoneStorage) {
							try {
								String s = phoneStorage[0];
								phoneCapacityText.setText(s);
								phoneProgressBar.setProgress(Integer.valueOf(phoneStorage[1]));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (null != sdCardStorage) {
							try {
								String s = sdCardStorage[0];
								sdcardCapacityText.setText(s);
								sdcardProgressBar.setProgress(Integer.valueOf(sdCardStorage[1]));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}).start();

	}

	@Override
	public void onClick(View v) {
		// Matches by view identity against the two option layouts. The check mark and text colors
		// change at once and the choice is persisted: false means phone storage, true means the
		// second volume.
		if (v == phoneLayout) {
			phoneCheckImage.setVisibility(View.VISIBLE);
			sdcardCheckImage.setVisibility(View.GONE);
			phoneDirText.setTextColor(0xFFFF7200);
			sdcardDirText.setTextColor(0xFF666666);
			SPUtil.put("savaPathIsExternal", false);
		} else if (v == sdcardLayout) {
			phoneCheckImage.setVisibility(View.GONE);
			sdcardCheckImage.setVisibility(View.VISIBLE);
			phoneDirText.setTextColor(0xFF666666);
			sdcardDirText.setTextColor(0xFFFF7200);
			SPUtil.put("savaPathIsExternal", true);
		}
	}
}
