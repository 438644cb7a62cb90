/*
 * Hosts two tabs in a segmented RadioGroup, each backed by a fragment kept in R.id.container under
 * a tag equal to the tab's radio button id. Selecting a tab hides the previous tab's fragment,
 * then shows the new tab's existing fragment or creates and adds one. Each fragment is therefore
 * created once and afterwards only hidden and shown. start() opens the screen with the tab id to
 * check first.
 */
package com.evbedor.category.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.evbedor.category.fragment.FindWordFragment;
import com.evbedor.category.fragment.TranslateFragment;

public class SearchGroupActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * selectId is expected to be a radio button id in segmented_tab; onCreate checks it and falls
	 * back to tab_word.
	 */
	public static void start(Context context, int selectId) {
		Intent intent = new Intent(context, SearchGroupActivity.class);
		intent.putExtra("selectId", selectId);
		context.startActivity(intent);
	}

	RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_group);
		radioGroup = (RadioGroup) findViewById(R.id.segmented_tab);
		radioGroup.setOnCheckedChangeListener(this);
		int checkId = getIntent().getIntExtra("selectId", R.id.tab_word);
		// The listener is attached before check(), so this initial check runs onCheckedChanged and
		// builds the first fragment.
		radioGroup.check(checkId);

		findViewById(R.id.title_goback).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	public void switchFragment(Class<?> clazz, int index) {
		android.support.v4.app.Fragment fragment = getSupportFragmentManager()
				.findFragmentByTag("" + index);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// Zero enter and exit animations make the hide/show switch immediate.
		transaction.setCustomAnimations(0, 0);
		if (fragment == null) {
			Fragment newFragment = Fragment.instantiate(this,
					clazz.getName(), null);
			transaction.add(R.id.container, newFragment, "" + index);
		} else {
			transaction.show(fragment);
		}
		transaction.commit();
	}

	public void hideFragment(int index) {
		android.support.v4.app.Fragment fragment = getSupportFragmentManager()
				.findFragmentByTag("" + index);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// The transaction is committed only when a fragment with that tag exists; otherwise it is
		// dropped unused.
		if (fragment != null) {
			transaction.hide(fragment);
			transaction.commit();
		}
	}

	/**
	 * Starts at 0, so the first change hides nothing because no fragment has been added under tag
	 * "0"; afterwards it holds the id of the tab whose fragment is shown.
	 */
	private int selectedId;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Re-selecting the current tab does nothing; any id other than tab_word maps to
		// TranslateFragment.
		if (checkedId != selectedId) {
			hideFragment(selectedId);
			Class<?> clazz = null;
			switch (checkedId) {
			case R.id.tab_word:
				clazz = FindWordFragment.class;
				break;
			case R.id.tab_translate:
				clazz = TranslateFragment.class;
				break;
			default:
				clazz = TranslateFragment.class;
				break;
			}
			switchFragment(clazz, checkedId);
			selectedId = checkedId;
		}
	}
}
