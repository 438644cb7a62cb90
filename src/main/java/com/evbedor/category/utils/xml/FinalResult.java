/*
 * Adds a total score and a return code to Result and prints both in toString.
 */
package com.evbedor.category.utils.xml;

public class FinalResult extends Result {
	public float totalScore; // 总分
	public int returnValue; // 返回值，0标示正确，其他值标示错误

	public String toString() {
		return "返回值：" + returnValue + "，总分：" + totalScore;
	}
}
