package com.evbedor.category.entity;

/**
 * Plain fields; iscover is kept as a string.
 */
public class MenuCategory{
	public int catid;
	public String catname;
	public String iscover;
	public String keyword;
}
