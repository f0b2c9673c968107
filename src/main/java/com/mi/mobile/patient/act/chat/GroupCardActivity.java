/*
 * Shows a group card for the group id passed in the "emGroupId" extra and lets the user join the
 * group or open its chat. onCreate finds the views, reads the guide preference, then starts
 * GroupInfoGetAsyncTask. That task fetches the group through FcommonApi and fills in the name,
 * member count, description and photo. It also sets flag from groupData.isJoin(), and flag decides
 * what a tap on the add-group row does. With flag 0, a confirmation dialog leads to joinCircle,
 * which joins through EMGroupManager on a worker thread and then runs JoinCircleAsyncTask to post
 * the join to the server. A successful join, or flag 1, finishes this screen and opens
 * ChatActivity for the group.
 */
package com.mi.mobile.patient.act.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.mi.library.roundimage.RoundedImageView;
import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.api.FcommonApi;
import com.mi.mobile.patient.presenter.data.GroupData;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.view.dialog.CommonDialog;
import com.mi.mobile.patient.view.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

public class GroupCardActivity extends BaseActivity implements OnClickListener {
    private Button mTopBackBtn;
    private TextView mTopTitleTv;
    private TextView groupnameTv;
    private TextView groupcountTv;
    private TextView groupdetailTv;
    private GroupData groupData;
    /**
     * Tappable row whose action depends on flag; the two labels inside it are toggled to match.
     */
    private LinearLayout addGroupll;
    // 0:不在群里、申请加群，1：已经在群里、进入群聊天
    private int flag = 0;
    /**
     * Group id from the launching intent; used for the server lookup, the SDK join, the server
     * join post and the chat intent.
     */
    private String emGroupId;
    private TextView addGroupTv;
    private TextView inGroupTv;
    private RoundedImageView groupHeaderIv;
    // 是否显示引导
    private boolean isShowGuide = false;

