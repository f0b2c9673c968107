/*
 * Runs a fund search screen in which the search button, pull-to-refresh and pull-up paging all
 * start the same FundListGetAsyncTask. That task sends the search box text to FundApi in the
 * background and merges the returned page into mData4Show, the list the adapter draws. A task
 * started with type "0" replaces the shown rows, while type "2" appends the next page after the
 * cursor id. After each successful fetch the task switches pull-up paging on or off from
 * hasNextPage and toggles the empty-content view. The clear button hides the results area again.
 */
package com.mi.mobile.patient.act.search;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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
import com.mi.mobile.patient.fragments.adapter.TabMainFundListAdapter;
import com.mi.mobile.patient.presenter.api.FundApi;
import com.mi.mobile.patient.presenter.data.FundData;
import com.mi.mobile.patient.utils.MSDateUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchFundActivity extends BaseActivity implements XListView.IXListViewListener
{

    private RelativeLayout mEmptyContentRL;
    private TextView mEmptyContentTv;
    
    private XListView mDataXLv;

    private EditText mInputEt;
    private TextView mSearchTv;
    private ImageView mClearIv;
    private TextView mResultNumTv;
    
    /**
     * Backing list passed by reference to the adapter, so it is only mutated in place and then
     * followed by notifyDataSetChanged; replacing the list object would detach it from the
     * adapter.
     */
    private List<FundData> mData4Show = new ArrayList<FundData>();
    private TabMainFundListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_search_fund);
        findViews();
        setViews();
    }

    private void findViews()
    {
        mDataXLv = (XListView) findViewById(R.id.data_mlv);
        
        mEmptyContentRL = (RelativeLayout)findViewById(R.id.common_empty_rl);
        mEmptyContentTv = (TextView)findViewById(R.id.common_empty_tv);
        mInputEt = (EditText)findViewById(R.id.search_input_et);
        mSearchTv = (TextView)findViewById(R.id.search_event_tv);
        mClearIv = (ImageView)findViewById(R.id.search_clear_iv);
        mResultNumTv = (TextView)findViewById(R.id.search_result_num_tv);
    }

    private void setViews()
    {
        mSearchTv.setOnClickListener(onClick);
        mClearIv.setOnClickListener(onClick);
        
        // Paging starts disabled and is switched on only after a response reports a next page.
        mDataXLv.setPullLoadEnable(false);
        mDataXLv.setPullRefreshEnable(true);
        mDataXLv.setXListViewListener(this);
        mAdapter = new TabMainFundListAdapter(this, mData4Show,null, false);
        mDataXLv.setAdapter(mAdapter);
    }

    /**
     * stop refresh
     */
    private void onLoad()
    {
        mDataXLv.stopRefresh();
        mDataXLv.stopLoadMore();
        mDataXLv.setRefreshTime(MSDateUtil.getCurrentDate());
    }

    @Override
    public void onRefresh()
    {
            new FundListGetAsyncTask().execute("", "0");
    }

    @Override
    public void onLoadMore()
    {
            // The last shown item's remote id is the paging cursor, so the list must hold at least
            // one item when this runs; type "2" matches no clearing case and appends.
            new FundListGetAsyncTask().execute(mData4Show.get((mData4Show.size() - 1)).getRemoteId(), "2");
    }
    
    private void searchEvent(){
        UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "donate_search");
        mDataXLv.setVisibility(View.VISIBLE);
        mClearIv.setVisibility(View.VISIBLE);
        // A new search always restarts from the first page with an empty cursor and type "0",
        // which clears the old rows.
        new FundListGetAsyncTask().execute("", "0");
    }

    /**
     * refresh listview
     */
    private void refreshListView()
    {
        if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
        if (mData4Show.size() == 0)
        {
            mEmptyContentRL.setVisibility(View.VISIBLE);
            mEmptyContentTv.setText(BaseApplication.getInstance().resourceString(R.string.content_empty_tips));
        }
        else
        {
            mEmptyContentRL.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the adapter's shared list after the activity is torn down.
        mData4Show.clear();
    }

    private class FundListGetAsyncTask extends AsyncTask<String, String, String>
    {
        /**
         * Each task has its own FundApi, and getFundList and hasNextPage are read from that
         * instance after fundListGet has run on it.
         */
        FundApi restApi = new FundApi();
        /**
         * Set on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground has returned.
         */
        int refreshType = 0;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "donate_list_all");
        }

        @Override
        protected String doInBackground(String... params)
        {
            String lastId = params[0];
            refreshType = Integer.valueOf(params[1]);
            String keyword = "";
            // The keyword is read when the task runs rather than when it is created, so refresh
            // and paging reuse whatever is currently typed; an empty box sends an empty keyword.
            String str = mInputEt.getText().toString();
            if(str!=null&&!"".equals(str)){
                keyword = str ;
            }
            return restApi.fundListGet(3,lastId,keyword,0);
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Runs first so the pull indicators stop even when the request failed.
            onLoad();
            // Only this exact status string counts as success; any other returned string is shown
            // to the user as a toast.
            if (result.equals("Request Success"))
            {
                List<FundData> list = restApi.getFundList();
                switch (refreshType)
                {
                    // Case 0 falls through into case 1, so both clear the list; for example, 20
                    // shown rows plus a 20-row page gives 20 after a refresh and 40 after a type
                    // "2" load.
                    case 0:
                        // refresh
                    case 1:
                        // refresh
                        mData4Show.clear();
                        break;
                }
                
                for (int i = 0; i < list.size(); i++)
                {
                    mData4Show.add(list.get(i));
                }
                if (restApi.hasNextPage())
                {
                    mDataXLv.setPullLoadEnable(true);
                }
                else
                {
                    mDataXLv.setPullLoadEnable(false);
                }
                refreshListView();
            }
            else
            {
                Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            // 去掉加载弹框
            dismissDialog();
            super.onPostExecute(result);
        }

    }
    
    public View.OnClickListener onClick = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.search_event_tv:
                    closeInputMethod(v);
                    searchEvent();
                    break;
                case R.id.search_clear_iv:
                    // Clearing only hides the views and leaves mData4Show intact, so the old rows
                    // stay in the adapter until the next search replaces them.
                    mInputEt.setText("");
                    mEmptyContentRL.setVisibility(View.GONE);
                    mDataXLv.setVisibility(View.GONE);
                    mClearIv.setVisibility(View.GONE);
                    break;  
                default:
                    break;
            }
        }
    };

}
