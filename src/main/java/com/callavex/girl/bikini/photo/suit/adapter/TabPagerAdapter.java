/*
 * Backs a tabbed ViewPager with fragments and their titles, held in two parallel lists.
 * addFragment appends to both together, so index i of each list always belongs to the same tab.
 * getCount, getItem and getPageTitle all read by that shared index.
 */
package com.callavex.girl.bikini.photo.suit.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

	private final List<Fragment> fragments = new ArrayList<>();
	private final List<String> titles = new ArrayList<>();

	public TabPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	public void addFragment(Fragment fragment, String title) {

		fragments.add(fragment);
		titles.add(title);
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
	public CharSequence getPageTitle(int position) {

		return titles.get(position);
	}
}
