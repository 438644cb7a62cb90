/*
 * Read-only text box for list rows: each constructor runs the same setup, which top-aligns text,
 * clears the background and sets the highlight colour, while the overrides drop the context menu,
 * report the text as not editable and decline every touch.
 */
package com.evbedor.category.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewDebug;
import android.widget.EditText;

public class EWListViewChildET extends EditText {

	public int extraInt1, extraInt2;

	public EWListViewChildET(Context context) {
		super(context);
		initView(context);
	}

	public EWListViewChildET(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EWListViewChildET(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		setGravity(Gravity.TOP);
		setBackgroundColor(Color.TRANSPARENT);
		setHighlightColor(0xff4b9dff);
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
	}

	@Override
	@ViewDebug.ExportedProperty(category = "focus")
	public boolean isFocused() {
		return super.isFocused();
	}

	@Override
	public boolean getDefaultEditable() {
		// 返回false，使文本不可编辑
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false means this view never consumes a touch, so on a down event the parent,
		// such as the list row, handles the gesture.
		return false;
	}

}
