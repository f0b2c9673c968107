package com.mi.mobile.patient.act;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.mi.mobile.patient.AppManager;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.BaseFragmentActivity;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.collect.MainCollectActivity;
import com.mi.mobile.patient.act.dynamic.MineDynamicActivity;
import com.mi.mobile.patient.act.fund.FundMineActivity;
import com.mi.mobile.patient.act.help.MineHelpActivity;
import com.mi.mobile.patient.act.more.FindActivity;
import com.mi.mobile.patient.act.more.LoveBeanActivity;
import com.mi.mobile.patient.act.more.MineDieaseActivity;
import com.mi.mobile.patient.act.more.PersonInfoActivity;
import com.mi.mobile.patient.act.more.SettingActivity;
import com.mi.mobile.patient.act.more.TaskListActivity;
import com.mi.mobile.patient.act.record.RecordListActivity;
import com.mi.mobile.patient.fragments.BackHandledFragment;
import com.mi.mobile.patient.fragments.BackHandledInterface;
import com.mi.mobile.patient.fragments.TabMainChatFragment;
import com.mi.mobile.patient.fragments.TabMainFundFragment;
import com.mi.mobile.patient.fragments.TabMainHelpFragment;
import com.mi.mobile.patient.fragments.TabMainIndexFragment;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.service.CheckRecommendGroupTask;
import com.mi.mobile.patient.service.GetChatForbidInfoTask;
import com.mi.mobile.patient.service.GetConfigInfoTask;
import com.mi.mobile.patient.service.GetLoveBeanConfigTask;
import com.mi.mobile.patient.service.GetRoomListTask;
import com.mi.mobile.patient.service.GetUserInfoTask;
import com.mi.mobile.patient.service.LoadHXDataTask;
import com.mi.mobile.patient.service.checkapp.CheckUpdate;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.view.dialog.CommonDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 主界面：首页、大家帮、众筹、聊天、我的 五个标签。
 */
public class TabMainActivity extends BaseFragmentActivity implements BackHandledInterface {

	public static TabMainActivity mInstance = null;

