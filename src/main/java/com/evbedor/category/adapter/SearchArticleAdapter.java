/*
 * Binds search-result articles into list rows, showing each one's category, update time, optional
 * thumbnail and title. Matches of the search keyword in the title are highlighted in red. The
 * adapter gives MyBaseAdapter its row layout and the per-row binding, and the keyword field is
 * read again on every bind.
 */
package com.evbedor.category.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.evbedor.category.R;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.utils.SpannableUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 搜索文章结果adapter
 */
public class SearchArticleAdapter extends MyBaseAdapter<ProgramDetail> {
	/**
	 * This must be set before rows bind. It is matched as plain text,
	 * case-insensitively, for each row.
	 */
	public String keyword;

	public SearchArticleAdapter(Context context,
			ArrayList<ProgramDetail> items) {
		super(context, items);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.item_new_articles;
	}

	@Override
	protected void bindView(View convertView, ProgramDetail item,
			int position) {
		TextView item_title = ViewHolder.findView(convertView, R.id.item_title);
		TextView cat_type = ViewHolder.findView(convertView, R.id.list_cat);
		TextView list_date = ViewHolder.findView(convertView, R.id.list_date);
		ImageView imageView = ViewHolder.findView(convertView, R.id.newsHead);

		cat_type.setText(item.catName);
		list_date.setText(item.mUpdatetime);
		// Rows are reused, so visibility is set in both branches. Otherwise a row hidden once
		// would stay hidden for a later item that has a thumbnail.
		if (TextUtils.isEmpty(item.mThumb)) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(item.mThumb, imageView);
		}
		// Pattern.quote makes regex characters in the keyword literal, so a keyword such as "c++"
		// matches only that exact text.
		Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
		// The matcher reads the title of the record at this position in the backing list, which is
		// the same record as item. highlightMatches then takes it along with red as the colour.
		Matcher matcher = pattern.matcher(items.get(position).mTitle);
		item_title.setText(SpannableUtils.highlightMatches(Color.RED,
				item.mTitle, matcher));
	}

}
