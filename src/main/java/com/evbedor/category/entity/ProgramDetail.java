/*
 * Represents one program episode, serving as a Gson model, an xUtils database row keyed by mId,
 * and a Parcelable. Besides the JSON fields it carries download state: appStatus holds one of the
 * status constants, and setDownloadProgress records progress while deriving speed from progress
 * growth over intervals longer than 1.5 s. App fields such as package name, version and
 * description live on the same object. writeToParcel and the Parcel constructor must list every
 * field in the same order.
 */
package com.evbedor.category.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Id;

public class ProgramDetail implements Parcelable {

	private static final String FIELD_TYPE = "type";
	private static final String FIELD_ID = "id";
	private static final String FIELD_UPDATETIME = "updatetime";
	private static final String FIELD_MP3LEN = "mp3len";
	private static final String FIELD_SWITCH = "switch";
	private static final String FIELD_THUMB = "thumb";
	private static final String FIELD_TITLE = "title";
	private static final String FIELD_HITS = "hits";
	private static final String FIELD_MP3SIZE = "mp3size";
	private static final String FIELD_MP3BYTE = "mp3byte";
	private static final String FIELD_LRC = "lrc";
	private static final String FIELD_DOWNLOAD = "download";
	private static final String FIELD_CATID = "catid";
	private static final String FIELD_PACKAGE_NAME = "packagename";
	//prim key
	@Id
	@SerializedName(value = FIELD_ID)
	public String mId;
	@SerializedName(value = FIELD_UPDATETIME)
	public String mUpdatetime;
	@SerializedName(value = FIELD_TITLE)
	public String mTitle;
	@SerializedName(value = FIELD_THUMB)
	public String mThumb;
	@SerializedName(value = FIELD_MP3BYTE)
	public String mMp3byte;
	@SerializedName(value = FIELD_MP3LEN)
	public String mMp3len;
	@SerializedName(value = FIELD_TYPE)
	public int mType;
	@SerializedName(value = FIELD_HITS)
	public String mHit;
	@SerializedName(value = FIELD_LRC)
	public String mLrc;
	@SerializedName(value = FIELD_DOWNLOAD)
	public String mDownload;
	@SerializedName(value = FIELD_SWITCH)
	public int mSwitch;
	public long saveTime;//保存时间

	@SerializedName(value = FIELD_MP3SIZE)
	public String mMp3size;

	//分类页面
	@SerializedName(value = FIELD_CATID)
	public int catId;// 当前所属栏目id
	/**
	 * catName is not bound to a JSON key the way catId is bound to catid, so it stays null after
	 * parsing unless set afterwards.
	 */
	public String catName;// 当前所属栏目名

	public boolean isCheck;//{true:为选中状态，false:未被选中}

	public static final String KEY_VOICE = "channel";
	/**
	 * Status codes run 0 to 8, with SUCCESS and INSTALL both 4, so getAppStatus returns the same
	 * code for either.
	 */
	public static final int DOWNLOAD = 0;//未下载状态
	public static final int DOWNLOADING = 1;//下载中状态
	public static final int WAITING = 2;//等待中状态
	public static final int REDOWNLOAD = 3;//重新下载
	public static final int SUCCESS = 4;//下载成功
	public static final int INSTALL = 4;
	public static final int UPDATAAPP = 5;//更新应用
	public static final int OPENAPP = 6;//打开应用
	public static final int UNINSTALL = 7;//卸载应用
	public static final int DOWNLOAD_FAILED = 8;//下载失败

	/**
	 * Starts as DOWNLOAD (0), so a new or JSON-built instance reports not downloaded until
	 * setAppStatus is called.
	 */
	private int appStatus = DOWNLOAD;//保存该节目的状态
	private float downloadProgress = 0f;//下载进度
	private String downloadTime;// 下载完成时间
	private String savedFilePath; // 保存文件全路径

	/**
	 * getDataTime marks the start of the current speed sample; its initial 0 makes the first
	 * setDownloadProgress call open a sample at once, with speed 0.
	 */
	private long getDataTime = 0;//获取数据的时间戳
	private float speed = 0.0f;//文件下载速率
	public String totalMoney;
	/**
	 * totalBytes is kept as a string and stays "10000000" until setTotalBytes replaces it.
	 */
	private String totalBytes = "10000000";//文件的大小（字节）
	/**
	 * vDownloadSize sums progress growth since the start of the current sample.
	 */
	private float vDownloadSize = 0f;//上次与本次检测的增量