    /**
     * Created in joinCircle and closed by whichever path ends the join: the SDK failure callback
     * or JoinCircleAsyncTask.onPostExecute.
     */
    WaitingDialog waitingDlg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_groupcard);
        UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "group_info_simple");

        findViews();
        emGroupId = getIntent().getStringExtra("emGroupId");

        // In guide mode both labels stay hidden here, and onPostExecute then leaves them and flag
        // alone, so flag keeps its default 0.
        isShowGuide = PreferenceUtils.getInstance().isShowGuide();
        if (isShowGuide) {
            addGroupTv.setVisibility(View.GONE);
            inGroupTv.setVisibility(View.GONE);
        }
        // Runs after findViews because the task's onPostExecute writes into those views.
        loadGroup();

    }

    private void loadGroup() {
        GroupInfoGetAsyncTask groupInfoGetAsyncTask = new GroupInfoGetAsyncTask();
        groupInfoGetAsyncTask.execute(emGroupId);
    }

    private void findViews() {
        mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
        mTopBackBtn.setOnClickListener(this);
        mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
        groupHeaderIv = (RoundedImageView) findViewById(R.id.groupImgId);

        groupnameTv = (TextView) findViewById(R.id.groupname_tv);
        groupcountTv = (TextView) findViewById(R.id.groupcount_tv);
        groupdetailTv = (TextView) findViewById(R.id.groupdetail_tv);
        addGroupll = (LinearLayout) findViewById(R.id.add_group_ll);
        addGroupll.setOnClickListener(this);
        addGroupTv = (TextView) findViewById(R.id.add_group_tv);
        inGroupTv = (TextView) findViewById(R.id.in_group_tv);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_navbar_back_btn:
                finish();
                break;
            case R.id.add_group_ll:
                // When isTouristLogonMode returns true, the tap does nothing here.
                if (!BaseApplication.getInstance().isTouristLogonMode(this, "")) {
                    if (flag == 0) {
                        // The message is the patientcircle_dlg_content text plus the current group
                        // name plus "?"; before the load finishes this is whatever text the layout
                        // holds.
                        final CommonDialog warningDialog = new CommonDialog(this,
                                BaseApplication
                                        .getInstance()
                                        .getResources()
                                        .getString(R.string.patientcircle_dlg_content)
                                        + groupnameTv.getText().toString() + "?");
                        warningDialog.setTitle(BaseApplication.getInstance().getResources()
                                .getString(R.string.patientcircle_dlg_title));
                        warningDialog.setSureClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // The confirm dialog is closed before joinCircle opens the waiting
                                // dialog.
                                warningDialog.dismiss();
                                UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "group_apply");
                                joinCircle();
                            }
                        });
                        warningDialog.setCancelClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                warningDialog.dismiss();
                            }
                        });
                        warningDialog.show();
                    } else if (flag == 1) {
                        // Finishing first removes this card from the back stack, so backing out of
                        // the chat does not return here.
                        finish();
                        UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "chat_group");
                        Intent intent = new Intent(GroupCardActivity.this, ChatActivity.class);
                        // Same extras as the success path in JoinCircleAsyncTask: chat type 2 and
                        // the group id under "groupId".
                        intent.putExtra("chatType", 2);
                        intent.putExtra("groupId", emGroupId);
                        startActivity(intent);
                    }
                }
                break;
        }

    }

    /**
     * Joining is two steps: the blocking SDK join on a new thread, then the server-side join in an
     * AsyncTask. Each outcome is posted back with runOnUiThread, because AsyncTask.execute,
     * dialogs and toasts belong on the UI thread.
     */
    @SuppressWarnings("deprecation")
    private void joinCircle() {
        waitingDlg = new WaitingDialog(GroupCardActivity.this, BaseApplication.getInstance().getResources()
                .getString(R.string.waiting_dlg_loading_text));
        waitingDlg.showDlg();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 调用sdk加入群组方法
                    EMGroupManager.getInstance().joinGroup(emGroupId);
                    // The SDK join succeeded; the waiting dialog stays open until the server join
                    // task finishes.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            JoinCircleAsyncTask joinCircleAsyncTask = new JoinCircleAsyncTask();
                            joinCircleAsyncTask.execute();
                        }
                    });
                } catch (final EaseMobException e) {
                    // On SDK failure the server step is skipped; the toast joins the
                    // falied_join_group text with the exception's message.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (waitingDlg != null) {
                                waitingDlg.closeDlg();
                            }
                            String failedText = BaseApplication.getInstance().getResources()
                                    .getString(R.string.falied_join_group);
                            Toast.makeText(GroupCardActivity.this,
                                    failedText + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Loads the group by id (params[0]). findCircleByGid leaves the parsed GroupData on the same
     * restApi instance, which onPostExecute reads back, so both must use this field.
     */
    private class GroupInfoGetAsyncTask extends AsyncTask<String, String, String> {
        FcommonApi restApi = new FcommonApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = restApi.findCircleByGid(params[0]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only the exact string "Request Success" counts as success; any other result is shown
            // as-is in a toast.
            if (result.equals("Request Success")) {
                groupData = restApi.getGroupData();
                if (groupData != null) {
                    // Name and description are written only when non-empty, so the layout's text
                    // stays otherwise.
                    if (!StringUtil.isEmpty(groupData.getCircleName())) {
                        mTopTitleTv.setText(groupData.getCircleName());
                        groupnameTv.setText(groupData.getCircleName());
                    }
                    // The count gets the "人" suffix, e.g. 25 becomes "25人".
                    groupcountTv.setText(String.valueOf(groupData.getCount()) + "人");
                    if (!StringUtil.isEmpty(groupData.getDescription())) {
                        groupdetailTv.setText(groupData.getDescription());
                    }
                    // Only outside guide mode is flag set: 1 shows the in-group label, 0 the
                    // add-group label.
                    if (!isShowGuide) {
                        if (groupData.isJoin()) {
                            flag = 1;
                            addGroupTv.setVisibility(View.GONE);
                            inGroupTv.setVisibility(View.VISIBLE);
                        } else {
                            flag = 0;
                            addGroupTv.setVisibility(View.VISIBLE);
                            inGroupTv.setVisibility(View.GONE);
                        }
                    }

                    // A null or empty photo shows group_logo. Otherwise the bitmap is looked up in
                    // BaseApplication.photoHm by the photo string, and on a miss imageLoader loads
                    // it with options built from group_logo.
                    String photo = groupData.getGroupPhoto();
                    if (photo == null || "".equals(photo)) {
                        groupHeaderIv.setImageResource(R.drawable.group_logo);
                    } else {
                        Bitmap bitmap = BaseApplication.photoHm.get(photo);
                        if (bitmap != null) {
                            groupHeaderIv.setImageBitmap(bitmap);
                        } else {
                            imageLoader.displayImage(photo, groupHeaderIv,
                                    DisplayImageOptionConfig.optionInfoImage(R.drawable.group_logo), new AnimateFirstDisplayListener());
                        }
                    }

                }
            } else {
                Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Posts the join to the server for emGroupId and ignores execute's arguments. The id is sent
     * both as its own argument and as the one element of the params list, with an empty string
     * between them.
     */
    private class JoinCircleAsyncTask extends AsyncTask<String, String, String> {
        FcommonApi fcommonApi = new FcommonApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... urls) {
            List<String> params = new ArrayList<String>();
            params.add(emGroupId);
            String result = fcommonApi.joinCirclePost(emGroupId, "", params);
            return result;
        }

        protected void onPostExecute(String result) {
            if (waitingDlg != null) {
                waitingDlg.closeDlg();
            }
            // On success the user sees a toast and moves to the group chat as in the flag 1 path.
            // On failure the server's message is toasted, and the screen stays with flag
            // unchanged.
            if (result.equals("Request Success")) {

                Toast.makeText(BaseApplication.getInstance(),
                        BaseApplication.getInstance().getResources()
                                .getString(R.string.patientcircle_item_joined_success),
                        Toast.LENGTH_SHORT).show();
                finish();
                Intent intent = new Intent(GroupCardActivity.this, ChatActivity.class);
                intent.putExtra("chatType", 2);
                intent.putExtra("groupId", emGroupId);
                startActivity(intent);
            } else {
                Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

}
