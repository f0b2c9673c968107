/*
 * Shows a pull-to-refresh list of treatment cases, filtered by a disease chosen from a popup and
 * by the search box text, and lets the user post replies with emoji to a case. Each list load runs
 * through TreatListGetAsyncTask: its refresh type decides whether the fetched rows replace or
 * extend mData4Show, and refreshListView then repaints the list. The disease popup is rebuilt from
 * mDiseaseList and mDiseaseHm after DiseaseGetAsyncTask refetches them, and picking an entry
 * stores mSelectDisId and starts a new search. Replies go through InfoReplyPostAsyncTask, which
 * finds the replied-to row by remote id and updates its reply count and list in place.
 */
package com.mi.mobile.patient.act.search;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.fragments.adapter.ExpressionAdapter;
import com.mi.mobile.patient.fragments.adapter.ExpressionPagerAdapter;
import com.mi.mobile.patient.fragments.adapter.TreatAdapter;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.hxwidget.PasteEditText;
import com.mi.mobile.patient.presenter.api.FcommonApi;
import com.mi.mobile.patient.presenter.api.ReplyApi;
import com.mi.mobile.patient.presenter.api.TreatApi;
import com.mi.mobile.patient.presenter.data.CircleData;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.presenter.data.TreatData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.widget.LinearLayoutExt;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 诊治病例列表
 */
public class MTreatActivity extends BaseActivity implements XListView.IXListViewListener{
    /**
     * Static, so it is shared by every instance of this activity and outlives each one; onDestroy
     * and a successful disease fetch both clear it, and both reseed or rely on the "-1" entry.
     */
    public static Map<String, String> mDiseaseHm = new HashMap<>();//疾病的ID，名称
    /**
     * Rows behind the list adapter; loads clear or append to it in place and then call
     * notifyDataSetChanged.
     */
    private List<TreatData> mData4Show = new ArrayList<>();
    /**
     * Order of IDs here is the order of cells in the popup grid, so the "-1" entry added first
     * always shows as the first cell.
     */
    private List<String> mDiseaseList = new ArrayList<>();//疾病的ID列表
    /**
     * "-1" is the key seeded as 全部, and this value is sent as the disease filter on every list
     * request.
     */
    private String mSelectDisId = "-1";//选择的疾病ID

