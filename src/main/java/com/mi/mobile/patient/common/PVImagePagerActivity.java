/*
 * Pages through full-size images, one PVImageDetailFragment per address, with an "n/total"
 * indicator. The address array is fixed in onCreate; the adapter, the page listener and
 * showIndicator all read mUrls, which is never null.
 */
package com.mi.mobile.patient.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.mi.mobile.patient.BaseFragmentActivity;
import com.mi.mobile.patient.R;

/**
 * 图片浏览：左右滑动查看大图，单击图片关闭。
 * Extras: "image_urls" (String[]) 图片地址, "image_index" (int) 先显示的图片。
 */
public class PVImagePagerActivity extends BaseFragmentActivity {
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private TextView mIndicatorTv;
	private String[] mUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		String[] urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		// A missing array becomes an empty one, which gives zero pages and a blank indicator.
		mUrls = urls == null ? new String[0] : urls;
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

		PVHackyViewPager pager = (PVHackyViewPager) findViewById(R.id.pager);
		mIndicatorTv = (TextView) findViewById(R.id.indicator);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mUrls.length;
			}

			@Override
			public Fragment getItem(int position) {
				return PVImageDetailFragment.newInstance(mUrls[position]);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// An index outside the array falls back to the first image, e.g. 5 with three addresses
		// becomes 0.
		if (index < 0 || index >= mUrls.length) {
			index = 0;
		}
		pager.setCurrentItem(index);
		// Called directly because selecting the page the pager already shows fires no
		// onPageSelected.
		showIndicator(index);
	}

	private void showIndicator(int position) {
		// Shown one-based: position 0 of 3 reads "1/3".
		mIndicatorTv.setText(mUrls.length == 0 ? "" : (position + 1) + "/" + mUrls.length);
	}
}
