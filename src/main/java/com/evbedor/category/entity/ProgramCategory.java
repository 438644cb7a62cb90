/*
 * Gson model of one program column and its episode list. Each JSON key sits in a private constant
 * bound by @SerializedName; most values, counts such as num and hits included, stay strings, while
 * video and ting are read as ints and list becomes ProgramDetail entries.
 */
package com.evbedor.category.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProgramCategory {

	private static final String FIELD_LMNAME = "lmname";
	private static final String FIELD_LMPIC = "lmpic";
	private static final String FIELD_INTRO = "intro";
	private static final String FIELD_BOOK = "book";
	private static final String FIELD_LIST = "list";
	private static final String FIELD_CHANNEL = "channel";
	private static final String FIELD_URL = "url";
	private static final String FIELD_NUM = "num";
	private static final String FIELD_HITS = "hits";
	private static final String FIELD_GUANZHU = "guanzhu";
	private static final String FIELD_VIDEO = "video";
	private static final String FIELD_RANK = "rank";
	private static final String FIELD_TING = "ting";

	@SerializedName(value = FIELD_LMNAME)
	public String mLmname;
	@SerializedName(value = FIELD_LMPIC)
	public String mLmpic;
	@SerializedName(value = FIELD_INTRO)
	public String mIntro;
	@SerializedName(value = FIELD_BOOK)
	public String mBook;
	/**
	 * mLists is null, not empty, when the response has no list key, so callers must check it
	 * before iterating.
	 */
	@SerializedName(value = FIELD_LIST)
	public ArrayList<ProgramDetail> mLists;
	@SerializedName(value = FIELD_CHANNEL)
	public String mChannel;
	@SerializedName(value = FIELD_URL)
	public String mUrl;
	@SerializedName(value = FIELD_NUM)
	public String mNum;
	@SerializedName(value = FIELD_HITS)
	public String mHit;
	@SerializedName(value = FIELD_GUANZHU)
	public String mGuanzhu;
	/**
	 * mVideo and mTing are ints, so a non-numeric JSON value here makes the Gson parse throw.
	 */
	@SerializedName(value = FIELD_VIDEO)
	public int mVideo;
	@SerializedName(value = FIELD_RANK)
	public String mRank;
	@SerializedName(value = FIELD_TING)
	public int mTing;
}
