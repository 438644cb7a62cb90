/*
 * Holds one evaluation result as public fields: success flag, timing, scores, version, server
 * audio path, error, reference text, counts and parsed sentences.
 */
package com.evbedor.category.utils.xml;

import java.util.ArrayList;

/**
 * 评测结果相关实体
 * 
 */
public class Result {

	// 评测成功标志，true标示评测成功，false标示评测失败
	public boolean success;
	public int startTime;
	public int duration; // 录音持续时间（毫秒）

	public float accuracyScore; // 准确度
	public float fluencyScore; // 流利度
	//标示result的API版本号
	public String version;
	// 评测后，服务端返回的录音音频存储路径
	public String audioPath;

	public String errorMessage;
	// 评测用的正文
	public String refText;
	
	public int wordCount;
	public int sentenceCount;

	public ArrayList<Sentence> sentences;
}
