/*
 * Hosts two contact tabs, friends and communities, in a ViewPager whose pages come from a list of
 * child fragments, with two FragmentRadioButtons kept in step with the current page. Once the
 * activity is created, findViews collects the buttons and the pager, then setViews wires the
 * listeners and builds the adapter. Button changes move the pager and page changes recheck the
 * buttons, both through setCheck, while refresh reaches into the friend page.
 */
package com.mi.mobile.patient.fragments.child;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mi.mobile.patient.R;
import com.mi.mobile.patient.fragments.FragmentRadioButton;

import java.util.ArrayList;
import java.util.List;

public class ChatContactsFragment extends Fragment implements
		FragmentRadioButton.OnCheckedChangedListener, ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private MyFragmentPagerAdapter adapter;
	private FragmentRadioButton friendRB, groupRB;
	/**
	 * Index i in lists pairs with index i in fragments: 0 is friends, 1 is communities.
	 */
	private List<FragmentRadioButton> lists = new ArrayList<FragmentRadioButton>();
	private List<Fragment> fragments = new ArrayList<Fragment>();

	private FragmentManager fm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chat_contacts, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("-------------", "IIIIIIIIIIIIIIIIIIIIIIIII");
		findViews();
		setViews();
	}

	private void findViews() {
		// Cleared first so that a repeated onActivityCreated does not add the buttons a second
		// time.
		lists.clear();
		fragments.clear();
		friendRB = (FragmentRadioButton) getView().findViewById(
				R.id.friend_rbtn);
		groupRB = (FragmentRadioButton) getView().findViewById(R.id.group_rbtn);
		lists.add(friendRB);
		lists.add(groupRB);
		viewPager = (ViewPager) getView().findViewById(R.id.addrbook_viewpager);
	}

	private void setViews() {
		friendRB.setOnCheckChangedListener(this);
		groupRB.setOnCheckChangedListener(this);
		fm = getChildFragmentManager();
		adapter = new MyFragmentPagerAdapter(fm);
		// Must run before setAdapter, because the adapter's count and pages read fragments.
		initData();
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(this);
	}

	private void initData() {
		FriendFragment fragmentFriend = new FriendFragment();
		fragments.add(fragmentFriend);

		CommunityFragment fragmentCommunity = new CommunityFragment();
		fragments.add(fragmentCommunity);
	}

	@Override
	public void onCheckedChaged(int id, boolean isChecked) {
		switch (id) {
		case R.id.friend_rbtn:
			setCheck(0);
			viewPager.setCurrentItem(0);
			break;
		case R.id.group_rbtn:
			setCheck(1);
			viewPager.setCurrentItem(1);
			break;
		}
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		try {
			// Page 0 is the FriendFragment added by initData; if refresh runs before that, get(0)
			// throws and the catch only prints the trace.
			FriendFragment fragment = (FriendFragment) fragments.get(0);
			fragment.refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks the button at position and unchecks every other one, e.g. position 1 checks groupRB
	 * and unchecks friendRB.
	 */
	private void setCheck(int position) {
		for (int i = 0; i < lists.size(); i++) {
			if (i == position) {
				lists.get(position).setChecked(true);
			} else {
				lists.get(i).setChecked(false);
			}
		}
	}

	private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			// Returns the instances built in initData rather than creating new ones.
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps the buttons in step when the user swipes between pages.
		setCheck(arg0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
