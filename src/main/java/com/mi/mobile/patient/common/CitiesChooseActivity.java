/*
 * Lists the cities from the application-wide city map in sorted order and returns the one the user
 * taps. refreshList refills mCityList and the adapter's strings together in the same order, so a
 * tapped position indexes straight into mCityList. When the map is empty a GetCityListTask runs
 * first and the list fills when it completes; otherwise the list fills at once.
 */
package com.mi.mobile.patient.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.data.CityData;
import com.mi.mobile.patient.service.GetCityListTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择城市：列出 BaseApplication.mCityHm 中的城市（按拼音首字母排序），
 * 点击后返回 "city_id" 与 "city_name"。mCityHm 为空时先从 area_city 读取。
 */
public class CitiesChooseActivity extends BaseActivity {
	private List<CityData> mCityList = new ArrayList<CityData>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_citychoose);
		Button backBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		TextView titleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		ListView cityLv = (ListView) findViewById(R.id.citychoose_lv);
		titleTv.setText("选择城市");
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAdapter = new ArrayAdapter<String>(this, R.layout.act_citychoose_item, new ArrayList<String>());
		cityLv.setAdapter(mAdapter);
		cityLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is valid only because refreshList fills both lists in the same
				// pass.
				CityData city = mCityList.get(position);
				Intent data = new Intent();
				data.putExtra("city_id", city.getCityId());
				data.putExtra("city_name", city.getCityName());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		if (BaseApplication.mCityHm.isEmpty()) {
			new GetCityListTask() {
				@Override
				protected void onPostExecute(String result) {
					// refreshList runs after the task completes; if the map is still empty then,
					// the list stays empty.
					super.onPostExecute(result);
					refreshList();
				}
			}.execute("1");
		} else {
			refreshList();
		}
	}

	private void refreshList() {
		mCityList.clear();
		mCityList.addAll(BaseApplication.mCityHm.values());
		Collections.sort(mCityList, new Comparator<CityData>() {
			@Override
			public int compare(CityData a, CityData b) {
				// Sorts by nameSort and breaks ties by city name, e.g. two cities under "B" are
				// ordered by their names; String.valueOf turns a null into the text "null", so a
				// null sorts as that word and does not throw.
				int c = String.valueOf(a.getNameSort()).compareTo(String.valueOf(b.getNameSort()));
				return c != 0 ? c : String.valueOf(a.getCityName()).compareTo(String.valueOf(b.getCityName()));
			}
		});
		// Cleared and refilled from the sorted mCityList so that the shown order matches the tap
		// lookups.
		mAdapter.clear();
		for (CityData city : mCityList) {
			mAdapter.add(city.getCityName());
		}
		mAdapter.notifyDataSetChanged();
	}
}
