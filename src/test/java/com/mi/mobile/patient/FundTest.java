package com.mi.mobile.patient;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mi.library.albumselector.ui.MultiImageSelectorActivity;
import com.mi.library.wheel.WheelView;
import com.mi.mobile.patient.act.fund.FundCreateStepOneActivity;
import com.mi.mobile.patient.act.fund.FundCreateStepThreeActivity;
import com.mi.mobile.patient.act.fund.FundCreateStepTwoActivity;
import com.mi.mobile.patient.act.fund.FundDetailActivity;
import com.mi.mobile.patient.act.fund.FundDonateSmsActivity;
import com.mi.mobile.patient.act.fund.FundDynamicPublishActivity;
import com.mi.mobile.patient.act.fund.FundMineActivity;
import com.mi.mobile.patient.act.fund.FundPayActivity;
import com.mi.mobile.patient.act.fund.FundPreviewDetailActivity;
import com.mi.mobile.patient.act.fund.FundStarActivity;
import com.mi.mobile.patient.act.record.ChooseRecordListActivity;
import com.mi.mobile.patient.act.search.SearchFundActivity;
import com.mi.mobile.patient.common.ChooseAreaActivity;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.pay.alipay.AliPayResultActivity;
import com.mi.mobile.patient.view.dialog.FundPayMessageDialog;
import com.mi.mobile.patient.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Crowdfunding: the Fund tab, fund detail, create, donate, progress posts, thanks, my funds, love stars. */
@RunWith(RobolectricTestRunner.class)
public class FundTest {
	static final String LAOZHANG = "帮助肺癌患者老张渡过难关", MAMA = "乳腺癌妈妈的康复心愿", WEI = "胃癌术后营养支持计划";

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@After
	public void settle() {
		AppRun.settle();
	}

