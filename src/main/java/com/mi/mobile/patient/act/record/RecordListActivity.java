/*
 * Shows the record list with search, pull-to-refresh and paging, keeping the rows in the static
 * mData4Show list. Every load goes through RecordListGetAsyncTask. It is started from onCreate,
 * the search icon, a double tap on the top bar, pull-to-refresh, load-more, a return from the
 * create screen or a reload broadcast. The task calls RecordApi off the main thread, then replaces
 * or extends mData4Show and refreshes the adapter. RecordListAdapter reads this same list object,
 * so the list is changed on the main thread and followed by notifyDataSetChanged. A receiver
 * registered in onCreate and unregistered in onDestroy drops deleted records or triggers a reload.
 */
package com.mi.mobile.patient.act.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.api.RecordApi;
import com.mi.mobile.patient.presenter.data.RecordData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.widget.LinearLayoutExt;

import java.util.ArrayList;
import java.util.List;

public class RecordListActivity extends BaseActivity implements XListView.IXListViewListener {

    private LinearLayoutExt mTopBarLL;
    private TextView mTopTitleTv;
    private Button mTopBackBtn;
    private TextView mTopRightTv;

    private RelativeLayout mEmptyContentRL;
    private TextView mEmptyContentTv;
    private XListView mInfoXLv;
    private RecordListAdapter mAdapter;
    /**
     * Being public static, this list is reachable from any class in the process and outlives the
     * activity until onDestroy clears it; its index order matches the data rows of the list view.
     */
    public static List<RecordData> mData4Show = new ArrayList<RecordData>();

    private RecordRefreshRecevier mRecordRefreshRecevier = null;
    
    /**
     * Index into mData4Show of the last tapped record, set in onItemClick just before the detail
     * screen starts.
     */
    public static int mPosition = 0;
    
    private EditText mSearchEt;
    private ImageView mSearchIv;
    
    /**
     * Search text sent with every list request; it only changes when the search icon is tapped, so
     * later refreshes and page loads keep using the last submitted query.
     */
    private String mSearchStr = "";
    
    /**
     * A double tap on the top bar jumps to the first row when there are records and always reloads
     * the first page with a full replace.
     */
    private LinearLayoutExt.TouchListener onTouch = new LinearLayoutExt.TouchListener() {
        @Override
        public void onDoubleClickListner() {
            if(mData4Show.size() > 0)
                mInfoXLv.setSelection(0);
            new RecordListGetAsyncTask().execute("", "0");
        }
    };

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.common_navbar_back_btn:
                finish();
                break;
                
            case R.id.record_search_iv:
                String input = mSearchEt.getText().toString();
                if(input == null || input.equals("")){
                    mSearchStr = "";
                }
                mSearchStr = input;
                // Starts over from the first page (empty last id, type 0), so the search results
                // replace the current list instead of being appended.
                new RecordListGetAsyncTask().execute("", "0");
                break;
                
