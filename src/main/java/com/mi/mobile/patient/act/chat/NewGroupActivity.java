/*
 * Screen for creating a chat group from a name, an introduction and an optional disease circle.
 * save checks the two text fields and opens the contact picker for a result. onActivityResult then
 * creates a public group through the chat SDK on a worker thread, and on the UI thread passes the
 * new group id, the chosen circle, the texts and the picked members to NewGroupAsyncTask for the
 * server call. The circle list is fetched on the first tap of the chooser by SortGetAllAsyncTask,
 * which fills mDieaseMap and mCircleArr in the same order and opens the wheel dialog.
 */
package com.mi.mobile.patient.act.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.mi.library.umeng.UmengUtil;
import com.mi.library.wheel.OnWheelChangedListener;
import com.mi.library.wheel.OnWheelScrollListener;
import com.mi.library.wheel.WheelView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.BaseFragmentActivity;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.common.AddressTextAdapter;
import com.mi.mobile.patient.presenter.api.FcommonApi;
import com.mi.mobile.patient.presenter.api.GroupApi;
import com.mi.mobile.patient.presenter.data.CircleData;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.view.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewGroupActivity extends BaseFragmentActivity {
	private EditText groupNameEditText;
	private EditText introductionEditText;
	private CheckBox checkBox;
	private CheckBox memberCheckbox;
	/**
	 * Holds the most recent waiting dialog; showDialog closes it before replacing it, so an
	 * earlier dialog is not left open behind a new one.
	 */
	private WaitingDialog waitingDlg = null;
	private LinearLayout openInviteContainer;
	// 圈子
	private LinearLayout llChooseCircle;
	private TextView tvChooseCircle;
	/* 存放疾病名称列表 */
	private ArrayList<String> mCircleArr = new ArrayList<String>();
	/* 疾病Map */
	private LinkedHashMap<String, String> mDieaseMap;

	private WheelView mViewDiease;
	private TextView mBtnConfirm;
	private TextView mBtnCancel;
	private AddressTextAdapter dieaseAdapter;
	/**
	 * Index into mCircleArr of the wheel's current row, kept up to date by the change listener and
	 * read by the confirm button.
	 */
	private int pCurrent = 0;
	// 选择的圈子
	private String mChooseDieaseId;
	private String mChooseDieaseName;
	/**
	 * Written by the worker thread in onActivityResult from the picker's "newmembers" extra and
	 * later read by NewGroupAsyncTask when it posts the group.
	 */
	String[] mMembers;
	/**
	 * Empty until the SDK returns the created group; then sent to the server as the last parameter
	 * of NewGroupAsyncTask.
	 */
	String groupId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_group);
		
		// Records an analytics event each time this screen is created.
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(),
				"group_create");

		groupNameEditText = (EditText) findViewById(R.id.edit_group_name);
		introductionEditText = (EditText) findViewById(R.id.edit_group_introduction);
		checkBox = (CheckBox) findViewById(R.id.cb_public);
		memberCheckbox = (CheckBox) findViewById(R.id.cb_member_inviter);
		openInviteContainer = (LinearLayout) findViewById(R.id.ll_open_invite);
		// 圈子
		llChooseCircle = (LinearLayout) findViewById(R.id.ll_choose_circle);
		tvChooseCircle = (TextView) findViewById(R.id.tv_choose_circle);
		llChooseCircle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The circle list is empty until SortGetAllAsyncTask has filled it, so the first
				// tap loads the list and opens the wheel when it arrives; later taps reuse the
				// cached list.
				if (mCircleArr == null || mCircleArr.isEmpty()) {
					new SortGetAllAsyncTask().execute("");
				} else {
					showDieaseChoice(v);
				}
			}

		});
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// INVISIBLE rather than GONE keeps the invite row's space in the layout, so
					// the form does not shift when the public box is toggled.
					openInviteContainer.setVisibility(View.INVISIBLE);
				} else {
					openInviteContainer.setVisibility(View.VISIBLE);
				}
			}
		});
		// Passing "0" sets the task's type to 0, the only value that makes it prefill the circle
		// label with the first joined circle.
		new DiseasesGetAsyncTask().execute("0");
	}

	public void save(View v) {
		closeInputMethod(v);
		String name = groupNameEditText.getText().toString();
		String introduction = introductionEditText.getText().toString();
		// The name is checked before the introduction, so only one alert appears even when both
		// are empty.
		if (TextUtils.isEmpty(name)) {
			Intent intent = new Intent(this, HXAlertDialog.class);
			intent.putExtra("msg",
					getResources().getString(R.string.Group_name_cannot_be_empty));
			startActivity(intent);
		} else if (StringUtil.isEmpty(introduction)) {
			Intent intent = new Intent(this, HXAlertDialog.class);
			intent.putExtra("msg",
					getResources().getString(R.string.Group_introduction_cannot_be_empty));
			startActivity(intent);
		} else {
			// 选择联系人
			startActivityForResult(
					new Intent(NewGroupActivity.this, GroupPickContactsActivity.class).putExtra("groupName", name),
					0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// The waiting dialog is shown before the result code is checked, so each branch below must
		// close it: the cancel branch at once, the success path when the server task finishes.
		showDialog(resourceString(R.string.tips_loading));
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 新建群组
			new Thread(new Runnable() {
				public void run() {
					String groupName = groupNameEditText.getText().toString().trim();
					String desc = introductionEditText.getText().toString();
					mMembers = data.getStringArrayExtra("newmembers");
					try {
						// 创建公开群，此种方式创建的群，可以自由加入
						// 创建公开群的时候，可以指定群成员模式
						EMGroup group = EMGroupManager.getInstance().createPublicGroup(groupName, desc, mMembers,
								false);

						groupId = group.getGroupId();

						// The server task is started from the UI thread, and the texts are read
						// there again before they are passed on.
						runOnUiThread(new Runnable() {
							public void run() {
								String groupName = groupNameEditText.getText().toString().trim();
								String desc = introductionEditText.getText().toString();
								// Parameter order matches NewGroupAsyncTask.doInBackground: circle
								// id, circle name, group name, description, group id.
								new NewGroupAsyncTask().execute(mChooseDieaseId, mChooseDieaseName, groupName, desc,
										groupId);
							}
						});
					} catch (final EaseMobException e) {
						dismissDialog();
						runOnUiThread(new Runnable() {
							public void run() {
								String st2 = getResources().getString(R.string.Failed_to_create_groups);
								Toast.makeText(NewGroupActivity.this, st2 + e.getLocalizedMessage(), Toast.LENGTH_LONG)
										.show();
							}
						});
					}
				}
			}).start();
		} else {
			dismissDialog();
		}
	}

	public void back(View view) {
		finish();
	}

	/**
	 * 选择弹出框
	 * 
	 * @param view
	 */
	@SuppressLint("NewApi")
	private void showDieaseChoice(View view) {

		closeInputMethod(view);
		// The dialog is shown before its window is resized and given content, then stretched to
		// the full screen width taken from the default display.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		Display display = getWindowManager().getDefaultDisplay();
		android.graphics.Point size = new android.graphics.Point();
		display.getSize(size);
		int width = size.x;
		dlg.show();
		android.view.WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		lp.width = width;
		dlg.getWindow().setAttributes(lp);

		Window window = dlg.getWindow();
		window.setContentView(R.layout.wheel_dieases_layout);

		mViewDiease = (WheelView) window.findViewById(R.id.id_dieases);
		mBtnConfirm = (TextView) window.findViewById(R.id.btn_confirm);
		mBtnCancel = (TextView) window.findViewById(R.id.btn_cancel);

		// The adapter is built with the row matching the current label as preselected, and with
		// sizes 20 and 14, the same values setTextviewSize uses for the selected and other rows.
		dieaseAdapter = new AddressTextAdapter(this, mCircleArr, getDieaseItem(String.valueOf(tvChooseCircle.getText())),
				20, 14);
		mViewDiease.setVisibleItems(7);
		mViewDiease.setViewAdapter(dieaseAdapter);
		// 设置页面
		mViewDiease.setCurrentItem(getDieaseItem(String.valueOf(tvChooseCircle.getText())));
		// 未滚动就确定时取预选的病种
		pCurrent = mViewDiease.getCurrentItem();

		mViewDiease.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// Updates pCurrent and enlarges the selected row while the wheel moves; the
				// scroll-finished listener repeats the enlargement once scrolling stops.
				pCurrent = mViewDiease.getCurrentItem();
				String currentText = (String) dieaseAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, dieaseAdapter);
			}
		});
		mViewDiease.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {

				String currentText = (String) dieaseAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, dieaseAdapter);
			}
		});

		mBtnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// pCurrent is the wheel position (the preselected one until the wheel moves). The name is
				// mapped back to its remote id, which is empty for the placeholder.
				mChooseDieaseName = mCircleArr.get(pCurrent);
				mChooseDieaseId = mDieaseMap.get(mChooseDieaseName);
				tvChooseCircle.setText(mChooseDieaseName);
				dlg.cancel();
			}
		});

		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dlg.cancel();
			}
		});
	}

	/**
	 * 疾病
	 * 
	 * @param SicknessName
	 * @return
	 */
	public int getDieaseItem(String SicknessName) {
		// Returns the position of the given name in mCircleArr, or 0 when the name is empty or not
		// found. Example: with the list ["不选择病种", "A", "B"], "B" gives 2 and "C" gives 0, the
		// placeholder row.
		int len = mCircleArr.size();
		boolean noprovince = true;
		int provinceIndex = 0;
		for (int i = 0; i < len; i++) {
			if (!TextUtils.isEmpty(SicknessName) && SicknessName.equals(mCircleArr.get(i))) {
				noprovince = false;
				return provinceIndex;
			} else {
				provinceIndex++;
			}
		}
		if (noprovince) {
			String nn = mCircleArr.get(0);
			provinceIndex = 0;
		}
		return provinceIndex;
	}

	public void setTextviewSize(String curriteItemText, AddressTextAdapter adapter) {

		// Only the text views the adapter has already created are resized. A view whose text
		// equals the selected item gets size 20 and every other one gets 14.
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			String currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(20);
			} else {
				textvew.setTextSize(14);
			}
		}
	}

	/**
	 * 获取疾病
	 */
	private class DiseasesGetAsyncTask extends AsyncTask<String, String, String> {
		FcommonApi fcommonApi = new FcommonApi();
		int type = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The first parameter is parsed as an int; onPostExecute prefills the label only when
			// it is 0.
			type = Integer.valueOf(params[0]);
			return fcommonApi.patientJoinedCiclesGet();
		}

		@Override
		protected void onPostExecute(String result) {
			// The API reports success with the literal string "Request Success"; any other result
			// is shown to the user as an error toast.
			if (result.equals("Request Success")) {
				List<CircleData> circleList = fcommonApi.getCircles();
				if (type == 0 && circleList != null && circleList.size() > 0) {
					tvChooseCircle.setText(circleList.get(0).getCircleName());
				}
			} else {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	private class NewGroupAsyncTask extends AsyncTask<String, String, String> {
		GroupApi groupApi = new GroupApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The public and member-invite flags are read from the checkboxes at upload time, and
			// the member list comes from the shared mMembers field.
			return groupApi.createGroupPost(params[0], params[1], params[2], params[3], checkBox.isChecked(),
					memberCheckbox.isChecked(), mMembers, params[4]);
		}

		@Override
		protected void onPostExecute(String result) {
			// On success the caller receives RESULT_OK and this screen closes; on failure the
			// screen stays open with the server message shown.
			if (result.equals("Request Success")) {
				dismissDialog();
				setResult(RESULT_OK);
				finish();
			} else {
				dismissDialog();
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 获取疾病分类列表
	 */
	private class SortGetAllAsyncTask extends AsyncTask<String, String, String> {
		FcommonApi fcommonApi = new FcommonApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String keyword = params[0];
			// The chooser passes an empty keyword, so the request is for the full list of disease
			// circles.
			return fcommonApi.sickCiclesGet(keyword);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			if (result.equals("Request Success")) {
				Map<String, List<CircleData>> tmp = fcommonApi.getCircleMap();
				if (tmp != null && tmp.size() > 0) {
					// The placeholder goes in first with an empty id, so wheel row 0 means no
					// disease is chosen. A LinkedHashMap keeps insertion order, so the names
					// copied into mCircleArr keep the same order. When a name appears under
					// several categories, the later id replaces the earlier one, and the name
					// keeps its first position.
					mDieaseMap = new LinkedHashMap<String, String>();
					mDieaseMap.put("不选择病种", "");
					Iterator<String> it = tmp.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						List<CircleData> list = tmp.get(key);
						if (list != null && list.size() > 0) {
							for (int i = 0; i < list.size(); i++) {
								mDieaseMap.put(list.get(i).getCircleName(), list.get(i).getRemoteId());
							}
						}
					}
					if (mDieaseMap != null && mDieaseMap.size() > 0) {
						// The name list is rebuilt from scratch, so it matches the map's keys
						// without stale entries.
						mCircleArr.clear();
						it = mDieaseMap.keySet().iterator();
						while (it.hasNext()) {
							mCircleArr.add(it.next());
						}
					}
					// When the server returns no categories, no dialog opens and mCircleArr stays
					// empty, so the next tap on the chooser fetches the list again.
					showDieaseChoice(llChooseCircle);
				}
			} else {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	public void showDialog(String message) {
		if (null != waitingDlg) {
			waitingDlg.closeDlg();
		}
		waitingDlg = new WaitingDialog(this, message);
		waitingDlg.showDlg();
	}

	public void dismissDialog() {
		if (null != waitingDlg) {
			waitingDlg.closeDlg();
		}
	}

	@Override
	public String resourceString(int strId) {
		// Strings are looked up through the application's resources rather than this activity's.
		return BaseApplication.getInstance().getResources().getString(strId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the soft keyboard each time the screen returns to the foreground.
		closeInputMethod(groupNameEditText);
	}

}
