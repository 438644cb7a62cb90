/*
 * Gson model for one ad setting: an id, a show flag and a list of integer indexes.
 */
package com.evbedor.category.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdEntity {

	@SerializedName("adId")
	public String adId;
	@SerializedName("adIsShow")
	public boolean adIsShow;
	@SerializedName("adIndexs")
	public List<Integer> adIndexs;
}
