package com.obtalin.core.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
	private List<Fragment> list;

	public List<Fragment> getList() {
		return list;
	}

	public void setList(List<Fragment> list) {
		this.list = list;
		// The pager is told to re-read getCount and pages whenever the list is replaced.
		this.notifyDataSetChanged();
	}

	public MyFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		// Indexes past the end fall back to the first fragment; an empty list makes both branches
		// throw.
		if (i < list.size()) {
			return list.get(i);
		}
		return list.get(0);
	}

	/**
	 * Every page counts as changed, so after setList the pager builds its pages from the new list.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return null != list ? list.size() : 0;
	}

}
