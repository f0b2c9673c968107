/*
 * Shows the user's own help requests in a pull-to-refresh list, lets them reply inline with text
 * and emoji, and opens a screen for creating a new request. onCreate looks up the views, wires the
 * listeners and the emoji pager, then fills mData4Show from cached JSON before fetching the first
 * page from the server. InfoGetAsyncTask either replaces or appends to mData4Show, depending on
 * its refresh type. InfoReplyPostAsyncTask posts a reply to the item whose id the adapter reports,
 * then patches that item's reply list in place. HelpListAdapter is given the same list, the reply
 * bar and the input box, so list changes here are followed by notifyDataSetChanged.
 */
package com.mi.mobile.patient.act.help;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.fragments.adapter.ExpressionAdapter;
import com.mi.mobile.patient.fragments.adapter.ExpressionPagerAdapter;
import com.mi.mobile.patient.fragments.adapter.HelpListAdapter;
import com.mi.mobile.patient.hxutils.CacheUtil;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.hxwidget.PasteEditText;
import com.mi.mobile.patient.presenter.api.HelpApi;
import com.mi.mobile.patient.presenter.api.ReplyApi;
import com.mi.mobile.patient.presenter.data.HelpInfoData;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.presenter.json.HelpJson;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.widget.LinearLayoutExt;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineHelpActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private Context mContext;
	/**
	 * The list object is passed to HelpListAdapter, so it is changed in place (clear, add, addAll)
	 * and never reassigned.
	 */
	private List<HelpInfoData> mData4Show = new ArrayList<HelpInfoData>();
	private HelpListAdapter mAdapter;
	private TextView mTopTitleTv;
	private Button mTopBackBtn;
	private TextView mTopRightTv;
	private LinearLayoutExt mTopBarLL;
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	private XListView mInfoXLv;
	private LinearLayout mBottomReplyLL;
	private PasteEditText mEditTextContent;
	private Button buttonSend;
	private ImageView iv_emoticons_normal;
	private ImageView iv_emoticons_checked;
	private LinearLayout emojiIconContainer;
	private ViewPager expressionViewpager;
	private InputMethodManager manager;
	/**
	 * Emoji resource names "ee_1" to "ee_35", built in initData and split across two pager pages.
	 */
	private List<String> reslist;
	public static final String HELP_REFRESH_LISTVIEW_ACTION = "mine_help_refresh_list_view";

	@Override
	protected void onCreate(Bundle arg0) {

		super.onCreate(arg0);

		setContentView(R.layout.act_help_mine);
		mContext = this;

		findViews();
		setViews();
		// Runs after setViews so that mAdapter exists and cached items show before the network
		// result arrives.
		loadCacheInfo();

	}

	/**
	 * Reads cache type 1, parses it into mData4Show and then always starts a fresh fetch. A
	 * successful response clears the cached items and replaces them. A JSON error is only printed,
	 * and the fetch still runs.
	 */
	private void loadCacheInfo() {
		String InfotalkListsJsonCache = CacheUtil.getInstance()
				.getCacheJsonByType(1);
		if (InfotalkListsJsonCache != null && !InfotalkListsJsonCache.equals("")) {
			try {
				HelpJson infoJson = new HelpJson();
				infoJson.paserHelpInfoJson(
						new JSONObject(InfotalkListsJsonCache), mData4Show);
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// An empty last id with refresh type "0" asks for the first page and clears the list
		// before adding the results.
		new InfoGetAsyncTask().execute("", "0");
	}

	/**
	 * Builds 35 emoji names and two grid pages (20 and 15 emoji, each followed by a delete key),
	 * then sets up the pager. It also obtains the InputMethodManager that hideKeyboard depends on
	 * and starts the window with the soft keyboard hidden.
	 */
	private void initData() {
	     reslist = getExpressionRes(35);
	     
	     // 初始化表情viewpager
	     List<View> views = new ArrayList<View>();
	     View gv1 = getGridChildView(1);
	     View gv2 = getGridChildView(2);
	     views.add(gv1);
	     views.add(gv2);
	     expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
		 manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void findViews() {
		mTopBarLL = (LinearLayoutExt) findViewById(R.id.common_navbar_ext_ll);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);
		mTopRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);

		mInfoXLv = (XListView) findViewById(R.id.helpinfo_mlv);
		mBottomReplyLL = (LinearLayout) findViewById(R.id.helpinfo_bottom_reply_ll);
		mEditTextContent = (PasteEditText) findViewById(R.id.et_sendmessage);
		buttonSend = (Button) findViewById(R.id.btn_send);
		
		emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
	}

	private void setViews() {
		mTopBarLL.setTouchListener(onTouch);
		mTopTitleTv.setText(resourceString(R.string.info_help_title));
		mTopRightTv.setText("发求助");
		mTopRightTv.setVisibility(View.VISIBLE);
		mTopRightTv.setOnClickListener(onClick);
		mTopBackBtn.setOnClickListener(onClick);

		// Load-more starts disabled and is switched on later only when the server reports another
		// page.
		mInfoXLv.setPullLoadEnable(false);
		mInfoXLv.setPullRefreshEnable(true);
		mInfoXLv.setXListViewListener(this);
		// The adapter gets the reply bar and input box so that list rows can drive them. The send
		// button later reads the target item id and user id back from the adapter.
		mAdapter = new HelpListAdapter(this, mData4Show, mBottomReplyLL,
				mEditTextContent);
		mInfoXLv.setAdapter(mAdapter);
		// Must run after findViews, because it uses expressionViewpager.
		initData();
		
		buttonSend.setOnClickListener(onClick);
		iv_emoticons_normal.setOnClickListener(onClick);
		iv_emoticons_checked.setOnClickListener(onClick);
		
		mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		    }
		});
		// 监听文字框
		mEditTextContent.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
		        emojiIconContainer.setVisibility(View.GONE);
		    }
		});
		mEditTextContent.addTextChangedListener(new TextWatcher() {
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }

		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }

		    public void afterTextChanged(Editable s) {
		    }
		});
		// A touch on the window or on the list hides the keyboard, the reply bar and the emoji
		// panel. Returning false lets the event continue, so the list still scrolls.
		getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        hideKeyboard();
		        mBottomReplyLL.setVisibility(View.GONE);
		        emojiIconContainer.setVisibility(View.GONE);
		        return false;
		    }
		});
		mInfoXLv.setOnTouchListener(new View.OnTouchListener() {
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
	 * A double tap on the top bar jumps to the first row when there is one and reloads the first
	 * page.
	 */
	private LinearLayoutExt.TouchListener onTouch = new LinearLayoutExt.TouchListener() {
		@Override
		public void onDoubleClickListner() {
			if (mData4Show.size() > 0) {
				mInfoXLv.setSelection(0);
			}
			new InfoGetAsyncTask().execute("", "0");
		}
	};

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				finish();
				break;
			// The two emoji icons swap visibility to show the panel's state. Opening the panel
			// also hides the keyboard so the two don't overlap.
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
			// Empty text only shows a toast. Otherwise the arguments go in the order remoteId,
			// userId, content, which InfoReplyPostAsyncTask reads as params[0..2].
			case R.id.btn_send:
				String content = mEditTextContent.getText().toString();
				if (content != null && !content.equals("")) {
					String remoteId = mAdapter.getInfoRemoteId();
					String userId = mAdapter.getReplyUserId();
					new InfoReplyPostAsyncTask().execute(remoteId, userId,
							content);
				} else {
					Toast.makeText(BaseApplication.getInstance(), "内容不能为空",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Tourist sessions are stopped by isTouristLogonMode. Request code 101 is matched in
			// onActivityResult to reload the list.
			case R.id.common_navbar_right_tv:
				if (!BaseApplication.getInstance().isTouristLogonMode(
						MineHelpActivity.this, "")) {
					Intent intent = new Intent(MineHelpActivity.this,
							HelpCreateActivity.class);
					startActivityForResult(intent, 101);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Ends both the refresh and load-more animations and stamps the refresh time. Called at the
	 * start of onPostExecute whatever the result.
	 */
	private void onLoad() {
		mInfoXLv.stopRefresh();
		mInfoXLv.stopLoadMore();
		mInfoXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	@Override
	public void onRefresh() {
		new InfoGetAsyncTask().execute("", "0");
	}

	/**
	 * Passes the last item's remote id as the paging cursor with type "2", so the results are
	 * appended. Load-more is enabled only after a successful fetch that reported a next page.
	 */
	@Override
	public void onLoadMore() {
		new InfoGetAsyncTask().execute(mData4Show.get(mData4Show.size() - 1)
				.getRemoteId(), "2");
	}

	/**
	 * Params are [lastId, refreshType]. Types 0 and 1 clear the list before adding the results;
	 * type 2 appends them. The top bar loading state and the dialog are turned off again in
	 * onPostExecute.
	 */
	private class InfoGetAsyncTask extends AsyncTask<String, String, String> {
		HelpApi infoApi = new HelpApi();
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
			// params[1] must be a numeric string; Integer.valueOf throws otherwise.
			refreshType = Integer.valueOf(params[1]);
			// String concatenation turns a null id into the text "null" instead of passing null.
			return infoApi.mineHelpListGet(lastId + "");
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			onLoad();
			mTopBarLL.setLoading(false);
			// Only the exact text "Request Success" counts as success. Any other result string is
			// shown to the user as the toast message.
			if (result.equals("Request Success")) {
				switch (refreshType) {
				case 0:
				case 1:
					mData4Show.clear();
					break;
				case 2:
					break;
				}
				List<HelpInfoData> list = infoApi.getInfoList();
				for (int i = 0; i < list.size(); i++) {
					mData4Show.add(list.get(i));
				}
				// Pull-up loading stays enabled only while the server says more pages exist.
				if (infoApi.hasNextPage()) {
					mInfoXLv.setPullLoadEnable(true);
				} else {
					mInfoXLv.setPullLoadEnable(false);
				}
				refreshListView();
			} else
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}
	}

	/**
	 * Params are [remoteId, userId, content]. The target row is found before the post, and on
	 * success the reply count is incremented, the new reply is prepended, and adopted replies are
	 * moved to the front.
	 */
	private class InfoReplyPostAsyncTask extends AsyncTask<String, String, String> {

		ReplyApi replyApi = new ReplyApi();
		int pos = 0;
		String remoteId,userId,content;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {

			remoteId = params[0];
			userId = params[1];
			content = params[2];
			pos = getReplyPosition(remoteId);
			return replyApi.replyPost(remoteId, content, 3, userId);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			if (result.equals("Request Success")) {
				ReplyData data = replyApi.getReplyData();
				if (data != null) {
					mData4Show.get(pos).setReplyNum(
							mData4Show.get(pos).getReplyNum() + 1);
					mData4Show.get(pos).getReplyList().add(0, data);
				}
				List<ReplyData> tempRelpyDatas = mData4Show.get(pos).getReplyList();
				List<ReplyData> temp2 = new ArrayList<ReplyData>();
				// Each adopted reply is inserted at index 0 and the others are appended. Adopted
				// replies therefore lead in reverse order, and the rest keep their order. Example:
				// [A adopted, B, C adopted] gives [A], then [A,B], then [C,A,B].
				if (null != tempRelpyDatas && !tempRelpyDatas.isEmpty()) {
					for (ReplyData replyData : tempRelpyDatas) {
						if (replyData.getAdopted()) {
							temp2.add(0, replyData);
						} else {
							temp2.add(replyData);
						}
					}
					// Clearing and refilling keeps the same list object that the item and the
					// adapter already hold.
					mData4Show.get(pos).getReplyList().clear();
					mData4Show.get(pos).getReplyList().addAll(temp2);
				}
				// After a successful post the input is emptied, and the keyboard, reply bar and
				// emoji panel are hidden.
				mEditTextContent.setText("");
				hideKeyboard();
				mBottomReplyLL.setVisibility(View.GONE);

                emojiIconContainer.setVisibility(View.GONE);
			
				mAdapter.notifyDataSetChanged();
				Toast.makeText(BaseApplication.getInstance(), "评论成功",
						Toast.LENGTH_SHORT).show();
				
			} else
				Toast.makeText(BaseApplication.getInstance(), result,
						Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}
	}

	/**
	 * Linear search by remote id, skipping items whose id is null. If no id matches it returns 0,
	 * so the reply is applied to the first row.
	 */
	private int getReplyPosition(String remoteId) {
		for (int i = 0; i < mData4Show.size(); i++) {
			if ((mData4Show.get(i).getRemoteId() != null)
					&& mData4Show.get(i).getRemoteId().equals(remoteId)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Shows the empty placeholder with its tip text when mData4Show has no items, and hides it
	 * otherwise.
	 */
	private void refreshListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		if (mData4Show.size() == 0) {
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText(resourceString(R.string.content_empty_tips));
		} else {
			mEmptyContentRL.setVisibility(View.GONE);
		}
	}

	/**
	 * Stops the shared media player if it is playing. Any exception from the player is printed
	 * rather than propagated.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			if (BaseApplication.getMediaPlayer().isPlaying())
				BaseApplication.getMediaPlayer().stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mData4Show.clear();
		try {
			if (BaseApplication.getMediaPlayer().isPlaying())
				BaseApplication.getMediaPlayer().stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}    
	 /**
	  * Page 1 takes reslist indices 0 to 19 (ee_1 to ee_20) and page 2 takes index 20 to the end
	  * (ee_21 to ee_35). Each page appends a "delete_expression" cell, giving 21 and 16 cells. Any
	  * other page number gets only the delete cell.
	  */
	 private View getGridChildView(int i) {
	        View view = View.inflate(this, R.layout.expression_gridview, null);
	        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
	        List<String> list = new ArrayList<String>();
	        if (i == 1) {
	            List<String> list1 = reslist.subList(0, 20);
	            list.addAll(list1);
	        } else if (i == 2) {
	            list.addAll(reslist.subList(20, reslist.size()));
	        }
	        list.add("delete_expression");
	        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
	        gv.setAdapter(expressionAdapter);
	        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	                String filename = expressionAdapter.getItem(position);
	                try {
	                    if (filename != "delete_expression") { // 不是删除键，显示表情
	                        // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
	                        Class clz = Class.forName("com.mi.mobile.patient.hxutils.SmileUtils");
	                        Field field = clz.getField(filename);
	                        mEditTextContent.append(SmileUtils.getSmiledText(MineHelpActivity.this, (String) field.get(null)));
	                    } else { // 删除文字或者表情
	                        if (!TextUtils.isEmpty(mEditTextContent.getText())) {

	                            // Delete key handling. If the text between the last "[" before the
	                            // cursor and the cursor is a known emoji key, that whole span is
	                            // removed. Otherwise only the single character before the cursor
	                            // is removed. Example: with "ab[x]" and the cursor at 5, the "["
	                            // is at 2, so "[x]" is checked and, if it is a key, characters 2
	                            // to 5 are deleted.
	                            int selectionStart = mEditTextContent.getSelectionStart();// 获取光标的位置
	                            if (selectionStart > 0) {
	                                String body = mEditTextContent.getText().toString();
	                                String tempStr = body.substring(0, selectionStart);
	                                int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
	                                if (i != -1) {
	                                    CharSequence cs = tempStr.substring(i, selectionStart);
	                                    if (SmileUtils.containsKey(cs.toString()))
	                                        mEditTextContent.getEditableText().delete(i, selectionStart);
	                                    else
	                                        mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
	                                } else {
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
	  * Produces "ee_1" to "ee_" + getSum. For example, 35 gives 35 names, and 0 gives an empty
	  * list.
	  */
	 public List<String> getExpressionRes(int getSum ){  
	        List<String> reslist = new ArrayList<String>();  
	        for(int x= 1; x <= getSum ; x++){  
	            String filename = "ee_" + x ;  
	                
	            reslist.add(filename);   
	                
	        }  
	        return reslist;  
	          
	    } 
	 /**
	  * Skips hiding when softInputMode equals SOFT_INPUT_STATE_HIDDEN or when no view has focus.
	  * The ALWAYS_HIDDEN mode set in initData is a different value, so hiding still proceeds. It
	  * relies on manager, which initData sets.
	  */
	 private void hideKeyboard() {
	        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
	            if (getCurrentFocus() != null)
	                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        }
	    }
	/**
	 * Any result for request 101, whatever its resultCode, reloads the first page.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 101:
			new InfoGetAsyncTask().execute("", "0");
		}
	}
}
