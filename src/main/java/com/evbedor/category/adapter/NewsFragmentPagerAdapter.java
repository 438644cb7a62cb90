/*
 * Supplies a ViewPager with a fixed list of fragments and with tab titles that come from a
 * separately set array and are shown in lower case.
 */
package com.evbedor.category.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class NewsFragmentPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;
	private String titles[];

	@Override
	public CharSequence getPageTitle(int position) {
		return getLowercaseTitle(position);
	}

	public NewsFragmentPagerAdapter(FragmentManager fm,
			ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE tells the pager to treat every page as changed when notifyDataSetChanged
		// is called.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	public void setTitles(String[] titles) {
		this.titles = titles;
	}

	public String getLowercaseTitle(int position) {
		// setTitles must be called first. The modulo wraps positions past the array: position 5
		// with 3 titles reads index 2.
		int index = position % titles.length;
		return titles[index].toLowerCase();
	}
}
