/*
 * Lets the user flip two per-friend switches for dynamics, sends each change to the server through
 * DynamicApi, and returns the final state to the caller. Starting values come from the "shieldMe"
 * and "shieldFriend" intent extras. The first image toggles shieldMe with request type "2", and
 * the second toggles shieldFriend with type "1". Each tap runs shieldUserDynamicTask, which sends
 * the opposite of the current flag and, only on "Request Success", stores the new value and
 * redraws both switches. The navbar back button returns both flags with RESULT_OK and, when
 * shieldFriend is set, broadcasts HIDE_SHIELD_FRIEND_DYNAMIC carrying the friend id.
 */
package com.mi.mobile.patient.act.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.api.DynamicApi;

public class ContactDynamicSettingActivity extends BaseActivity {
    private Button mTopBackBtn;
    private TextView mTopTitleTv;
    private String friendId;
    private Boolean shieldMe;
    /**
     * Both flags are auto-boxed from getBooleanExtra with a default of false, so neither is null
     * when refreshView first unboxes them.
     */
    private Boolean shieldFriend;
    private ImageView dynamicSettingIv1;
    private ImageView dynamicSettingIv2;
    private Activity mContext;

    private PopupWindow mPopuWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_contact_dynamic_setting);
        mContext = this;
        friendId = getIntent().getStringExtra("friendId");
        shieldFriend = getIntent().getBooleanExtra("shieldFriend", false);
        shieldMe = getIntent().getBooleanExtra("shieldMe", false);
        findViews();
        setViews();
    }


    private void findViews() {
        mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
        mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
        dynamicSettingIv1 = (ImageView) findViewById(R.id.dynamic_setting_1_iv);
        dynamicSettingIv2 = (ImageView) findViewById(R.id.dynamic_setting_2_iv);
    }

    private void setViews() {
        mTopBackBtn.setOnClickListener(onClick);
        mTopTitleTv.setText(resourceString(R.string.contact_card_dynamic_setting));
        dynamicSettingIv1.setOnClickListener(onClick);
        dynamicSettingIv2.setOnClickListener(onClick);
        // The popup fills the width and wraps its content. The dismiss listener below puts the
        // window alpha back to 1f, undoing any dimming applied while it was open.
        mPopuWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopuWindow.setOutsideTouchable(true);
        mPopuWindow.setFocusable(true);

        mPopuWindow.update();
        // 关闭时恢复背景亮度
        mPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        refreshView();
    }

    /**
     * Redraws both switches from the current flags, using the open drawable for true and the
     * closed drawable for false; it is called once at setup and again after each successful
     * request.
     */
    private void refreshView() {
        if (shieldMe) {
            dynamicSettingIv1.setImageResource(R.drawable.switch_open);
        } else {
            dynamicSettingIv1.setImageResource(R.drawable.switch_closed);
        }
        if (shieldFriend) {
            dynamicSettingIv2.setImageResource(R.drawable.switch_open);
        } else {
            dynamicSettingIv2.setImageResource(R.drawable.switch_closed);
        }
    }

    /**
     * One listener is shared by the back button and both switch images, and it dispatches on the
     * view id.
     */
    View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.common_navbar_back_btn:
                    Intent intent = new Intent();
                    intent.putExtra("shieldFriend", shieldFriend);
                    intent.putExtra("shieldMe", shieldMe);
                    // The result is set before finish so that the caller's onActivityResult
                    // receives both flags as they stand after any successful toggles.
                    setResult(Activity.RESULT_OK, intent);
                    if (shieldFriend) {
                        Intent intentShielffriend = new Intent("HIDE_SHIELD_FRIEND_DYNAMIC");
                        intentShielffriend.putExtra("friendId", friendId);
                        sendBroadcast(intentShielffriend);
                    }
                    mContext.finish();
                    break;
                case R.id.dynamic_setting_1_iv:
                    // The request is sent only when isTouristLogonMode returns false for this
                    // activity; otherwise the tap does nothing here.
                    if (!BaseApplication.getInstance().isTouristLogonMode(ContactDynamicSettingActivity.this,
                            "")) {
                        new shieldUserDynamicTask().execute("2");
                    }

                    break;
                case R.id.dynamic_setting_2_iv:
                    if (!BaseApplication.getInstance().isTouristLogonMode(ContactDynamicSettingActivity.this, "")) {
                        new shieldUserDynamicTask().execute("1");
                    }
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * An AsyncTask can execute only once, so each tap creates a new instance. type selects the
     * flag and style carries the value sent, and both fields survive from doInBackground to
     * onPostExecute.
     */
    public class shieldUserDynamicTask extends AsyncTask<String, String, String> {
        private DynamicApi dynamicApi;
        private String style = "1";
        private String type;

        @Override
        protected void onPreExecute() {
            dynamicApi = new DynamicApi();
            showDialog(resourceString(R.string.tips_loading));
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            type = params[0];
            if ("1".equals(type)) {
                // Sends the opposite of the current flag. For example, if shieldFriend is true,
                // style becomes "2", and on success onPostExecute sets shieldFriend to
                // "1".equals("2"), which is false, so the flag flips.
                style = shieldFriend ? "2" : "1";
            } else if ("2".equals(type)) {
                style = shieldMe ? "2" : "1";
            }
            return dynamicApi.shieldDynamic(friendId, type, style);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Any result other than "Request Success" is shown as a toast and leaves the flags and
            // switch images unchanged.
            if ("Request Success".equals(result)) {
                if ("1".equals(type)) {
                    shieldFriend = "1".equals(style) ? true : false;
                } else if ("2".equals(type)) {
                    shieldMe = "1".equals(style) ? true : false;
                }
                refreshView();
            } else {
                Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
            }
            // The loading dialog from onPreExecute is dismissed on both the success and the
            // failure path.
            dismissDialog();
        }
    }

}
