/*
 * Lets the user find other users and send them friend requests. On start it loads a recommended
 * list, and the search icon and the area and disease pickers run condition searches. Each search
 * goes through SearchFriendAsyncTask, which calls FriendApi in the background and fills
 * mData4Show, the list that AddContactAdapter displays. The chosen area and disease are kept as
 * content descriptions on their TextViews, and searchContact reads them back. Paging passes the
 * last shown user's id as a cursor. addContact screens out yourself and existing friends, then
 * sends the request on a worker thread.
 */
package com.mi.mobile.patient.act.contacts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.mi.library.umeng.UmengUtil;
import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.BaseFragmentActivity;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.SickCircleActivity;
import com.mi.mobile.patient.act.chat.HXAlertDialog;
import com.mi.mobile.patient.common.ChooseAreaActivity;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.api.FriendApi;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddContactActivity extends BaseFragmentActivity implements XListView.IXListViewListener {
	/**
	 * Backing list handed to the adapter; onItemClick, onLoadMore and showMoreFriend index into
	 * it, and SearchFriendAsyncTask.onPostExecute clears and refills it.
	 */
	private List<UserData> mData4Show = new ArrayList<UserData>();
	private AddContactAdapter mAdapter;
	private XListView mInfoXLv;
	private Button mShowHint;
	private View mShowHintView;
	private EditText editText;
	private TextView mTextView;
	private TextView searchConditionAreaText;
	/**
	 * Holds the full "province city district" text, with unChoice filling each unset level;
	 * showAreaChoice passes it to the picker as select_city.
	 */
	private TextView searchConditionAreaHidden;
	private TextView searchConditionDieaseText;
	private TextView mEmptyContentTv;
	private RelativeLayout mEmptyContentRL;

	/**
	 * Shared by searches and add requests; addContact always replaces it, while the other paths
	 * reuse an existing instance.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Marker for "nothing selected" in the area fields; searchContact treats it as no area.
	 */
	private static final String unChoice = "未添加";
	private static final int CHOOSE_AREA_RESULT = 1;
	private static final int CHOOSE_SICK_RESULT = 2;

	private ImageView searchBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		mTextView = (TextView) findViewById(R.id.add_list_friends);
		editText = (EditText) findViewById(R.id.edit_note);

		String strAdd = getResources().getString(R.string.add_friend);
		mTextView.setText(strAdd);
		searchConditionAreaText = (TextView) findViewById(R.id.search_condition_area_text);
		searchConditionDieaseText = (TextView) findViewById(R.id.search_condition_diease_text);

		searchBtn = (ImageView) findViewById(R.id.search_iv);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "friend_search");
				searchContact(null);

			}
		});
		mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);
		mShowHint = (Button) findViewById(R.id.show_hint);
		mShowHintView = findViewById(R.id.show_hint_sep);
		mInfoXLv = (XListView) findViewById(R.id.search_mlv);
		mInfoXLv.setPullLoadEnable(false);
		mInfoXLv.setPullRefreshEnable(false);
		mInfoXLv.setXListViewListener(this);
		mInfoXLv.setOnItemClickListener(onItemClick);
		mAdapter = new AddContactAdapter(this, mData4Show);
		mInfoXLv.setAdapter(mAdapter);
		searchConditionAreaHidden = (TextView) findViewById(R.id.search_condition_area_hidden);
		searchConditionAreaHidden.setText(unChoice);

		// Parameters are name, sortId, area, lastId, searchType; "recommand" with all conditions
		// null asks for the recommendation list.
		new SearchFriendAsyncTask().execute(null, null, null, null, "recommand");

		// The dialog is shown after execute, but onPostExecute runs later on the UI thread, so the
		// dismiss there still comes after this show.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(AddContactActivity.this);
		}
		progressDialog.setMessage(getResources().getString(R.string.tips_loading));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		editText.setHint("手机号/姓名/邮箱/昵称");

	}

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// the list has a header view, so positions are shifted by one
			UserData user = mData4Show.get(pos - 1);
			Intent intent = new Intent(AddContactActivity.this, ContactCardActivity.class);
			intent.putExtra("key", user.getUserObjId());
			startActivity(intent);
		}
	};

	public void searchContact(String lastId) {
		String name = editText.getText().toString();
		// Disease id and area come from content descriptions set in onActivityResult, not from the
		// visible text.
		String sortId = String.valueOf(searchConditionDieaseText.getContentDescription());
		String area = String.valueOf(searchConditionAreaText.getContentDescription());
		// At least one condition is required: a typed name, a disease id, or an area other than
		// unChoice; otherwise an alert is shown and no request is sent.
		if (TextUtils.isEmpty(name) && StringUtil.isEmpty(sortId) && (StringUtil.isEmpty(area) || unChoice.equals(area))) {
			String st = getResources().getString(R.string.Please_enter_a_username);
			startActivity(new Intent(AddContactActivity.this, HXAlertDialog.class).putExtra("msg", st));
			return;
		}

		// Hides the recommendation "more" button because the list now holds condition results.
		mShowHint.setVisibility(View.GONE);
		mShowHintView.setVisibility(View.GONE);
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(AddContactActivity.this);
		}
		progressDialog.setMessage(getResources().getString(R.string.tips_loading));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// search contacts
		if (unChoice.equals(area)) {
			// The marker is sent as an empty string rather than as its text.
			area = "";
		}

		// An empty lastId requests the first page, which replaces the list; a non-empty one is the
		// paging cursor and the results are appended.
		if (StringUtil.isEmpty(lastId)) {
			new SearchFriendAsyncTask().execute(name, sortId, area, null, null);
		} else {
			new SearchFriendAsyncTask().execute(name, sortId, area, lastId, null);
		}
		closeInputMethod(editText);
	}

	public void addContact(UserData user, View view) {

		// The self check compares the logged-in account with the target's mobile number; the
		// friend check looks up the target's userObjId in the contact map.
		if (BaseApplication.getInstance().getAccount().equals(user.getMobile())) {
			String str = getResources().getString(R.string.not_add_myself);
			startActivity(new Intent(AddContactActivity.this, HXAlertDialog.class).putExtra("msg", str));
			return;
		}
		if (BaseApplication.getInstance().getContactList().containsKey(user.getUserObjId())) {
			// this user has existed in contact list
			String friendMsg = getResources().getString(R.string.This_user_is_already_your_friend);
			startActivity(new Intent(AddContactActivity.this, HXAlertDialog.class).putExtra("msg", friendMsg));
			return;
		}

		// A fresh dialog is created here; AddFriendAsyncTask dismisses it on both the success and
		// the failure path.
		progressDialog = new ProgressDialog(AddContactActivity.this);
		String sendingMsg = getResources().getString(R.string.Is_sending_a_request);
		progressDialog.setMessage(sendingMsg);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		new AddFriendAsyncTask().execute(user.getUserObjId() + "");
	}

	/**
	 * doInBackground only records the target id and returns the success marker; the real request
	 * is made on the thread started in onPostExecute.
	 */
	private class AddFriendAsyncTask extends AsyncTask<String, String, String> {
		String hxId = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			hxId = params[0];
			return "Request Success";
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("Request Success")) {
				// EMContactManager.addContact blocks, so it runs on a plain thread; dialog and
				// Toast updates are posted back with runOnUiThread.
				new Thread(new Runnable() {
					public void run() {

						try {
							String str = getResources().getString(R.string.Add_a_friend);
							JSONObject jsonObj = new JSONObject();
							// The sender's profile is looked up by account; with no entry, jsonObj
							// stays empty and the request note is "{}", without a reason, nick or
							// avatar.
							UserData nickUser = BaseApplication.getNickPhotoObjHM().get(PreferenceUtils.getInstance().getAccount());
							if (nickUser != null) {
								jsonObj.put("reason", getResources().getString(R.string.Add_a_friend));
								jsonObj.put("nick", nickUser.getNick());
								jsonObj.put("avatar", nickUser.getAvatar());
							}
							String jsonStr = jsonObj.toString();
							EMContactManager.getInstance().addContact(hxId, jsonStr);
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();

									String successMsg = getResources().getString(R.string.send_successful);
									Toast.makeText(getApplicationContext(), successMsg, Toast.LENGTH_LONG).show();
								}
							});
						} catch (final Exception e) {
							// Any exception, including JSON errors, ends here; the toast appends
							// e.getMessage() to the failure text.
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();

									String failMsg = getResources().getString(R.string.Request_add_buddy_failure);
									Toast.makeText(getApplicationContext(), failMsg + e.getMessage(), Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}).start();

			} else {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Each instance owns its FriendApi; after friendSearchGet it holds the user list and the
	 * hasNext flag, which onPostExecute reads.
	 */
	private class SearchFriendAsyncTask extends AsyncTask<String, String, String> {
		FriendApi friendApi = new FriendApi();
		String lastIdParam = null;
		String searchType = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The search type and cursor are kept in fields because onPostExecute receives only
			// the result string.
			searchType = params[4];
			lastIdParam = params[3];
			return friendApi.friendSearchGet(params[0], params[1], params[2], params[3]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Stops XListView's loading footer whatever the outcome.
			onLoad();
			if (result.equals("Request Success")) {
				List<UserData> userList = friendApi.getUserList();
				if (StringUtil.isEmpty(lastIdParam)) {
					mData4Show.clear();
				}

				// Recommendation results always replace the list, even when showMoreFriend passes
				// a cursor.
				if ("recommand".equals(searchType)) {
					mData4Show.clear();
					mShowHint.setVisibility(View.VISIBLE);
					mShowHintView.setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < userList.size(); i++) {
					UserData user = userList.get(i);
					// Skips null users, users with a null id, id "1", and "BYB_GZH_1" compared
					// case-insensitively.
					if (user == null || user.getUserObjId() == null || user.getUserObjId().equals("1") 
							|| user.getUserObjId().equalsIgnoreCase("BYB_GZH_1")) {
						continue;
					}
					mData4Show.add(user);
				}
				// Recommendation mode never turns on pull-to-load; more results come from the hint
				// button, which is disabled once hasNext is "false". Condition searches turn on
				// pull-to-load unless hasNext is exactly "false", so a null flag also turns it on.
				if ("recommand".equals(searchType)) {
					// 推荐好友
					if ("false".equals(friendApi.getHasNext())) {
						mShowHint.setText("暂无更多推荐好友，试试条件搜索吧……");
						mShowHint.setClickable(false);
					}
					mInfoXLv.setPullLoadEnable(false);
				} else if ("false".equals(friendApi.getHasNext())) {
					mInfoXLv.setPullLoadEnable(false);
				} else {
					mInfoXLv.setPullLoadEnable(true);
				}
				refreshListView();
			} else {
				// On failure the list is left as it was and the returned message is shown as a
				// toast.
				mInfoXLv.setPullLoadEnable(false);
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}

	public void back(View v) {
		finish();
	}

	public void showDieaseChoice(View source) {
		// The result comes back in onActivityResult under CHOOSE_SICK_RESULT.
		Intent intent = new Intent(this, SickCircleActivity.class);
		intent.putExtra("type", "addContact");
		startActivityForResult(intent, CHOOSE_SICK_RESULT);
	}

	public void showAreaChoice(View source) {
		// Hides the keyboard before leaving for the picker.
		closeInputMethod(source);
		Intent intent = new Intent(this, ChooseAreaActivity.class);
		intent.putExtra("select_city", String.valueOf(searchConditionAreaHidden.getText()));// 获取当前已经选中的地区
		intent.putExtra("type", "AddContact");
		startActivityForResult(intent, CHOOSE_AREA_RESULT);
	}

	/**
	 * Pull-to-refresh is turned off in onCreate, so this is left empty.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

		// The last shown user's id is the paging cursor. Without one, the pull is just ended.
		if (mData4Show.isEmpty()) {
			onLoad();
			return;
		}
		String lastId = mData4Show.get(mData4Show.size() - 1).getUserObjId();
		searchContact(lastId);

	}

	public void showMoreFriend(View view) {
		// Reuses the shared dialog; the search task dismisses it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(AddContactActivity.this);
		}
		progressDialog.setMessage(getResources().getString(R.string.tips_loading));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// Asks for the next recommendation page after the last shown user; an empty list sends a
		// null cursor.
		String lastId = mData4Show.isEmpty() ? null : mData4Show.get(mData4Show.size() - 1).getUserObjId();
		new SearchFriendAsyncTask().execute(null, null, null, lastId, "recommand");
	}

	/**
	 * Ends both XListView loading states and stamps the current time as the refresh time.
	 */
	private void onLoad() {
		mInfoXLv.stopRefresh();
		mInfoXLv.stopLoadMore();
		mInfoXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	private void refreshListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// An empty result shows the shared empty panel in place of the list.
		if (mData4Show.size() == 0) {
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText("没有查询到相关用户");
		} else {
			mEmptyContentRL.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, and in that case super is not called either.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHOOSE_AREA_RESULT:
				String selectProvince = data.getStringExtra("select_province");
				String selectCity = data.getStringExtra("select_city");
				String selectDistrict = data.getStringExtra("select_district");
				// The most specific level set wins: district, then city, then province. Example:
				// province P, city C, district D gives text "C D", description D and hidden "P C
				// D". If the district equals the city, the text is C and hidden is "P C". Only one
				// name, the description, is sent as the area.
				if (!StringUtil.isEmpty(selectDistrict) && !unChoice.equals(selectDistrict)) {
					if (!selectDistrict.equals(selectCity)) {
						// 选择区
						searchConditionAreaText.setText(selectCity + " " + selectDistrict);
						searchConditionAreaText.setContentDescription(selectDistrict);
						searchConditionAreaHidden.setText(selectProvince + " " + selectCity + " " + selectDistrict);
					} else {
						searchConditionAreaText.setText(selectCity);
						searchConditionAreaText.setContentDescription(selectCity);
						searchConditionAreaHidden.setText(selectProvince + " " + selectCity);
					}
				} else if (!StringUtil.isEmpty(selectCity) && !unChoice.equals(selectCity)) {
					searchConditionAreaText.setText(selectProvince + " " + selectCity);
					searchConditionAreaText.setContentDescription(selectCity);
					searchConditionAreaHidden.setText(selectProvince + " " + selectCity + " " + unChoice);
				} else if (!StringUtil.isEmpty(selectProvince) && !unChoice.equals(selectProvince)) {
					searchConditionAreaText.setText(selectProvince);
					searchConditionAreaText.setContentDescription(selectProvince);
					searchConditionAreaHidden.setText(selectProvince + " " + unChoice + " " + unChoice);
				} else {
					// With nothing chosen, the description becomes unChoice, which searchContact
					// treats as no area filter.
					searchConditionAreaText.setText(unChoice);
					searchConditionAreaText.setContentDescription(unChoice);
					searchConditionAreaHidden.setText(unChoice + " " + unChoice + " " + unChoice);
				}
				 // The search reruns after every area result; if every condition is now empty,
				 // searchContact shows the alert instead.
				 searchContact(null);
				break;
			case CHOOSE_SICK_RESULT:
				String dieaseName = data.getStringExtra("dieaseName");
				String dieaseId = data.getStringExtra("dieaseId");
				searchConditionDieaseText.setText(dieaseName);
				searchConditionDieaseText.setContentDescription(dieaseId);
				// Name and id are stored either way, but a search runs only when a disease id came
				// back.
				if (!TextUtils.isEmpty(dieaseId)) {
					searchContact(null);
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
