/*
 * Shows the address-book tab as two swipeable child pages, friends first and community second,
 * with a pair of custom radio buttons kept in step with the pager. Setup runs in
 * onActivityCreated: findViews looks up the views, then setViews wires the listeners and fills the
 * fragment list before the adapter is attached. A button's check event moves the pager, and a
 * swipe re-checks the matching button through onPageSelected, so the index order in lists and
 * fragments must match. It also shows a single waiting dialog on request and reports page start
 * and end to Umeng analytics.
 */
package com.mi.mobile.patient.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.contacts.AddContactActivity;
import com.mi.mobile.patient.fragments.child.CommunityFragment;
import com.mi.mobile.patient.fragments.child.FriendFragment;
import com.mi.mobile.patient.view.dialog.WaitingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页“通讯录”Fragment
 * 
 */
public class TabMainAddressbookFragment extends Fragment implements
		RadioButton.OnCheckedChangedListener,
		ViewPager.OnPageChangeListener{
	/**
	 * Hidden in findViews. Its click listener is still attached and opens AddContactActivity if
	 * the button is ever shown.
	 */
	private ImageView mTopRightBtn;
	
	private RadioButton friendRB;//“好友”RadioButton
	private RadioButton groupRB;//“群组”RadioButton
	/**
	 * Index 0 is friendRB and index 1 is groupRB, matching the page order in fragments.
	 */
	private List<RadioButton> lists = new ArrayList<RadioButton>();

	private ViewPager viewPager;
	private MyFragmentPagerAdapter adapter;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentManager fm;

	private WaitingDialog waitingDlg = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tabmain_addressbook, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle saveInstanceState) {
		// getView() is already non-null here because onCreateView has returned. findViews must run
		// before setViews, which uses the views it finds.
		super.onActivityCreated(saveInstanceState);
		
		findViews();
		setViews();
		
	}
	
	private void findViews() {
		mTopRightBtn = (ImageView)this.getView().findViewById(R.id.tabmain_addrbook_topbar_right_btn);
		mTopRightBtn.setVisibility(View.GONE);

		friendRB = (RadioButton) this.getView().findViewById(R.id.friend_rbtn);
		lists.add(friendRB);
		groupRB = (RadioButton) this.getView().findViewById(R.id.group_rbtn);
		lists.add(groupRB);
		viewPager = (ViewPager) this.getView().findViewById(R.id.addrbook_viewpager);
	}

	private void setViews() {
		mTopRightBtn.setOnClickListener(onClick);
		
		friendRB.setOnCheckChangedListener(this);
		groupRB.setOnCheckChangedListener(this);
		
		// The child fragment manager keeps the pages nested inside this fragment instead of the
		// activity.
		fm = getChildFragmentManager();
		adapter = new MyFragmentPagerAdapter(fm);

		// The list is filled before setAdapter so the adapter reports two pages once it is
		// attached.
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
	public void onCheckedChaged(int id, boolean checked) {
		switch (id) {
		case R.id.friend_rbtn:
			// 第0页
			setCheck(0);
			viewPager.setCurrentItem(0);
			break;
		case R.id.group_rbtn:
			// 第1页
			setCheck(1);
			viewPager.setCurrentItem(1);
			break;
		}
	}

	/**
	 * Always targets index 0, the friend page. Any exception, such as a failed cast, is only
	 * printed, so the caller is not told of the failure.
	 */
	public void refresh(){
		try {
			FriendFragment fragment = (FriendFragment)fragments.get(0);
			fragment.refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Leaves only index n checked. Example: n = 1 unchecks friendRB and checks groupRB. An n
	 * outside 0..1 unchecks both.
	 */
	private void setCheck(int n){
		int i=0;
		for(i=0;i<lists.size();i++){
			if(i==n){
				lists.get(n).setChecked(true);
			}else{
				lists.get(i).setChecked(false);
			}
		}
	}

	/**
	 * Returns the fragment instances already built in initData rather than creating new ones for
	 * each position.
	 */
	private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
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
	public void onPageSelected(int currpage) {
		// Keeps the buttons in step when the user swipes instead of tapping.
		setCheck(currpage);
	}
	
	public View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tabmain_addrbook_topbar_right_btn:
				startActivity(new Intent(TabMainAddressbookFragment.this.getActivity(), AddContactActivity.class));
				break;
			}
		}
	};
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Closes any dialog already open first, so at most one dialog from this fragment is shown at a
	 * time.
	 */
	public void showDialog(String text){
		if(waitingDlg!=null){
			waitingDlg.closeDlg();
		}
		waitingDlg = new WaitingDialog(this.getActivity(),text);
		waitingDlg.showDlg();
	}
	
	/**
	 * The reference is kept after closing, so a second call calls closeDlg on the same dialog
	 * again.
	 */
	public void dismissDialog(){
		if(waitingDlg!=null){
			waitingDlg.closeDlg();
		}
	}
	
	public String resourceString(int strId){
		return BaseApplication.getInstance().getResources().getString(strId);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("AddressBookScreen"); 
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddressBookScreen");
	}
	
}
