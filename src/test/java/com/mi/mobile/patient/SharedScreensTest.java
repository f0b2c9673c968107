/*
 * Robolectric tests of screens that several flows reach: the web article view, the full-screen
 * image pager, voice recording, the area picker, file upload, and how a cache writes a download.
 * Most tests build records through RecordTest helpers, then open the shared screen either by a
 * real tap or by building the activity from the intent the app started, and hand results back by
 * hand. Checks read the local backend's request log and files, and poll with AppRun.waitFor
 * because work finishes in the background. The static helpers page, turn, shows and views find
 * pager pages, wheel items and views of one class in a view tree.
 */
package com.mi.mobile.patient;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.library.wheel.WheelView;
import com.mi.mobile.patient.act.help.HelpSimilarDocActivity;
import com.mi.mobile.patient.act.more.PersonInfoActivity;
import com.mi.mobile.patient.act.record.RecordCreateActivity;
import com.mi.mobile.patient.act.record.RecordListActivity;
import com.mi.mobile.patient.act.webview.WebDetailActivity;
import com.mi.mobile.patient.common.ChooseAreaActivity;
import com.mi.mobile.patient.common.PVImagePagerActivity;
import com.mi.mobile.patient.common.VoiceRecordActivity;
import com.mi.mobile.patient.http.MSFile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Screens many jobs share: web article, image pager, voice note, area picker, upload; reached from help and record screens. */
@RunWith(RobolectricTestRunner.class)
public class SharedScreensTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@After
	public void settle() {
		AppRun.settle();
	}

	@Before
	public void storage() {
		// Every test starts with external storage reported as mounted, before any activity is
		// built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void anArticleFromAListOpensInWebDetail() {
		AppRun.logIn("13800000001", "123456");
		// 相关文章 of the help request 化疗后食欲不振怎么办, as its detail screen opens it
		final Activity docs = Robolectric.buildActivity(HelpSimilarDocActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HelpSimilarDocActivity.class).putExtra("help_id", "hl1")).setup().get();
		assertTrue(RecordTest.shows(docs, "肺癌靶向治疗常见问题解答"));
		ListView lv = (ListView) docs.findViewById(R.id.help_similar_mlv);
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.doc_item_title_tv);
			if (t != null && "肺癌靶向治疗常见问题解答".equals(t.getText().toString())) {
				// The inner layout of the row takes the click, not the row itself; the scan goes
				// on past a match.
				lv.getChildAt(i).findViewById(R.id.doc_item_rl).performClick();
			}
		}
		Activity web = AppRun.next(docs, 3000);
		assertTrue(web instanceof WebDetailActivity);
		assertEquals("肺癌靶向治疗常见问题解答", ((TextView) web.findViewById(R.id.common_navbar_title_tv)).getText().toString());
		// The base URL comes from AppRun.startServer; the page must load the document URL with the
		// document id and the logged-in user's id.
		assertEquals(AppRun.startServer() + "web/doc1?id=doc1&userId=u1",
				Shadows.shadowOf((android.webkit.WebView) web.findViewById(R.id.appcenter_webview)).getLastLoadedUrl());
	}

	@Test
	public void aRecordsImagesFullScreenAndSwipe() throws Exception {
		RecordListActivity list = RecordTest.openMyRecords();
		// A nanoTime suffix keeps the title unique, so rows made by earlier runs on the same
		// backend are not matched.
		String title = "CT片" + System.nanoTime();
		RecordTest.createRecord(list, title, 2);
		Activity detail = RecordTest.openRow(list, title);
		GridView grid = (GridView) page(detail, title).findViewById(R.id.attach_gridview);
		// The second cell opens the pager at its second image, so the indicator, counted from 1,
		// reads 2/2.
		grid.getChildAt(1).performClick();
		final Activity pager = AppRun.next(detail, 3000);
		assertTrue(pager instanceof PVImagePagerActivity);
		final TextView indicator = (TextView) pager.findViewById(R.id.indicator);
		assertEquals("2/2", indicator.getText().toString());
		String[] urls = pager.getIntent().getStringArrayExtra("image_urls");
		// Both URLs must point at the backend's files path and differ, so each uploaded image
		// keeps its own file.
		assertTrue(urls[0].startsWith(AppRun.startServer() + "files/") && !urls[0].equals(urls[1]));
		((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(0, true);
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return "1/2".equals(indicator.getText().toString());
			}
		}, 3000));
	}

	@Test
	public void aVoiceNoteIsRecordedAndAttached() throws Exception {
		RecordListActivity list = RecordTest.openMyRecords();
		String title = "语音病历" + System.nanoTime();
		RecordCreateActivity create = RecordTest.openCreate(list);
		Intent record = RecordTest.attach(create, title, R.id.item_popupwindows_record);
		Activity voice = Robolectric.buildActivity(VoiceRecordActivity.class, record).setup().get();
		voice.findViewById(R.id.voice_record_btn).performClick(); // start
		// The sleep puts more than a second between start and stop.
		Thread.sleep(1100);
		voice.findViewById(R.id.voice_record_btn).performClick(); // stop
		assertTrue(voice.isFinishing());
		Intent result = Shadows.shadowOf(voice).getResultIntent();
		String path = result.getStringExtra("voice_path");
		assertTrue(path.startsWith(ConstData.AUDIO_PATH_CACHE) && path.endsWith(".amr"));
		// the microphone's sound (the host's recorder writes none)
		FileOutputStream os = new FileOutputStream(path);
		os.write("#!AMR\n0123456789".getBytes("UTF-8"));
		os.close();
		// The result goes back to the create screen under the intent that started the recorder, as
		// the real result would.
		Shadows.shadowOf(create).receiveResult(record, Shadows.shadowOf(voice).getResultCode(), result);
		final GridView grid = (GridView) create.findViewById(R.id.noScrollgridview);
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return grid.getChildCount() == 2; // the voice note and the add cell
			}
		}, 3000));
		assertEquals(R.drawable.attach_voice, Shadows.shadowOf(((ImageView) grid.getChildAt(0).findViewById(R.id.item_grida_image))
				.getDrawable()).getCreatedFromResId());
		// Uploads are counted before and after the submit, so exactly one more upload is required
		// for the single voice note.
		int uploads = RecordTest.count("POST /upload/file");
		RecordTest.submit(list, create, title);
		assertEquals(uploads + 1, RecordTest.count("POST /upload/file"));
		// The saved record's files field must begin with an .amr name followed by a comma.
		assertTrue(RecordTest.request("POST /api/cases/saveCases", title).matches(".*\"files\":\"[^,\"]+\\.amr,\".*"));
	}

	/** A voice note's download breaks off: nothing is kept, so the next tap downloads it again. */
	@Test
	public void aBrokenDownloadLeavesNoFile() throws Exception {
		// A new directory per run under the app's cache, so no file from an earlier run can make
		// the check pass.
		MSFile cache = new MSFile(RuntimeEnvironment.getApplication().getCacheDir() + "/voice" + System.nanoTime() + "/");
		InputStream broken = new InputStream() {
			int sent;

			public int read() throws IOException {
				// Ten bytes are given out, then the read fails, so the failure comes after part of
				// the file has been written.
				if (sent++ < 10) {
					return 'a';
				}
				throw new IOException("connection reset");
			}
		};
		// A failed copy must return null and leave no file named note.mp3 behind.
		assertNull(cache.write2SDFromInput(null, "note.mp3", broken));
		assertFalse(cache.isFileExist("note.mp3"));
	}

	@Test
	public void pickProvinceCityAndDistrict() throws Exception {
		JSONObject u = AppRun.newUser("123456");
		// The new user gets a disease through the API before logging in.
		AppRun.api("user/userAddDisease?diseaseId=dis1&diseaseName=&userID=" + u.getString("_id"), null);
		final Activity main = AppRun.logIn(u.getString("account"), "123456");
		main.findViewById(R.id.tabmain_person_rb).performClick();
		// The wait is not asserted; if the row never appears, the click below fails instead.
		AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return main.findViewById(R.id.more_personinfo_rl) != null;
			}
		}, 3000);
		main.findViewById(R.id.more_personinfo_rl).performClick();
		Activity info = AppRun.next(main, 3000);
		assertTrue(info instanceof PersonInfoActivity);
		info.findViewById(R.id.re_region).performClick();
		Intent choose = Shadows.shadowOf(info).getNextStartedActivity();
		// Robolectric does not start the next activity, so the picker is built from the intent the
		// info screen asked for.
		Activity area = Robolectric.buildActivity(ChooseAreaActivity.class, choose).setup().get();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Wheels come back in depth-first order, taken as province, city, then district.
		List<WheelView> wheels = views(dialog, WheelView.class, new ArrayList<WheelView>());
		// Each turn waits until its wheel lists the text, so the city and district wheels have
		// time to refill after the wheel above them changes.
		turn(wheels.get(0), "广东省");
		turn(wheels.get(1), "深圳市");
		assertTrue(shows(wheels.get(2), "南山区"));
		// Every text view reading 确定 in the dialog is clicked.
		for (TextView t : views(dialog, TextView.class, new ArrayList<TextView>())) {
			if ("确定".equals(t.getText().toString())) {
				t.performClick();
			}
		}
		assertTrue(area.isFinishing());
		Shadows.shadowOf(info).receiveResult(choose, Shadows.shadowOf(area).getResultCode(), Shadows.shadowOf(area).getResultIntent());
		// The picked names are joined with single spaces in the region field.
		assertEquals("广东省 深圳市 南山区", ((TextView) info.findViewById(R.id.tv_region)).getText().toString());
		// The request log is searched as one string for all three address fields as JSON pairs.
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				String log = BackendServer.requests().toString();
				return log.contains("\"province\":\"广东省\"") && log.contains("\"city\":\"深圳市\"") && log.contains("\"district\":\"南山区\"");
			}
		}, 10000));
	}

	@Test
	public void uploadAnImageAndGetItsFileNameBack() throws Exception {
		RecordListActivity list = RecordTest.openMyRecords();
		String title = "化验单" + System.nanoTime();
		RecordCreateActivity create = RecordTest.openCreate(list);
		RecordTest.pickPictures(create, RecordTest.attach(create, title, R.id.item_popupwindows_Photo), 1);
		RecordTest.submit(list, create, title);
		// the record names the file as the upload answered; the server keeps the picture under that name
		String post = RecordTest.request("POST /api/cases/saveCases", title);
		// The first file name in the record's files field is taken, the part up to the first
		// comma.
		String name = post.replaceAll(".*\"files\":\"([^,\"]+),\".*", "$1");
		// The file is fetched back from the backend under the name the record holds, which checks
		// that the upload answer was used.
		InputStream in = new URL(AppRun.startServer() + "files/" + name).openStream();
		byte[] head = new byte[2];
		assertEquals(2, in.read(head));
		in.close();
		assertEquals(0xFF, head[0] & 0xFF); // a JPEG, as the app shrinks pictures before the upload
		assertEquals(0xD8, head[1] & 0xFF);
	}

	/** The page of the record pager that shows the given title. */
	static View page(Activity detail, String title) {
		// Only pages the pager has created are searched, so a title on a page not yet built ends
		// in the assertion error.
		ViewPager pager = (ViewPager) detail.findViewById(R.id.act_record_vpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView t = (TextView) pager.getChildAt(i).findViewById(R.id.record_item_title_tv);
			if (title.equals(t.getText().toString())) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + title);
	}

	/** Turns the wheel to the item with the given text once it shows it. */
	static void turn(final WheelView wheel, final String text) {
		// Fails at once if the text never shows; every item with that text is then selected in
		// turn.
		assertTrue(shows(wheel, text));
		for (int i = 0; i < wheel.getViewAdapter().getItemsCount(); i++) {
			if (text.equals(String.valueOf(((com.mi.mobile.patient.common.AddressTextAdapter) wheel.getViewAdapter()).getItemText(i)))) {
				wheel.setCurrentItem(i);
			}
		}
	}

	static boolean shows(final WheelView wheel, final String text) {
		return AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				// A wheel with no adapter yet counts as not showing the text, so the poll goes on.
				if (wheel.getViewAdapter() == null) {
					return false;
				}
				for (int i = 0; i < wheel.getViewAdapter().getItemsCount(); i++) {
					if (text.equals(String.valueOf(((com.mi.mobile.patient.common.AddressTextAdapter) wheel.getViewAdapter()).getItemText(i)))) {
						return true;
					}
				}
				return false;
			}
		}, 10000);
	}

	@SuppressWarnings("unchecked")
	static <T extends View> List<T> views(View v, Class<T> cls, List<T> out) {
		// isInstance guards the unchecked cast; parents are added before their children, and the
		// caller's list is filled and returned.
		if (cls.isInstance(v)) {
			out.add((T) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				views(((ViewGroup) v).getChildAt(i), cls, out);
			}
		}
		return out;
	}
}
