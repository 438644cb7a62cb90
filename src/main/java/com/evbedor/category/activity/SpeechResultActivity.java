/*
 * Shows an evaluation result passed in the "stringExtra" intent extra, rendered from HTML markup,
 * with a title bar whose back control closes the screen.
 */
package com.evbedor.category.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;

/**
 * 评测结果显示的activity
 */
public class SpeechResultActivity extends BaseActivity
{

	private TextView	contentText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speech_result);
		TextView actionName = (TextView) findViewById(R.id.title_content);
		actionName.setText("评测结果");
		findViewById(R.id.title_goback).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		contentText = (TextView) findViewById(R.id.tv_content);

		String content = getIntent().getStringExtra("stringExtra");
		// Html.fromHtml turns the markup into styled text, so the sender must pass HTML rather
		// than plain text for tags to render.
		contentText.setText(Html.fromHtml(content));
	}
}
