/*
 * Formats milliseconds as zero-padded minutes and seconds: 125000 gives 125 s, so 02:05; minutes
 * never wrap into hours.
 */
package com.evbedor.category.media.splash.lrc;

public class TimeParseTool {
	public static String MsecParseTime(int msec){
		msec/=1000;
		String second=String.valueOf(msec%60);
		String minute=String.valueOf(msec/60);
		if(second.length()==1){
			second="0"+second;
		}
		if(minute.length()==1){
			minute="0"+minute;
		}
		return minute+":"+second;
	}
	public String TimeParseMesc(String time){
		return time;
	}
}
