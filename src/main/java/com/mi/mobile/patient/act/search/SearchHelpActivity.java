/*
 * Runs a help-post search screen with inline replying. A keyword typed in the search box drives
 * InfoGetAsyncTask, which loads pages from HelpApi into mData4Show, the list HelpListAdapter
 * draws. The adapter is given the bottom reply bar and reply edit text, and the send button takes
 * the target post and user ids back from it. InfoReplyPostAsyncTask posts the reply, inserts the
 * returned reply into the matching row, moves adopted replies to the front and redraws the list. A
 * two-page emoji panel is built from generated names that are resolved through reflection on
 * SmileUtils. Touching the window hides the keyboard, the reply bar and the emoji panel.
 */
package com.mi.mobile.patient.act.search;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.fragments.adapter.ExpressionAdapter;
import com.mi.mobile.patient.fragments.adapter.ExpressionPagerAdapter;
import com.mi.mobile.patient.fragments.adapter.HelpListAdapter;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.hxwidget.PasteEditText;
import com.mi.mobile.patient.presenter.api.HelpApi;
import com.mi.mobile.patient.presenter.api.ReplyApi;
import com.mi.mobile.patient.presenter.data.HelpInfoData;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.utils.MSDateUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SearchHelpActivity extends BaseActivity implements XListView.IXListViewListener{

	private RelativeLayout mEmptyContentRL;
    private TextView mEmptyContentTv;
    
    private XListView mInfoXLv;

    private EditText mInputEt;
    private TextView mSearchTv;
    private ImageView mClearIv;
    private TextView mResultNumTv;
    
    private LinearLayout mBottomReplyLL;
    private PasteEditText mEditTextContent;
    private Button buttonSend;
    private LinearLayout emojiIconContainer;
    private ImageView iv_emoticons_normal;
    /**
     * Emoji names from getExpressionRes; getGridChildView reads it, so it must be filled before
     * any grid page is built.
     */
    private List<String> reslist;
    private ImageView iv_emoticons_checked;
    private ViewPager expressionViewpager;
    /**
     * Keyboard service that hideKeyboard uses; it is assigned in initData during onCreate.
     */
    private InputMethodManager manager;  
    
    private List<HelpInfoData> mData4Show = new ArrayList<HelpInfoData>();
    private HelpListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_search_help);
        findViews();
        setViews();
        initData();

    }
    
    private void initData() {
        // 35 names are split across two pages: page 1 takes ee_1 to ee_20 and page 2 takes ee_21
        // to ee_35, and each page also gets a delete cell, giving 21 and 16 cells.
        this.reslist = getExpressionRes(35);
        List<View> views = new ArrayList<View>();
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        views.add(gv1);
        views.add(gv2);
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
        this.manager = (InputMethodManager)getSystemService("input_method");
        this.getWindow().setSoftInputMode(3);
    }

    private void findViews()
    {
        mInfoXLv = (XListView) findViewById(R.id.data_mlv);
        
        mEmptyContentRL = (RelativeLayout)findViewById(R.id.common_empty_rl);
        mEmptyContentTv = (TextView)findViewById(R.id.common_empty_tv);
        mInputEt = (EditText)findViewById(R.id.search_input_et);
        mSearchTv = (TextView)findViewById(R.id.search_event_tv);
        mClearIv = (ImageView)findViewById(R.id.search_clear_iv);
        mResultNumTv = (TextView)findViewById(R.id.search_result_num_tv);
        
        mBottomReplyLL = (LinearLayout)findViewById(R.id.helpinfo_bottom_reply_ll);
        mEditTextContent = (PasteEditText)findViewById(R.id.et_sendmessage);
        buttonSend = (Button)findViewById(R.id.btn_send);
        emojiIconContainer = (LinearLayout)findViewById(R.id.ll_face_container);
        iv_emoticons_normal = (ImageView)findViewById(R.id.iv_emoticons_normal);
        iv_emoticons_checked = (ImageView)findViewById(R.id.iv_emoticons_checked);
        expressionViewpager = (ViewPager)findViewById(R.id.vPager);
    }

    private void setViews()
    {
        mSearchTv.setOnClickListener(onClick);
        mClearIv.setOnClickListener(onClick);
        
        mInfoXLv.setPullLoadEnable(false);
        mInfoXLv.setPullRefreshEnable(true);
        mInfoXLv.setXListViewListener(this);
        // The adapter shares mData4Show by reference and gets the reply bar and edit text, so it
        // can show the reply input for a row; the activity then reads the chosen post and reply
        // user ids back from it.
        mAdapter = new HelpListAdapter(SearchHelpActivity.this, mData4Show,mBottomReplyLL, mEditTextContent);
        mInfoXLv.setAdapter(mAdapter);

        buttonSend.setOnClickListener(onClick);
        iv_emoticons_normal.setOnClickListener(onClick);
        iv_emoticons_checked.setOnClickListener(onClick);
        mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // Tapping the reply field switches the emoji toggle back to its normal icon and closes the
        // emoji panel.
        this.mEditTextContent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
                emojiIconContainer.setVisibility(View.GONE);
            }
        });
        this.mEditTextContent.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        
        // Any touch on the window closes the keyboard, reply bar and emoji panel; returning false
        // leaves the touch unconsumed, so normal dispatch continues.
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	hideKeyboard();
            	mBottomReplyLL.setVisibility(View.GONE);
            	emojiIconContainer.setVisibility(View.GONE);
                return false;
            }
        });
    }
    
    /**
     * 关闭输入法
     * @param v
     */
    @Override
    protected void closeInputMethod(View v){
        // Requests that the keyboard for v's window be hidden, and sends the request again if the
        // input method still reports itself active.
        InputMethodManager  imm  = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
          imm.hideSoftInputFromWindow(v.getWindowToken(),0);  
          boolean isOpen=imm.isActive();
          if(isOpen){
            imm.hideSoftInputFromWindow(v.getWindowToken(),0);  
          }
    }

    /**
     * stop refresh
     */
    private void onLoad()
    {
        mInfoXLv.stopRefresh();
        mInfoXLv.stopLoadMore();
        mInfoXLv.setRefreshTime(MSDateUtil.getCurrentDate());
    }

    @Override
    public void onRefresh()
    {
    	// Unlike the fund screen, the keyword is captured here on the main thread and passed to
    	// the task as its third parameter.
    	String keyword = "";
		String str = mInputEt.getText().toString();
		if(str!=null&&!"".equals(str)){
			keyword = str ;
		}
        new InfoGetAsyncTask().execute("", "0",keyword);
    }

    @Override
    public void onLoadMore()
    {
    	String keyword = "";
		String str = mInputEt.getText().toString();
		if(str!=null&&!"".equals(str)){
			keyword = str ;
		}
            // The last row's remote id is the paging cursor, so at least one row must be shown;
            // type "2" matches no clearing case and the page is appended.
            new InfoGetAsyncTask().execute(mData4Show.get((mData4Show.size() - 1)).getRemoteId(), "2",keyword);
    }
    
    private void searchEvent(){
    	String str = mInputEt.getText().toString();
		if(str==null||str.equals("")){
			str = "";
		}
        mInfoXLv.setVisibility(View.VISIBLE);
        mClearIv.setVisibility(View.VISIBLE);
        // Always restarts at the first page with an empty cursor and type "0", which replaces the
        // shown rows.
        new InfoGetAsyncTask().execute("", "0",str);
        UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "help_search");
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
    
    /**
     * Index of the first item whose non-null remote id matches. Returns -1 when nothing matches,
     * including for an empty list.
     */
    private int getReplyPosition(String remoteId){
    	for (int i = 0; i < (mData4Show.size()); i++)
        {
    		if(mData4Show.get(i).getRemoteId()!=null){
            	if(mData4Show.get(i).getRemoteId().equals(remoteId)){
            		return i ;
            	}
            }
        }
		return -1;
    }

    private class InfoGetAsyncTask extends AsyncTask<String, String, String>
    {
        /**
         * Per-task HelpApi; getInfoList and hasNextPage are read from this same instance after
         * helpListGet has run on it.
         */
        HelpApi infoApi = new HelpApi();
        int refreshType = 0;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showDialog(resourceString(R.string.tips_loading));
        }

        @Override
        protected String doInBackground(String... params)
        {
            String lastId = params[0];
            refreshType = Integer.valueOf(params[1]);
            String kwd = params[2];
            return infoApi.helpListGet(lastId+"", kwd, "", "");
        }

        @Override
        protected void onPostExecute(String result)
        {
            // The loading dialog opened in onPreExecute is closed before the result is checked, so
            // it closes on failure as well.
            dismissDialog();
            onLoad();
            if (result.equals("Request Success"))
            {
                switch (refreshType)
                {
                    // Case 0 falls through into case 1, so both clear the list before the new page
                    // is added; type "2" keeps the existing rows.
                    case 0:
                        // refresh
                    case 1:
                        mData4Show.clear();
                        break;
                    }

                List<HelpInfoData> list = infoApi.getInfoList();
                for (int i = 0; i < list.size(); i++)
                {
                    mData4Show.add(list.get(i));
                }
                if (infoApi.hasNextPage())
                {
                    mInfoXLv.setPullLoadEnable(true);
                }
                else
                {
                    mInfoXLv.setPullLoadEnable(false);
                }
                refreshListView();
            }
            else
            {
                Toast.makeText(SearchHelpActivity.this, result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
    
    @Override
	public void onPause() {
		super.onPause();
		// Stops the application-wide media player when the screen is paused; any exception is
		// printed and swallowed so that pausing continues.
		try {
			if(BaseApplication.getMediaPlayer().isPlaying()) {
				BaseApplication.getMediaPlayer().stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    private View getGridChildView(int i) {
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView)view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        if(i == 1) {
            List<String> list1 = this.reslist.subList(0, 20);
            list.addAll(list1);
        } else if(i == 2) {
            list.addAll(this.reslist.subList(20, this.reslist.size()));
        }

        // Every page ends with a delete cell whose name is handled separately in the click
        // listener below.
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = expressionAdapter.getItem(position);

                try {
                    // Each emoji name is the name of a public static field on SmileUtils; its
                    // String value is read reflectively, turned into smiley text and appended to
                    // the reply field.
                    if(filename != "delete_expression") {
                        Class<?> clz = Class.forName("com.mi.mobile.patient.hxutils.SmileUtils");
                        Field field = clz.getField(filename);
                        SearchHelpActivity.this.mEditTextContent.append(SmileUtils.getSmiledText(SearchHelpActivity.this, (String)field.get((Object)null)));
                    } else if(!TextUtils.isEmpty(SearchHelpActivity.this.mEditTextContent.getText())) {

                        // Deleting works only when the field has text and the cursor is past
                        // position 0, and looks at the text before the cursor.
                        int selectionStart = SearchHelpActivity.this.mEditTextContent.getSelectionStart();
                        if(selectionStart > 0) {
                            String tempStr = SearchHelpActivity.this.mEditTextContent.getText().toString().substring(0, selectionStart);
                            int i = tempStr.lastIndexOf("[");
                            if(i != -1) {
                                CharSequence cs = tempStr.substring(i, selectionStart);
                                // If the text from the last "[" up to the cursor is a SmileUtils
                                // key, the whole token is removed; otherwise one character is. For
                                // example, with "ab[x]" and the cursor at 5, i is 2 and "[x]" is
                                // checked: a key leaves "ab", and a non-key leaves "ab[x".
                                if(SmileUtils.containsKey(cs.toString())) {
                                    SearchHelpActivity.this.mEditTextContent.getEditableText().delete(i, selectionStart);
                                } else {
                                    SearchHelpActivity.this.mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
                                }
                            } else {
                                SearchHelpActivity.this.mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A lookup failure, such as a name with no matching field, is printed and the
                    // tap does nothing further.
                    e.printStackTrace();
                }

            }
        });
        return view;
    }

    /**
     * Builds the names ee_1 to ee_getSum in order; getGridChildView takes subList(0, 20) for its
     * first page, so it needs at least 20 names.
     */
    public List<String> getExpressionRes(int getSum) {
        List<String> reslist = new ArrayList<String>();

        for(int x = 1; x <= getSum; ++x) {
            String filename = "ee_" + x;
            reslist.add(filename);
        }

        return reslist;
    }
    public View.OnClickListener onClick = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
        	// The normal and checked icons act as one toggle: opening the panel also hides the
        	// keyboard, and closing it only hides the panel.
        	case R.id.iv_emoticons_normal:
        		iv_emoticons_normal.setVisibility(View.INVISIBLE);
    	        iv_emoticons_checked.setVisibility(View.VISIBLE);
    	        emojiIconContainer.setVisibility(View.VISIBLE);
    	        hideKeyboard();
    			break;
            case R.id.iv_emoticons_checked:
            	iv_emoticons_normal.setVisibility(View.VISIBLE);
    	        iv_emoticons_checked.setVisibility(View.INVISIBLE);
    	        emojiIconContainer.setVisibility(View.GONE);
    			break;
            case R.id.btn_send:
            	
            	// When the tourist check returns true, nothing is sent.
            	if (BaseApplication.getInstance().isTouristLogonMode(SearchHelpActivity.this, "")) {
            		break;
            	} 
            	String s = mEditTextContent.getText().toString();
    			if (s == null || s.equals("")) {
    				Toast.makeText(BaseApplication.getInstance(), "内容不能为空", 0).show();
    				// An empty reply shows a toast and returns before any request is made.
    				return;
    			} else {
    				String remoteId = mAdapter.getInfoRemoteId();
    				String userId = mAdapter.getReplyUserId();
    				new InfoReplyPostAsyncTask().execute(remoteId,userId,s);
    			}
            	
            	break;
            case R.id.search_event_tv:
                closeInputMethod(v);
                searchEvent();
                break;
            case R.id.search_clear_iv:
                mInputEt.setText("");
                mEmptyContentRL.setVisibility(View.GONE);
                mInfoXLv.setVisibility(View.GONE);
                mClearIv.setVisibility(View.GONE);
                break;  
            default:
                break;
            }
        }
    };
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 100:
            	// Request code 100 reloads the first page with an empty keyword, so the list is
            	// unfiltered whatever the search box holds.
            	new InfoGetAsyncTask().execute("", "0" ,"");
                break;
            default:
                break;
        }
    }
    
    private class InfoReplyPostAsyncTask extends AsyncTask<String, String, String>
    {
        ReplyApi replyApi = new ReplyApi();
        /**
         * The request arguments are kept in fields so onPostExecute can find the target row by
         * remoteId.
         */
        String remoteId;
        String userId;
        String content;
        int pos = 0;
        
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            BaseApplication.getInstance().showDialog(SearchHelpActivity.this, BaseApplication.getInstance().resourceString(R.string.tips_loading));
        }
        
        @Override
        protected String doInBackground(String... params)
        {
        	remoteId = params[0];
        	userId = params[1];
            content = params[2];
            return replyApi.replyPost(remoteId, content, 3,userId);
        }
        @Override
        protected void onPostExecute(String result)
        {
            BaseApplication.getInstance().dismissDialog();
            if (result.equals("Request Success"))
            {
                ReplyData data = replyApi.getReplyData();
                // The target row is resolved after the post, since a new search may have replaced
                // the list meanwhile.
                pos = getReplyPosition(remoteId);
                // With no reply data, or no matching item, the count and list are left alone, but
                // the input clearing and panel hiding below still run.
                if(data!=null && pos >= 0){
                    mData4Show.get(pos).setReplyNum(mData4Show.get(pos).getReplyNum()+1);
                    mData4Show.get(pos).getReplyList().add(0, data);
                }
                
                // Only a found row is reordered: each adopted reply is put at the front and every
                // other reply is added at the end. For example, [A adopted, n1, B adopted, n2]
                // becomes [B, A, n1, n2]. The new reply, inserted at index 0, therefore lands
                // after the adopted replies unless it is adopted itself.
                List<ReplyData> tempRelpyDatas = pos >= 0 ? mData4Show.get(pos).getReplyList() : null;
                List<ReplyData> temp2 = new ArrayList<ReplyData>();
                if(tempRelpyDatas!=null&&!tempRelpyDatas.isEmpty()){
                    // adopted replies go to the front
                    for (ReplyData replyData : tempRelpyDatas)
                    {
                        if(replyData.getAdopted()){
                            temp2.add(0, replyData);
                        }else{
                            temp2.add(replyData);
                        }
                    }
                    // The row's existing list object is emptied and refilled rather than replaced,
                    // so the row keeps the same list instance.
                    mData4Show.get(pos).getReplyList().clear();
                    mData4Show.get(pos).getReplyList().addAll(temp2);
                }
                mEditTextContent.setText("");
                hideKeyboard();
                mBottomReplyLL.setVisibility(View.GONE);
                emojiIconContainer.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                Toast.makeText(BaseApplication.getInstance(), "评论成功",Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

    }
    private void hideKeyboard() {
        // Skips hiding when the window's soft input mode is 2, and when nothing has focus, because
        // the window token is taken from the focused view.
        if(this.getWindow().getAttributes().softInputMode != 2) {
            if(SearchHelpActivity.this.getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(SearchHelpActivity.this.getCurrentFocus()
                        .getWindowToken(), 2);
            }
        }

    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the list shared with the adapter after teardown.
        mData4Show.clear();
    }
	
}
