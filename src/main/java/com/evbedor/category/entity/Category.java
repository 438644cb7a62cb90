/*
 * Plain holder for one category: id, icon, title, download count and type.
 */
package com.evbedor.category.entity;

public class Category {
    public int id;
    public String icon;
    public String title;
    public int downloadCount;
	public int type;
}
