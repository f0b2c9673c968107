/*
 * Hosts a CommunityFragment inside community_content_ll beneath a navigation bar titled "群组" whose
 * back button finishes the activity.
 */
package com.mi.mobile.patient.fragments.child;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mi.mobile.patient.BaseFragmentActivity;
import com.mi.mobile.patient.R;

public class CommunityActivity extends BaseFragmentActivity {

	CommunityFragment fragmentAll;
	private Button mTopBackBtn;
	private TextView mTopTitleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_community);
		findViews();
		setViews();
	}

	/**
	 * Must run before setViews, which attaches the listener and title to the views found here.
	 */
	private void findViews() {
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
	}

	private void setViews() {
		mTopBackBtn.setOnClickListener(onClick);
		mTopTitleTv.setText("群组");
		// After recreation the fragment manager has already restored the earlier fragment in this
		// container, so it is looked up before anything is added.
		fragmentAll = (CommunityFragment) getSupportFragmentManager()
				.findFragmentById(R.id.community_content_ll);
		// A fragment is added to community_content_ll only when none was restored.
		if (fragmentAll == null) {
			fragmentAll = new CommunityFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.community_content_ll, fragmentAll).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only the back button id is handled; clicks from any other view reaching this listener do
	 * nothing.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.common_navbar_back_btn:
				CommunityActivity.this.finish();
				break;
			}
		}
	};
}
