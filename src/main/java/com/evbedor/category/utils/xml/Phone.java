/*
 * Holds the score, symbol, timing and level of one phone. A static table converts phone codes to
 * IPA, both for this phone's symbol and for the space-separated lists in Syll.
 */
package com.evbedor.category.utils.xml;

import java.util.HashMap;

public class Phone {

	public int score; // 音素得分
	public String symbol; // 音素（string）
	public int startTime; // 音素开始时间（毫秒）
	public int endTime; // 音素结束时间（毫秒）
	public int level; // 当前音素ResultLevel

	/**
	 * Filled once when the class loads; it maps lower-case phone codes to IPA strings, and codes
	 * missing from it pass through unchanged.
	 */
	public static HashMap<String, String> phoneSymbols = new HashMap<String, String>();
	static {
		phoneSymbols.put("aa", "ɑ:");
		phoneSymbols.put("oo", "ɔ");
		phoneSymbols.put("ae", "æ");
		phoneSymbols.put("ah", "ʌ");
		phoneSymbols.put("ao", "ɔ:");

		phoneSymbols.put("aw", "aʊ");
		phoneSymbols.put("ax", "ə");
		phoneSymbols.put("ay", "aɪ");
		phoneSymbols.put("eh", "e");
		phoneSymbols.put("er", "ə:");
		phoneSymbols.put("ey", "eɪ");
		phoneSymbols.put("ih", "ɪ");
		phoneSymbols.put("iy", "i:");
		phoneSymbols.put("ow", "əʊ");
		phoneSymbols.put("oy", "ɔɪ");
		phoneSymbols.put("uh", "ʊ");
		phoneSymbols.put("uw", "ʊ:");

		phoneSymbols.put("ch", "tʃ");
		phoneSymbols.put("dh", "ð");
		phoneSymbols.put("hh", "h");
		phoneSymbols.put("jh", "dʒ");
		phoneSymbols.put("ng", "ŋ");
		phoneSymbols.put("sh", "ʃ");
		phoneSymbols.put("th", "θ");
		phoneSymbols.put("zh", "ʒ");
		phoneSymbols.put("y", "j");
		phoneSymbols.put("d", "d");
		phoneSymbols.put("k", "k");
		phoneSymbols.put("l", "l");
		phoneSymbols.put("m", "m");
		phoneSymbols.put("n", "n");
		phoneSymbols.put("b", "b");
		phoneSymbols.put("f", "f");
		phoneSymbols.put("g", "g");
		phoneSymbols.put("p", "p");
		phoneSymbols.put("r", "r");
		phoneSymbols.put("s", "s");
		phoneSymbols.put("t", "t");
		phoneSymbols.put("v", "v");
		phoneSymbols.put("w", "w");
		phoneSymbols.put("z", "z");

		phoneSymbols.put("ar", "eə");
		phoneSymbols.put("ir", "iə");
		phoneSymbols.put("ur", "ʊə");
		phoneSymbols.put("tr", "tr");

		phoneSymbols.put("dr", "dr");
		phoneSymbols.put("ts", "ts");
		phoneSymbols.put("dz", "dz");
	}

	/**
	 * Uses this phone's symbol field, so an unset symbol yields null.
	 */
	public String getSymbolIpa() {
		return toIpa(symbol);
	}

	/**
	 * Returns the table entry or else the input itself. So toIpa("sh") gives "ʃ", toIpa("xx")
	 * gives "xx", and null gives null.
	 */
	public static String toIpa(String symbol) {
		String ipa = phoneSymbols.get(symbol);
		if (ipa != null) {
			return ipa;
		} else {
			return symbol;
		}
	}
}
