/*
 * Shows a dialog at the bottom left, half the screen wide, in which the user picks a car gift from
 * pages of up to eight items, four per row. The pages are GridViews in a LiveScrollLayout, with
 * one indicator dot each. A tap stores the item in the static selectCarGiftInfo. The buy button
 * dismisses the dialog and passes that selection to the listener with the value 1. The static
 * mLauncher points to the dialog from onCreate until dismiss.
 */
package com.mi.mobile.patient.sdk.live.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mi.mobile.patient.R;
import com.mi.mobile.patient.sdk.live.lib.adapter.LiveCarGiftInfoSubitemAdapter;
import com.mi.mobile.patient.sdk.live.lib.listener.LiveOnClickGiftListener;
import com.mi.mobile.patient.sdk.live.lib.widget.LivePageControlView;
import com.mi.mobile.patient.sdk.live.lib.widget.LiveScrollLayout;
import com.yunva.live.sdk.gift.protocol.GiftInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 座驾选择对话框
 */
public class LiveCarGiftSubitemMenuDialog extends Dialog {
	private Context context;

	/**
	 * 实例
	 */

	public static LiveCarGiftSubitemMenuDialog mLauncher = null;

	/**
	 * 座驾分页控制区域
	 */
	private LivePageControlView pageControl;
	/**
	 * 购买座驾按钮
	 */
	private Button live_sdk_btn_buy_car_gift;
	/**
	 * Holds a private copy of the caller's list, so the pages are built from the contents at
	 * construction time.
	 */
	private List<GiftInfo> mList = new ArrayList<GiftInfo>();
	/**
	 * Static, so the selection is shared across instances; onCreate resets it and item clicks set
	 * it.
	 */
	public static GiftInfo selectCarGiftInfo = null;
	private LiveScrollLayout mScrollLayout;
	private static final int PAGE_MAX_SIZE = 8;
	private static final String TAG = "GiftSubitemMenuDialog";
	private LiveOnClickGiftListener mGiftListener;

	public LiveCarGiftSubitemMenuDialog(Context context, List<GiftInfo> mList, LiveOnClickGiftListener giftListener) {
		super(context, R.style.GiftSubitemMenuDialog);
		this.context = context;
		this.mList.clear();
		// A null list leaves mList empty, which produces zero pages.
		if (mList != null) {
			this.mList.addAll(mList);
		}
		this.mGiftListener = giftListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.live_sdk_car_gift_subitem_menu_dialog);

		// Clearing here stops a selection from an earlier dialog being bought by this one.
		selectCarGiftInfo = null;
		mLauncher = this;

		windowDeploy();

		// 初始化购买座驾按钮
		live_sdk_btn_buy_car_gift = (Button) this.findViewById(R.id.live_sdk_btn_buy_car_gift);

		// 滚动布局
		mScrollLayout = (LiveScrollLayout) findViewById(R.id.live_sdk_scrollLayout);

		mScrollLayout.setOnScreenChangeListener(new LiveScrollLayout.OnScreenChangeListener() {

			@Override
			public void onScreenChange(int currentIndex) {
			}
		});

