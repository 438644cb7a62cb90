package com.evbedor.category.utils.xml;

import java.util.ArrayList;

public class Sentence {

	// 句子状态
	public int status;
	public int sentenceIndex; // 当前句子在整个评测文本中的序号
	public String text; // 句子文本
	public float score; // 句子评分
	/**
	 * Value may be translated by ResultTranslateUtl.getTypeName.
	 */
	public int type; // 检测类型Level（int）
	public int startTime; // 句子播放开始时间（毫秒）
	public int duration; // 句子播放时长（毫秒）

	public ArrayList<Word> words;
}