	/** Logs in and opens the Fund tab; returns the main screen once the fund list shows. */
	static Activity fundTab(String account) {
		final Activity main = AppRun.logIn(account, "123456");
		main.findViewById(R.id.tabmain_fund_rb).performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return rows(main, R.id.fund_list).size() > 1;
			}
		}, 10000));
		return main;
	}

	/** The visible texts of each row of a list of the screen (rows drawn by its adapter). */
	static List<String> rows(Activity act, int listId) {
		List<String> out = new ArrayList<String>();
		ListView lv = (ListView) act.findViewById(listId);
		ListAdapter a = lv == null ? null : lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItemViewType(i) >= 0) {
				List<String> t = new ArrayList<String>();
				collect(a.getView(i, null, lv), t);
				out.add(t.toString());
			}
		}
		return out;
	}

	static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	static boolean waitText(final Activity act, final int listId, final String text) {
		return AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return rows(act, listId).toString().contains(text);
			}
		}, 10000);
	}

	/** Lets the screen lay out (list rows, pagers) and runs what is due on the looper. */
	static void draw() {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** The views of a class under v, in tree order. */
	static List<View> views(View v, Class<?> cls, List<View> out) {
		if (cls.isInstance(v)) {
			out.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			views(((ViewGroup) v).getChildAt(i), cls, out);
		}
		return out;
	}

	/** Clicks the visible TextView (or button) under root that shows the text. */
	static void clickText(View root, String text) {
		for (View v : views(root, TextView.class, new ArrayList<View>())) {
			if (v.isShown() && text.equals(((TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/** The last request to the backend that starts with the prefix ("METHOD /api/path"). */
	static String last(String prefix) {
		String hit = null;
		for (String r : BackendServer.requests()) {
			if (r.startsWith(prefix)) {
				hit = r;
			}
		}
		assertTrue("no request " + prefix, hit != null);
		return hit;
	}

	@Test
	public void browseBannersFilterAndSearchFunds() {
		final Activity main = fundTab("13800000001");
		String list = rows(main, R.id.fund_list).toString();
		assertTrue(list, list.contains(LAOZHANG) && list.contains(MAMA) && list.contains(WEI));
		// banners: the first opens its fund, the second the love-star lists
		draw();
		View pager = main.findViewById(R.id.cycle_banner_view);
		List<View> banners = views(pager, ImageView.class, new ArrayList<View>());
		assertEquals(2, banners.size());
		banners.get(0).performClick();
		Activity detail = AppRun.next(main, 3000);
		assertTrue(detail instanceof FundDetailActivity);
		assertEquals("P201603010001", detail.getIntent().getStringExtra("projectNo"));
		banners.get(1).performClick();
		assertTrue(AppRun.next(main, 3000) instanceof FundStarActivity);

		// filter: only the ended funds
		main.findViewById(R.id.fund_filter_btn).performClick();
		PopupWindow filter = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		filter.getContentView().findViewById(R.id.filter_finished_tv).performClick();
		filter.getContentView().findViewById(R.id.fund_input_tag_sure).performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return !rows(main, R.id.fund_list).toString().contains(LAOZHANG);
			}
		}, 10000));
		list = rows(main, R.id.fund_list).toString();
		assertTrue(list, list.contains(WEI) && !list.contains(MAMA));
		assertTrue(last("GET /api/crowdfund/findPageByNo").contains("donationType=2"));
		assertFalse(filter.isShowing());

		// search by a word of the title
		main.findViewById(R.id.fund_search_iv).performClick();
		Activity search = AppRun.next(main, 3000);
		assertTrue(search instanceof SearchFundActivity);
		((EditText) search.findViewById(R.id.search_input_et)).setText("乳腺癌");
		search.findViewById(R.id.search_event_tv).performClick();
		assertTrue(waitText(search, R.id.data_mlv, MAMA));
		list = rows(search, R.id.data_mlv).toString();
		assertFalse(list, list.contains(LAOZHANG) || list.contains(WEI));
	}

	/** Clicks the view with the given id in the row of the list that shows the text. */
	static void clickRow(Activity act, int listId, String text, int id) {
		ListView lv = (ListView) act.findViewById(listId);
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			List<String> t = new ArrayList<String>();
			View row = a.getView(i, null, lv);
			collect(row, t);
			if (t.toString().contains(text)) {
				row.findViewById(id).performClick();
				return;
			}
		}
		throw new AssertionError("no row with " + text + " in " + rows(act, listId));
	}

	/** Opens a fund from the Fund tab and waits for its detail. */
	static Activity openFund(Activity main, String title) {
		clickRow(main, R.id.fund_list, title, R.id.fund_item_rl);
		final Activity detail = AppRun.next(main, 3000);
		assertTrue(detail instanceof FundDetailActivity);
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return detail.findViewById(R.id.fund_detail_main).getVisibility() == View.VISIBLE;
			}
		}, 10000));
		return detail;
	}

	@Test
	public void fundDetailShowsDescriptionProgressPostsAndDonations() {
		Activity detail = openFund(fundTab("13800000001"), LAOZHANG);
		List<String> texts = AppRun.texts(detail);
		assertTrue(texts.toString(), texts.contains(LAOZHANG) && texts.contains("靶向药物治疗费用") && texts.contains("50000"));
		// the description tab shows the fund's page
		String url = Shadows.shadowOf((android.webkit.WebView) detail.findViewById(R.id.fund_detail_main_desc)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("web/f1"));
		// progress posts
		detail.findViewById(R.id.fund_detail_dynamic_layout).performClick();
		assertTrue(waitText(detail, R.id.fund_detail_listview, "第一笔善款已用于购买靶向药"));
		// donation records: others see the donor with a masked number and the amount
		detail.findViewById(R.id.fund_detail_donation_layout).performClick();
		assertTrue(waitText(detail, R.id.fund_detail_listview, "138****0003"));
		String list = rows(detail, R.id.fund_detail_listview).toString();
		assertTrue(list, list.contains("康复小助手") && list.contains("200"));
	}

	/** Small PNG files, as the album selector hands back. */
	static ArrayList<String> pngs(String name, int n) throws Exception {
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name + i + ".png");
			android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
			b.eraseColor(0xff00bbd3 + i);
			java.io.FileOutputStream os = new java.io.FileOutputStream(f);
			b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, os);
			os.close();
			paths.add(f.getAbsolutePath());
		}
		return paths;
	}

	/** Taps the grid's "add" cell, then the popup's button; the picker it starts answers with the result. */
	static void pick(Activity act, int button, Class<?> picker, Intent result) {
		android.widget.GridView grid = (android.widget.GridView) act.findViewById(R.id.noScrollgridview);
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(button).performClick();
		if (result != null) {
			Shadows.shadowOf(act).receiveResult(started(act, picker), Activity.RESULT_OK, result);
		}
	}

	/** The intent of the screen of the class started for a result (clears the record of started screens). */
	static Intent started(Activity act, Class<?> cls) {
		Intent hit = null;
		for (ShadowActivity.IntentForResult i; (i = Shadows.shadowOf(act).getNextStartedActivityForResult()) != null; ) {
			if (i.intent.getComponent() != null && i.intent.getComponent().getClassName().equals(cls.getName())) {
				hit = i.intent;
			}
		}
		while (Shadows.shadowOf(act).getNextStartedActivity() != null) {
			// the same screens, as started screens
		}
		assertTrue("not started: " + cls, hit != null);
		return hit;
	}

	/** Hands the result of a screen started for a result back to its starter. */
	static void giveBack(Activity from, Activity to, Intent started) {
		Shadows.shadowOf(from).receiveResult(started, Shadows.shadowOf(to).getResultCode(), Shadows.shadowOf(to).getResultIntent());
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void createFundInThreeSteps() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone has its SD card
		Activity main = fundTab("13800000001");
		main.findViewById(R.id.fund_create_btn).performClick();
		Activity one = AppRun.next(main, 3000);
		assertTrue(one instanceof FundCreateStepOneActivity);
		String title = "众筹测试" + System.nanoTime();
		((EditText) one.findViewById(R.id.fund_c_1_name_et)).setText("王小明");
		((EditText) one.findViewById(R.id.fund_c_1_mobile_et)).setText("13800000001");
		((EditText) one.findViewById(R.id.fund_c_1_content_et)).setText("化疗费用不足，恳请帮助");
		// a required field left empty: the title
		one.findViewById(R.id.common_navbar_right_tv).performClick();
		assertEquals(one.getString(R.string.fund_toast_title_empty), toast());
		assertNull(Shadows.shadowOf(one).getNextStartedActivity());
		((EditText) one.findViewById(R.id.fund_c_1_title_et)).setText(title);
		// the area from the area picker
		one.findViewById(R.id.fund_c_1_area_et).performClick();
		Intent areaIntent = started(one, ChooseAreaActivity.class);
		Activity area = Robolectric.buildActivity(ChooseAreaActivity.class, areaIntent).setup().get();
		final View wheel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				List<View> w = views(wheel, WheelView.class, new ArrayList<View>());
				return w.size() == 3 && ((WheelView) w.get(2)).getViewAdapter() != null && ((WheelView) w.get(2)).getViewAdapter().getItemsCount() > 0;
			}
		}, 10000));
		clickText(wheel, "确定");
		giveBack(one, area, areaIntent);
		String place = ((TextView) one.findViewById(R.id.fund_c_1_area_et)).getText().toString();
		assertTrue(place, place.startsWith("北京市 北京市"));
		// two reason images from the album
		pick(one, R.id.item_popupwindows_Photo, MultiImageSelectorActivity.class, new Intent().putStringArrayListExtra("select_result", pngs("reason", 2)));
		one.findViewById(R.id.common_navbar_right_tv).performClick();
		Activity two = AppRun.next(one, 3000);
		assertTrue(two instanceof FundCreateStepTwoActivity);

		// step two: a proof image and a picked medical record
		((EditText) two.findViewById(R.id.fund_c_2_content_et)).setText("诊断证明见附件");
		pick(two, R.id.item_popupwindows_Photo, MultiImageSelectorActivity.class, new Intent().putStringArrayListExtra("select_result", pngs("proof", 1)));
		pick(two, R.id.item_popupwindows_sickcase, null, null);
		Intent recIntent = started(two, ChooseRecordListActivity.class);
		Activity rec = Robolectric.buildActivity(ChooseRecordListActivity.class, recIntent).setup().get();
		assertTrue(waitText(rec, R.id.record_mlv, "2016年3月复查"));
		clickRow(rec, R.id.record_mlv, "2016年3月复查", R.id.item_ll);
		rec.findViewById(R.id.common_navbar_right_tv).performClick();
		giveBack(two, rec, recIntent);
		assertTrue(((EditText) two.findViewById(R.id.fund_c_2_content_et)).getText().toString().contains("胸部CT显示病灶较前缩小"));
		two.findViewById(R.id.common_navbar_right_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_sure_btn).performClick();
		Activity three = AppRun.next(two, 15000);
		assertTrue(toast(), three instanceof FundCreateStepThreeActivity);
		// the backend got the draft with the area, 2 reason files and 2 proof files (one from the record)
		String body = last("POST /api/crowdfund/saveDraft");
		assertTrue(body, body.contains(title) && body.contains("\"province\":\"110000\"")
				&& body.matches(".*\"files\":\"[^\",]+,[^\",]+\".*") && body.matches(".*\"recordFiles\":\"[^\",]+,files\\\\/img1.png\".*"));
		three.findViewById(R.id.fund_create_3_4_tv).performClick();
		Activity mine = AppRun.next(three, 3000);
		assertTrue(mine instanceof FundMineActivity);
		// my created funds list the new one, under review
		mine.findViewById(R.id.right_rbtn).performClick();
		assertTrue(waitText(mine, R.id.fund_created_mlv, title));
	}

	static int count(String prefix) {
		int n = 0;
		for (String r : BackendServer.requests()) {
			if (r.startsWith(prefix)) {
				n++;
			}
		}
		return n;
	}

	/** Waits for a new request that starts with the prefix, then lets the app handle its answer. */
	static void waitRequest(final String prefix, final int before) {
		assertTrue(prefix, AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return count(prefix) > before;
			}
		}, 10000));
		AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return false;
			}
		}, 300);
	}

	/** The message of the dialog shown last. */
	static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_message_et)).getText().toString();
	}

	/** Opens the pay screen of a fund from its detail and waits for the foundation's information. */
	static Activity payScreen(Activity detail) {
		int n = count("GET /api/crowdfund/findFoundationByPNo");
		FundPayActivity.mFundTargetData = null; // as in a fresh process: the foundation of an earlier screen is not this one's
		detail.findViewById(R.id.fund_detail_support).performClick();
		Activity pay = AppRun.next(detail, 3000);
		assertTrue(pay instanceof FundPayActivity);
		waitRequest("GET /api/crowdfund/findFoundationByPNo", n);
		// the answer lands in the task's onPostExecute, which also refreshes both pay pages
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return FundPayActivity.mFundTargetData != null;
			}
		}, 10000));
		return pay;
	}

	@Test
	public void donateWithWeChatAlipayAndBeansThenLeaveAMessage() {
		Activity pay = payScreen(openFund(fundTab("13800000001"), MAMA));
		// cash: WeChat, then Alipay; both stand-ins answer unpaid and the pay screen stays for another try
		pay.findViewById(R.id.right_rbtn).performClick();
		((EditText) pay.findViewById(R.id.pay_cash_input_et)).setText("30");
		pay.findViewById(R.id.pay_cash_sure_tv).performClick();
		Activity wx = AppRun.next(pay, 10000);
		assertTrue(wx instanceof WXPayEntryActivity);
		assertTrue(last("GET /api/pay/u1/unifiedorder").contains("payType=1&totalFee=30"));
		assertEquals("支付取消", ((TextView) wx.findViewById(R.id.pay_result_tv)).getText().toString());
		wx.findViewById(R.id.pay_btn1_tv).performClick();
		assertTrue(wx.isFinishing() && !pay.isFinishing());
		pay.findViewById(R.id.pay_cash_alipay_rl).performClick();
		pay.findViewById(R.id.pay_cash_sure_tv).performClick();
		Activity ali = AppRun.next(pay, 10000);
		assertTrue(ali instanceof AliPayResultActivity);
		assertTrue(last("GET /api/pay/u1/unifiedorder").contains("payType=2&totalFee=30"));
		assertEquals("支付失败", ((TextView) ali.findViewById(R.id.pay_result_tv)).getText().toString());
		ali.findViewById(R.id.pay_btn1_tv).performClick();
		assertFalse(pay.isFinishing());

		// love beans: 20 beans (2 yuan; the message tells the beans)
		pay.findViewById(R.id.left_rbtn).performClick();
		int before = BaseApplication.loginUserInfo.getLoveBean();
		assertTrue(before >= 20);
		EditText beans = (EditText) pay.findViewById(R.id.pay_input_et);
		beans.setText("20");
		pay.findViewById(R.id.pay_sure_tv).performClick();
		Activity done = AppRun.next(pay, 10000);
		assertTrue(done instanceof AliPayResultActivity);
		assertEquals("支付成功", ((TextView) done.findViewById(R.id.pay_result_tv)).getText().toString());
		final int after = before - 20;
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return BaseApplication.loginUserInfo.getLoveBean() == after;
			}
		}, 10000));

		// the support message the result screen asks for
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		FundPayMessageDialog message = (FundPayMessageDialog) ShadowDialog.getLatestDialog();
		message.getInputEt().setText("加油，早日康复");
		int n = count("POST /api/dynamic/saveDynamic");
		message.getSureBtn().performClick();
		waitRequest("POST /api/dynamic/saveDynamic", n);
		String body = last("POST /api/dynamic/saveDynamic");
		assertTrue(body, body.contains("加油，早日康复") && body.contains("\"fundType\":1") && body.contains("\"fundAmount\":\"20\"")
				&& body.contains("P201602150002"));
		final String sent = done.getString(R.string.dynamic_send_success);
		assertTrue(toast(), AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return sent.equals(toast());
			}
		}, 10000));
	}

	@Test
	public void organiserPostsProgress() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final Activity detail = openFund(fundTab("13800000002"), LAOZHANG);
		detail.findViewById(R.id.fund_detail_dynamic_layout).performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return detail.findViewById(R.id.fund_detail_bottom).isShown();
			}
		}, 10000));
		assertEquals(detail.getString(R.string.fund_detail_dynamic_publish),
				((TextView) detail.findViewById(R.id.fund_detail_bottom_operation)).getText().toString());
		detail.findViewById(R.id.fund_detail_bottom).performClick();
		Intent publishIntent = started(detail, FundDynamicPublishActivity.class);
		Activity publish = Robolectric.buildActivity(FundDynamicPublishActivity.class, publishIntent).setup().get();
		String text = "复诊结果良好 " + System.nanoTime();
		((EditText) publish.findViewById(R.id.fund_dynamic_publish_edittext)).setText(text);
		pick(publish, R.id.item_popupwindows_Photo, MultiImageSelectorActivity.class,
				new Intent().putStringArrayListExtra("select_result", pngs("progress", 1)));
		publish.findViewById(R.id.common_navbar_right_tv).performClick();
		final Activity pub = publish;
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return pub.isFinishing();
			}
		}, 10000));
		giveBack(detail, publish, publishIntent);
		assertTrue(rows(detail, R.id.fund_detail_listview).get(0).contains(text));
		String body = last("POST /api/dynamic/saveDynamic");
		assertTrue(body, body.contains(text) && body.contains("\"type\":3") && body.contains("P201603010001")
				&& body.matches(".*\"files\":\"[^\",]+,\".*"));
	}

	@Test
	public void organiserThanksDonors() {
		final Activity detail = openFund(fundTab("13800000002"), LAOZHANG);
		detail.findViewById(R.id.fund_detail_donation_layout).performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return detail.findViewById(R.id.fund_detail_bottom).isShown();
			}
		}, 10000));
		// the organiser sees each donor's amount and a thank button; the bar counts who is not thanked yet
		String list = rows(detail, R.id.fund_detail_listview).toString();
		assertTrue(list, list.contains("小明") && list.contains(detail.getString(R.string.fund_donation_sms)));
		assertTrue(((TextView) detail.findViewById(R.id.fund_detail_bottom_operation)).getText().toString().startsWith("发感谢("));
		detail.findViewById(R.id.fund_detail_bottom).performClick();
		Intent smsIntent = started(detail, FundDonateSmsActivity.class);
		final Activity sms = Robolectric.buildActivity(FundDonateSmsActivity.class, smsIntent).setup().get();
		assertTrue(((EditText) sms.findViewById(R.id.fund_donation_sms_edittext)).getText().toString().contains(LAOZHANG));
		sms.findViewById(R.id.common_nvbar_right_iv).performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return sms.isFinishing();
			}
		}, 10000));
		assertEquals("答谢成功", toast());
		String body = last("POST /api/crowdfund/donation/sendMsg");
		assertTrue(body, body.contains("\"type\":\"all\"") && body.contains("\"fromUserId\":\"u2\"") && body.contains(LAOZHANG));
		giveBack(detail, sms, smsIntent);
		assertFalse(detail.findViewById(R.id.fund_detail_bottom).isShown());
		list = rows(detail, R.id.fund_detail_listview).toString();
		assertTrue(list, !list.contains(detail.getString(R.string.fund_donation_sms)) && list.contains(detail.getString(R.string.fund_donation_sms_finished)));
	}

	@Test
	public void myJoinedAndCreatedFundsAndDraftPreview() {
		final Activity main = AppRun.logIn("13800000003", "123456");
		main.findViewById(R.id.tabmain_person_rb).performClick();
		AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return main.findViewById(R.id.more_fund_tv) != null;
			}
		}, 5000);
		main.findViewById(R.id.more_fund_tv).performClick();
		final Activity mine = AppRun.next(main, 3000);
		assertTrue(mine instanceof FundMineActivity);
		// joined: the organiser's fund this user gave 200 yuan to
		assertTrue(waitText(mine, R.id.fund_joined_mlv, LAOZHANG));
		String joined = rows(mine, R.id.fund_joined_mlv).toString();
		assertTrue(joined, joined.contains("200") && joined.contains("元") && joined.contains("受捐人：张建国"));
		// created: two running or ended funds and a draft under review
		mine.findViewById(R.id.right_rbtn).performClick();
		assertTrue(waitText(mine, R.id.fund_created_mlv, "乳腺癌术后康复营养申请"));
		String created = rows(mine, R.id.fund_created_mlv).toString();
		assertTrue(created, created.contains(MAMA) && created.contains(WEI) && !created.contains(LAOZHANG));
		clickRow(mine, R.id.fund_created_mlv, "乳腺癌术后康复营养申请", R.id.fund_item_rl);
		final Activity preview = AppRun.next(mine, 3000);
		assertTrue(preview instanceof FundPreviewDetailActivity);
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return AppRun.texts(preview).contains("术后体质虚弱，需要长期营养支持。");
			}
		}, 10000));
		List<String> texts = AppRun.texts(preview);
		assertTrue(texts.toString(), texts.contains("张敏") && texts.contains("13800000003") && texts.contains("乳腺癌术后康复营养申请")
				&& texts.contains("附出院小结一份。") && texts.toString().contains("广东省") && texts.toString().contains("天河区"));
	}

	@Test
	public void loveStarsRankingAndNewestDonors() {
		Activity main = fundTab("13800000001");
		draw();
		views(main.findViewById(R.id.cycle_banner_view), ImageView.class, new ArrayList<View>()).get(1).performClick();
		final Activity star = AppRun.next(main, 3000);
		assertTrue(star instanceof FundStarActivity);
		// ranking by total: 康复小助手 (200) before 小明 (150), and my own place below the list
		assertTrue(waitText(star, R.id.fund_star_rank_mlv, "小明"));
		List<String> rank = rows(star, R.id.fund_star_rank_mlv);
		assertTrue(rank.toString(), rank.get(0).contains("康复小助手") && rank.get(1).contains("小明"));
		assertEquals("小明", ((TextView) star.findViewById(R.id.fragment_mine_item_name_tv)).getText().toString());
		assertEquals("2", ((TextView) star.findViewById(R.id.fragment_mine_item_num_tv)).getText().toString());
		// the newest donations, each with the donor's masked number and amount
		star.findViewById(R.id.right_rbtn).performClick();
		assertTrue(waitText(star, R.id.fund_star_new_mlv, "康复小助手"));
		String newest = rows(star, R.id.fund_star_new_mlv).toString();
		assertTrue(newest, newest.contains("138****0003") && newest.contains("200") && newest.contains("138****0001"));
	}

	@Test
	public void payingRefusesZeroAndMoreBeansThanTheBalance() {
		Activity pay = payScreen(openFund(fundTab("13800000001"), MAMA));
		int balance = BaseApplication.loginUserInfo.getLoveBean();
		EditText beans = (EditText) pay.findViewById(R.id.pay_input_et);
		assertEquals(pay.getString(R.string.fund_pay_lovebean_info, balance), ((TextView) pay.findViewById(R.id.pay_lovebean_info_tv)).getText().toString());
		// typing more than the balance is refused at once and the amount falls back to the balance
		beans.setText(String.valueOf(balance + 1));
		assertEquals("您当前的爱心豆余额不足", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_sure_btn_only).performClick();
		assertEquals(String.valueOf(balance), beans.getText().toString());
		// zero beans and zero yuan are refused; nothing is sent
		int n = count("GET /api/pay/");
		beans.setText("0");
		pay.findViewById(R.id.pay_sure_tv).performClick();
		assertEquals("支付金额必须大于零", dialogText());
		pay.findViewById(R.id.right_rbtn).performClick();
		((EditText) pay.findViewById(R.id.pay_cash_input_et)).setText("0");
		pay.findViewById(R.id.pay_cash_sure_tv).performClick();
		assertEquals("支付金额必须大于零", dialogText());
		assertEquals(n, count("GET /api/pay/"));
		assertNull(Shadows.shadowOf(pay).getNextStartedActivity());
	}

	/** Starts a fund with a 181 mobile number on step one and goes on to step two. */
	@Test
	public void createFundTakesA181Mobile() {
		Activity main = fundTab("13800000001");
		main.findViewById(R.id.fund_create_btn).performClick();
		Activity one = AppRun.next(main, 3000);
		((EditText) one.findViewById(R.id.fund_c_1_name_et)).setText("王小明");
		((EditText) one.findViewById(R.id.fund_c_1_mobile_et)).setText("18100000000");
		((EditText) one.findViewById(R.id.fund_c_1_title_et)).setText("众筹测试" + System.nanoTime());
		one.findViewById(R.id.common_navbar_right_tv).performClick();
		assertTrue(toast(), AppRun.next(one, 3000) instanceof FundCreateStepTwoActivity);
		// as on a fresh install: no draft of this fund for the next one
		BaseApplication.mFundPrjectDataTmp = null;
		PreferenceUtils.getInstance().saveDraft(3, "");
	}

	/** Opens 安全支付 and turns the phone once the foundation has answered; the screen asks again and stays. */
	@Test
	public void payScreenSurvivesARotation() {
		Activity pay = payScreen(openFund(fundTab("13800000001"), MAMA));
		int n = count("GET /api/crowdfund/findFoundationByPNo");
		pay.recreate();
		waitRequest("GET /api/crowdfund/findFoundationByPNo", n);
	}

	/** Cancels a WeChat payment of 30 yuan, changes the sum to 50 and pays again: the new order is for 50. */
	@Test
	public void aChangedSumGetsANewOrder() {
		Activity pay = payScreen(openFund(fundTab("13800000001"), MAMA));
		pay.findViewById(R.id.right_rbtn).performClick();
		EditText cash = (EditText) pay.findViewById(R.id.pay_cash_input_et);
		cash.setText("30");
		pay.findViewById(R.id.pay_cash_sure_tv).performClick();
		AppRun.next(pay, 10000).findViewById(R.id.pay_btn1_tv).performClick();
		cash.setText("50");
		pay.findViewById(R.id.pay_cash_sure_tv).performClick();
		assertTrue(AppRun.next(pay, 10000) instanceof WXPayEntryActivity);
		assertTrue(last("GET /api/pay/u1/unifiedorder").contains("payType=1&totalFee=50"));
	}

	/** Pays 20 love beans and presses back at once on 支付成功: no support-message dialog follows. */
	@Test
	public void backRightAfterAPaymentShowsNoDialog() {
		final Activity pay = payScreen(openFund(fundTab("13800000001"), MAMA));
		((EditText) pay.findViewById(R.id.pay_input_et)).setText("20");
		pay.findViewById(R.id.pay_sure_tv).performClick();
		final Intent[] result = new Intent[1];
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return (result[0] = Shadows.shadowOf(pay).getNextStartedActivity()) != null;
			}
		}, 10000));
		ActivityController<AliPayResultActivity> done = Robolectric.buildActivity(AliPayResultActivity.class, result[0]).setup();
		assertEquals("支付成功", ((TextView) done.get().findViewById(R.id.pay_result_tv)).getText().toString());
		done.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		done.pause().stop().destroy();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertFalse("a message dialog on the closed screen", ShadowDialog.getLatestDialog() instanceof FundPayMessageDialog);
	}

	/** Picks 已结束 in the fund filter, closes it without 确定 and double-taps the top bar to reload: all funds show. */
	@Test
	public void filterClosedWithoutConfirmIsNotUsedByAReload() {
		Activity main = fundTab("13800000001");
		main.findViewById(R.id.fund_filter_btn).performClick();
		PopupWindow filter = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		filter.getContentView().findViewById(R.id.filter_finished_tv).performClick();
		filter.dismiss(); // a tap outside
		int n = count("GET /api/crowdfund/findPageByNo");
		View bar = (View) main.findViewById(R.id.fund_filter_btn).getParent(); // the tab's top bar
		for (int tap = 0; tap < 2; tap++) {
			long t = SystemClock.uptimeMillis();
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2, 20, 0)); // on the title
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2, 20, 0));
		}
		waitRequest("GET /api/crowdfund/findPageByNo", n);
		String list = rows(main, R.id.fund_list).toString();
		assertTrue(list, list.contains(LAOZHANG) && list.contains(MAMA));
	}
}
