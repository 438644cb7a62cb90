/*
 * Static helpers that post user actions (likes, history, vocabulary words) as form fields to a
 * separate sync server, plus a routine that wipes the stored login. All requests share one static
 * HttpUtils, and every helper except removeArticleLike passes no callback, so their results and
 * failures are not observed. clearUserSession resets both the saved preferences and the in-memory
 * values held by JVolleyUtils.
 */
package com.evbedor.category.kekeutils;

import com.evbedor.category.KekeApplication;
import com.evbedor.category.utils.SPUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Iterator;
import java.util.List;

public class UserSyncServerUtils {

	/**
	 * One client instance shared by every helper in this class.
	 */
	private static HttpUtils httpUtils = new HttpUtils();

	// 添加文章喜欢
	public static void addArticleLike(String userId, String articleId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userId);
		params.addBodyParameter("articleid", articleId);
		// A null callback means no result is reported for this request.
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://sync.example/ting/xihuan/wzadd.json", params,
				null);
	}

	// 删除文章喜欢
	public static void removeArticleLikes(String userId, List<String> articleIds) {
		// Returning early also keeps deleteCharAt below from running on an empty builder.
		if (articleIds.isEmpty()) {
			return;
		}
		// Joins the ids with |; for example, ["3", "7"] becomes 3|7, the batch form that
		// removeArticleLike sends as one articleid field.
		StringBuilder sb = new StringBuilder();
		Iterator<String> it = articleIds.iterator();
		while (it.hasNext()) {
			String s = it.next();
			sb.append(s);
			sb.append("|");
		}
		sb.deleteCharAt(sb.length() - 1);
		// 最后一个"|"删除

		removeArticleLike(userId, sb.toString());
	}

	// 批量删除，多个articleid用|进行切分
	public static void removeArticleLike(String userId, String articleId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userId);
		params.addBodyParameter("articleid", articleId);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://sync.example/ting/xihuan/wzdel.json", params,
				new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error,
							String msg) {
					
						// Only prints the result code to standard output; callers are not told.
						System.out.println("失败码："+error.getExceptionCode());
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
						System.out.println("成功");
					}
				});
	}

	// 生词本添加
	public static void addWord(String userId, String word) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userId);
		params.addBodyParameter("word", word);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://sync.example/ting/sc/add.json", params, null);
	}

	// 生词本删除,删除一个
	public static void deleteWord(String userId, String word) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userId);
		params.addBodyParameter("word", word);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://sync.example/ting/sc/delete.json", params, null);
	}

	// 添加文章历史。
	public static void addArticleHistory(String userId, String articleId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userId);
		params.addBodyParameter("articleid", articleId);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://sync.example/ting/xihuan/historyadd.json",
				params, null);
	}

	// 删除历史记录操作
	public static void deleteArticleHistory(String userId, String articleId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userId);
		params.addBodyParameter("articleid", articleId);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://sync.example/ting/xihuan/historydel.json",
				params, null);
	}

	// 退出和清除用户
	public static void clearUserSession() {
		// Each user field is overwritten with an empty value rather than removed.
		SPUtil.put("set_user_id", "");
		SPUtil.put("set_user_name", "");
		SPUtil.put("set_user_middle", "");
		SPUtil.put("set_user_email", "");

		SPUtil.put("set_user_qq", "");
		SPUtil.put("set_user_weixin", "");
		SPUtil.put("set_user_weibo", "");

		SPUtil.put("set_user_phone", "");
		SPUtil.put("user_is_password", 0);

		// Clearing the token and decode-key prefs alone is not enough, because the JVolleyUtils
		// instance keeps its own copies. Those are reset below, and UltimateRequest reads
		// decodeKey from there for decryption.
		SPUtil.put(JVolleyUtils.USER_TOKEN_KEY, "");
		SPUtil.put(JVolleyUtils.DECODE_KEY_PREF, "");

		JVolleyUtils.getInstance().decodeKey = "";
		JVolleyUtils.getInstance().userToken = "";
		JVolleyUtils.getInstance().userId = "";

		// Any exception from pausing the service is printed and does not undo the clearing above.
		try {
			KekeApplication.getInstance().serviceManager.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
