/*
 * Opens GuideIndexActivity to highlight one on-screen view with a description text, optionally
 * with an extra picture and its type. Both start methods turn the view into a JSON array of screen
 * center points, put it in the intent together with the description, start the activity and then
 * turn off the transition animation.
 */
package com.evbedor.category.manager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evbedor.category.activity.GuideIndexActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Guide管理
 */
public class GuideManager {
	/**
	 * 第一种 Guide 类型
	 * */
	public static final int TYPE_FIRST = 1;
	/**
	 * 第二种 Guide 类型
	 * */
	public static final int TYPE_SECOND = 2;

	/**
	 * 显示引导
	 */
	public static void startGuide(Activity activity, View highlightView,
                                  String describe) {
		// 制造数据(坐标为控件中心点)
		Intent intent = new Intent(activity, GuideIndexActivity.class);
		// 需要高亮的页面元素
		intent.putExtra("ArrayPoints", buildPointsJson(highlightView));
		// 描述
		intent.putExtra("describes", new String[] { describe });
		// overridePendingTransition must come right after startActivity to turn off the animation
		// for this transition.
		activity.startActivity(intent);
		
		// 关闭activity动画
        activity.overridePendingTransition(0,0);
	}

	/**
	 * 显示带图片的引导
	 * 
	 * @param picId
	 *            图片资源id
	 * @param picType
	 *            图片类型,分TYPE_FIRST和TYPE_SECOND
	 */
	public static void startGuideWithPic(Activity activity,
                                         View highlightView, String describe, int picId, int picType) {
		// 制造数据(坐标为控件中心点)
		Intent intent = new Intent(activity, GuideIndexActivity.class);
		// 需要高亮的页面元素
		intent.putExtra("ArrayPoints", buildPointsJson(highlightView));
		// 描述
		intent.putExtra("describes", new String[] { describe });

		// 添加图片
		intent.putExtra("picId", picId);
		// picType is meant to be TYPE_FIRST or TYPE_SECOND, but the value is passed on as given.
		intent.putExtra("type", picType);

		activity.startActivity(intent);

		// 关闭activity动画
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * Builds a JSON array string with one center point per view, in the order the views are given,
	 * with no offset applied.
	 */
	private static String buildPointsJson(View... highlightViews) {
		JSONArray points = new JSONArray();
		for (int i = 0; i < highlightViews.length; i++) {// 循环控件对象 分别设置其位置信息
			View view = highlightViews[i];
			points.put(buildPointJson(view, 0, 0));
		}
		return points.toString();
	}

	/**
	 * Reads the view's position at call time, so the view needs to be laid out first; before
	 * layout its width and height are 0 and the point is its top-left corner. For example, a view
	 * at (100, 200) on screen that is 80 by 40 gives {"x":140,"y":220}.
	 */
	private static JSONObject buildPointJson(View v, int xoffset, int yoffset) {
		JSONObject jsonObj = new JSONObject();
		// 获取view在屏幕上的位置信息
		int[] locations = new int[2];
		v.getLocationOnScreen(locations);
		try {
			// view的中心位置 ： 左上角位置 + 自身的中心偏移 + 偏移量
			jsonObj.put("x", locations[0] + v.getWidth() / 2 + xoffset);
			jsonObj.put("y", locations[1] + v.getHeight() / 2 + yoffset);
		} catch (JSONException e) {
			// A failure to put a value is only printed, and the object is still returned, possibly
			// with fields missing.
			e.printStackTrace();
		}
		return jsonObj;
	}
}
