/*
 * Shows the user's charity records on two swipeable pages, joined projects first and created
 * projects second, with two custom radio buttons kept in step with the pager. A page swipe checks
 * the matching button through setCheck. A button change moves the pager through onCheckedChaged.
 * The top bar offers back, and a create entry that needs network access and a non-tourist login. A
 * static reference makes sure that opening the screen again finishes the older copy, so at most
 * one instance stays on the stack.
 */
package com.mi.mobile.patient.act.fund;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.BaseFragmentActivity;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.fragments.FragmentRadioButton;
import com.mi.mobile.patient.service.ListenNetState;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的公益 -- 参与的 / 创建的
 */

public class FundMineActivity extends BaseFragmentActivity implements FragmentRadioButton.OnCheckedChangedListener, ViewPager.OnPageChangeListener {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance. Other
	 * code can reach the live screen through it.
	 */
	public static FundMineActivity mInstance;
	// title
	private TextView mTopTitleTv;
	private Button mTopBackBtn;
	private TextView mTopRightTv;
	
	private FragmentRadioButton leftRB;
	private FragmentRadioButton rightRB;
	
	private ViewPager viewPager;
	private MyFragmentPagerAdapter adapter;
	
	/**
	 * Holds the radio buttons in page order, index 0 for left and 1 for right, so that setCheck
	 * can map a pager position straight onto a button.
	 */
	private List<FragmentRadioButton> lists = new ArrayList<FragmentRadioButton>();
	/**
	 * Fragment instances in page order, filled once by initData and served as they are by the
	 * pager adapter.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentManager fm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A previous copy of this screen is finished before this one replaces it in mInstance.
		if (mInstance != null) {
			mInstance.finish();
		}
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_fund_mine);
		mInstance = this;
		findViews();
		setViews();
	}
	
	private void findViews(){
		mTopTitleTv = (TextView)findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button)findViewById(R.id.common_navbar_back_btn);
		mTopRightTv = (TextView)findViewById(R.id.common_navbar_right_tv);
		leftRB = (FragmentRadioButton) findViewById(R.id.left_rbtn);
		lists.add(leftRB);
		rightRB = (FragmentRadioButton) findViewById(R.id.right_rbtn);
		lists.add(rightRB);
		viewPager = (ViewPager) findViewById(R.id.fund_mine_viewpager);
	}
	
	private void setViews(){
		mTopTitleTv.setText(resourceString(R.string.fund_mine_title));
		mTopBackBtn.setOnClickListener(onClick);
		mTopRightTv.setVisibility(View.VISIBLE);
		mTopRightTv.setText(resourceString(R.string.fund_create));
		mTopRightTv.setOnClickListener(onClick);
		leftRB.setOnCheckChangedListener(this);
		rightRB.setOnCheckChangedListener(this);
		// 初始化开始
		fm = getSupportFragmentManager();
		adapter = new MyFragmentPagerAdapter(fm);
		// Must run before setAdapter, so the adapter reports two pages when the pager first asks
		// for its count.
		initData();
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		// Registered after setCurrentItem(0), so that first positioning does not go through
		// onPageSelected.
		viewPager.setOnPageChangeListener(this);
		// 初始化结束		
	}
	
	private void initData(){
		// 我参与的
		FundMineJoinedFragment fundMineJoinedFragment = new FundMineJoinedFragment();
		fragments.add(fundMineJoinedFragment);
		
		// 我创建的
		FundMineCreatedFragment fundMineCreateFragment = new FundMineCreatedFragment();
		fragments.add(fundMineCreateFragment);
	}
	
	// 按键事件的监听
	public View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn: {
				finish();
				break;
			}
			case R.id.common_navbar_right_tv: {
				// Without a connection a toast is shown and the create flow is not opened.
				if (!ListenNetState.haveInternet()) {
					Toast.makeText(FundMineActivity.this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
					break;
				}
				// When the app is in tourist mode this check returns true and no navigation
				// happens. Otherwise the first step of project creation is started.
				if (!BaseApplication.getInstance().isTouristLogonMode(FundMineActivity.this, "")) {
					// 跳转到创建流程
					Intent intent = new Intent(FundMineActivity.this, FundCreateStepOneActivity.class);
					startActivity(intent);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Pages are never created here. Both positions return the fragments that initData already
	 * built.
	 */
	private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	@Override
	public void onCheckedChaged(int id, boolean isChecked) {
		// The isChecked flag is ignored, so any change event from a button selects its page. The
		// button's own checked state is then forced by setCheck.
		switch (id) {
		case R.id.left_rbtn:
			setCheck(0);
		    viewPager.setCurrentItem(0);
			break;
		case R.id.right_rbtn:
			setCheck(1);
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	
	private void setCheck(int position){
		// Checks only the button at position and unchecks every other one. For example, position 1
		// leaves left unchecked and right checked. A position outside 0..1 unchecks both buttons.
		for(int i=0; i<lists.size(); i++){
			if(i == position){
				lists.get(position).setChecked(true);
			}else{
				lists.get(i).setChecked(false);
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
	public void onPageSelected(int arg0) {
		// Keeps the buttons matching a page reached by swiping rather than by tapping.
		setCheck(arg0);
	}
	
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

	@Override
	protected void onDestroy() {
		// A newer instance may already have stored itself here, because its onCreate finishes this
		// one before this onDestroy runs. The reference is cleared only when it is still this
		// instance, so the newer one is not wiped out.
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}
}
