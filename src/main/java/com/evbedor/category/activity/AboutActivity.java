/*
 * Shows an about screen with a back button, the app name plus version, and a description text. The
 * description is read first from the SPUtil cache under "description". Only when that is empty
 * does loadDescription fetch a JSON file chosen by the catId manifest meta-data, store its
 * "description" field back into the cache and display it, so later visits need no request.
 */
package com.evbedor.category.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.evbedor.category.utils.SPUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

import java.util.Locale;

public class AboutActivity extends BaseActivity {
    /**
     * Kept as a field so the asynchronous request callback can set the text after onCreate has
     * returned.
     */
    TextView descriptionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView titleView = (TextView) findViewById(R.id.title_content);
        titleView.setText("关于我们");
        findViewById(R.id.title_goback).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView versionView = (TextView) findViewById(R.id.listen);
        // The app name, a tab, then "V" and the version: versionName "1.2" gives "<app
        // name>\tV1.2". If the version lookup fails, the text ends in a bare "V".
        versionView.setText(getResources().getString(R.string.app_name) + "\t" + "V" + getVersionName(AboutActivity.this));
        descriptionView = (TextView) findViewById(R.id.des);
        String cacheDescription = SPUtil.getString("description", "");
        // An empty cache means the text was never fetched or the last parse failed, since that
        // path stores "".
        if (TextUtils.isEmpty(cacheDescription)) {
            loadDescription();
        } else {
            descriptionView.setText(cacheDescription);
        }
    }

    private void loadDescription() {
        showProgressDialog();
        int catId = 124;
        try {
            // A missing key makes getInt return the default; a null metaData bundle throws, and
            // the catch keeps the default.
            catId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("catId", catId);
        } catch (Exception e) {
            // keep the default category id
        }
        String url = String.format(Locale.US, "http://mob2015.learning-app.example/app/json/child/%s_intro_android.json", catId + "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is closed before parsing so it also goes away when parsing throws.
                closeProgressDialog();
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    String description = object.getString("description");
                    SPUtil.putString("description", description);
                    descriptionView.setText(description);
                } catch (Exception e) {
                    // On a malformed body or missing field the cache is emptied so the next visit
                    // retries; the view keeps its layout text.
                    SPUtil.putString("description", "");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                closeProgressDialog();
            }
        });
    }

    /**
     * Returns "" when the package lookup throws.
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

}
