/*
 * Sends API calls as POST requests to a single endpoint, either asynchronously through xUtils with
 * a callback, or synchronously by returning the parsed response. Each request wraps the method,
 * its params, and the current token and user id held by one shared instance. When the server
 * answers 401 or 50004, its response carries a new encrypted token and decode key. Both are
 * decrypted, persisted and stored, and the same call is resent with a smaller retry budget. A 403
 * or a failed refresh shows a toast; in the async path it also logs out and opens GuideActivity
 * when an activity is live.
 */
package com.evbedor.category.kekeutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evbedor.category.AppManager;
import com.evbedor.category.KekeApplication;
import com.evbedor.category.activity.GuideActivity;
import com.evbedor.category.utils.Aes;
import com.evbedor.category.utils.JsonFactory;
import com.evbedor.category.utils.LogUtil;
import com.evbedor.category.utils.SPUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class NetUtil {

	/**
	 * Parse, decrypt and session errors also arrive through onSuccess2 with a null object, and the
	 * pageCount slot then holds a status code such as CODE_LOCAL_ERROR or CODE_UNAUTHORIZED.
	 * onFailure2 is reached only for transport failures reported by xUtils.
	 */
	public interface RequestCallBack {

		public void onSuccess2(Object obj, int pageCount, boolean failState);

		public void onFailure2(HttpException error, String msg);

	}

	/**
	 * Compared against ResponseEntity.code. CODE_LOCAL_ERROR is produced here when a response
	 * cannot be parsed or decrypted.
	 */
	public static final int CODE_OK = 200;
	public static final int CODE_BAD_REQUEST = 40001;
	public static final int CODE_UNAUTHORIZED = 401;// 认证过期
	public static final int CODE_FORBIDDEN = 403;// 账号异常
	public static final int CODE_NOT_FOUND = 404;
	public static final int CODE_SERVER_ERROR = 50001;
	public static final int CODE_SERVER_FAILURE = 50002;
	public static final int CODE_SESSION_EXPIRED = 50004;// 会话过期
	public static final int CODE_LOCAL_ERROR = 600;

	private static final int MSG_ACCOUNT_FORBIDDEN = 1;
	private static final int MSG_TOKEN_RESET = 3;

	/**
	 * Eager singleton: the constructor reads SPUtil when the class loads, so SPUtil must be usable
	 * before the first getInstance call.
	 */
	private static NetUtil instance = new NetUtil();

	public static NetUtil getInstance() {
		return instance;
	}

	/**
	 * No-op callback substituted when a caller passes null, so XRequestCallBack can call its
	 * callback without null checks.
	 */
	public RequestCallBack defaultCallBack = new RequestCallBack() {
		@Override
		public void onSuccess2(Object obj, int pageCount, boolean failState) {

		}

		@Override
		public void onFailure2(HttpException error, String msg) {
		}
	};

	/**
	 * Lets the sync path post a toast through a message instead of calling Toast directly; only
	 * MSG_ACCOUNT_FORBIDDEN is sent in this class.
	 */
	public Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ACCOUNT_FORBIDDEN:
				showToast("账户异常,禁止访问");
				break;
			case MSG_TOKEN_RESET:
				showToast("重新设置token,成功");
			default:
				break;
			}
			return false;
		}
	});

	private final Gson gson = JsonFactory.gson;

	public final HttpUtils httpUtils = new HttpUtils();

	private String apiUrl = "https://mob.example/app/mobile/index.php";

	/**
	 * token and userId go into every request, and userDecodeKey decrypts encrypted payloads. A
	 * session refresh updates token and userDecodeKey and saves them under the same SPUtil keys
	 * the constructor reads.
	 */
	public String token, userDecodeKey, userId;

	/**
	 * An empty stored string leaves its field null, so requests carry a null token until one is
	 * saved.
	 */
	private NetUtil() {
		String temp = SPUtil.getString("user_tokey", "");
		if (!TextUtils.isEmpty(temp)) {
			token = temp;
		}
		temp = SPUtil.getString("user_de_code_key", "");
		if (!TextUtils.isEmpty(temp)) {
			userDecodeKey = temp;
		}
		temp = SPUtil.getString("set_user_id", "");
		if (!TextUtils.isEmpty(temp)) {
			userId = temp;
		}
	}

	/** 发送异步请求 */
	public void request(String method, JsonObject params, RequestCallBack callBack) {
		// Allows three session-refresh resends after the first attempt.
		sendRequest(method, params, callBack, 3);
	}

	
	/**
	 * time is the remaining number of session-refresh resends. token is read when the request is
	 * built, so a resend after a refresh carries the new token.
	 */
	public void sendRequest(String method, Object params,final RequestCallBack
							callBack, final int time) {// 默认次数为3

		RequestEntity requestEntity = new RequestEntity();
		requestEntity.method = method;
		requestEntity.params = params;
		requestEntity.token = token;
		requestEntity.userId = userId;

		RequestParams requestParams = new RequestParams();
		String content = gson.toJson(requestEntity);

		LogUtil.e("TAG", "请求地址：" + apiUrl);
		LogUtil.e("TAG", "请求参数：" + method);

		// The whole serialized entity travels as one form field named Request.
		requestParams.addBodyParameter("Request", content);

		httpUtils.send(HttpRequest.HttpMethod.POST, apiUrl, requestParams, new XRequestCallBack(callBack, requestEntity, time));
	}

	/** 发送同步请求 */
	public ResponseEntity requestSync(String method, JsonObject params) {
		return requestSyncWithRetry(method, params, 3);
	}

	/**
	 * Blocks the calling thread. Returns null on any exception, on 403, on a failed refresh, or
	 * when retries run out; otherwise returns the raw entity without decrypting data. Example:
	 * retryTime 3 allows the first send plus three resends. With retryTime 0, a session error
	 * still saves the new token but returns null.
	 */
	public ResponseEntity requestSyncWithRetry(String method, JsonObject params, int retryTime) {

		ResponseEntity result = null;

		RequestEntity requestEntity = new RequestEntity();
		requestEntity.method = method;
		requestEntity.params = params;
		requestEntity.token = token;
		requestEntity.userId = userId;

		RequestParams requestParams = new RequestParams();
		String content = gson.toJson(requestEntity);
		LogUtil.e("TAG", "请求参数：" + method);
		requestParams.addBodyParameter("Request", content);

		try {
			String json = httpUtils.sendSync(HttpRequest.HttpMethod.POST, apiUrl, requestParams).readString();
			LogUtil.e("TAG", "请求结果:" + json);

			result = gson.fromJson(json, ResponseEntity.class);
			// An empty body makes Gson return null, so reading result.code throws and the catch
			// below returns null.
			switch (result.code) {
			case CODE_UNAUTHORIZED:
			case CODE_SESSION_EXPIRED:// session过期,尝试重新设置session
				String userToken = result.token;
				String deCodeKey = result.decodeKey;
				userToken = Aes.decrypt(userToken, "AES_KEY_PLACEHOLDER", "");
				deCodeKey = Aes.decrypt(deCodeKey, "AES_KEY_PLACEHOLDER", "");
				// A refresh counts only if both values decrypt to non-empty strings.
				if (TextUtils.isEmpty(userToken) || TextUtils.isEmpty(deCodeKey)) {
					result = null;
					break;
				} else {
					SPUtil.putString("user_tokey", userToken);
					token = userToken;
					SPUtil.putString("user_de_code_key", deCodeKey);
					userDecodeKey = deCodeKey;
					if (retryTime > 0) {
						result = requestSyncWithRetry(method, params, retryTime - 1);
					} else {
						result = null;
					}
				}
				break;
			case CODE_FORBIDDEN:// 访问异常,禁止账号
				handler.sendEmptyMessage(MSG_ACCOUNT_FORBIDDEN);
				result = null;
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// 同步请求的时候,网络请求出现异常,忽略
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Adapts the xUtils callback to RequestCallBack. It keeps the original entity so a resend uses
	 * the same method and params.
	 */
	public class XRequestCallBack extends com.lidroid.xutils.http.callback.RequestCallBack<String> {

		private RequestCallBack callback;
		private RequestEntity entity;
		private int retryCount;

		public XRequestCallBack(RequestCallBack callback, RequestEntity entity, int time) {
			this.callback = callback == null ? defaultCallBack : callback;
			this.entity = entity;
			retryCount = time;
		}

		@Override
		public void onSuccess(ResponseInfo<String> result) {
			ResponseEntity entity = null;

			try {
				LogUtil.e("TAG", "请求结果:" + result.result);
				// A null parse result is turned into an exception so it takes the same
				// CODE_LOCAL_ERROR path as malformed JSON.
				entity = gson.fromJson(result.result, ResponseEntity.class);
				if (entity == null) {
					throw new RuntimeException();
				}
			} catch (Exception e) {
				callback.onSuccess2(null, CODE_LOCAL_ERROR, false);
				return;
			}

			switch (entity.code) {
			case CODE_UNAUTHORIZED:
			case CODE_SESSION_EXPIRED:
				String userToken = entity.token;
				String deCodeKey = entity.decodeKey;

				userToken = Aes.decrypt(userToken, "AES_KEY_PLACEHOLDER", "");
				deCodeKey = Aes.decrypt(deCodeKey, "AES_KEY_PLACEHOLDER", "");
				if (TextUtils.isEmpty(userToken) || TextUtils.isEmpty(deCodeKey)) {
					showToast("会话失效,请重新登录");
					callback.onSuccess2(null, CODE_UNAUTHORIZED, false);
					// Logout and navigation happen only when a live foreground activity exists;
					// otherwise the caller is only notified.
					Activity activity = AppManager.getInstance().currentActivity();
					if (activity == null || activity.isFinishing()) {
						break;
					}
					UserSyncServerUtils.logout();
					Intent intent = new Intent(activity, GuideActivity.class);
					intent.putExtra("index", 2);
					activity.startActivity(intent);
					break;
				} else {
					SPUtil.putString("user_tokey", userToken);
					token = userToken;
					SPUtil.putString("user_de_code_key", deCodeKey);
					userDecodeKey = deCodeKey;
					// The resend builds a new XRequestCallBack with the decremented count.
					// Example: starting at 3, resends carry 2, 1 and 0, and a further session
					// error at 0 takes the logout branch.
					if (retryCount > 0) {
						retryCount--;
						sendRequest(this.entity.method, this.entity.params, callback, retryCount);
					} else {
						showToast("会话失效,请重新登录");
						callback.onSuccess2(null, CODE_UNAUTHORIZED, false);
						Activity activity = AppManager.getInstance().currentActivity();
						if (activity == null || activity.isFinishing()) {
							break;
						}
						UserSyncServerUtils.logout();
						Intent intent = new Intent(activity, GuideActivity.class);
						intent.putExtra("index", 2);
						activity.startActivity(intent);
						break;
					}

				}
				break;
			case CODE_FORBIDDEN:// 账户异常,禁用;注销
				showToast("帐号异常,请重新登录");
				callback.onSuccess2(null, CODE_FORBIDDEN, false);
				Activity activity = AppManager.getInstance().currentActivity();
				if (activity == null || activity.isFinishing()) {
					break;
				}
				UserSyncServerUtils.logout();
				Intent intent = new Intent(activity, GuideActivity.class);
				intent.putExtra("index", 2);
				activity.startActivity(intent);
				break;
			default:
				try {
					// A login response carries the new token in entity.token, and it is saved
					// before the payload is handled. Decryption errors are swallowed so payload
					// delivery still proceeds.
					if ("login".equals(this.entity.method)) {
						String loginToken = Aes.decrypt(entity.token, "AES_KEY_PLACEHOLDER", "");
						if (!TextUtils.isEmpty(loginToken)) {
							SPUtil.putString("user_tokey", loginToken);
							token = loginToken;
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (entity.encrypt == 1) {// 接口返回的数据是加密的
					try {
						String dealed = null;
						// A data value whose string form is "null", such as a JSON null, counts as
						// empty. Encrypted empty data reports 404 instead of the server code.
						if (entity.data == null || "null".equals(entity.data.toString())) {
							callback.onSuccess2(null, 404, true);
						} else {
							// Decrypts with userDecodeKey from the last login or refresh. If that
							// fails or throws, the catch below reports CODE_LOCAL_ERROR.
							dealed = Aes.decrypt(entity.data.getAsString(), userDecodeKey, "");
							callback.onSuccess2(dealed, entity.code, true);
						}
					} catch (Exception e) {
						callback.onSuccess2(null, CODE_LOCAL_ERROR, false);
					}
				} else {// 接口返回数据未加密
					// Empty unencrypted data reports failState true while non-empty data reports
					// false, so failState alone does not mark errors.
					if (entity.data == null || "null".equals(entity.data.toString())) {
						callback.onSuccess2(null, entity.code, true);
					} else {
						callback.onSuccess2(entity.data, entity.code, false);
					}
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Transport failures are forwarded unchanged, with no retry.
			callback.onFailure2(error, msg);
		}

	}

	/**
	 * Uses the application context, so toasts do not depend on the current activity.
	 */
	final void showToast(String msg) {
		Toast.makeText(KekeApplication.getContext(), msg, Toast.LENGTH_LONG).show();
	}

}
