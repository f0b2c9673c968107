/*
 * Hosts a two-page ViewPager and keeps a pair of radio buttons in step with the page on screen.
 * Page 0 is a FundStarRankFragment and page 1 a FundStarNewFragment. onCreate sets the layout,
 * then findViews looks up the views and setViews wires the listeners and builds the pages. Tapping
 * a radio button goes through onCheckedChaged, which checks that button and moves the pager.
 * Swiping goes through onPageSelected, which only updates the buttons. The lists index and the
 * fragments index must line up for this to work.
 */
package com.mi.mobile.patient.act.fund;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mi.mobile.patient.BaseFragmentActivity;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.fragments.FragmentRadioButton;

import java.util.ArrayList;
import java.util.List;

public class FundStarActivity extends BaseFragmentActivity implements FragmentRadioButton.OnCheckedChangedListener,ViewPager.OnPageChangeListener{
	
	private TextView mTopTitleTv;
	//返回按钮
	private Button mTopBackBtn;
	private TextView mTopRightTv;
	private FragmentRadioButton leftRB, rightRB;
	/**
	 * Radio buttons in page order (left at 0, right at 1), so setCheck(pageIndex) marks the button
	 * belonging to that page.
	 */
	private List<FragmentRadioButton> lists = new ArrayList<FragmentRadioButton>();
	private  ViewPager viewPager;
	private MyFragmentPagerAdapter adapter;
	/**
	 * Backing list for the adapter, filled by initData; getItem hands out these same instances
	 * rather than creating new ones.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentManager fm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before findViews runs, because every lookup there reads from
		// it.
		super.setContentView(R.layout.act_fund_star);
		findViews();
		setViews();
	}

	private void findViews() {
		mTopTitleTv=(TextView) findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);
		leftRB = (FragmentRadioButton) findViewById(R.id.left_rbtn);
		lists.add(leftRB);
		rightRB = (FragmentRadioButton) findViewById(R.id.right_rbtn);
		lists.add(rightRB);
		
		viewPager = (ViewPager) findViewById(R.id.fund_star_viewpager);
	}
	
	private void setViews() {
		mTopTitleTv.setText(resourceString(R.string.fund_star_title));
		mTopBackBtn.setOnClickListener(onClick);
		mTopRightTv.setVisibility(View.GONE);
		mTopRightTv.setOnClickListener(onClick);
		leftRB.setOnCheckChangedListener(this);
		rightRB.setOnCheckChangedListener(this);
		fm = getSupportFragmentManager();
		adapter = new MyFragmentPagerAdapter(fm);
		// 初始化数据
		initData();
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		// Swipes are reported to onPageSelected, which moves the radio selection to match.
		viewPager.setOnPageChangeListener(this);
	}
	
	// 初始化数据
	private void initData() {
		FundStarRankFragment fragmentLeft = new FundStarRankFragment();
		fragments.add(fragmentLeft);
		FundStarNewFragment fragmentRight = new FundStarNewFragment();
		fragments.add(fragmentRight);
	}
	
	/**
	 * Serves pages straight from the activity's fragments list, so the page count is whatever
	 * initData added.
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

	/**
	 * Picks the page by button id and ignores the checked flag. For example, a report for
	 * right_rbtn runs setCheck(1), which unchecks left and checks right, and then shows page 1.
	 */
	@Override
	public void onCheckedChaged(int id, boolean checked) {
		switch (id) {
		case R.id.left_rbtn:
			setCheck(0);
			viewPager.setCurrentItem(0);
			break;
		case R.id.right_rbtn:
			setCheck(1);
			viewPager.setCurrentItem(1);
			break;
		}
	}
	
	/**
	 * Checks the button at index i and unchecks every other one; an i outside 0..size-1 leaves all
	 * buttons unchecked.
	 */
	private void setCheck(int i) {
		for (int m = 0; m < lists.size(); m++) {
			if (m == i) {
				lists.get(i).setChecked(true);
			} else {
				lists.get(m).setChecked(false);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int index) {
		setCheck(index);
		
	}
	
	/**
	 * Shared by the back button and the right text view, but only the back button's id has an
	 * action, which closes the activity.
	 */
	public View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				FundStarActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
