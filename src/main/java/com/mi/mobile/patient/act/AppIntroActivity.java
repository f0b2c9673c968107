/*
 * Shows a full-screen, swipeable series of intro images, then moves the user on to the next
 * screen. onCreate fills mDataList with drawable ids. The inner AppIntroAdapter reads that list
 * for both the page count and each page's image. The page listener switches between the Start and
 * Skip buttons and leaves the screen once the extra fifth page is reached. startApp chooses the
 * destination from the login state, a guide preference and network availability, then finishes
 * this activity.
 */
package com.mi.mobile.patient.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.PatientSDKHelper;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.service.ListenNetState;

import java.util.ArrayList;
import java.util.List;

/**
 * APP引导欢迎界面
 * 
 */
public class AppIntroActivity extends Activity {

	/**
	 * Drawable ids in page order. The adapter reads this list directly, so it must be filled
	 * before the adapter is set. The fifth entry is not one of the four intro images; scrolling
	 * onto it triggers startApp.
	 */
	List<Integer> mDataList = new ArrayList<Integer>();

	private TextView mStartAppTv, mSkipAppTv;
	private ViewPager mViewPager = null;
	private AppIntroAdapter mAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.act_app_intro);
		PreferenceUtils.getInstance().resetShowIntro();

		// The order matters: the adapter's count comes from mDataList, and setViews attaches
		// listeners to the views that findView looks up.
		initData();
		findView();
		setViews();
	}

	private void initData() {
		mDataList.clear();
		mDataList.add(R.drawable.intro_image_1);
		mDataList.add(R.drawable.intro_image_2);
		mDataList.add(R.drawable.intro_image_3);
		mDataList.add(R.drawable.intro_image_4);
		mDataList.add(R.drawable.alpha_bg);
	}

	private void findView() {
		mViewPager = (ViewPager) findViewById(R.id.act_intro_vpager);
		mStartAppTv = (TextView) findViewById(R.id.start_app_tv);
		mSkipAppTv = (TextView) findViewById(R.id.skip_app_tv);
	}

	private void setViews() {
		mAdapter = new AppIntroAdapter(this);
		mViewPager.setAdapter(mAdapter);

		mStartAppTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startApp();
			}
		});

		mSkipAppTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startApp();
			}
		});

		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// arg0 is the index of the leftmost visible page. With five entries it equals 4
				// only when the fifth page is leftmost, that is, after the user has swiped past
				// the fourth image.
				if (arg0 == mDataList.size() - 1) {
					startApp();
				}
			}

			@Override
			public void onPageSelected(int arg0) {
				// With five entries, index 3 (the fourth image) shows Start and hides Skip. Every
				// other page shows Skip.
				if (arg0 == mDataList.size() - 2) {
					mStartAppTv.setVisibility(View.VISIBLE);
					mSkipAppTv.setVisibility(View.GONE);
				} else {
					mStartAppTv.setVisibility(View.GONE);
					mSkipAppTv.setVisibility(View.VISIBLE);
				}
			}
		});
		mViewPager.setCurrentItem(0);
	}

	// 进入APP
	private void startApp() {
		// Not logged in leads to LogonActivity. Logged in with the guide flag leads to
		// SickCircleActivity when online, after the push nick is copied into BaseApplication, and
		// to LogonActivity when offline. Otherwise it leads to TabMainActivity. finish() is called
		// so Back does not return to the intro.
		if (PatientSDKHelper.getInstance().isLogined()) {
			Intent intent = null;
			if (PreferenceUtils.getInstance().isShowGuide()) {
				if (ListenNetState.haveInternet()) {
					BaseApplication.currentUserNick = PreferenceUtils.getInstance().getHXPushNick();
					intent = new Intent(AppIntroActivity.this, SickCircleActivity.class);
				} else {
					intent = new Intent(AppIntroActivity.this, LogonActivity.class);
				}
			} else {
				intent = new Intent(AppIntroActivity.this, TabMainActivity.class);
			}
			startActivity(intent);
		} else {
			startActivity(new Intent(AppIntroActivity.this, LogonActivity.class));
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	class AppIntroAdapter extends PagerAdapter {
		private Context mContext;

		public AppIntroAdapter(Context cx) {
			mContext = cx;
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Each page's key object is its own inflated view, so an identity check is enough.
			return view == (View) obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new view is inflated for each position and inserted at child index 0. destroyItem
			// removes that same view when the pager drops it.
			View layout = LayoutInflater.from(mContext).inflate(R.layout.app_intro_item, null);
			ImageView picIv = (ImageView) layout.findViewById(R.id.into_item_iv);
			picIv.setImageResource(mDataList.get(position));
			((ViewPager) container).addView(layout, 0);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