	@SerializedName(value = FIELD_PACKAGE_NAME)
	public String packageName;//应用包名
	public int versionCode = 0;//应用版本号	（升级标志）
	public String versionName = "0";//应用版本名
	public String description;//应用介绍


	public ProgramDetail() {

	}


	public void setDownloadProgress(float downloadProgress) {
		// Progress can move backwards, for example on a restarted download, which would leave the
		// running sum negative; it is clamped to 0 before use.
		if(vDownloadSize < 0)
			vDownloadSize = 0f;
		// Once more than 1500 ms have passed since the sample began, speed = growth * 1000 / (ms *
		// 1024 * 1024), so 3145728 over 2000 ms gives 1.5; between samples the call only adds this
		// growth to vDownloadSize.
		if (System.currentTimeMillis() - getDataTime > 1500) {
			float time = System.currentTimeMillis() - getDataTime;
			getDataTime = System.currentTimeMillis();
			speed = (vDownloadSize * 1000) / (time * 1024 * 1024);
			// Multiplying by 100, rounding and dividing again keeps two decimals, so 1.4567
			// becomes 1.46.
			speed = Math.round(speed * 100) / (float) 100;
			vDownloadSize = 0f;
		} else
			vDownloadSize = downloadProgress - this.downloadProgress + vDownloadSize;
		// Stored only after the delta is taken, because the else branch needs the previous value.
		this.downloadProgress = downloadProgress;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public float getDownloadProgress() {
		return downloadProgress;
	}


	public String getSavedFilePath() {
		return savedFilePath;
	}

	public void setSavedFilePath(String savedFilePath) {
		this.savedFilePath = savedFilePath;
	}

	public String getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(String downloadTime) {
		this.downloadTime = downloadTime;
	}

	public int getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}

	public String getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(String totalBytes) {
		this.totalBytes = totalBytes;
	}

	/**
	 * speed changes only on the sampling calls of setDownloadProgress and keeps the last sampled
	 * value between them.
	 */
	public float getSpeed() {
		return speed;
	}

	//实现Parcelable接口
	public static final Creator<ProgramDetail> CREATOR = new Creator<ProgramDetail>() {

		@Override
		public ProgramDetail createFromParcel(Parcel source) {
			return new ProgramDetail(source);
		}

		@Override
		public ProgramDetail[] newArray(int size) {
			return new ProgramDetail[size];	//创建数组，并返回
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a field added to one side only
	 * shifts every later value.
	 */
	protected ProgramDetail(Parcel in) {
		mType = in.readInt();
		mId = in.readString();
		mUpdatetime = in.readString();
		mMp3len = in.readString();
		mSwitch = in.readInt();
		mThumb = in.readString();
		mTitle = in.readString();
		mHit = in.readString();
		mMp3size = in.readString();
		mMp3byte = in.readString();
		mLrc = in.readString();
		mDownload = in.readString();
		saveTime = in.readLong();
		catId = in.readInt();
		catName = in.readString();
		appStatus = in.readInt();
		downloadProgress = in.readFloat();
		downloadTime = in.readString();
		savedFilePath = in.readString();
		getDataTime = in.readLong();
		speed = in.readFloat();
		totalBytes = in.readString();
		vDownloadSize = in.readFloat();
		// isCheck travels as a byte written with writeByte, 1 for true and 0 for false.
		isCheck = in.readByte() != 0;
		totalMoney = in.readString();
		packageName = in.readString();
		versionCode = in.readInt();
		versionName = in.readString();
		description = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Every instance field is written, private download state included, so an unparcelled copy
		// keeps its status, progress and speed sample.
		dest.writeInt(mType);
		dest.writeString(mId);
		dest.writeString(mUpdatetime);
		dest.writeString(mMp3len);
		dest.writeInt(mSwitch);
		dest.writeString(mThumb);
		dest.writeString(mTitle);
		dest.writeString(mHit);
		dest.writeString(mMp3size);
		dest.writeString(mMp3byte);
		dest.writeString( mLrc);
		dest.writeString(mDownload);
		dest.writeLong(saveTime);
		dest.writeInt(catId);
		dest.writeString(catName);
		dest.writeInt(appStatus);
		dest.writeFloat(downloadProgress);
		dest.writeString(downloadTime);
		dest.writeString(savedFilePath);
		dest.writeLong(getDataTime);
		dest.writeFloat(speed);
		dest.writeString(totalBytes);
		dest.writeFloat(vDownloadSize );
		dest.writeByte((byte) (isCheck ? 1 : 0));
		dest.writeString(totalMoney);
		dest.writeString(packageName);
		dest.writeInt(versionCode);
		dest.writeString(versionName);
		dest.writeString(description);
	}
}
