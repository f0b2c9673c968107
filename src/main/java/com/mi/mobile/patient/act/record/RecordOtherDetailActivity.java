/*
 * Pages through records in a ViewPager, with previous and next buttons and a position counter.
 * initData picks the source. With a non-empty remote_id extra it starts RecordDetailGetAsyncTask
 * to fetch one record; otherwise it copies RecordOtherListActivity's static list and tapped
 * position. onCreate runs initData before findView and setViews. The task's onPostExecute runs on
 * the main thread after onCreate returns, so the adapter already exists when the fetched record is
 * added.
 */
package com.mi.mobile.patient.act.record;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.api.RecordApi;
import com.mi.mobile.patient.presenter.data.RecordData;

import java.util.ArrayList;
import java.util.List;

public class RecordOtherDetailActivity extends BaseActivity {
    
    private ViewPager mViewPager = null;
    private RecordDetailAdapter mAdapter = null;
    /**
     * Page to open first; it stays 0 when a single record is fetched by id.
     */
    private int mInitPos = 0;
    /**
     * The adapter receives this same list, so records added later need notifyDataSetChanged to
     * show.
     */
    private List<RecordData> mData4Show = new ArrayList<RecordData>();

    private Button mTopBackBtn;
    private LinearLayout mTopRightBtnLL;
    
    private ImageView mBottomLeftIv;
    private TextView mBottomPosTv;
    private ImageView mBottomRightIv;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_record_detail);
        initData();
        findView();
        setViews();
    }

    private void initData() {
        String recordId = "";
        Intent intent = getIntent();
        if(intent != null){
            recordId = intent.getStringExtra("remote_id");
        }
        
        mData4Show.clear();
        // A missing, null or empty remote_id falls back to copying the other list's data.
        if(recordId != null && !recordId.equals("")){
            new RecordDetailGetAsyncTask().execute(recordId);
        }
        else{
            mInitPos = RecordOtherListActivity.mPosition;
            // Copies the contents at this moment, so later changes to the static list are not seen
            // here.
            mData4Show.addAll(RecordOtherListActivity.mData4Show);
        }
    }

    private void findView() {
        mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
        mTopRightBtnLL = (LinearLayout) findViewById(R.id.common_nvbar_right_twobtn_ll);
        
        mViewPager = (ViewPager) findViewById(R.id.act_record_vpager);
        mBottomLeftIv = (ImageView)findViewById(R.id.record_d_left_iv);
        mBottomRightIv = (ImageView)findViewById(R.id.record_d_right_iv);
        mBottomPosTv = (TextView)findViewById(R.id.record_d_mid_tv);
    }
    
    private void setViews(){
        mTopBackBtn.setOnClickListener(onClick);
        mTopRightBtnLL.setVisibility(View.INVISIBLE);
        
        mBottomLeftIv.setOnClickListener(onClick);
        mBottomRightIv.setOnClickListener(onClick);
        
        mAdapter = new RecordDetailAdapter(RecordOtherDetailActivity.this, mData4Show);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The counter is one-based: page index 0 with five records reads 1/5.
                mBottomPosTv.setText(String.valueOf(position + 1)+"/"+mData4Show.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // With mInitPos 2 and five copied records, the pager opens the third page and the counter
        // reads 3/5; in the fetch path it reads 1/0 until the record arrives.
        mViewPager.setCurrentItem(mInitPos);
        mBottomPosTv.setText(String.valueOf(mInitPos + 1)+"/"+mData4Show.size());
    }
    
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.common_navbar_back_btn:
                RecordOtherDetailActivity.this.finish();
                break;
        
            case R.id.record_d_left_iv:
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                break;

            case R.id.record_d_right_iv:
                int currentPos = mViewPager.getCurrentItem();
                // On the last page the tap only shows a toast; paging does not wrap around to the
                // first record.
                if(currentPos == mData4Show.size() - 1){
                    Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                    return;
                }
                else{
                    mViewPager.setCurrentItem(currentPos + 1);
                }
                break;
            }
        }
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }
    
    private class RecordDetailGetAsyncTask extends AsyncTask<String, String, String> {
        RecordApi restApi = new RecordApi();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(resourceString(R.string.tips_loading));
        }

        @Override
        protected String doInBackground(String... params) {
            String remoteId = params[0];
            return restApi.recordDetailGet(remoteId);
        }

        @Override
        protected void onPostExecute(String result) {
            dismissDialog();
            // Only a success adds the record, and a successful response with null data leaves the
            // pager empty; any other result shows a deleted-or-missing toast and closes the
            // screen.
            if (result.equals("Request Success")) {
                RecordData data = restApi.getRecordData();
                if(data != null){
                    mData4Show.add(data);
                    if(mAdapter != null){
                        mAdapter.notifyDataSetChanged();
                        // The counter is set to 1/1 because initData cleared the list and this is
                        // the only record added in the fetch path.
                        mBottomPosTv.setText("1/1");
                    }
                }                
            } else {
                Toast.makeText(getApplicationContext(), "病历夹已被删除或不存在", Toast.LENGTH_SHORT).show();
                finish();
            }
            super.onPostExecute(result);
        }
    }

}
