/*
 * Shows one user's contact details (mobile, QQ, WeChat and email) for the user whose key arrives
 * in the "userId" intent extra, with the data fetched through
 * BaseApplication.getNickPhotoUserByKey. findViews must run before setViews, because setViews
 * writes into the views it finds. If the lookup returns null, the screen shows a toast and closes.
 */
package com.mi.mobile.patient.act.contacts;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.StringUtil;

public class ContactCardDetailActivity extends BaseActivity {
    private Button mTopBackBtn;
    private TextView mTopTitleTv;
    private String userId;

    private TextView      mTelphone;
    private TextView      mTecentnum;
    private TextView      mWechatnum;
    private TextView      mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.act_contactcard_detail);

        // Is null when the extra is missing; the value is passed unchanged as the lookup key.
        userId = getIntent().getStringExtra("userId");

        findViews();
        setViews();
    }


    private void findViews() {
        mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
        mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
        mTelphone = (TextView) findViewById(R.id.contactcard_telphone_tv);
        mTecentnum = (TextView) findViewById(R.id.contactcard_tecentnum_tv);
        mWechatnum = (TextView) findViewById(R.id.contactcard_wechatnum_tv);
        mEmail = (TextView) findViewById(R.id.contactcard_email_tv);


    }

    private void setViews() {
        mTopBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The lookup result decides the whole screen: null ends the activity, and otherwise the
        // title and fields are filled in.
        final UserData mUserData = BaseApplication.getNickPhotoUserByKey(userId);
        if (mUserData == null) {
            Toast.makeText(getApplicationContext(), "查询用户信息失败", Toast.LENGTH_SHORT).show();
            // Finishing here leaves the title unset, but the activity closes straight after the
            // toast.
            finish();
        } else {
            mTopTitleTv.setText(resourceString(R.string.contact_card_detail));
            // Each field is written only when it is non-empty, so an empty or missing value leaves
            // the layout's default text in that TextView. The same rule applies to the three
            // checks below.
            if (!StringUtil.isEmpty(mUserData.getMobile())) {
                mTelphone.setText(String.valueOf(mUserData
                        .getMobile()));
            }
            if (!StringUtil.isEmpty(mUserData.getAccountOfQQ())) {
                 mTecentnum.setText(String.valueOf(mUserData
                    .getAccountOfQQ()));
            }
            if (!StringUtil.isEmpty(mUserData.getAccountOfWeChat())) {
                mWechatnum.setText(String.valueOf(mUserData
                    .getAccountOfWeChat()));
            }
            if (!StringUtil.isEmpty(mUserData.getEmail())) {
                 mEmail.setText(String.valueOf(mUserData
                        .getEmail()));
            }

        }

    }


    /**
     * Only delegates to the superclass; nothing is released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
