/*
 * Collection hub screen with twelve category rows, each showing a count and opening that
 * category's list activity. findViews and setViews attach the shared onClick listener to the rows
 * and fill the counts from the application-wide map. onResume starts CollectNumGetAsyncTask each
 * time the screen comes to the foreground, and on success refreshNumView reads the map again. Row
 * n matches view id fragment_collect_n_rl, map key n and the n-th activity chosen in onClick.
 */
package com.mi.mobile.patient.act.collect;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.api.CollectApi;

import java.util.Map;

public class MainCollectActivity extends BaseActivity {

	private TextView mTopTitleTv;
	private Button mTopBackBtn;

	/**
	 * Rows 1 to 12, each a tap target handled by onClick.
	 */
	private RelativeLayout mCollect01LL, mCollect02LL, mCollect03LL,
			mCollect04LL, mCollect05LL, mCollect06LL, mCollect07LL,
			mCollect08LL, mCollect09LL, mCollect10LL, mCollect11LL,
			mCollect12LL;

	/**
	 * Count labels beside rows 1 to 12; label n shows the value under map key n.
	 */
	private TextView mCollect01Tv, mCollect02Tv, mCollect03Tv, mCollect04Tv,
			mCollect05Tv, mCollect06Tv, mCollect07Tv, mCollect08Tv,
			mCollect09Tv, mCollect10Tv, mCollect11Tv, mCollect12Tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_collect_main);
		findViews();
		setViews();

	}

	private void findViews() {

		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mCollect01LL = (RelativeLayout) findViewById(R.id.fragment_collect_1_rl);
		mCollect02LL = (RelativeLayout) findViewById(R.id.fragment_collect_2_rl);
		mCollect03LL = (RelativeLayout) findViewById(R.id.fragment_collect_3_rl);
		mCollect04LL = (RelativeLayout) findViewById(R.id.fragment_collect_4_rl);
		mCollect05LL = (RelativeLayout) findViewById(R.id.fragment_collect_5_rl);
		mCollect06LL = (RelativeLayout) findViewById(R.id.fragment_collect_6_rl);
		mCollect07LL = (RelativeLayout) findViewById(R.id.fragment_collect_7_rl);
		mCollect08LL = (RelativeLayout) findViewById(R.id.fragment_collect_8_rl);
		mCollect09LL = (RelativeLayout) findViewById(R.id.fragment_collect_9_rl);
		mCollect10LL = (RelativeLayout) findViewById(R.id.fragment_collect_10_rl);
		mCollect11LL = (RelativeLayout) findViewById(R.id.fragment_collect_11_rl);
		mCollect12LL = (RelativeLayout) findViewById(R.id.fragment_collect_12_rl);

		mCollect01Tv = (TextView) findViewById(R.id.fragment_collect_1_right_tv);
		mCollect02Tv = (TextView) findViewById(R.id.fragment_collect_2_right_tv);
		mCollect03Tv = (TextView) findViewById(R.id.fragment_collect_3_right_tv);
		mCollect04Tv = (TextView) findViewById(R.id.fragment_collect_4_right_tv);
		mCollect05Tv = (TextView) findViewById(R.id.fragment_collect_5_right_tv);
		mCollect06Tv = (TextView) findViewById(R.id.fragment_collect_6_right_tv);
		mCollect07Tv = (TextView) findViewById(R.id.fragment_collect_7_right_tv);
		mCollect08Tv = (TextView) findViewById(R.id.fragment_collect_8_right_tv);
		mCollect09Tv = (TextView) findViewById(R.id.fragment_collect_9_right_tv);
		mCollect10Tv = (TextView) findViewById(R.id.fragment_collect_10_right_tv);
		mCollect11Tv = (TextView) findViewById(R.id.fragment_collect_11_right_tv);
		mCollect12Tv = (TextView) findViewById(R.id.fragment_collect_12_right_tv);

	}

	private void setViews() {

		mTopTitleTv.setText(resourceString(R.string.person_item_collection));
		mTopBackBtn.setOnClickListener(onClick);

		mCollect01LL.setOnClickListener(onClick);
		mCollect02LL.setOnClickListener(onClick);
		mCollect03LL.setOnClickListener(onClick);
		mCollect04LL.setOnClickListener(onClick);
		mCollect05LL.setOnClickListener(onClick);
		mCollect06LL.setOnClickListener(onClick);
		mCollect07LL.setOnClickListener(onClick);
		mCollect08LL.setOnClickListener(onClick);
		mCollect09LL.setOnClickListener(onClick);
		mCollect10LL.setOnClickListener(onClick);
		mCollect11LL.setOnClickListener(onClick);
		mCollect12LL.setOnClickListener(onClick);

		// Shows whatever counts the map already holds before the request started in onResume
		// returns.
		refreshNumView();

	}

	private void refreshNumView() {

		// Keys 1 to 12, one per row; String.valueOf on a key with no entry sets the label text to
		// "null".
		Map<Integer, Integer> collectMap = BaseApplication.getCollectNumHM();

		// A null map throws on the first lookup; the exception is caught and printed, and the
		// labels keep their laid-out text.
		try {
			mCollect01Tv.setText(String.valueOf(collectMap
					.get(Integer.valueOf(1))));
			mCollect02Tv.setText(String.valueOf(collectMap
					.get(Integer.valueOf(2))));
			mCollect03Tv.setText(String.valueOf(collectMap
					.get(Integer.valueOf(3))));
			mCollect04Tv.setText(String.valueOf(collectMap
					.get(Integer.valueOf(4))));
			mCollect05Tv.setText(String.valueOf(collectMap
					.get(Integer.valueOf(5))));
			mCollect06Tv.setText(String.valueOf(collectMap
					.get(Integer.valueOf(6))));
			mCollect07Tv.setText(String.valueOf(collectMap
					.get(Integer.valueOf(7))));
			mCollect08Tv.setText(String.valueOf(collectMap
					.get(Integer.valueOf(8))));
			mCollect09Tv.setText(String.valueOf(collectMap
					.get(Integer.valueOf(9))));
			mCollect10Tv.setText(String.valueOf(collectMap
					.get(Integer.valueOf(10))));
			mCollect11Tv.setText(String.valueOf(collectMap
					.get(Integer.valueOf(11))));
			mCollect12Tv.setText(String.valueOf(collectMap
					.get(Integer.valueOf(12))));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Stays null for the back button and unknown ids, so only the twelve rows start an
			// activity.
			Intent intent = null;
			switch (v.getId()) {

			case R.id.common_navbar_back_btn:

				finish();
				break;

			// Each row id picks one category screen; for example, row 3 opens
			// CollectTreatActivity.
			case R.id.fragment_collect_1_rl:

				intent = new Intent(MainCollectActivity.this,
						CollectDocumentActivity.class);
				break;

			case R.id.fragment_collect_2_rl:

				intent = new Intent(MainCollectActivity.this,
						CollectSickcaseActivity.class);
				break;

			case R.id.fragment_collect_3_rl:

				intent = new Intent(MainCollectActivity.this,
						CollectTreatActivity.class);
				break;

			case R.id.fragment_collect_4_rl:

				intent = new Intent(MainCollectActivity.this,
						CollectDragActivity.class);
				break;

			case R.id.fragment_collect_5_rl:

				intent = new Intent(MainCollectActivity.this,
						CollectExpertActivity.class);
				break;

			case R.id.fragment_collect_6_rl:

				intent = new Intent(MainCollectActivity.this,
						CollectHospitalActivity.class);
				break;

			case R.id.fragment_collect_7_rl:

				intent = new Intent(MainCollectActivity.this,
						CollectDynamicActivity.class);
				break;

			case R.id.fragment_collect_8_rl:

				intent = new Intent(MainCollectActivity.this,
						CollectHelpActivity.class);
				break;

			case R.id.fragment_collect_9_rl:

				intent = new Intent(MainCollectActivity.this,
						CollectFundActivity.class);
				break;

			case R.id.fragment_collect_10_rl:

				intent = new Intent(MainCollectActivity.this,
						CollectSuccessfulCaseActivity.class);
				break;

			case R.id.fragment_collect_11_rl:

				intent = new Intent(MainCollectActivity.this,
						CollectStoryActivity.class);
				break;

			case R.id.fragment_collect_12_rl:

				intent = new Intent(MainCollectActivity.this,
						CollectNewsActivity.class);
				break;
			default:

				break;
			}
			// Back has already called finish and has no intent to start.
			if (null != intent)
				startActivity(intent);

		}
	};

	@Override
	public void onResume() {

		super.onResume();

		// Runs on every resume, including the first launch and returns from a category screen, so
		// the counts reflect deletions made there.
		new CollectNumGetAsyncTask().execute(new String[] {});

	}

	/**
	 * 获取收藏夹数量
	 * 
	 */
	private class CollectNumGetAsyncTask extends AsyncTask<String, String, String> {

		/**
		 * A fresh CollectApi for each task run.
		 */
		CollectApi restApi = new CollectApi();

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			return restApi.collectNumInfoGet();
		}

		@Override
		protected void onPostExecute(String result) {

			// On failure the counts stay as they were and no message is shown.
			if (result.equals("Request Success")) {

				refreshNumView();
			}
			super.onPostExecute(result);
		}
	}
}
