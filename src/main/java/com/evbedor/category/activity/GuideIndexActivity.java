/*
 * Shows a full-screen GuideView and fills it from the extras of the Intent that started it.
 */
package com.evbedor.category.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evbedor.category.R;
import com.evbedor.category.widget.GuideView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @desc:首页索引引导
 */
public class GuideIndexActivity extends Activity {

	private GuideView guideView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		guideView = new GuideView(this);
		setContentView(guideView);
	}

	@Override
	protected void onResume() {
		// The data is loaded again on every resume. Invalid ArrayPoints JSON is caught and
		// printed, and the view then gets no data. The defaults are picId bg_guide_focus_describe
		// and type 0.
		try {
			//获取传递值的意图
			Intent intent = getIntent();
			//获取引导图的坐标数据的json串
			String markPointsString = intent.getStringExtra("ArrayPoints");
			//将字符串转为JSONArray
			JSONArray jsonArray = new JSONArray(markPointsString);
			//获取描述内容
			String[] describes = intent.getStringArrayExtra("describes");
			//获取描述图的id
			int picId = intent.getIntExtra("picId",
					R.drawable.bg_guide_focus_describe);
			//获取类型：描述图或者焦点指引图
			int type = intent.getIntExtra("type", 0);
			//加载数据
			guideView.loadData(jsonArray, describes, picId, type);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		super.onResume();
	}
	
}
