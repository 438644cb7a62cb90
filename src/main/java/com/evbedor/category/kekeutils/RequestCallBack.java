/*
 * Base callback that a subclass, usually anonymous, creates with a concrete T; because it extends
 * Gson's TypeToken, the full generic type of T can be read at run time for parsing. onError maps
 * an UltimateError code to a short toast and then calls onFinish(false). onSuccess is abstract,
 * and onStart and onFinish are empty hooks to override.
 */
package com.evbedor.category.kekeutils;

import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.google.gson.reflect.TypeToken;
import com.evbedor.category.utils.ToastUtils;

public abstract class RequestCallBack<T> extends TypeToken<T> {

    protected RequestCallBack() {
        super();
    }

    JVolleyUtils.Listener<T> successListener;

    JVolleyUtils.ErrorListener errorListener;

    public void onStart() {
    }

    public void onError(UltimateError error) {
        try {
            switch (error.code) {
                case JVolleyUtils.CODE_SERVER_ERROR://http error
                    ToastUtils.showShort("服务器异常,错误码:" + error.code);
                    break;
                case JVolleyUtils.CODE_SERVER_BUSY:
                    ToastUtils.showShort("服务器正在玩命加载中...");
                    break;
                case JVolleyUtils.CODE_NETWORK_ERROR:// 请求错误
                    // Compares exact classes, so subclasses of these two errors and any other
                    // VolleyError show no toast.
                    Class clazz = error.volleyError.getClass();
                    if (clazz == NoConnectionError.class) {
                        ToastUtils.showShort("无网络连接,请检查您的网络设置");
                    } else if (clazz == TimeoutError.class) {
                        ToastUtils.showShort("网络连接超时,请稍后重试...");
                    }
                    break;
                case JVolleyUtils.CODE_NO_NETWORK:// no connection error
                    ToastUtils.showShort("无网络连接,请检查您的网络设置");
                    break;
                case JVolleyUtils.CODE_PARSE_ERROR:// 解析异常
                    ToastUtils.showShort("解析异常...");
                    break;
                case JVolleyUtils.CODE_DECRYPT_ERROR:// aes decode error
                    break;
                // Any other code is a server code. A null responseEntity throws here, and the
                // catch swallows it.
                default:
                    if(!TextUtils.isEmpty(error.responseEntity.msg))
                        ToastUtils.showShort(error.responseEntity.msg);
                    break;
            }
        } catch (Exception e) {

        }
        // Reached even when a toast call throws, so onFinish still hears of the failure.
        onFinish(false);
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public void onFinish(boolean isSuccess) {
    }

}
