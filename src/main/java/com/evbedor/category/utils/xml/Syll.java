/*
 * Holds one syllable's position, symbol, stress, timing and phones.
 */
package com.evbedor.category.utils.xml;

import java.util.ArrayList;

public class Syll {

	public int index; // 当前音节在整句中的序号
	public String symbol; // 当前音节内容（string）
	public int stress; // 当前音节重音
	public int startTime; // 当前音节开始时间（毫秒）
	public int duration; // 当前音节时长（毫秒）
	public ArrayList<Phone> phones;

	// 以空格分隔的音素
	public String phonemes;

	/**
	 * Converts each space-separated code with Phone.toIpa and joins them directly, so "sh iy"
	 * becomes "ʃi:".
	 */
	public String getIpa() {
		String ipa = "";
		String[] arrs = phonemes.split(" ");
		for (int i = 0; i < arrs.length; i++) {
			ipa += Phone.toIpa(arrs[i]);
		}
		return ipa;
	}
}
