/*
 * Holds one evaluated word: integer scores, position, result type, timing, stress, syllables and
 * phonetic text.
 */
package com.evbedor.category.utils.xml;

import java.util.ArrayList;

public class Word {

	public int accuracyScore; // 准确度评分
	public int fluencyScore; // 流利度评分
	public int wordIndex; // 当前词在所评测句子中的序号
	public String text; // 实际为当前词文本
	public int type; // 结果所属类型（int）
	public int startTime; // 当前词开始时间（毫秒）
	public int endTime; // 当前词结束时间（毫秒）
	public int stress;

	public ArrayList<Syll> syllables;
	public String phonetic;
}
