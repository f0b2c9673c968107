/*
 * Hosts the payment screen as a two-page ViewPager, a FundPayLoveBeanFragment page and a
 * FundPayCashFragment page, kept in step with two FragmentRadioButton tabs. onCreate reads the
 * project number and target user name from the intent into static fields, builds the pages, and
 * starts a background fetch of the project's payment target info. On success the fetched
 * FundTargetData goes into a static field and three of its values are copied into ConstData. Each
 * page that already has a view is then told to refresh. On failure the screen closes and shows a
 * toast. The static fields and mInstance are reachable from other classes without a reference to
 * this activity.
 */
package com.mi.mobile.patient.act.fund;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.BaseFragmentActivity;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.fragments.FragmentRadioButton;
import com.mi.mobile.patient.presenter.api.FundApi;
import com.mi.mobile.patient.presenter.data.FundTargetData;
import com.mi.mobile.patient.view.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

public class FundPayActivity extends BaseFragmentActivity  implements FragmentRadioButton.OnCheckedChangedListener,  ViewPager.OnPageChangeListener{
	/**
	 * Set in onCreate to the newest instance.
	 */
	public static FundPayActivity mInstance = null;
	
	private Button mTopBackBtn;
	private TextView mTopTitleTv;
	private TextView mTopRightTv;
	private FragmentRadioButton leftRB,rightRB;
	
	private ViewPager viewPager;
	private MyFragmentPagerAdapter adapter;
	private FragmentManager fm;
	FundPayLoveBeanFragment fragmentLeft;
	FundPayCashFragment fragmentRight; 
	private List<FragmentRadioButton> lists = new ArrayList<FragmentRadioButton>();  
    private List<Fragment> fragments = new ArrayList<Fragment>();  
    
    /**
     * These are static, so they outlive this instance and are overwritten by the next onCreate.
     * mPayMoneyType starts at 1, and the others start as null or 0 until set.
     */
    public static int mPayMoneyType = 1;
    public static String mProjectNo;
    public static String mOrderNo;
    public static String mTargetUserName;
    public static FundTargetData mFundTargetData;

    public static String mPayAmount;
    public static int mPayLoveBeanAmount;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fund_pay);
		
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "donate_item_pay");    
		
		mInstance = this;
		
		// Read before the fetch task starts, so its doInBackground sees this project number.
		mProjectNo = getIntent().getStringExtra("projectNo");
		
		mTargetUserName = getIntent().getStringExtra("targetUserName");
				
		findView();
		setViews();		
		// Started only after the pages exist, so onPostExecute can find fragmentLeft and
		// fragmentRight. Their views may not be created yet, which is why it checks getView first.
		new PayTargetInfoGetAsyncTask().execute();
	}
	
	private void findView() {
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);
		
		leftRB =   (FragmentRadioButton) findViewById(R.id.left_rbtn);  
		lists.add(leftRB); 
		rightRB =  (FragmentRadioButton) findViewById(R.id.right_rbtn);  
		lists.add(rightRB);
		leftRB.setOnCheckChangedListener(this);  
		rightRB.setOnCheckChangedListener(this);
		viewPager = (ViewPager) findViewById(R.id.fund_pay_viewpager);  
	}
	
	private void setViews() {
		mTopTitleTv.setText("安全支付");
		mTopBackBtn.setOnClickListener(onClick);
		mTopRightTv.setVisibility(View.GONE);
		
		fm = getSupportFragmentManager();  
		adapter = new MyFragmentPagerAdapter(fm);  
		// The fragments list must be filled before setAdapter, because the adapter's getCount
		// reads its size.
		initData();  
		viewPager.setAdapter(adapter);  
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(this);
	}
	
	public View.OnClickListener onClick = new View.OnClickListener() {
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
     * Serves pages straight from the fragments list. Page 0 is the love-bean fragment and page 1
     * the cash fragment, in the order initData adds them.
     */
    private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter  
    {  
        public MyFragmentPagerAdapter(FragmentManager fm)  
        {  
            super(fm);  
        }  
        @Override  
        public Fragment getItem(int arg0)  
        {  
            return fragments.get(arg0);  
        }  
        @Override  
        public int getCount()  
        {  
            return fragments.size();  
        }          
    }  

    private void initData()  
    {  
    	fragmentLeft = new FundPayLoveBeanFragment();
        fragments.add(fragmentLeft);  
        fragmentRight = new FundPayCashFragment();
        fragments.add(fragmentRight);  
    }  


	@Override
	public void onCheckedChaged(int id, boolean checked) {
		switch (id) {  
        case R.id.left_rbtn:  
            setCheck(0);  
            viewPager.setCurrentItem(0);  
            break;  
        case R.id.right_rbtn:  
            setCheck(1);  
            viewPager.setCurrentItem(1);  
            break;  
        }  
	}
	
	/**
	 * Checks only the tab at index and unchecks the rest; index 1 checks rightRB and clears
	 * leftRB.
	 */
	private void setCheck(int index) {
		for (int i = 0; i < lists.size(); i++)
        {
			if (i == index){
				lists.get(index).setChecked(true);
			}else{
				lists.get(i).setChecked(false);
			}
        }
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		setCheck(arg0);
	}
	
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();	
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}	
	
	private WaitingDialog waitingDlg = null;
	/**
	 * Closes any open waiting dialog before showing a new one, so waitingDlg holds at most one.
	 */
	public void showDialog(String message){
		if(waitingDlg!=null)
			waitingDlg.closeDlg();
		waitingDlg = new WaitingDialog(this, message);
		waitingDlg.showDlg();
	}
	
	public void dismissDialog(){
		if(waitingDlg!=null)
			waitingDlg.closeDlg();
	}
	
	@Override
	public String resourceString(int strId){
		return BaseApplication.getInstance().getResources().getString(strId);
	}
	
	private class PayTargetInfoGetAsyncTask extends AsyncTask<String, String, String> {
		FundApi restApi = new FundApi();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog("正在加载");
		}

		@Override
		protected String doInBackground(String... params) {
			// Returns a status string. The parsed data stays in restApi and is read with
			// getFundTargetData in onPostExecute.
			return restApi.fundTargetInfoGet(mProjectNo);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			// Only the exact text "Request Success" counts as success. Any other result string
			// becomes the toast message after the screen closes.
			if (result.equals("Request Success")){
				mFundTargetData = restApi.getFundTargetData();
				if(mFundTargetData  == null) {
					finish();
					Toast.makeText(FundPayActivity.this, "获取基金会信息失败", Toast.LENGTH_SHORT).show();
				} else {
					// The key, app id and merchant id from the fetched target data are written
					// into static ConstData fields, replacing any values set earlier.
					ConstData.API_KEY  = mFundTargetData.getKey();   
					ConstData.APP_ID   = mFundTargetData.getAppId(); 
					ConstData.MCH_ID   = mFundTargetData.getMchId();    
					// A fragment whose view is not yet created is skipped, since its getView
					// returns null until onCreateView has run.
					if(fragmentLeft != null && fragmentLeft.getView() != null) {
						fragmentLeft.refreshTargetInfoUI();
					}
					if(fragmentRight != null && fragmentRight.getView() != null) {
						fragmentRight.refreshTargetInfoUI();
					}
				}
			} else {
				finish();
				Toast.makeText(FundPayActivity.this, result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
