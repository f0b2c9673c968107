/*
 * Shows a bottom-left, half-width, full-height dialog listing a wealth ranking, with four tabs
 * that request the total, month, week or day ranking from YunvaLive. Results are not returned by
 * those calls; they arrive through the public handler. There, a message whose what is 27 and whose
 * obj is a QueryUserWealthBillboardResp replaces the contents of richLists, the list handed to the
 * adapter in onCreate. onCreate requests the total ranking and marks its tab, and each tab click
 * repeats the query with its own period and moves the selected state.
 */
package com.mi.mobile.patient.sdk.live.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mi.mobile.patient.R;
import com.mi.mobile.patient.sdk.live.lib.adapter.LiveRichRankAdapter;
import com.yunva.live.sdk.YunvaLive;
import com.yunva.live.sdk.interfaces.logic.model.QueryUserWealthBillboardResp;
import com.yunva.live.sdk.interfaces.logic.model.UserWealthBillboard;

import java.util.ArrayList;
import java.util.List;

public class LiveRankListDialog extends Dialog implements View.OnClickListener{
	/**
	 * Passed to richRankAdapter in onCreate; the handler clears and refills this same list object
	 * rather than replacing it.
	 */
	private List<UserWealthBillboard> richLists = new ArrayList<UserWealthBillboard>();
	private LiveRichRankAdapter richRankAdapter;// 排行榜适配器.
	private ListView live_sdk_lv_rank_list;

	private LinearLayout live_sdk_tv_total_rank;
	private LinearLayout live_sdk_tv_month_rank;
	private LinearLayout live_sdk_tv_week_rank;
	private LinearLayout live_sdk_tv_day_rank;
	protected static final String TAG = "RankListDialog";

	private LiveRankListDialog mLauncher;
	/**
	 * Static reference set in the constructor; dismiss does not clear it.
	 */
	public static LiveRankListDialog rankListDialog;
	private YunvaLive yunvaLive;
	private Context context;
	private String roomId;

	/**
	 * Built with the no-argument Handler constructor, so messages are handled on the looper of the
	 * thread that constructs the dialog.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 27:
				// Other message codes and other payload types are ignored.
				if (msg.obj != null && msg.obj instanceof QueryUserWealthBillboardResp) {
					QueryUserWealthBillboardResp resp = (QueryUserWealthBillboardResp) msg.obj;
					ArrayList<UserWealthBillboard> billboards = resp.getBillboards();// 排行榜信息.
					// Cleared first, so a response with no rows empties the list instead of
					// leaving the previous period's rows showing.
					richLists.clear();
					if (billboards != null && billboards.size() > 0) {
						Log.e(TAG, TAG+"-billboards=" + billboards);
						richLists.addAll(billboards);
						// Setting the adapter again makes the ListView rebuild from the refilled
						// list; the empty branch only notifies, which shows the now empty list.
						live_sdk_lv_rank_list.setAdapter(richRankAdapter);
					} else {
						Log.e(TAG, TAG+"-billboards=响应为空！");
						richRankAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		};

	};

	public LiveRankListDialog(Context context, List<UserWealthBillboard> _richLists, String roomId) {
		super(context, R.style.GiftMianMenuDialog);
		// The list starts empty; rows arrive only through the handler.
		this.richLists.clear();
		this.context = context;
		// Each query below is skipped when this is null.
		this.yunvaLive = YunvaLive.getInstance();
		this.roomId = roomId;
		rankListDialog = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.live_sdk_rank_list_dialog);
		mLauncher = this;

		richRankAdapter = new LiveRichRankAdapter(context, richLists);
		initView();
		setOnclick();
		if (yunvaLive != null) {
			// No result is read here; rows reach the list only through the handler.
			yunvaLive.queryUserWealthBillboard("ALL");
		}

		// Matches the initial query, so the total tab shows as chosen.
		live_sdk_tv_total_rank.setSelected(true);
		live_sdk_tv_month_rank.setSelected(false);
		live_sdk_tv_week_rank.setSelected(false);
		live_sdk_tv_day_rank.setSelected(false);

		// 窗口位置调整.
		windowDeploy();
	}

	private void setOnclick() {
		live_sdk_tv_total_rank.setOnClickListener(this);
		live_sdk_tv_month_rank.setOnClickListener(this);
		live_sdk_tv_week_rank.setOnClickListener(this);
		live_sdk_tv_day_rank.setOnClickListener(this);
	}

	private void initView() {
		live_sdk_lv_rank_list = (ListView) findViewById(R.id.live_sdk_lv_rank_list);
		live_sdk_tv_total_rank = (LinearLayout) findViewById(R.id.live_sdk_tv_total_rank);
		live_sdk_tv_month_rank = (LinearLayout) findViewById(R.id.live_sdk_tv_month_rank);
		live_sdk_tv_week_rank = (LinearLayout) findViewById(R.id.live_sdk_tv_week_rank);
		live_sdk_tv_day_rank = (LinearLayout) findViewById(R.id.live_sdk_tv_day_rank);
	}

	@Override
	public void onClick(View v) {
		// Each case sends the query with its own period string and leaves exactly one of the four
		// tabs selected.
		switch (v.getId()) {
		case R.id.live_sdk_tv_total_rank:
			if (yunvaLive != null) {
				yunvaLive.queryUserWealthBillboard("ALL");
			}
			live_sdk_tv_total_rank.setSelected(true);
			live_sdk_tv_month_rank.setSelected(false);
			live_sdk_tv_week_rank.setSelected(false);
			live_sdk_tv_day_rank.setSelected(false);
			break;
		case R.id.live_sdk_tv_month_rank:
			if (richLists != null) {
				if (yunvaLive != null) {
					yunvaLive.queryUserWealthBillboard("MONTH");
				}
			}
			live_sdk_tv_total_rank.setSelected(false);
			live_sdk_tv_month_rank.setSelected(true);
			live_sdk_tv_week_rank.setSelected(false);
			live_sdk_tv_day_rank.setSelected(false);
			break;
		case R.id.live_sdk_tv_week_rank:
			if (yunvaLive != null) {
				yunvaLive.queryUserWealthBillboard("WEEK");
			}
			live_sdk_tv_total_rank.setSelected(false);
			live_sdk_tv_month_rank.setSelected(false);
			live_sdk_tv_week_rank.setSelected(true);
			live_sdk_tv_day_rank.setSelected(false);
			break;
		case R.id.live_sdk_tv_day_rank:
			if (yunvaLive != null) {
				yunvaLive.queryUserWealthBillboard("DAY");
			}
			live_sdk_tv_total_rank.setSelected(false);
			live_sdk_tv_month_rank.setSelected(false);
			live_sdk_tv_week_rank.setSelected(false);
			live_sdk_tv_day_rank.setSelected(true);
			break;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		mLauncher = null;
	}

	private Window window = null;
	@SuppressWarnings("deprecation")
	public void windowDeploy() {
		window = getWindow(); // 得到对话框窗口
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.BOTTOM | Gravity.LEFT; // 设置重力
		WindowManager m = window.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		// Half the display width (e.g. 1080 gives 540) and the full display height, anchored
		// bottom-left by the gravity above.
		wl.width = d.getWidth() / 2; // 宽度为屏幕宽度一半
		wl.height = d.getHeight(); 
		window.setAttributes(wl);
	}
}
