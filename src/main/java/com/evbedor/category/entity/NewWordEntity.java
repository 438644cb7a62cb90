/*
 * Word-book record for one saved word. setUpdateTime derives the date string from the millisecond
 * stamp, filling the stamp with the current time while it is still 0, and setFirstChar derives the
 * lower-case first letter of the word.
 */
package com.evbedor.category.entity;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 单词本记录实体类
 */
public class NewWordEntity {
	public String id;                   // 单词ID
	public String word;                 // 单词
	public String firstChar;            // 首字母
	public String spell;                // 拼写
	public String pronounciation;       // 发音
	public String meaning;              // 中文翻译
	public String root;                 // 词根
	public String updatetime;           // 记录更新时间 yyyy-MM-dd
	public long updatetime_millis;      // 记录更新时间 （毫秒）
	public boolean isChecked = false;
	public int num;


	@SuppressLint("SimpleDateFormat")
	public void setUpdateTime() {
		// A stamp of 0 means not yet set, so the current time is used; an existing stamp is kept
		// and only reformatted, so set updatetime_millis before calling this to keep the two
		// fields in agreement.
		if (updatetime_millis == 0)
			updatetime_millis = System.currentTimeMillis();
		Date date = new Date(updatetime_millis);
		// Formats in the device's default time zone, so a stamp at 23:30 UTC can show the next day
		// on a device east of UTC.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		updatetime = format.format(date);
	}

	// 获得单词首字母
	public void setFirstChar() {
		if(TextUtils.isEmpty(word)){
			firstChar = "";
		}else{
			char[] firstCharArray = word.toCharArray();
			firstChar = "" + firstCharArray[0];
			// 统一为小写
			firstChar = firstChar.toLowerCase(Locale.US);
		}
		
	}

	@Override
	public String toString() {
		return "NewWordEntity [id=" + id + ", word=" + word + ", firstChar="
				+ firstChar + ", spell=" + spell + ", pronounciation="
				+ pronounciation + ", meaning=" + meaning + ", root=" + root
				+ ", updatetime=" + updatetime + ", updatetime_millis="
				+ updatetime_millis + "]";
	}


}
