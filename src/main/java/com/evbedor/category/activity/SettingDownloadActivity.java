/*
 * Drives download, unpacking and removal of an offline dictionary database from one button. A
 * click deletes the database when it exists. Otherwise it unpacks a previously downloaded archive
 * larger than 8 MB on a worker thread, or fetches a JSON descriptor, takes its download URL and
 * starts UpdateService to fetch the archive. After unpacking, the handler checks for the database
 * and either switches the button to delete, or removes the archive and clicks again to download
 * afresh. A broadcast receiver, registered only while the screen is resumed, switches the button
 * on the word-download success action.
 */
package com.evbedor.category.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.evbedor.category.constant.Address;
import com.evbedor.category.db.WordOfflineDbHelper;
import com.evbedor.category.service.UpdateService;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.Un7z;
import com.evbedor.category.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

import java.io.File;

public class SettingDownloadActivity extends BaseActivity implements View.OnClickListener{

	WordOfflineDbHelper dbHelper;
	Handler handler;
	TextView downloadButton;
	private DownloadReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_download2);
		// Sets the isSettingWord preference to true every time this screen is created.
		SPUtil.put("isSettingWord", true);

		((TextView) findViewById(R.id.title_content)).setText("离线词典下载");
		findViewById(R.id.title_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		downloadButton = (TextView)findViewById(R.id.download1);
		downloadButton.setOnClickListener(this);

		dbHelper = new WordOfflineDbHelper(this);
		// Runs on the UI thread, which created it, after the extraction worker posts message 0.
		// The message content is ignored; only the database check decides the outcome.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (dbHelper.databaseExists()) {
					showToast("下载完成");
					//把下载按钮换成删除
					downloadButton.setText("删除");
				} else {
					// Extraction gave no database, so the archive is removed and onClick runs
					// again. With the file gone, the size check fails and a fresh download starts.
					String path = Environment.getExternalStorageDirectory().getPath() + "/.keke/app/离线词典.apk";
					new File(path).delete();
					onClick(downloadButton);
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (dbHelper.databaseExists()) {
			//如果数据库存在,删除
			deleteOfflineDictionary();
		} else {
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				//空间不足,提示下载异常
				showToast("sd卡不可用或存储空间不足,请检查");
				return;
			}
			final String dictionaryFile = Environment.getExternalStorageDirectory().getPath() + "/.keke/app/离线词典.apk";
			boolean isExists = false;
			// The threshold is 1024 * 1024 * 8 = 8,388,608 bytes, and the file must exceed it. A
			// smaller or missing file counts as incomplete and is downloaded again.
			File temp = new File(dictionaryFile);
			//如果已下载,并且文件大于8M，视为下载完成，不需要重复下载直接解压
			if (temp.exists() && temp.isFile() && temp.length() > 1024 * 1024 * 8) {
				isExists = true;
			}
			if (isExists) {
				new Thread() {
					@Override
					public void run() {
						//如果文件存在,执行解压
						String path = getFilesDir().getParent() + "/databases";
						// Unpacks into the app's databases folder, the sibling of getFilesDir()
						// where deleteOfflineDictionary later removes WORD.db, then notifies the
						// handler.
						Un7z.extract(dictionaryFile, path);
						handler.sendEmptyMessage(0);
					}
				}.start();
			} else {
				showProgressDialog();
				// Only the descriptor JSON is fetched here; UpdateService downloads the archive
				// itself.
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.GET, "http://api.wordapp.example/app/new/worddown.json",
						new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						closeProgressDialog();
						// Code 0 is treated as no network, 500 and above as a server error, and
						// any other code as a generic error. The progress dialog is closed before
						// each case.
						if (e.getExceptionCode() == 0) {
							showTipsDefault("世界上最遥远的距离就是没网,检查设置");
						} else if (e.getExceptionCode() >= 500) {
							showToast("服务端错误,错误码:" + e.getExceptionCode());
						} else {
							showToast("其他错误,错误码:" + e.getExceptionCode());
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						closeProgressDialog();
						//获取url
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String netUrl = json.optString("wordurl");
							if(!TextUtils.isEmpty(netUrl)){
								// Spaces become %20 before the URL is stored in the shared static
								// field. If wordurl is missing, empty or the parse fails, the
								// service gets the previous Address.wordDatabaseUrl value.
								Address.wordDatabaseUrl = netUrl.replaceAll(" ","%20");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							//启动下载
							Intent intent = new Intent(SettingDownloadActivity.this, UpdateService.class);
							intent.putExtra("app_name", "离线词典");
							intent.putExtra("server_url", Address.wordDatabaseUrl);
							startService(intent);
						} catch (Exception e) {
							Utils.showToast("下载失败");
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	/**
	 * The button returns to download only when WORD.db was actually deleted. The downloaded
	 * archive is removed either way, so the next click starts a full download.
	 */
	private void deleteOfflineDictionary(){

		//删除在安装路径下的数据库
		String databasePath = getFilesDir().getParent() + "/databases/WORD.db";
		File databaseFile = new File(databasePath);
		try {
			if (databaseFile.delete()) {
				showToast("删除成功");
				downloadButton.setText("下载");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		//删除已经下载的文件
		String apkPath = Environment.getExternalStorageDirectory().getPath() + "/.keke/app/离线词典.apk";
		File apkFile = new File(apkPath);
		try{
			apkFile.delete();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (dbHelper.databaseExists()) {
			downloadButton.setText("删除");
		}

		// A new receiver is registered on every resume and unregistered in onPause, keeping the
		// registrations paired. Broadcasts sent while paused are missed, but the database check
		// above still sets the button on the next resume.
		receiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evbedor.category.download.word.success");
		registerReceiver(receiver,filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	public class DownloadReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			//把下載按鈕換成刪除
			downloadButton.setText("删除");
		}
	}
}
