/*
 * Plays a word's pronunciation by inserting the word as-is into a fixed dictionary audio URL and
 * passing it to the application's ServiceManager for independent playback. Exceptions from
 * playback are printed and swallowed, so a failure plays nothing and never reaches the caller.
 */
package com.evbedor.category.manager;

import android.text.TextUtils;

import com.evbedor.category.KekeApplication;
import com.evbedor.category.media.voice.ServiceManager;
import com.evbedor.category.utils.download.DownloadService;

import java.util.Locale;

/**
 * 播放音频
 */
public class PlayWordManager {
	/**
	 * 播放单词
	 * 
	 * @param word
	 *            单词
	 * @param audioUrl
	 *            单词音频地址
	 */
	private static void playAudioUri(String word, String audioUrl) {
		try {
			// Plays audioUrl when there is one.
			if (!TextUtils.isEmpty(word) || !TextUtils.isEmpty(audioUrl)) {
				ServiceManager voiceService = KekeApplication.getInstance().serviceManager;
				if (!TextUtils.isEmpty(audioUrl)) {
					voiceService.playByUriIndie(audioUrl);
				}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * 单词发音
	 * */
	public static void playWord(String word) {
		if (!TextUtils.isEmpty(word)) {
			// Empty or null words are skipped; the word is not URL-encoded before it is put into
			// the query.
			playAudioUri(word, String.format(Locale.CHINA, "http://mob.example/dict/1/mp3.php?w=%s", word));
		}
	}


	/**
	 * 下载单词
	 */
	private static void downloadWord(String wordTitle, String bigMP3) {
		// 下载界面将空格替换成%20
		bigMP3 = bigMP3.replaceAll("\\s", "%20");
		// Any whitespace in the URL is first turned into %20, e.g. "a b.mp3" becomes "a%20b.mp3".
		DownloadService.getInstance().download(bigMP3, wordTitle, null, null, "application/octet-stream", true, 3);
	}
}
