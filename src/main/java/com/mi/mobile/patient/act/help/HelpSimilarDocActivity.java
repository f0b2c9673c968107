/*
 * Shows a pull-to-refresh list of articles related to the help post named by the "help_id" intent
 * extra. Opening the screen, pulling down or double-tapping the top bar loads page 1, and pulling
 * up requests the next page after the last shown item's remote id. An InfoGetAsyncTask calls
 * HelpApi.getHelpDocByLastId on a background thread, then on the main thread clears or extends
 * mData4Show (shared with the adapter), enables pull-up only while another page exists, and shows
 * the empty view when nothing is left. pageTmpNum holds the page asked for and pageNum the last
 * page received.
 */
package com.mi.mobile.patient.act.help;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.api.HelpApi;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.widget.LinearLayoutExt;

import java.util.ArrayList;
import java.util.List;

/**
* @title HelpSimilarDocActivity.java
* @package com.mi.mobile.patient.act.help
* @description 相关文章界面
 */

public class HelpSimilarDocActivity extends BaseActivity implements XListView.IXListViewListener {

	private Button mTopBackBtn;
	private TextView mTopTitleTv,mTopRightTv;
	private LinearLayoutExt mTopBarLL;
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	private String mHelpId;
	private XListView mInfoXLv;
	private HelpSimilarDocAdapter mAdapter;
	private List<ReplyData> mData4Show = new ArrayList<ReplyData>();// 显示的数据对象
	/**
	 * Updated only after a successful response, so after a failed load-more a retry requests the
	 * same page.
	 */
	int pageNum=1;//服务器返回的页数
	int pageTmpNum=1;//手机端定义的页数
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_help_similar);
        UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "help_item_similar_article");
        mHelpId=getIntent().getStringExtra("help_id");
		findViews();
		setViews();
		/** 加载第一页数据 */
		pageTmpNum=1;
		// Type "0" with no last id starts from page 1 and replaces whatever is shown.
		new InfoGetAsyncTask().execute("","0");
    }

	private void findViews(){
		mTopBarLL = (LinearLayoutExt)findViewById(R.id.common_navbar_ext_ll);
		mTopTitleTv=(TextView)findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn=(Button)findViewById(R.id.common_navbar_back_btn);
		mTopRightTv=(TextView)findViewById(R.id.common_navbar_right_tv);
		mInfoXLv=(XListView)findViewById(R.id.help_similar_mlv);
		mEmptyContentRL=(RelativeLayout)findViewById(R.id.common_empty_rl);
		mEmptyContentTv=(TextView)findViewById(R.id.common_empty_tv);
	}
	private void setViews(){
		mTopBarLL.setTouchListener(onTouch);
		mTopTitleTv.setText("相关文章");
		mTopBackBtn.setOnClickListener(onClick);
		mTopRightTv.setVisibility(View.INVISIBLE);
		// Starts disabled; a successful response turns it on only if HelpApi reports a next page.
		mInfoXLv.setPullLoadEnable(false);
		mInfoXLv.setPullRefreshEnable(true);
		mInfoXLv.setXListViewListener(this);
		// The adapter holds this same list, so the changes made in onPostExecute become visible
		// after notifyDataSetChanged.
		mAdapter = new HelpSimilarDocAdapter(this, mData4Show);
       mInfoXLv.setAdapter(mAdapter);
	}
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.common_navbar_back_btn:
					finish();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * @title onLoad
	 * @description 结束刷新和加载状态并更新刷新时间
	 */
	private void onLoad() {
		mInfoXLv.stopRefresh();
		mInfoXLv.stopLoadMore();
		mInfoXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}
    /**
     * 下拉刷新
     */
    public void onRefresh() {
        pageTmpNum=1;
        new InfoGetAsyncTask().execute("","0");
    }
    /**
     * 上拉加载
     */
    public void onLoadMore() {
        // Example: with pageNum at 1, this requests page 2 using the last shown article's remote
        // id as the cursor, and type "2" makes the result append.
        pageTmpNum=pageNum+1;
		new InfoGetAsyncTask().execute(mData4Show.get(mData4Show.size()-1).getRemoteId(), "2");
    }
	private LinearLayoutExt.TouchListener onTouch = new LinearLayoutExt.TouchListener() {
		@Override
		public void onDoubleClickListner() {
			// Jumps to the first row, if any, before page 1 is reloaded.
			if(mData4Show.size()>0){
				mInfoXLv.setSelection(0);
			}
			pageTmpNum=1;
			new InfoGetAsyncTask().execute("","0");
		}

	};
	private void refreshListView(){
        if (mAdapter != null) {
        	mAdapter.notifyDataSetChanged();
        }
        // The placeholder text is set each time the list turns out empty after an update.
        if (mData4Show.size()==0) {
    		mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText("暂无相关文章");
        }else{
        	mEmptyContentRL.setVisibility(View.GONE);
        }
	}
	private class InfoGetAsyncTask extends AsyncTask<String, String, String> {
		HelpApi infoApi = new HelpApi();
		/**
		 * 0 or 1 makes onPostExecute clear the list first; 2 keeps the shown rows and appends.
		 */
		int refreshType=0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mTopBarLL.setLoading(true);
			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			String lastId=params[0];
			refreshType=Integer.valueOf(params[1]);
			// Background call; the page number is whatever pageTmpNum held when the task ran.
			String ret = infoApi.getHelpDocByLastId(mHelpId ,lastId,pageTmpNum);
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			// The pull indicators, the loading dialog and the top-bar loading state end on success
			// and on failure alike.
			onLoad();
			mTopBarLL.setLoading(false);
			// Any result other than exactly "Request Success" is treated as an error message and
			// shown as a toast, leaving the list and pageNum unchanged.
			if (result.equals("Request Success")) {
				pageNum=pageTmpNum;
				switch (refreshType) {
				case 0:
				case 1:
					mData4Show.clear();
					break;
				default:
					break;
				}
				
				// Rows come from this task's own HelpApi instance, which made the request.
				List<ReplyData> list = infoApi.getDocList();
				for (int i = 0; i < list.size(); i++) {
					mData4Show.add(list.get(i));
				}
				if (infoApi.hasNextPage()) {
			           // 是否可以加载
					mInfoXLv.setPullLoadEnable(true);
				}else{
					mInfoXLv.setPullLoadEnable(false);
				}
				refreshListView();
			}
			else {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	@Override
	public void onPause(){
		super.onPause();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mData4Show.clear();
		// Paging goes back to page 1 along with the cleared list.
		pageNum=1;
	}
}
