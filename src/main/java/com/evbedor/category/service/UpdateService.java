/*
 * Downloads an archive from the URL given in the start intent, extracts it into the app's
 * databases directory, and shows progress in a single ongoing notification. onStartCommand reads
 * the extras, prepares the download path through FileUtils, posts the notification, then starts a
 * worker thread. showNotification must run first, because downloadFile and the handler update the
 * fields it sets. The worker streams the file in downloadFile, extracts it with Un7z, and sends
 * MSG_DOWNLOAD_OK or MSG_DOWNLOAD_ERROR to a handler on the starting thread, which finishes the
 * notification and stops the service.
 */
package com.evbedor.category.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.evbedor.category.MainActivity;
import com.evbedor.category.R;
import com.evbedor.category.utils.FileUtils;
import com.evbedor.category.utils.Un7z;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service{
	
	/**
	 * Used for both the connect and the read timeout, so a stalled connection or read fails after
	 * 10 seconds.
	 */
	private static final int TIMEOUT_MS = 10*1000;
	private static final int MSG_DOWNLOAD_ERROR = 0;
	private static final int MSG_DOWNLOAD_OK = 1;
	public static final String ACTION_DOWNLOAD_SUCCESS = "com.evbedor.category.download.word.success";
	NotificationManager notificationManager;
	/**
	 * Every notify and cancel uses this same id, so each progress update replaces the one
	 * notification rather than adding another.
	 */
	int notificationId = 0;
	Notification notification;
	RemoteViews notificationView;
	Intent mainIntent;
	PendingIntent pendingIntent;
	String appName;
	String serverUrl = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
    @Override
    @SuppressWarnings("deprecation")
	public int onStartCommand(Intent intent, int flags, int startId) {
    	// Any failure here, including a null intent, stops the service before any download thread
    	// exists.
    	try {
    		//app_name
			appName=intent.getStringExtra("app_name");
			Log.i("ac", "app_name-->"+appName);
			//server_url
			serverUrl = intent.getStringExtra("server_url");
			//初始化下载路径
			FileUtils.initDownloadPath(appName);
			showNotification();
			startDownloadThread();
			
		} catch (Exception e) {
			System.out.println("关闭服务");
			stopSelf();
        }
    	
    	return super.onStartCommand(intent, flags, startId);
    }
	
	public void startDownloadThread(){
		System.out.println("---------->createThread");
		Log.i("ac", "createThread-->");

		// The handler is created on the thread that calls this method, so handleMessage runs there
		// while the worker thread only sends messages to it.
		final Handler handler = new Handler(new Handler.Callback(){
			@Override
			public boolean handleMessage(Message msg) {
				Log.i("ac", "handler-->"+msg.what);
				switch (msg.what) {
				case MSG_DOWNLOAD_ERROR:
					System.out.println("---------->DOWN_ERROR");
					// On failure the notification stays but can now be dismissed, and tapping it
					// opens MainActivity through the stored pending intent.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.tickerText = appName;
					notification.contentIntent = pendingIntent;
					notificationManager.notify(notificationId, notification);
					stopSelf();
					break;
				case MSG_DOWNLOAD_OK:
					System.out.println("---------->DOWN_OK");
					// On success the progress notification is removed and ACTION_DOWNLOAD_SUCCESS
					// is broadcast so registered receivers learn the download finished.
					notificationManager.cancel(notificationId);
					Toast.makeText(UpdateService.this, "下载成功", Toast.LENGTH_SHORT).show();
					Intent it = new Intent();
					it.setAction(ACTION_DOWNLOAD_SUCCESS);
					sendBroadcast(it);
					stopSelf();
					break;
				default:
					System.out.println("---------->default");
					stopSelf();
					break;
				}
				return true;
			}
		});
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {	
					Log.i("ac", "Runnable-->");
					long downloadSize = downloadFile(serverUrl, FileUtils.archiveFile.toString());
					Log.i("ac", "downloadSize-->"+downloadSize);
					if(downloadSize > 0){
						Log.i("ac", "ok-->"+downloadSize);
						// The parent of the files directory is the app's data directory, so
						// extraction targets its databases folder.
						String targetDir = getFilesDir().getParent()+"/databases";
						boolean extracted = Un7z.extract(FileUtils.archiveFile.getPath(),targetDir);
						System.out.println(extracted);
						
						Message msg = new Message();
						// The extractor's boolean result picks the message, so a completed
						// download that fails to extract is still reported as an error.
						msg.what = extracted ? MSG_DOWNLOAD_OK : MSG_DOWNLOAD_ERROR;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Log.i("ac", "file-->"+e);
					e.printStackTrace();
					Message msg = new Message();
					msg.what = MSG_DOWNLOAD_ERROR;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	public void showNotification() {
		System.out.println("---------->default");
		Log.i("ac", "createNotification-->");
		// 创建通知
		notificationManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.mipmap.ic_launcher;
		notification.tickerText = "开始下载";
		notificationView = new RemoteViews(getPackageName(),R.layout.notification_item);
		notificationView.setTextViewText(R.id.notificationTitle, "正在下载离线词典");
		notificationView.setTextViewText(R.id.notificationPercent, "0%");
		notificationView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		notification.contentView = notificationView;
		mainIntent = new Intent(this, MainActivity.class);
		// The notification cannot be cleared while downloading; the error path switches it to
		// FLAG_AUTO_CANCEL.
		notification.flags = Notification.FLAG_NO_CLEAR;
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);
		notification.contentIntent = pendingIntent;
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * Streams the response body into fileName, overwriting the file, and returns the number of
	 * bytes written. It throws on a 404, and other failures surface from the connection or stream
	 * calls.
	 */
	public long downloadFile(String downloadUrl, String fileName) throws Exception {
		Log.i("ac", "downloadUpdateFile-->");
		int downloadCount = 0;
		long totalSize = 0;
		int updateTotalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		URL url = new URL(downloadUrl);
		httpConnection = (HttpURLConnection) url.openConnection();
		httpConnection.setConnectTimeout(TIMEOUT_MS);
		httpConnection.setReadTimeout(TIMEOUT_MS);
		updateTotalSize = httpConnection.getContentLength();
		if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
			Log.i("ac", "fail-->");
			throw new Exception("fail!");
		}

		is = httpConnection.getInputStream();
		fos = new FileOutputStream(fileName,false);
		byte[] buffer = new byte[1024];
		int readsize = 0;
		while ((readsize = is.read(buffer)) != -1) {

			fos.write(buffer, 0, readsize);
			totalSize += readsize;
			// 为了防止频繁的通知导致应用吃紧，百分比增加5才通知一次
			if ((downloadCount == 0)
					|| (int) (totalSize * 100 / updateTotalSize) - 5 >= downloadCount) {
				downloadCount += 5;
				Log.i("ac", "22222-->");
				notificationView.setTextViewText(R.id.notificationPercent,downloadCount + "%");
				notificationView.setProgressBar(R.id.notificationProgress, 100, downloadCount, false);
				notificationManager.notify(notificationId, notification);
			}
		}
		httpConnection.disconnect();
		is.close();
		fos.close();
		Log.i("ac", "111111-->");
		return totalSize;
	}
}
