/*
 * Shows a bottom-anchored dialog with three linked wheels for province, city and district. Each
 * level is loaded in the background from CityApi using the id selected on the level above.
 * loadLevel fetches a level, and showLevel fills its wheel and then loads the next level;
 * scrolling a wheel reloads every level below it. A per-level sequence number lets only the newest
 * request for a level take effect. setAddress, setType and setAddresskListener must be called
 * before the dialog is shown, because onCreate starts the first load and that load reads the type
 * and the initial names.
 */
package com.mi.mobile.patient.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.library.wheel.OnWheelChangedListener;
import com.mi.library.wheel.WheelView;
import com.mi.mobile.patient.common.AddressTextAdapter;
import com.mi.mobile.patient.presenter.api.CityApi;
import com.mi.mobile.patient.presenter.data.DistrictData;

import java.util.ArrayList;
import java.util.List;

/**
 * 省、市、区三级滚轮选择框。各级数据由 CityApi.districtInfoGet(上级id) 取得（GET area/findAreas?parentId=），
 * 省的上级 id 为 ROOT_ID。type 为 "AddContact" 时每级第一项为 "未添加"（不限）。
 * 点确定回调 onSureWithId，点取消回调 onCalcel，之后关闭。
 */
public class ChooseAreaDialog extends Dialog {

	/**
	 * Parent id sent when loading the top level; every lower level uses the id selected on the
	 * level above.
	 */
	public static final String ROOT_ID = "0";
	public static final String TYPE_ADD_CONTACT = "AddContact";
	private static final String UN_CHOICE = "未添加";
	private static final int MAX_TEXT_SIZE = 18;
	private static final int MIN_TEXT_SIZE = 14;

	private Activity mActivity;
	private String mType;
	private OnAddressCListener mListener;
	/**
	 * These names are only matched while init is true, that is during the first chain of loads
	 * started from onCreate, so a later scroll never jumps back to them.
	 */
	private final String[] mInitNames = new String[3]; // setAddress 给出的初始选择
	private final WheelView[] mWheels = new WheelView[3];
	private final AddressTextAdapter[] mAdapters = new AddressTextAdapter[3];
	@SuppressWarnings("unchecked")
	private final List<DistrictData>[] mLevels = new List[] { new ArrayList<DistrictData>(), new ArrayList<DistrictData>(), new ArrayList<DistrictData>() };
	/**
	 * Example: a city load started as number 3 is ignored when it returns if the user has scrolled
	 * the province again and the counter for the city level is now 4.
	 */
	private final int[] mLoadSeq = new int[3]; // 丢弃过期的加载结果

