package com.evbedor.category.entity;

import com.lidroid.xutils.db.annotation.Id;

//----------------点击程度 表-------------------------
public class StudyDifficultyEntity {
	@Id
	public String tagid;    //难度 id
	public String intro;    //难度 介绍
	public String menu;        //难度 栏目
}
