/*
 * Shows a list of case entries fetched page by page through SickcaseApi, filtered by a typed
 * keyword and by a disease group chosen from a popup grid. Every full reload goes through
 * DragListGetAsyncTask with an empty last id and type "0": on start, on pull-to-refresh, on the
 * search icon, on a double tap of the top bar, or on picking a group. Load-more passes the last
 * item's remote id with type "2", so that page is appended. Tapping the chooser runs
 * DiseaseGetAsyncTask, which rebuilds mDiseaseList and mDiseaseHm and then builds and shows the
 * popup. The selected id in mSelectDisId is read by every list request.
 */
package com.mi.mobile.patient.act.search;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.webview.WebDetailActivity;
import com.mi.mobile.patient.fragments.adapter.SickCaseAdapter;
import com.mi.mobile.patient.presenter.api.FcommonApi;
import com.mi.mobile.patient.presenter.api.SickcaseApi;
import com.mi.mobile.patient.presenter.data.CircleData;
import com.mi.mobile.patient.presenter.data.InfomationData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.widget.LinearLayoutExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MSickCaseActivity extends BaseActivity implements XListView.IXListViewListener{
    /**顶部bar部分**/
    private LinearLayoutExt mTopBarLL;;
    private TextView mTopTitleTv;
    private Button mTopBackBtn;
    private TextView mTopRightTv;
    
    /**空白提示**/
    private RelativeLayout mEmptyContentRL;
    private TextView mEmptyContentTv;
    
    /**病例列表**/
    private XListView mInfoXLv;
    /**
     * Backing list of SickCaseAdapter; it is changed only in onPostExecute, on the UI thread, and
     * refreshListView then notifies the adapter.
     */
    private List<InfomationData> mData4Show = new ArrayList<>();
    
    /**选择部分**/
    private LinearLayout mChooseLL;
    private TextView mSelectTv;
    private EditText mInputEt;
    private ImageView mSearchIv;
    /**
     * A single popup instance; initPopupWindow replaces its content each time it opens.
     */
    private PopupWindow mPopuWindow;
    
    private SickCaseAdapter mAdapter;
    
    /**
     * Disease ids in the order they appear in the popup; "-1" is put first both in onCreate and
     * after every fetch.
     */
    private List<String> mDiseaseList = new ArrayList<String>();
    /**
     * Static, so every instance of this activity shares it; maps disease id to the name shown on
     * the label and on the radio buttons, and onDestroy clears it.
     */
    public static Map<String, String> mDiseaseHm = new HashMap<String,String>();
    /**
     * Id of the current filter; "-1" is the entry that onCreate names "全部".
     */
    private String mSelectDisId = "-1";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_msickcase);
        // Seeds the "-1" entry so that refreshSelectTv in setViews has a name to show before any
        // groups are fetched.
        mDiseaseHm.put("-1", "全部");
        mDiseaseList.add("-1");

        findViews();
        setViews();
        initPopWindow();
        // The parameters are last id, refresh type and keyword; an empty last id with type "0"
        // loads the first page and clears the list.
        new DragListGetAsyncTask().execute("", "0", "");
    }
    
    private void initPopWindow(){
		mPopuWindow = new PopupWindow(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopuWindow.setOutsideTouchable(true);
		mPopuWindow.setFocusable(true);
		mPopuWindow.update();
		// Resets the window alpha to 1, undoing the 0.4 dimming set in showDistrictChooseWindow;
		// without this the screen would stay dim after the popup closes.
		mPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override  
            public void onDismiss() {
                WindowManager.LayoutParams lp=getWindow().getAttributes();  
                lp.alpha=1f;  
                getWindow().setAttributes(lp);  
            }  
		});
    }

    private void findViews() {
        mTopBarLL = (LinearLayoutExt)findViewById(R.id.common_navbar_ext_ll);
        mTopTitleTv = (TextView)findViewById(R.id.common_navbar_title_tv);
        mTopBackBtn = (Button)findViewById(R.id.common_navbar_back_btn);
        mTopRightTv = (TextView)findViewById(R.id.common_navbar_right_tv);
        
        mInfoXLv = (XListView)findViewById(R.id.sickcase_mlv);
        mEmptyContentRL = (RelativeLayout)findViewById(R.id.common_empty_rl);
        mEmptyContentTv = (TextView)findViewById(R.id.common_empty_tv);
        
        mChooseLL = (LinearLayout)findViewById(R.id.city_ll);
        mSelectTv = (TextView)findViewById(R.id.city_tv);
        
        mInputEt = (EditText)findViewById(R.id.search_input_et);
        mSearchIv = (ImageView)findViewById(R.id.search_icon_iv);
    }

    private void setViews() {
    	mTopBarLL.setTouchListener(onTouch);
        mTopTitleTv.setText(resourceString(R.string.search_item_9));
        mTopBackBtn.setOnClickListener(onClick);
        mTopRightTv.setVisibility(View.GONE);
        mTopRightTv.setBackgroundResource(R.drawable.icon_topbar_search);
        mTopRightTv.setOnClickListener(onClick);
        
        // Load-more stays off until a response reports hasNextPage.
        mInfoXLv.setPullLoadEnable(false);
        mInfoXLv.setPullRefreshEnable(true);
        mInfoXLv.setXListViewListener(this);
        mInfoXLv.setOnItemClickListener(onItemClick);
        mAdapter = new SickCaseAdapter(this, mData4Show);
    	mInfoXLv.setAdapter(mAdapter);
    	
    	mChooseLL.setOnClickListener(onClick);
    	mSearchIv.setOnClickListener(onClick);
    	refreshSelectTv();
    }
    
    
    private void refreshSelectTv(){
    	// Shows an empty string if the selected id is missing from mDiseaseHm.
    	mSelectTv.setText(getStringBySelectId(mSelectDisId));
    }

    /**
     * Stops both the refresh and load-more indicators whichever one was running, then stamps the
     * current time on the header.
     */
    private void onLoad() {
        mInfoXLv.stopRefresh();
        mInfoXLv.stopLoadMore();
        mInfoXLv.setRefreshTime(MSDateUtil.getCurrentDate());
    }

    @Override
    public void onRefresh() {
    	searchEvent();
    }

    @Override
    public void onLoadMore() {
    	try {
	        // The cursor is the remote id of the last shown item; with an empty list get(-1)
	        // throws, the catch swallows it, and no request is sent.
	        String inputText = mInputEt.getText().toString();
	        if(inputText == null || inputText.equals(""))
	        	inputText = "";
	        // Type "2" makes onPostExecute append this page instead of replacing the list.
	        new DragListGetAsyncTask().execute(mData4Show.get(mData4Show.size() - 1).getRemoteId(), "2", inputText);
    	} catch (Exception e) {
    	}
    }
    
    private void refreshListView(){
    	if(mAdapter != null){
    		mAdapter.notifyDataSetChanged();
    	}
    	// Shows the empty-content tip when a request returned no items and the list is empty.
    	if(mData4Show.size() == 0){
    		mEmptyContentRL.setVisibility(View.VISIBLE);
    		mEmptyContentTv.setText(resourceString(R.string.content_empty_tips));
    	}else{
    		mEmptyContentRL.setVisibility(View.GONE);
    	}
    }

    private void showDistrictChooseWindow(){
    	// Any exception is only printed, and the popup then stays hidden.
    	try {
	    	initPopupWindow();
			// Transparent background (colour 0) on the popup.
			ColorDrawable cd = new ColorDrawable(0);
			mPopuWindow.setBackgroundDrawable(cd);
			WindowManager.LayoutParams lp=getWindow().getAttributes();  
			lp.alpha=0.4f;  
			getWindow().setAttributes(lp);  
			// Dims the activity window to 40% before showing the popup just below the chooser row.
			mPopuWindow.showAsDropDown(mChooseLL);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Builds a grid of radio buttons, four per row, one for each id in mDiseaseList, e.g. 6 ids
     * give a row of four and then a row of two.
     */
    private void initPopupWindow(){
    	LinearLayout root = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.popup_district, null);
    	((LinearLayout)root.findViewById(R.id.ll_change_cities)).setVisibility(View.GONE);
    	final LinearLayout view = (LinearLayout)root.findViewById(R.id.ll_district);  
        
    	LinearLayout ll = null;
        for(int i = 0; i < mDiseaseList.size(); i ++){
        	// A new row starts at each multiple of four; index 0 always starts one, so ll is set
        	// before the first addView.
        	if(i % 4 == 0){
        		ll = new LinearLayout(this);
        		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
            			LinearLayout.LayoutParams.WRAP_CONTENT));
        		ll.setOrientation(LinearLayout.HORIZONTAL);
        		view.addView(ll);
        	}
        	
    	   	final String item = mDiseaseList.get(i); 
    		View v = LayoutInflater.from(this).inflate(R.layout.popup_district_item_radio, null);
    		((RadioButton)v.findViewById(R.id.rb_district)).setText(getStringBySelectId(item));
    		((RadioButton)v.findViewById(R.id.rb_district)).setTag(item);
    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
    				LinearLayout.LayoutParams.MATCH_PARENT);
    		lp.weight = 1;
    		
    		// Pre-checks the button of the current selection.
    		if(item.equals(mSelectDisId)){
    			((RadioButton)v.findViewById(R.id.rb_district)).setChecked(true);
    		}
    		
    		((RadioButton)v.findViewById(R.id.rb_district)).setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				RadioButton rb = (RadioButton)v;
    				// Clears every button in the grid before checking the tapped one, because the
    				// buttons sit in separate rows and no RadioGroup links them. The cast chain
    				// needs each item view to be a LinearLayout whose first child is a
    				// LinearLayout holding the RadioButton first; placeholders are walked too.
    				if(rb.isChecked()){
        	    	   	for(int i = 0; i < view.getChildCount(); i ++){
        	    	   		LinearLayout l = (LinearLayout)view.getChildAt(i);
        	    	   		for(int j = 0; j < l.getChildCount(); j ++){
        	    	   			RadioButton b = (RadioButton)((LinearLayout)((LinearLayout)l.getChildAt(j)).getChildAt(0)).getChildAt(0);
        	    	   			b.setChecked(false);
        	    	   		}
        	    	   	}
    				}
    				rb.setChecked(true);
    				// Stores the new filter, updates the label, reloads from the first page and
    				// closes the popup, which also restores the window alpha.
    				mSelectDisId = (String)rb.getTag();
    				mSelectTv.setText(getStringBySelectId(mSelectDisId));
    				searchEvent();
    				mPopuWindow.dismiss();
    			}
    		});
    		ll.addView(v, lp);
        }
        
        // 补齐最后一行的占位项
        for(int i = mDiseaseList.size() % 4; i < 4; i ++){
        	// With a size that is a multiple of four the start index is 0 and nothing is added;
        	// with 6 ids it starts at 2 and adds two placeholders.
        	if(i == 0)
        		break;
    		View v = LayoutInflater.from(this).inflate(R.layout.popup_district_item_radio, null);
    		((RadioButton)v.findViewById(R.id.rb_district)).setVisibility(View.INVISIBLE);
    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
    				LinearLayout.LayoutParams.MATCH_PARENT);
    		lp.weight = 1;
    		ll.addView(v, lp);
        }
        
        mPopuWindow.setContentView(root);
        mPopuWindow.update();
    }
    
    private void searchEvent(){
    	// Always reloads from the first page, using the current keyword and the current
    	// mSelectDisId.
    	String inputText = mInputEt.getText().toString();
        if(inputText == null || inputText.equals(""))
        	inputText = "";
        new DragListGetAsyncTask().execute("", "0", inputText);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
        mData4Show.clear();
        // Clearing the static map here also affects any other live instance of this activity.
        mDiseaseHm.clear();
        mDiseaseList.clear();
    }
    
    private LinearLayoutExt.TouchListener onTouch = new LinearLayoutExt.TouchListener() {
		@Override
		public void onDoubleClickListner() {
			int size = mData4Show.size();
			// Scrolls to the top only when there are items, but reloads either way.
			if(size > 0)
				mInfoXLv.setSelection(0);
			searchEvent();
		}
    };
    
    /**
     * Returns an empty string instead of null for an unknown id.
     */
    private String getStringBySelectId(String selectId){
    	String diseaseName = "";
	    if(mDiseaseHm.containsKey(selectId))
	    	diseaseName = mDiseaseHm.get(selectId);
    	return diseaseName;
    }
    
    /**
     * Fetches the patient's joined circles; success is the exact string "Request Success", and any
     * other result is shown in a toast.
     */
    private class DiseaseGetAsyncTask extends AsyncTask<String, String, String> {
        FcommonApi fcommonApi = new FcommonApi();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
          return fcommonApi.patientJoinedCiclesGet();
        }

        @Override
        protected void onPostExecute(String result) {
            dismissDialog();
            onLoad();
            if(result.equals("Request Success")){
            	// Rebuilds from scratch, so only the fetched circles plus the leading "-1" entry
            	// remain; null entries are skipped.
            	mDiseaseHm.clear();
            	mDiseaseList.clear();
            	mDiseaseHm.put("-1", "全部");
            	mDiseaseList.add("-1");
            	List<CircleData> circles = fcommonApi.getCircles();
            	if(circles != null && circles.size() > 0){
            		for(int i = 0; i < circles.size(); i ++){
            			CircleData data = circles.get(i);
            			if(data != null){
            				mDiseaseHm.put(data.getRemoteId(), data.getCircleName());
            				mDiseaseList.add(data.getRemoteId());
            			}
            		}
            	}
            	// The popup opens only after a successful fetch, so each chooser tap waits for the
            	// network.
            	showDistrictChooseWindow();
            }else{
                Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
    
    /**
     * The refresh type is kept in a field, set in doInBackground and read in onPostExecute, to
     * choose between replacing and appending.
     */
    private class DragListGetAsyncTask extends AsyncTask<String, String, String> {
        SickcaseApi restApi = new SickcaseApi();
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
            // Integer.valueOf throws on text that is not a number; this class passes only "0" or
            // "2".
            refreshType = Integer.valueOf(params[1]);
            String keyword = params[2];
            // mSelectDisId is read when the task runs, so it uses whatever filter is selected at
            // that moment.
            return restApi.sickcaseListModeGet(lastId + "", keyword, mSelectDisId);
        }

        @Override
        protected void onPostExecute(String result) {
            dismissDialog();
            onLoad();
            mTopBarLL.setLoading(false);
            if(result.equals("Request Success")){
            	List<InfomationData> circles = restApi.getInfoList();
                switch (refreshType) {
                // Case 0 falls through into case 1, and both clear the list; case 2 and the
                // default keep the shown items so the new page is appended after them.
                case 0:
                	//刷新或重新搜索
                case 1:
                    mData4Show.clear();
                    break;
                case 2:
                	//滚动到底部
                default:
                    break;
                }
                
                for (int i = 0; i < circles.size(); i++) {
                	mData4Show.add(circles.get(i));
                }
                
                // 如果下一页没有数据，则取消上拉刷新
                if (restApi.hasNextPage()) {
                    // Setting the flag on every response turns paging back on after a reload and
                    // off after the last page.
                    mInfoXLv.setPullLoadEnable(true);
                } else {
                    mInfoXLv.setPullLoadEnable(false);
                }
                refreshListView();
            }else{
                Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
    
    public AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // 列表含下拉刷新头部，位置需减一
            InfomationData data = mData4Show.get(position -1);
            // Only items with a non-empty web URL open the detail screen; others get the
            // default-detail toast.
            if(data!=null && !StringUtil.isEmpty(data.getWebUrl())){
                // Records the "find_disease_item" analytics event through UmengUtil before opening
                // the page.
                UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "find_disease_item");
                Intent intent = new Intent(MSickCaseActivity.this, WebDetailActivity.class);
                intent.putExtra("remote_id", data.getRemoteId());
                intent.putExtra("web_url", data.getWebUrl());
                intent.putExtra("title", data.getTitle());
                intent.putExtra("is_private", data.isPrivate());
                intent.putExtra("web_content", data.getContent() + "");
                // The page type is sent as the string form of ConstData.DOC_TYPE.
                intent.putExtra("web_type", String.valueOf(ConstData.DOC_TYPE));
                intent.putExtra("is_collcted", data.isCollect());
                startActivity(intent);
            }else{
	 	        Toast.makeText(MSickCaseActivity.this, resourceString(R.string.default_detail), Toast.LENGTH_SHORT).show();
	 	    }
        }
    };

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override 
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.common_navbar_back_btn:
                finish();
                break;
            case R.id.city_ll:{
            	// Hides the keyboard, then fetches the groups again; the popup opens only when
            	// that request succeeds.
            	closeInputMethod(v);
            	new DiseaseGetAsyncTask().execute();
            	break;
            }
            case R.id.search_icon_iv:{
            	// Hides the keyboard and reloads the first page with the typed keyword.
            	closeInputMethod(v);
            	searchEvent();
            	break;
            }
            default:
            	break;
            }
        }
    };
}