		// 购买座驾按钮点击事件
		live_sdk_btn_buy_car_gift.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener, the button does nothing, not even the toast.
				if (mGiftListener != null) {
					if (selectCarGiftInfo != null) {
						// Dismissed before the callback, so the listener runs with mLauncher
						// already null.
						dismiss();
						mGiftListener.onClickGift(selectCarGiftInfo, 1);

					} else {
						Toast.makeText(context, "请选择座驾.", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		initGiftPage();
	}

	@Override
	public void dismiss() {
		// 重置实例
		super.dismiss();
		// Cleared after super.dismiss, so mLauncher refers to this dialog only while it is shown.
		mLauncher = null;
	}

	private Window window = null;

	public void windowDeploy() {
		window = getWindow(); // 得到对话框
		WindowManager.LayoutParams wl = window.getAttributes(); // 获得窗口属性
		wl.gravity = Gravity.LEFT | Gravity.BOTTOM;
		WindowManager m = window.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		// Uses half of the display width, for example 540 pixels on a 1080-pixel-wide screen.
		wl.width = d.getWidth() / 2; // 宽度按屏幕大小的百分比设置
		window.setAttributes(wl);
	}

	/**
	 * 自定义GridView的每页展示
	 */
	private void initGiftPage() {
		// 总页数(每页最大size为8)
		float sumPageF = mList.size() * 1.0f / PAGE_MAX_SIZE;
		// Rounds up so a partial last page still gets a grid: 9 items give 1.125 and so 2 pages,
		// and 0 items give 0 pages.
		int sumPage = (int) Math.ceil(sumPageF);

		pageControl = (LivePageControlView) findViewById(R.id.live_sdk_pageControl);

		for (int i = 0; i < sumPage; i++) {
			// Page i covers indices i*8 up to min((i+1)*8, size); with 9 items, page 1 holds only
			// index 8.
			List<GiftInfo> list = mList.subList(i * PAGE_MAX_SIZE, Math.min((i + 1) * PAGE_MAX_SIZE, mList.size()));
			GridView appPage = new GridView(context);
			LiveCarGiftInfoSubitemAdapter adapter = new LiveCarGiftInfoSubitemAdapter(context, list);
			appPage.setAdapter(adapter);
			appPage.setNumColumns(4);
			appPage.setCacheColorHint(0); // Color.TRANSPARENT
			appPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// Every page shares one click listener, which reads the item from whichever grid was
			// tapped.
			appPage.setOnItemClickListener(listener);
			appPage.setGravity(Gravity.CENTER);
			mScrollLayout.addView(appPage);
			// Adds one dot per page, so the dot index matches the page index used in
			// onScreenComplete.
			pageControl.addView(initPageIndicator(context));
		}
		// Guards the empty case; otherwise the first dot gets the current-page image.
		if (pageControl.getChildCount() > 0) {
			((ImageView) pageControl.getChildAt(0)).setImageResource(R.drawable.live_sdk_page_indicator);
		}

		mScrollLayout.setOnScreenChangeListenerDataLoad(new LiveScrollLayout.OnScreenChangeListenerDataLoad() {

			@Override
			public void onScreenChange(int currentIndex) {
			}

			@Override
			public void onScreenComplete(int currentIndex) {
				// 设置当前圆点定位
				int count = pageControl.getChildCount();
				// Gives the dot at currentIndex a different image from all the others.
				for (int i = 0; i < count; i++) {
					ImageView image = (ImageView) pageControl.getChildAt(i);
					int resourceId = R.drawable.live_sdk_page_indicator_focused;
					if (i == currentIndex) {
						resourceId = R.drawable.live_sdk_page_indicator;
					}
					image.setImageResource(resourceId);
				}
				GridView gridView = (GridView) mScrollLayout.getChildAt(currentIndex);
				// Refreshes the page just shown so its items redraw against the current selection.
				if (gridView.getAdapter() instanceof LiveCarGiftInfoSubitemAdapter) {
					((LiveCarGiftInfoSubitemAdapter) gridView.getAdapter()).notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 点击item后保存选中的座驾并刷新显示
	 */
	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item comes from the tapped page's adapter, so position is relative to that page.
			GiftInfo emojicon = (GiftInfo) parent.getItemAtPosition(position);
			if (emojicon != null) {
				selectCarGiftInfo = emojicon; // 保存选中项
				((BaseAdapter) parent.getAdapter()).notifyDataSetChanged(); // 刷新状态
			}
		}
	};

	/**
	 * 分页指示圆点
	 * 
	 */
	private ImageView initPageIndicator(Context context) {
		ImageView imageView = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixel values, so the spacing is 5 pixels on each side at any screen
		// density.
		lp.setMargins(5, 5, 5, 5);
		imageView.setLayoutParams(lp);
		imageView.setImageResource(R.drawable.live_sdk_page_indicator_focused);
		return imageView;
	}
}
