/*
 * Opens a date picker that starts on a date parsed from the text given to the constructor, falling
 * back to today when the text is null or has no match. The chosen date is written to the given
 * TextView as year-month-day. In MODE_SAVE_BIRTHDAY, SaveBirthdayTask then posts the date to the
 * server, updates the logged-in user on success and shows a toast either way.
 */
package com.mi.mobile.patient.view.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.presenter.api.UserApi;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期选择框：初始日期为 "yyyy年M月d日"（解析不了时为今天），选定后以 "yyyy-MM-dd" 写入 TextView。
 * mode 为 1 时（个人资料的生日）还会把生日提交到服务器。
 */
public class DateTimePickDialogUtil {

	public static final int MODE_SAVE_BIRTHDAY = 1;

	private Activity mActivity;
	private String mInitDate;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.mActivity = activity;
		this.mInitDate = initDateTime;
	}

	public void dateTimePicKDialog(final TextView inputDate, final int mode) {
		Calendar calendar = Calendar.getInstance();
		if (mInitDate != null) {
			// find is used rather than matches, so the date may sit inside longer text;
			// "1990年3月5日" sets 1990, month index 2, day 5, because Calendar months start at 0.
			Matcher m = Pattern.compile("(\\d{4})年(\\d{1,2})月(\\d{1,2})日").matcher(mInitDate);
			if (m.find()) {
				calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
			}
		}
		DatePickerDialog dialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is 0-based, so 5 March 1990 becomes "1990-03-05".
				String date = String.format(Locale.getDefault(), "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
				inputDate.setText(date);
				if (mode == MODE_SAVE_BIRTHDAY) {
					new SaveBirthdayTask().execute(date);
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// 生日不能晚于今天
		dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
		dialog.show();
	}

	/**
	 * 提交生日：{"userInfo":{"birthday":"yyyy-MM-dd"}}
	 */
	private class SaveBirthdayTask extends AsyncTask<String, Void, String> {
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask runs the two in that order.
		 */
		private String mDate;

		@Override
		protected String doInBackground(String... params) {
			mDate = params[0];
			try {
				JSONObject info = new JSONObject();
				info.put("birthday", mDate);
				JSONObject body = new JSONObject();
				body.put("userInfo", info);
				return new UserApi().updateUserInfoPost(body.toString());
			} catch (Exception e) {
				// Any exception while building or sending the body becomes this message, which
				// onPostExecute shows as a toast.
				return "修改失败";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if ("Request Success".equals(result)) {
				// The in-memory user is only changed after the server reports success, and only
				// when someone is logged in.
				if (BaseApplication.loginUserInfo != null) {
					BaseApplication.loginUserInfo.setBirthday(mDate);
				}
				Toast.makeText(BaseApplication.getInstance(), "修改成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