	private final Fragment[] mTabs = new Fragment[5];
	private int mCurrentTab = -1;
	private BackHandledFragment mBackHandedFragment;
	private TextView mChatUnreadTv, mFundUnreadTv, mPersonUnreadTv;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("BROADCAST_APP_RELOGON".equals(action)) {
				showLogoutDialog(TabMainActivity.this, "提示", "登录已失效，请重新登录", true);
			} else if ("BROADCAST_APP_ERRROR_PWD".equals(action)) {
				showLogoutDialog(TabMainActivity.this, "提示", "密码错误，请重新登录", true);
			} else if ("BROADCAST_APP_UPGRADE".equals(action)) {
				new CheckUpdate(TabMainActivity.this, false).execute();
			} else {
				updateUnreadLabel();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tabmain);
		mInstance = this;
		mChatUnreadTv = (TextView) findViewById(R.id.tabmain_chat_unread_tv);
		mFundUnreadTv = (TextView) findViewById(R.id.tabmain_fund_unread_tv);
		mPersonUnreadTv = (TextView) findViewById(R.id.tabmain_person_unread_tv);
		RadioGroup tabGroup = (RadioGroup) findViewById(R.id.tabmain_tab_rg);
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tabmain_index_rb: showTab(0); break;
				case R.id.tabmain_help_rb: showTab(1); break;
				case R.id.tabmain_fund_rb: showTab(2); break;
				case R.id.tabmain_chat_rb: showTab(3); break;
				case R.id.tabmain_person_rb: showTab(4); break;
				}
			}
		});
		tabGroup.check(R.id.tabmain_index_rb);
		// 进入主界面即已登录：游客下次启动时自动登录，退出登录（BaseApplication.logout）后不再自动登录
		PreferenceUtils.getInstance().setLogout(false);
		// 引导中加入病种后进入主界面，之后启动不再进入引导
		if (getIntent().getBooleanExtra("from_circle", false)) {
			PreferenceUtils.getInstance().setShowGuide(false);
		}

		IntentFilter filter = new IntentFilter("BROADCAST_APP_RELOGON");
		filter.addAction("BROADCAST_APP_UPGRADE");
		filter.addAction("BROADCAST_APP_ERRROR_PWD");
		filter.addAction("BROADCAST_TAB_NEWINFO_REFRESH");
		filter.addAction("BROADCAST_UNREAD_NUM_TASK");
		registerReceiver(mReceiver, filter);

		// 进入主界面后加载用户、配置、群和爱心豆等基础数据（游客只加载公共数据）
		new GetLoveBeanConfigTask().execute();
		new GetRoomListTask().execute();
		if (PreferenceUtils.getInstance().getLogonType() != 5) {
			new GetUserInfoTask() {
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// 用户信息到达后刷新正在显示的“我的”标签
					if (mTabs[4] != null && mTabs[4].isVisible()) {
						((TabMainMoreFragment) mTabs[4]).showUser();
					}
				}
			}.execute();
			new GetConfigInfoTask().execute();
			new GetChatForbidInfoTask().execute();
			new LoadHXDataTask().execute();
			new CheckRecommendGroupTask().execute();
		}
	}

	private void showTab(int index) {
		if (index == mCurrentTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mCurrentTab >= 0) {
			ft.hide(mTabs[mCurrentTab]);
		}
		if (mTabs[index] == null) {
			mTabs[index] = getSupportFragmentManager().findFragmentByTag("tab" + index);
		}
		if (mTabs[index] == null) {
			mTabs[index] = index == 0 ? new TabMainIndexFragment() : index == 1 ? new TabMainHelpFragment()
					: index == 2 ? new TabMainFundFragment() : index == 3 ? new TabMainChatFragment() : new TabMainMoreFragment();
			ft.add(R.id.tabmain_content_fl, mTabs[index], "tab" + index);
		} else {
			ft.show(mTabs[index]);
		}
		ft.commitAllowingStateLoss();
		mCurrentTab = index;
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUnreadLabel();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}

	/**
	 * 刷新聊天（未读消息、病友圈、问别人）、众筹（进展和捐款）和我的（任务）标签上的未读提示
	 */
	public void updateUnreadLabel() {
		int chatNum = 0;
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			chatNum += conversation.getUnreadMsgCount();
		}
		chatNum += BaseApplication.getNewInfoHM().get(2) + BaseApplication.getNewInfoHM().get(8);
		setUnread(mChatUnreadTv, chatNum);
		setUnread(mFundUnreadTv, BaseApplication.getNewInfoHM().get(9) + BaseApplication.getNewInfoHM().get(10));
		setUnread(mPersonUnreadTv, BaseApplication.getNewInfoHM().get(11));
	}

	private void setUnread(TextView tv, int num) {
		tv.setText(num > 99 ? "99+" : String.valueOf(num));
		tv.setVisibility(num > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 退出登录提示。isForce 为 true 时只有确定按钮，确定后退出登录并回到登录界面。
	 */
	public void showLogoutDialog(final Activity act, String title, String message, boolean isForce) {
		// 同一时间只显示一个提示框（多个请求同时返回 1000 时只提示一次）
		if (BaseApplication.isShowingDialog) {
			return;
		}
		BaseApplication.isShowingDialog = true;
		final CommonDialog dialog = new CommonDialog(act, title, message);
		dialog.setSureClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				BaseApplication.getInstance().logout(new EMCallBack() {
					public void onSuccess() {
					}

					public void onError(int code, String message) {
					}

					public void onProgress(int progress, String status) {
					}
				});
				startActivity(new Intent(act, LogonActivity.class));
				AppManager.getInstance().killAllActivity();
				finish();
			}
		});
		if (isForce) {
			dialog.setSingleButton();
			dialog.setCancelable(false);
		} else {
			dialog.setCancelClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				BaseApplication.isShowingDialog = false;
			}
		});
		dialog.show();
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		mBackHandedFragment = selectedFragment;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mBackHandedFragment != null && mBackHandedFragment.onBackPressed()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * “我的”标签：用户信息和个人功能入口
	 */
	public static class TabMainMoreFragment extends Fragment implements View.OnClickListener {

		private static final int[] ENTRY_IDS = { R.id.more_personinfo_rl, R.id.more_diease_tv, R.id.more_collect_tv,
				R.id.more_help_tv, R.id.more_dynamic_tv, R.id.more_fund_tv, R.id.more_record_tv,
				R.id.more_lovebean_tv, R.id.more_task_tv, R.id.more_find_tv, R.id.more_setting_tv };
		private static final Class<?>[] ENTRY_ACTS = { PersonInfoActivity.class, MineDieaseActivity.class,
				MainCollectActivity.class, MineHelpActivity.class, MineDynamicActivity.class, FundMineActivity.class,
				RecordListActivity.class, LoveBeanActivity.class, TaskListActivity.class, FindActivity.class,
				SettingActivity.class };
		private View mView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			mView = inflater.inflate(R.layout.tabmain_more, container, false);
			for (int id : ENTRY_IDS) {
				mView.findViewById(id).setOnClickListener(this);
			}
			return mView;
		}

		@Override
		public void onResume() {
			super.onResume();
			showUser();
		}

		@Override
		public void onHiddenChanged(boolean hidden) {
			super.onHiddenChanged(hidden);
			if (!hidden) {
				showUser();
			}
		}

		private void showUser() {
			TextView nickTv = (TextView) mView.findViewById(R.id.more_nick_tv);
			TextView beanTv = (TextView) mView.findViewById(R.id.more_lovebean_num_tv);
			ImageView photoIv = (ImageView) mView.findViewById(R.id.more_photo_iv);
			UserData user = BaseApplication.loginUserInfo;
			nickTv.setText(PreferenceUtils.getInstance().getNickName());
			if (user != null) {
				beanTv.setText("爱心豆：" + user.getLoveBean());
				ImageLoader.getInstance().displayImage(user.getAvatar(), photoIv, DisplayImageOptionConfig.optionInfo());
			}
		}

		@Override
		public void onClick(View v) {
			for (int i = 0; i < ENTRY_IDS.length; i++) {
				if (ENTRY_IDS[i] == v.getId()) {
					// 设置页对游客开放（其中的开关由设置页自己拦截）
					if (ENTRY_ACTS[i] == SettingActivity.class || !BaseApplication.getInstance().isTouristLogonMode(getActivity(), "")) {
						startActivity(new Intent(getActivity(), ENTRY_ACTS[i]));
					}
					return;
				}
			}
		}
	}
}
