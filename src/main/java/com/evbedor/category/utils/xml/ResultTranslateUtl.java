/*
 * Turns evaluation codes into Chinese labels through two static tables filled at class load.
 */
package com.evbedor.category.utils.xml;

import java.util.HashMap;

/**
 * 评测结果翻译工具类
 * 
 */
public class ResultTranslateUtl {
	private static HashMap<Integer, String> typeNames = new HashMap<Integer, String>();
	private static HashMap<String, String> wordNames = new HashMap<String, String>();

	static {
		typeNames.put(0, "正常");
		typeNames.put(16, "漏读");
		typeNames.put(32, "增读");
		typeNames.put(64, "回读");
		typeNames.put(128, "替换");
		
		wordNames.put("sil", "静音");
		wordNames.put("silv", "静音");
		wordNames.put("fil", "噪音");
	}

	/**
	 * Exact lookup: 0, 16, 32, 64 and 128 have labels, and any other value, such as 48, gives
	 * null.
	 */
	public static String getTypeName(int type) {
		return typeNames.get(type);
	}

	public static String translateWord(String word){
		String cn = wordNames.get(word);
		if(cn != null){
			return cn;
		}else{
			return word;
		}
	}
}