    // TITLE-----------------------------------------------------------
    private LinearLayoutExt mTopBarLL;
    private TextView mTopTitleTv;
    private Button mTopBackBtn;
    private TextView mTopRightTv;
    //结果显示相关对象
    private XListView mHospitalXLv;
    private RelativeLayout mEmptyContentRL;//结果为空
    private TextView mEmptyContentTv;
    private TreatAdapter mAdapter;
    private PopupWindow mPopuWindow;
    private LinearLayout mChooseLL;//选择内容
    private TextView mSelectTv;
    private EditText mInputEt;
    private ImageView mSearchIv;
    // 聊天表情相关
    private LinearLayout bottomReplyLL;
    private PasteEditText mEditTextContent;
    private Button buttonSend;
    private LinearLayout emojiIconContainer;
    private ImageView iv_emoticons_normal;
    private ImageView iv_emoticons_checked;
    private ViewPager expressionViewpager;
    private InputMethodManager manager;
    private List<String> reslist;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_mtreat);

        
        // Seeds the "all" entry before any fetch so refreshSelectTv in setViews already finds a
        // label for the default selection.
        mDiseaseHm.put("-1", "全部");
        mDiseaseList.add("-1");
        
        // findViews must run before setViews, which reads every view field it fills.
        findViews();
        setViews();
        
        initPopWindow();
        
        
		// Refresh type 0 with an empty last id and empty text: a first page with no filter text,
		// replacing any rows.
		new TreatListGetAsyncTask().execute("", "0", "");
    }
    
    private void initPopWindow(){
    	// One popup instance is reused; initPopupWindow swaps in new content each time it is
    	// shown.
    	mPopuWindow = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopuWindow.setOutsideTouchable(true);
		mPopuWindow.setFocusable(true);
		mPopuWindow.update();
		mPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				  // Undoes the 0.4 dimming applied in showDistrictChooseWindow, so closing the
				  // popup by any route restores the window.
				  WindowManager.LayoutParams lp = getWindow().getAttributes();
			      lp.alpha = 1f;
			      getWindow().setAttributes(lp);
				
			}
		});
    }
    
    private void findViews(){
        mTopBarLL = (LinearLayoutExt) findViewById(R.id.common_navbar_ext_ll);
        mTopTitleTv = (TextView)findViewById(R.id.common_navbar_title_tv);
        mTopBackBtn = (Button)findViewById(R.id.common_navbar_back_btn);
        mTopRightTv = (TextView)findViewById(R.id.common_navbar_right_tv);
        mHospitalXLv = (XListView)findViewById(R.id.treat_mlv);
        mEmptyContentRL = (RelativeLayout)findViewById(R.id.common_empty_rl);
        mEmptyContentTv = (TextView)findViewById(R.id.common_empty_tv);
        
        bottomReplyLL = (LinearLayout) findViewById(R.id.bottom_reply_ll);
        mEditTextContent = (PasteEditText) findViewById(R.id.et_sendmessage);
        buttonSend = (Button) findViewById(R.id.btn_send);
        emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
        expressionViewpager = (ViewPager) findViewById(R.id.vPager);
        mChooseLL = (LinearLayout)findViewById(R.id.city_ll);
        mSelectTv = (TextView)findViewById(R.id.city_tv);
        mInputEt = (EditText)findViewById(R.id.search_input_et);
        mSearchIv = (ImageView)findViewById(R.id.search_icon_iv);
    }
    
    private void setViews(){
    	mTopBarLL.setTouchListener(onTouch);
        mTopTitleTv.setText(resourceString(R.string.search_item_4));
        mTopBackBtn.setOnClickListener(onClick);
        // Hidden, so its click handler has no visible target while it stays gone.
        mTopRightTv.setVisibility(View.GONE);
        mTopRightTv.setBackgroundResource(R.drawable.icon_topbar_search);
        mTopRightTv.setOnClickListener(onClick);
        
        // Load-more starts off and is only turned on after a page reports hasNextPage.
        mHospitalXLv.setPullLoadEnable(false);
        mHospitalXLv.setPullRefreshEnable(true);
        mHospitalXLv.setXListViewListener(this);
        //数据适配器
        mAdapter = new TreatAdapter(this, mData4Show, bottomReplyLL, mEditTextContent);
        // mAdapter must exist before any task finishes, because refreshListView and the reply task
        // call notifyDataSetChanged on it.
        mHospitalXLv.setAdapter(mAdapter);
        
        
        // initData also sets manager, which hideKeyboard needs, so it runs before the touch
        // listeners below are installed.
        initData();
        //发送事件
        buttonSend.setOnClickListener(onClick);
        //表情点击事件
        iv_emoticons_normal.setOnClickListener(onClick);
        iv_emoticons_checked.setOnClickListener(onClick);
        // 监听文字框
        mEditTextContent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // Tapping the text box switches back from the emoji panel to the keyboard state.
        mEditTextContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
                emojiIconContainer.setVisibility(View.GONE);
            }
        });
        mEditTextContent.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            public void afterTextChanged(Editable s) {
            }
        });
        
        // Returns false so the touch still reaches other handlers while the reply bar and emoji
        // panel are closed.
        getWindow().getDecorView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				bottomReplyLL.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);
				return false;
			}
		});
        
        // Same close-on-touch behaviour for the list itself, which consumes touches before the
        // decor view would see them.
        mHospitalXLv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				bottomReplyLL.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);
				return false;
			}
		});
        
        mChooseLL.setOnClickListener(onClick);
        mSearchIv.setOnClickListener(onClick);
        
        //初始化下拉文本数据
        refreshSelectTv();
    }
    
    /**
     * Shows an empty label when mSelectDisId has no entry in mDiseaseHm.
     */
    private void refreshSelectTv() {
    	mSelectTv.setText(getStringBySelectId(mSelectDisId));
	}

	/**
	 * Ends both the refresh and load-more indicators whichever one started the load, and stamps
	 * the refresh time.
	 */
	private void onLoad() {
		mHospitalXLv.stopRefresh();
		mHospitalXLv.stopLoadMore();
		mHospitalXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	@Override
	public void onRefresh() {
		// A pull-down refresh is the same request as a search: type 1, empty last id, current
		// text.
		searchEvent();
	}

	@Override
	public void onLoadMore() {
        try {
            // The null check below can never be true for toString, so the text is sent as typed,
            // possibly empty.
            String inputText = mInputEt.getText().toString();
            if(inputText == null || inputText.equals("")){
                inputText = "";
            }
            
            // Pages from the last shown row's remote id with type 2, so results are appended; with
            // an empty list get(-1) throws and the catch drops the load.
            new TreatListGetAsyncTask().execute(mData4Show.get(mData4Show.size() - 1).getRemoteId(), "2", inputText);
        } catch (Exception e) {
        }
	}
	
	/**
	 * Linear scan over mData4Show by remote id; the first matching row wins, and rows with a null
	 * id are skipped.
	 */
	private int getReplyPosition(String remoteId) {
		// Gives -1 when no row has the id (for example after a new search replaced the list).
		int pos = -1;
		
		for (int i = 0; i < mData4Show.size(); i++) {
			if(mData4Show.get(i).getRemoteId() != null && mData4Show.get(i).getRemoteId().equals(remoteId)){
				pos = i;
				break;
			}
		}

		return pos;
	}

    /**
     * OnClickListener对象<br>
     */
    private OnClickListener onClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.common_navbar_back_btn:
                    finish();
                    break;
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
                    // When this returns true the reply is not sent at all.
                    boolean tl = BaseApplication.getInstance().isTouristLogonMode(MTreatActivity.this, "");
                    if (tl) {
                    	break;
                    }

                    String content = mEditTextContent.getText().toString();
                    // Only an empty box is rejected; text of spaces only is still posted.
                    if(content == null || content.equals("")){
                        Toast.makeText(BaseApplication.getInstance(), "内容不能为空", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    
                    // The target case and the user replied to come from the adapter, which was
                    // given the reply bar and text box in its constructor.
                    String remoteId = mAdapter.getInfoRemoteId();
                    String toUserId = mAdapter.getReplyUserId();
                    new InfoReplyPostAsyncTask().execute(remoteId, content, toUserId);
                    break;
                case R.id.city_ll :
                	closeInputMethod(view);
                	// The disease list is refetched on every tap, and the popup only opens once
                	// that fetch succeeds.
                	new DiseaseGetAsyncTask().execute();
                	break;
                case R.id.search_icon_iv :
                	closeInputMethod(view);
                	searchEvent();
                	break;
               
            }
        }
    };
    
    private LinearLayoutExt.TouchListener onTouch = new LinearLayoutExt.TouchListener() {
		
		@Override
		public void onDoubleClickListner() {
			// Jumps to the top only when rows exist, then reruns the current search in any case.
			if(mData4Show.size() > 0){
				mHospitalXLv.setSelection(0);
			}
			
			searchEvent();
		}
	};
	
	/**
	 * 加载表情栏
	 */
	private void initData() {
		// Builds the names "ee_1" through "ee_35"; the two pages below split them 20 and 15.
		reslist = getExpressionRes(35);
		List<View> list = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		list.add(gv1);
		list.add(gv2);
		

		// Two pages, each ending with a delete cell added in getGridChildView.
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(list));
		manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the keyboard closed when the activity opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	/**
	 * 初始显示表情view
	 * 
	 * @param i 表情页序号
	 * @return
	 */
	private View getGridChildView(int i) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			// subList(0, 20) takes entries 0–19, that is "ee_1" to "ee_20", and needs at least 20
			// entries in reslist.
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);
		} else if (i == 2) {
			// Page 2 gets the rest, "ee_21" to "ee_35" with 35 entries; other page numbers get
			// only the delete cell.
			list.addAll(reslist.subList(20, reslist.size()));
		}
		// Appended last, so the delete key is always the final cell of each page.
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = expressionAdapter.getItem(position);

				try {
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class<?> clz = Class.forName("com.mi.mobile.patient.hxutils.SmileUtils");
						// The cell name must match a public static field of SmileUtils; getField
						// throws for a missing name, and the catch only prints it.
						Field field = clz.getField(filename);
						// The field value is turned into styled emoji text and added at the end of
						// the box, not at the cursor.
						mEditTextContent.append(SmileUtils.getSmiledText(MTreatActivity.this, (String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(mEditTextContent.getText())) {

							// Nothing is deleted when the cursor is at position 0 or the box is
							// empty.
							int selectionStart = mEditTextContent.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = mEditTextContent.getText().toString();
								String tempStr = body.substring(0, selectionStart);
								// Example: text "ab[xy]" with the cursor at 6 gives i = 2 and cs =
								// "[xy]"; if that is a known emoji key, characters 2–6 go,
								// otherwise only the one before the cursor.
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr.substring(i, selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										mEditTextContent.getEditableText().delete(i, selectionStart);
									else
										mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
								} else {
									// With no "[" before the cursor, a plain single-character
									// backspace.
									mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		return view;
	}

	/**
	 * 
	 * 获取表情的总数
	 */
	public List<String> getExpressionRes(int getSum) {
		List<String> reslist = new ArrayList<String>();
		// Starts at 1, so getSum = 35 yields exactly 35 names and 0 yields an empty list.
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_" + x;

			reslist.add(filename);

		}
		return reslist;

	}
	
	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		// Skips hiding when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN, and needs
		// a focused view to supply the window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
    
    /**
     * 显示疾病选择框
     */
    private void showDistrictChooseWindow() {
        try {
        	// Rebuilds the popup content from the current disease list each time, so new fetch
        	// results and the current selection show.
        	initPopupWindow();
        	// 0x000000 has a zero alpha byte, so the popup background is fully transparent.
        	ColorDrawable cd = new ColorDrawable(0x000000);
        	mPopuWindow.setBackgroundDrawable(cd);
        	WindowManager.LayoutParams lp = getWindow().getAttributes();
		    // Dims the activity while the popup is open; the dismiss listener from initPopWindow
		    // sets it back to 1.
		    lp.alpha = 0.4f;
		    getWindow().setAttributes(lp);
		    
		    mPopuWindow.showAsDropDown(mChooseLL);
        }catch(Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * 添加疾病选择框布局
     */
    private void initPopupWindow() {
    	LinearLayout root = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.popup_district, null);
    	LinearLayout changeView = (LinearLayout)root.findViewById(R.id.ll_change_cities);
    	// The city-switch section of the shared popup layout is not used for diseases.
    	changeView.setVisibility(View.GONE);
        
    	final LinearLayout view = (LinearLayout)root.findViewById(R.id.ll_district);
        LinearLayout ll = null;
    	for (int i = 0; i < mDiseaseList.size(); i++) {
    		// Starts a new horizontal row every 4 items, so ll is never null when a cell is added
    		// below.
    		if(i%4 == 0) {
    			ll = new LinearLayout(this);
        		ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        		ll.setOrientation(LinearLayout.HORIZONTAL);
        		view.addView(ll);
    		}
    		final String item = mDiseaseList.get(i);
    		View v = LayoutInflater.from(this).inflate(R.layout.popup_district_item_radio, null);
    		((RadioButton)v.findViewById(R.id.rb_district)).setText(getStringBySelectId(item));
    		((RadioButton)v.findViewById(R.id.rb_district)).setTag(item);
	        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        lp.weight = 1;
	        // Pre-checks the cell matching the current selection so the popup opens showing it.
	        if(item.equals(mSelectDisId)) {
	        	((RadioButton)v.findViewById(R.id.rb_district)).setChecked(true);
	        }
	        ((RadioButton)v.findViewById(R.id.rb_district)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					RadioButton rb = (RadioButton)clickedView;
					if(rb.isChecked()) {
						// Unchecks every radio in the grid before checking the tapped one, since
						// the buttons sit in separate rows and do not form one RadioGroup.
						for(int i = 0; i < view.getChildCount(); i++) {
							LinearLayout l = (LinearLayout)view.getChildAt(i);
							for(int j = 0; j < l.getChildCount(); j++) {
								// Relies on each row cell's layout holding the RadioButton as the
								// first child of its first child; another layout shape would break
								// the cast.
								RadioButton b = (RadioButton)((LinearLayout)((LinearLayout)l.getChildAt(j)).getChildAt(0)).getChildAt(0);
								b.setChecked(false);
							}
						}
					}
					rb.setChecked(true);
					// The tag set above holds the disease ID, and the search that follows reads
					// mSelectDisId.
					mSelectDisId = (String)rb.getTag();
					mSelectTv.setText(getStringBySelectId(mSelectDisId));
					
					
					searchEvent();
					
					//隐藏弹出框
					mPopuWindow.dismiss();
				}
			});
	        ll.addView(v, lp);
    	}
    	
    	//判断最后一行的视图，并添加空格子
    	int count = mDiseaseList.size()%4;
    	// Pads the last row with invisible cells so cell widths stay equal; for 6 items count is 2
    	// and two cells are added, and for 4 items count is 0 and none are.
    	for(int i = count; i < 4 && i != 0; i++) {
    		View v = LayoutInflater.from(this).inflate(R.layout.popup_district_item_radio, null);
    		((RadioButton)v.findViewById(R.id.rb_district)).setVisibility(View.INVISIBLE);
	        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        lp.weight = 1;
    		ll.addView(v, lp);
    	}
        
        // Must follow the grid build so the popup shows this fresh root, not the previous one.
        mPopuWindow.setContentView(root);
        mPopuWindow.update();
    }
    
    /**
     * 搜索操作
     */
    private void searchEvent() {
    	  //根据搜索框搜索内容
        String inputText = mInputEt.getText().toString();
        if(inputText == null || inputText.equals("")){
            inputText = "";
        }
        
        // Type 1 with an empty last id replaces the list with a new first page for the text and
        // selected disease.
        new TreatListGetAsyncTask().execute("", "1", inputText);
    }

    private String getStringBySelectId(String selectId) {
		String diseaseName = "";
		// Returns "" for an unknown ID rather than null, so setText never gets null from here.
		if(mDiseaseHm.containsKey(selectId)) {
			diseaseName = mDiseaseHm.get(selectId);
		}
		return diseaseName;
	}

	/**
     *刷新结果列表<br>
     */
    private void refreshListView(){
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
        
        // The empty-state panel follows the row count after each successful load.
        if(mData4Show.size() == 0){
        	mEmptyContentRL.setVisibility(View.VISIBLE);
        	mEmptyContentTv.setText(resourceString(R.string.content_empty_tips));
        }else{
        	mEmptyContentRL.setVisibility(View.GONE);
        }
    }

    /**
     * 释放列表数据<br>
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        mData4Show.clear();
        // Clears the static map too, which every instance of this activity shares.
        mDiseaseHm.clear();
        mDiseaseList.clear();
    }
    
    /**
     * 获取诊治病例列表
     */
    private class TreatListGetAsyncTask extends AsyncTask<String, String, String>{
        /**
         * A fresh task is needed for each load, so the API object holding the fetched page belongs
         * to one request.
         */
        TreatApi treatApi = new TreatApi();
        /**
         * Set in doInBackground and read in onPostExecute to decide whether to replace or append
         * rows.
         */
        int refreshType = 0;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mTopBarLL.setLoading(true);
            showDialog(resourceString(R.string.tips_loading));
        }

        /**
         * 耗时处理<br>
         * 参数params[0]:最后一条的ID，params[1]:刷新类型，params[2]:搜索内容<br>
         * 返回值:处理结果<br>
         */
        @Override
        protected String doInBackground(String... params) {
        	String lastId = params[0];
        	// Integer.valueOf throws for a non-numeric type string; callers here pass "0", "1" or
        	// "2".
        	refreshType = Integer.valueOf(params[1]);
        	
            // params[0] is "" for a first page, or the last row's remote id when paging.
            return treatApi.treatListGet(lastId + "", params[2], mSelectDisId);
        }

        /**
         * 更新UI<br>
         * 参数result:业务逻辑处理后的结果<br>
         * 返回值:无<br>
         */
        @Override
        protected void onPostExecute(String result) {
            dismissDialog();
            onLoad();
            mTopBarLL.setLoading(false);
            // Only this exact string counts as success; any other result is shown as a toast and
            // the rows stay unchanged.
            if(result.equals("Request Success")){
                List<TreatData> circles = treatApi.getTreatList();
                // Types 0 and 1 clear the old rows before adding the page; 2 and 3 keep them and
                // append.
                switch (refreshType) {
				case 0:
				case 1:
					mData4Show.clear();
					break;
				case 2:
				case 3:
					break;
				default:
					break;
				}
                
	            for(int i = 0; i < circles.size(); i++){
	            	mData4Show.add(circles.get(i));
	            }
	            
	            // Load-more stays enabled only while the API reports a next page.
	            if(treatApi.hasNextPage()){
                	mHospitalXLv.setPullLoadEnable(true);
                }else{
                	mHospitalXLv.setPullLoadEnable(false);
                }
	            
	            refreshListView();
            }else{
                Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT)
                        .show();
            }
            super.onPostExecute(result);
        }
    }
    
    private class DiseaseGetAsyncTask extends AsyncTask<String, String, String>{
        FcommonApi fcommonApi = new FcommonApi();

        /**
         * 耗时处理<br>
         * 返回值:处理结果<br>
         */
        @Override
        protected String doInBackground(String... params) {
            // Fetches the circles whose IDs and names fill the disease choices.
            return fcommonApi.patientJoinedCiclesGet();
        }

        /**
         * 更新UI<br>
         * 参数result:业务逻辑处理后的结果<br>
         * 返回值:无<br>
         */
        @Override
        protected void onPostExecute(String result) {
            dismissDialog();
            onLoad();
            if(result.equals("Request Success")){
            	// Both collections are rebuilt together so each ID in the list has a name in the
            	// map, with the "-1" entry first.
            	mDiseaseHm.clear();
            	mDiseaseList.clear();
            	mDiseaseHm.put("-1", "全部");
            	mDiseaseList.add("-1");
                
                List<CircleData> circles = fcommonApi.getCircles();
                if(circles != null && circles.size() > 0){
		            for(int i = 0; i < circles.size(); i++){
		            	CircleData data = circles.get(i);
		            	// Null entries are skipped; a repeated ID would appear twice in the grid
		            	// but once in the map.
		            	if(data != null){
                        	mDiseaseHm.put(data.getRemoteId(), data.getCircleName());
                        	mDiseaseList.add(data.getRemoteId());
                        }
		            }
                }
	            
	            // The popup is only shown after a successful fetch; on failure just the toast
	            // appears.
	            showDistrictChooseWindow();
            }else{
                Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT)
                		.show();
            }
            super.onPostExecute(result);
        }
    }
    
    private class InfoReplyPostAsyncTask extends AsyncTask<String, String, String>{
    	ReplyApi replyApi = new ReplyApi();
        String content;
        /**
         * Row index of the case being replied to, found before the request and used again after
         * it.
         */
        int pos = 0;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            showDialog(resourceString(R.string.tips_loading));
        }

        @Override
        protected String doInBackground(String... params) {
            String remoteId = params[0];
            content = params[1];
            String toUserId = params[2];

            // Looked up by remote id rather than stored from the adapter, so -1 results when the
            // row is no longer in the list.
            pos = getReplyPosition(remoteId);

            // The value 4 is passed through to ReplyApi as is.
            return replyApi.replyPost(remoteId, content, 4, toUserId);
        }

        @Override
        protected void onPostExecute(String result) {
        	dismissDialog();
            if(result.equals("Request Success")){
            	ReplyData data = replyApi.getReplyData();
            	// The local row is updated only when the server returned reply data and the row
            	// was found.
            	if(data != null && pos >= 0){
            		TreatData treatData = mData4Show.get(pos);
            		// Example: a row showing 3 replies shows 4 after this, without reloading the
            		// list.
            		treatData.setReplyNum(treatData.getReplyNum()+1);
            		if(treatData.getReplyList() != null
            				&& !treatData.getReplyList().isEmpty()){
            		
            			// Inserting at index size appends the new reply at the end of the existing
            			// list.
            			treatData.getReplyList().add(treatData.getReplyList().size(), data);
            		}else{
            			// A null or empty reply list is replaced by a new one-item list.
            			List<ReplyData> replyDataList = new ArrayList<>();
            			replyDataList.add(data);
            			treatData.setReplyList(replyDataList);
            		}
            	}
            	
            	// On success the box is cleared and the reply bar and emoji panel are closed; on
            	// failure the text stays for another try.
            	mEditTextContent.setText("");
                hideKeyboard();
                bottomReplyLL.setVisibility(View.GONE);
                emojiIconContainer.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }else{
                Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

}
