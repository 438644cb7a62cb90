/*
 * Gson model of one ad placement that can also be stored as a database row; each JSON key is kept
 * in a constant and bound to its field through @SerializedName.
 */
package com.evbedor.category.entity;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Id;

public class AdShowEntity {

	/**
	 * 广告Id
	 */
	static final String FIELD_AD_ID = "adId";
	/**
	 * mAdId is the primary key when saved through the xUtils database layer, so two placements
	 * with the same id share one row key.
	 */
	@Id
	@SerializedName(value = FIELD_AD_ID)
	public String mAdId;

	/**
	 * 广告显示位置
	 */
	static final String FIELD_AD_INDEX = "adIndex";
	@SerializedName(value = FIELD_AD_INDEX)
	public int mAdIndex;

	/**
	 * 广告开关
	 */
	static final String FIELD_AD_IS_SHOW = "adIsShow";
	@SerializedName(value = FIELD_AD_IS_SHOW)
	public boolean mAdIsShow;

	/**
	 * 广告名字  
	 */
	static final String FIELD_AD_NAME = "adName";
	@SerializedName(value = FIELD_AD_NAME)
	public String mAdName;
}
