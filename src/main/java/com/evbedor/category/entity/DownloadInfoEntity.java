/*
 * Serializable holder of a download reply: a code, an APK URL and a message.
 */
package com.evbedor.category.entity;

import java.io.Serializable;

public class DownloadInfoEntity implements Serializable{
	public int mCode;
	public String mApkUrl;
	public String mMessage;
}