            case R.id.common_navbar_right_tv:
                // Opens the create screen only when isTouristLogonMode returns false; request code
                // 100 is the one onActivityResult matches to reload.
                if (!BaseApplication.getInstance().isTouristLogonMode(RecordListActivity.this, "")) {
                    Intent intent = new Intent(RecordListActivity.this, RecordCreateActivity.class);
                    startActivityForResult(intent, 100);
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_record_list);
        UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "dossier_list_friend");
        
        // One receiver handles both the delete and reload actions; onDestroy unregisters it
        // unconditionally, so this registration and that call must stay paired.
        if (mRecordRefreshRecevier == null) {
            IntentFilter filter = new IntentFilter("BROADCAST_RECORD_DELETE");
            filter.addAction("BROADCAST_RECORD_RELOAD");
            mRecordRefreshRecevier = new RecordRefreshRecevier();
            registerReceiver(mRecordRefreshRecevier, filter);
        }
        
        findViews();
        setViews();
        // Views must be bound before the first load, because the task's onPreExecute touches
        // mTopBarLL.
        new RecordListGetAsyncTask().execute("", "0");
    }

    private void findViews() {
        mTopBarLL = (LinearLayoutExt) findViewById(R.id.common_navbar_ext_ll);
        mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
        mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
        mTopRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);
        mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
        mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);
        mInfoXLv = (XListView) findViewById(R.id.record_mlv);
        mSearchEt = (EditText) findViewById(R.id.record_search_et);
        mSearchIv = (ImageView) findViewById(R.id.record_search_iv);
    }

    private void setViews() {
        mTopBarLL.setTouchListener(onTouch);
        mTopTitleTv.setText("病历夹");
        mTopBackBtn.setOnClickListener(onClick);
        mTopRightTv.setVisibility(View.VISIBLE);
        mTopRightTv.setText("添加");
        mTopRightTv.setOnClickListener(onClick);
        
        mSearchIv.setOnClickListener(onClick);
        
        // information list
        mInfoXLv.setPullLoadEnable(false);
        // Load-more starts disabled and is switched on only after a response reports a next page.
        mInfoXLv.setPullRefreshEnable(true);
        mInfoXLv.setXListViewListener(this);
        mAdapter = new RecordListAdapter(RecordListActivity.this, mData4Show);
        mInfoXLv.setAdapter(mAdapter);
        mInfoXLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list reports item positions one above their index in mData4Show, so the
                // first record arrives as position 1 and reads mData4Show.get(0).
                mPosition = position - 1;
                RecordData recordData = mData4Show.get(mPosition);
                if (recordData != null) {
                    Intent intent = new Intent(RecordListActivity.this, RecordDetailActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Ends both pull gestures whatever their state and stamps the current time; it runs after
     * every request, whether it succeeded or failed.
     */
    private void onLoad() {
        mInfoXLv.stopRefresh();
        mInfoXLv.stopLoadMore();
        mInfoXLv.setRefreshTime(MSDateUtil.getCurrentDate());
    }

    /** start refreshing */
    @Override
    public void onRefresh() {
        new RecordListGetAsyncTask().execute("", "0");
    }

    /** click loading more */
    @Override
    public void onLoadMore() {
        // With nothing loaded there is no last id to page from, so it falls back to a first-page
        // load that replaces the list.
        if (mData4Show.isEmpty()) {
            new RecordListGetAsyncTask().execute("", "0");
            return;
        }
        // Pages from the remote id of the last shown record with type 2, which appends instead of
        // clearing; with 20 records shown, the request carries the id of mData4Show.get(19).
        new RecordListGetAsyncTask().execute(mData4Show.get(mData4Show.size() - 1).getRemoteId(), "2");
    }

    private void refreshListView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // The empty-state panel is shown exactly when the list has no records after the adapter
        // has been notified.
        if (mData4Show.size() == 0) {
            mEmptyContentRL.setVisibility(View.VISIBLE);
            mEmptyContentTv.setText("暂无病历信息");
        } else {
            mEmptyContentRL.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // Reloads for request code 100 whatever the resultCode, so returning from the create
        // screen without saving also refreshes.
        case 100:
            new RecordListGetAsyncTask().execute("", "0");
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static list so its records do not survive past this screen.
        mData4Show.clear();
        unregisterReceiver(mRecordRefreshRecevier);
        System.gc();
    }

    private class RecordListGetAsyncTask extends AsyncTask<String, String, String> {

        /**
         * Each task owns its own RecordApi; getInfoList and hasNextPage are read only after
         * recordListGet has returned success.
         */
        RecordApi restApi = new RecordApi();
        /**
         * Set from the second argument in doInBackground; 0 or 1 clears the list before adding,
         * and any other value, such as 2, appends.
         */
        int refreshType = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mTopBarLL.setLoading(true);
            showDialog(resourceString(R.string.tips_loading));
        }

        @Override
        protected String doInBackground(String... params) {
            String lastId = params[0];
            refreshType = Integer.valueOf(params[1]);
            return restApi.recordListGet(lastId + "", mSearchStr, "");
        }

        @Override
        protected void onPostExecute(String result) {
            dismissDialog();
            onLoad();
            mTopBarLL.setLoading(false);
            // Any other result string is shown as a toast and mData4Show is left unchanged, though
            // the dialog and pull states are still reset above.
            if (result.equals("Request Success")) {
                List<RecordData> list = restApi.getInfoList();
                switch (refreshType) {
                case 0:
                case 1:
                    mData4Show.clear();
                    break;
                }
                for (int i = 0; i < list.size(); i++) {
                    mData4Show.add(list.get(i));
                }
                // Pull-to-load-more follows the server's next-page flag on every successful load,
                // so a last page turns it off again.
                if (restApi.hasNextPage()) {
                    mInfoXLv.setPullLoadEnable(true);
                } else {
                    mInfoXLv.setPullLoadEnable(false);
                }
                refreshListView();
            } else {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
    
    public class RecordRefreshRecevier extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A delete broadcast with a null or empty record_id is ignored.
            if (intent.getAction().equals("BROADCAST_RECORD_DELETE")) {
                String delRemoteId = intent.getStringExtra("record_id");
                if (delRemoteId == null || delRemoteId.equals("")) {
                    return;
                }
                // Removes only the first record whose remote id matches, then redraws locally; no
                // request is sent.
                for (int i = 0; i < mData4Show.size(); i++) {
                    if (delRemoteId.equals(mData4Show.get(i).getRemoteId())) {
                        mData4Show.remove(i);
                        break;
                    }
                }
                mAdapter.notifyDataSetChanged();

            } else if (intent.getAction().equals("BROADCAST_RECORD_RELOAD")) {
                new RecordListGetAsyncTask().execute("", "0");
            }

        }
    }
}