	public ChooseAreaDialog(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	/** 当前已选的省、市、区名称，用于初始定位 */
	public void setAddress(String province, String city, String district) {
		mInitNames[0] = province;
		mInitNames[1] = city;
		mInitNames[2] = district;
	}

	public void setType(String type) {
		mType = type;
	}

	public void setAddresskListener(OnAddressCListener listener) {
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = mActivity.getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(mActivity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(mActivity);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(Color.parseColor("#f2f2f2"));
		TextView cancel = barText("取消", Color.parseColor("#666666"), density);
		TextView title = barText("选择地区", Color.parseColor("#343434"), density);
		title.setGravity(Gravity.CENTER);
		TextView sure = barText("确定", Color.parseColor("#00bbd3"), density);
		bar.addView(cancel);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(sure);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));

		LinearLayout wheels = new LinearLayout(mActivity);
		for (int i = 0; i < 3; i++) {
			final int level = i;
			mWheels[i] = new WheelView(mActivity);
			mWheels[i].setVisibleItems(5);
			// A change on the province or city wheel resizes its texts and reloads the level
			// below; a change on the district wheel only resizes texts.
			mWheels[i].addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					updateTextSize(level);
					if (level < 2) {
						// init is false here, so names from setAddress are not applied after the
						// user scrolls.
						loadLevel(level + 1, false);
					}
				}
			});
			wheels.addView(mWheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		// The transparent window background and bottom gravity make the white root sit as a
		// full-width panel at the bottom of the screen.
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCalcel();
				}
				dismiss();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// A level without a real selection reports "未添加" (or an empty name) and an
					// empty id.
					mListener.onSureWithId(selectedName(0), selectedName(1), selectedName(2),
							selectedId(0), selectedId(1), selectedId(2));
				}
				dismiss();
			}
		});
		// Starts the chain at the top level with init true, so each level is positioned on the
		// name given to setAddress.
		loadLevel(0, true);
	}

	private TextView barText(String text, int color, float density) {
		TextView tv = new TextView(mActivity);
		tv.setText(text);
		tv.setTextColor(color);
		tv.setTextSize(16);
		tv.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
		return tv;
	}

	/**
	 * Only the AddContact type, compared ignoring case, puts the "未添加" placeholder first on every
	 * wheel.
	 */
	private boolean hasUnChoice() {
		return TYPE_ADD_CONTACT.equalsIgnoreCase(mType);
	}

	// 当前选中项在 mLevels 中的下标，选的是 "未添加" 或该级没有数据时为 -1
	private int selectedIndex(int level) {
		// With the placeholder, wheel item 0 maps to -1 and wheel item 3 maps to list index 2;
		// without it, the wheel item is the list index. While a level is still loading its list is
		// empty, so any item gives -1.
		int index = mWheels[level].getCurrentItem() - (hasUnChoice() ? 1 : 0);
		return index >= 0 && index < mLevels[level].size() ? index : -1;
	}

	private String selectedName(int level) {
		int index = selectedIndex(level);
		if (index < 0) {
			return hasUnChoice() ? UN_CHOICE : "";
		}
		return mLevels[level].get(index).getName();
	}

	private String selectedId(int level) {
		int index = selectedIndex(level);
		return index < 0 ? "" : mLevels[level].get(index).getDistrictId();
	}

	/**
	 * 加载第 level 级（上级为当前选中项），完成后按 init 定位到 setAddress 给的名称，再加载下一级
	 */
	private void loadLevel(final int level, final boolean init) {
		// Incrementing first makes any request for this level that is still running stale.
		final int seq = ++mLoadSeq[level];
		// Emptying this level and all levels below stops selectedId on lower levels from reading
		// entries of the old parent while new data loads.
		for (int i = level; i < 3; i++) {
			mLevels[i] = new ArrayList<DistrictData>();
		}
		final String parentId = level == 0 ? ROOT_ID : selectedId(level - 1);
		// An empty parent id means the level above has no real selection, so this level is shown
		// empty without a request; showLevel then empties the levels below in the same way.
		if (level > 0 && parentId.length() == 0) {
			showLevel(level, new ArrayList<DistrictData>(), init);
			return;
		}
		new AsyncTask<Void, Void, List<DistrictData>>() {
			@Override
			protected List<DistrictData> doInBackground(Void... params) {
				CityApi api = new CityApi();
				List<DistrictData> list = new ArrayList<DistrictData>();
				// Any result other than "Request Success" leaves the list empty, so the wheel
				// shows only the placeholder or nothing; null entries are dropped.
				if ("Request Success".equals(api.districtInfoGet(parentId))) {
					for (DistrictData d : api.getDistrictList()) {
						if (d != null) {
							list.add(d);
						}
					}
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<DistrictData> list) {
				// The result is dropped if a newer load for this level has started or the dialog
				// is no longer showing.
				if (seq == mLoadSeq[level] && isShowing()) {
					showLevel(level, list, init);
				}
			}
		}.execute();
	}

	private void showLevel(int level, List<DistrictData> list, boolean init) {
		mLevels[level] = list;
		ArrayList<String> names = new ArrayList<String>();
		if (hasUnChoice()) {
			names.add(UN_CHOICE);
		}
		int current = 0;
		for (DistrictData d : list) {
			// current is a wheel position counted after the placeholder: with the placeholder, a
			// match at list index 0 gives position 1. If several names match, the last one wins.
			if (init && d.getName() != null && d.getName().equals(mInitNames[level])) {
				current = names.size();
			}
			names.add(d.getName());
		}
		// A new adapter is made for every load; updateTextSize reads it to enlarge the centred
		// item.
		mAdapters[level] = new AddressTextAdapter(mActivity, names, current, MAX_TEXT_SIZE, MIN_TEXT_SIZE);
		mWheels[level].setViewAdapter(mAdapters[level]);
		mWheels[level].setCurrentItem(current);
		// 下一级总在这里重新加载（滚轮变化回调中发起的加载会因序号过期而被丢弃）
		if (level < 2) {
			loadLevel(level + 1, init);
		}
	}

	private void updateTextSize(int level) {
		// Nothing to resize for a level that has not been shown yet or is empty.
		if (mAdapters[level] == null || mAdapters[level].getItemsCount() == 0) {
			return;
		}
		// Views are matched by text, not by position: every view whose text equals the centred
		// item's text gets MAX_TEXT_SIZE, and all others get MIN_TEXT_SIZE.
		String current = String.valueOf(mAdapters[level].getItemText(mWheels[level].getCurrentItem()));
		for (View v : mAdapters[level].getTestViews()) {
			TextView tv = (TextView) v;
			tv.setTextSize(current.equals(tv.getText().toString()) ? MAX_TEXT_SIZE : MIN_TEXT_SIZE);
		}
	}

	/**
	 * 选择结果回调
	 */
	public interface OnAddressCListener {
		public void onSureWithId(String province, String city, String district, String provinceId, String cityId, String distrctId);

		public void onCalcel();
	}
}
