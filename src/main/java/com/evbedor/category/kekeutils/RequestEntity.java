/*
 * Request envelope that Gson serializes to JSON under the capitalized keys. UltimateRequest also
 * uses the public key constants to strip ApTime, ApVersion and Token before hashing its cache key.
 */
package com.evbedor.category.kekeutils;

import com.google.gson.annotations.SerializedName;

public class RequestEntity {

	public static final String terminalName = "Terminal";
	public static final String versionName = "Version";
	public static final String tokenName = "Token";
	public static final String apVersionName = "ApVersion";
	public static final String apTimeName = "ApTime";
	private static final String methodName = "Method";
	private static final String paramsName = "Params";
	private static final String uidName = "UID";
	private static final String latName = "Lat";
	private static final String lngName = "Lng";

	@SerializedName(terminalName)
	public int terminal = 3;

	@SerializedName(versionName)
	public String version = "2.0";

	@SerializedName(tokenName)
	public String token;

	@SerializedName(apVersionName)
	public String apVersion;

	@SerializedName(apTimeName)
	public int apTime;

	@SerializedName(methodName)
	public String method;

	@SerializedName(paramsName)
	public Object params;

	@SerializedName(uidName)
	public String uid;

	/**
	 * The empty-string defaults make Gson write Lat and Lng even when unset, since Gson drops null
	 * fields by default.
	 */
	@SerializedName(latName)
	public String lat = "";

	@SerializedName(lngName)
	public String lng = "";

}
