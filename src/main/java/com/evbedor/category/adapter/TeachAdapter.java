/*
 * Shows teaching entries as list rows whose text fields react to word clicks and use a bundled
 * Times font. Each row's text is built from the entry's cn and des through
 * SpannableUtils.applySpans. A clicked word is looked up in a single popup that is created on
 * first use, and an empty word closes that popup. setTextSize stores a pixel size and redraws the
 * rows, and getView applies it only when it is non-zero.
 */
package com.evbedor.category.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evbedor.category.R;
import com.evbedor.category.entity.Teach;
import com.evbedor.category.utils.SpannableUtils;
import com.evbedor.category.widget.ADExtractWordPop;
import com.evbedor.category.widget.ExtractWordEditText;

import java.util.ArrayList;

public class TeachAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Teach> teaches;
	/**
	 * Loaded once from assets in the constructor and shared by every row.
	 */
	private final Typeface typeface;
	/**
	 * Pixel size; 0 keeps the size set in the layout.
	 */
	private int textSize;
	private ADExtractWordPop popup;

	public TeachAdapter(Context context, ArrayList<Teach> teaches) {
		this.context = context;
		this.teaches = teaches;
		typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/times.ttf");
	}
	
	public void handleWordClick(String keyword, ExtractWordEditText tvTeachCn) {
		if (popup == null) {
			// The context must be an Activity, or this cast throws.
			popup = new ADExtractWordPop((Activity) context);
		}
		// An empty keyword closes the popup, hands focus back to the text field and then makes
		// that field non-focusable.
		if (!"".equals(keyword)) {
			popup.lookupWord(keyword);
		} else {
			popup.dismiss();
			tvTeachCn.requestFocus();
			tvTeachCn.setFocusable(false);
		}
	}

	@Override
	public int getCount() {
		// A null list is shown as empty.
		return teaches == null ? 0 : teaches.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Reused rows keep their views, but the typeface, listener and text are set again on every
		// call, so each row shows the current entry.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_teach, null);
		}
		ExtractWordEditText tvTeachCn = (ExtractWordEditText) convertView.findViewById(R.id.tv_teach);
		try {
			tvTeachCn.setTypeface(typeface);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (textSize != 0) {
			// COMPLEX_UNIT_PX makes the value raw pixels rather than scaled sp.
			tvTeachCn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		tvTeachCn.setOnClickWordListener(new ExtractWordEditText.OnClickWordListener() {
			@Override
			public void onClickWord(String keyword, ExtractWordEditText word, float x, float y) {
				handleWordClick(keyword, word);
			}
		});
		Teach item = teaches.get(position);
		tvTeachCn.setText(SpannableUtils.applySpans(item.cn, item.des));

		return convertView;
	}

	/**
	 * 设置TextSize
	 */
	public void setTextSize(int size) {
		this.textSize = size;
		// Rebinds the visible rows so the new size shows at once.
		notifyDataSetChanged();
	}
}
