package com.evbedor.category.fragment;

import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.utils.JsonFactory;
import com.evbedor.category.utils.SPUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;

class ExploreFragment$2 extends RequestCallBack<String> {
    final ExploreFragment fragment;
    final String cachedJSON;

    /**
     * Constructor
     */
    ExploreFragment$2(ExploreFragment fragment, String cachedJSON) {
        this.fragment = fragment;
        this.cachedJSON = cachedJSON;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            // A response equal to the cached JSON is skipped, so an unchanged list is neither
            // re-parsed nor re-saved.
            if (cachedJSON == null || !cachedJSON.equals(responseInfo.result)) {
                Type listType = new ExploreFragment$2$1(this).getType();
                ArrayList<ProgramDetail> programList = JsonFactory.fromJson(responseInfo.result, listType);
                if (programList != null && programList.size() > 0) {
                    fragment.new CheckDataThread(programList).start();
                    // Only a non-empty parsed list replaces the cache; an empty list keeps the old
                    // cached data.
                    SPUtil.put("APP_DATA", responseInfo.result);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        // A failed request only logs, leaving any cached list on screen.
        Log.e(fragment.logTag, "onFailure");
    }
}
