/*
 * Shows one help post and its replies in a pull-to-refresh list, and lets the user reply, collect,
 * forward, copy or delete replies from a bottom bar, an input row with an emoji pager and popups.
 * onCreate wires the views, then InfoGetAsyncTask loads the post for the remote_id extra and on
 * success starts ReplyListGetAsyncTask, which rebuilds mData4Show as an empty placeholder at index
 * 0 followed by the replies. mInfoData and mData4Show are shared by the adapter, the bottom bar
 * and every background task, whose onPostExecute callbacks change them on the UI thread and then
 * refresh the views. Collect and forward changes go out to other screens as a
 * BROADCAST_UPDATE_HELP_REFRESH broadcast. A receiver for UPDATE_FORWARD_COUNT_ACTION raises the
 * forward count.
 */
package com.mi.mobile.patient.act.help;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.library.xlistview.XListView;
import com.mi.library.xlistview.XListView.IXListViewListener;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.forward.ForwardBean;
import com.mi.mobile.patient.act.forward.SelectFriendOrGroupActivity;
import com.mi.mobile.patient.fragments.adapter.ExpressionAdapter;
import com.mi.mobile.patient.fragments.adapter.ExpressionPagerAdapter;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.hxwidget.PasteEditText;
import com.mi.mobile.patient.presenter.api.HelpApi;
import com.mi.mobile.patient.presenter.api.OptionApi;
import com.mi.mobile.patient.presenter.api.ReplyApi;
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.presenter.data.HelpInfoData;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.service.ForwardPostAsyncTask;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.view.dialog.CommonSimpleDialog;
import com.mi.mobile.patient.view.dialog.WaitingDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IXListViewListener so that pull-to-refresh reloads the whole post and pull-to-load
 * appends the next page of replies.
 */
public class HelpInfoDetailActivity extends BaseActivity implements
	IXListViewListener {
    private XListView mInfoXLv;
    private HelpInfoDetailAdapter mAdapter;
    
    private RelativeLayout mBottomResaveRl;
    private RelativeLayout mBottomCollectRl;
    private RelativeLayout mBottomReplyRl;
    private TextView mBottomResaveTv;
    private TextView mBottomCollectTv;
    private TextView mBottomReplyTv;
    private ImageView mBottomResaveIv;
    private ImageView mBottomCollectIv;
    private ImageView mBottomReplyIv;
    private LinearLayout mBottomReplyLL;
    private PasteEditText mEditTextContent;
    private InputMethodManager manager;
    
    private Button buttonSend;
    private ImageView iv_emoticons_normal;
    private ImageView iv_emoticons_checked;
    private LinearLayout emojiIconContainer;
    private ViewPager expressionViewpager;
    /**
     * Emoji names ee_1 to ee_35 built by getExpressionRes; getGridChildView splits them across the
     * two pager pages.
     */
    private List<String> reslist;

    private TextView mTopTitleTv;
    private Button mTopBackBtn;

    /**
     * Id of the post being shown, read once in onCreate and sent with every detail, reply, delete
     * and collect request and every broadcast.
     */
    private String mRemoteId;

    /**
     * Stays null until the first detail request succeeds; click handlers check it before
     * collecting or forwarding, and a null server result is replaced by an empty HelpInfoData.
     */
    private HelpInfoData mInfoData;
    /**
     * Backing list of the adapter: index 0 is an empty ReplyData placeholder with no remote id,
     * and real replies follow from index 1.
     */
    private List<ReplyData> mData4Show = new ArrayList<ReplyData>();
    /**
     * Copied from the last reply page result so that resetListView can restore the pull-to-load
     * state later.
     */
    private boolean hasNextReplyPage = false;
    /**
     * Action this activity registers for in onCreate; each broadcast received adds one to the
     * forward count.
     */
    public final static String UPDATE_FORWARD_COUNT_ACTION = "update_helpinfo_forward_count";
    /**
     * Newest instance; onCreate finishes whichever activity is stored here before storing itself.
     */
    public static HelpInfoDetailActivity mHelpInfoDetailInstance=null;
    

    private OnItemClickListener onItemClick = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        	// Subtracts one because the XListView header occupies list position 0, so pos indexes
        	// mData4Show directly.
        	int pos = position -1;
            // pos 0 is the placeholder row, so only real replies open the reply box.
            if (pos > 0) {
                final ReplyData data = mData4Show.get(pos);
                if (data != null) {
                    // Reset first so that a reply without user data becomes a comment on the post
                    // instead of reusing the previous target.
                    mReplyUserId="";
                	String hintText = "";
                    if (data.getUserData() != null) {
                    	mReplyUserId = data.getUserData().getUserObjId();
                        hintText = "回复" + data.getUserData().getNick();
                    }
                	showCommentView(hintText);
				}
            }
        }
    };

    private OnItemLongClickListener onItemLongClick = new OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {

        	// Tourist mode returns true so the long press is consumed and no dialog appears.
        	if (BaseApplication.getInstance().isTouristLogonMode(HelpInfoDetailActivity.this, "")) {
    			return true;
    		}
        	
        	int pos = position - 1;
            if (pos > 0) {
                final ReplyData data = mData4Show.get(pos);
                if (data != null) {
                	mReplyUserId="";
                	final CommonSimpleDialog dialog = new CommonSimpleDialog(HelpInfoDetailActivity.this);
                	// The delete entry is added only when the reply is not adopted and its author
                	// id equals the logged-in user's id; copy is offered for every real reply.
                	if (data.getUserData() != null && !data.getAdopted()) {
                		mReplyUserId = data.getUserData().getUserObjId();
				         if (mReplyUserId.equals(PreferenceUtils.getInstance().getUserObjId())) {
				        	 dialog.setDeleteShow();
				        	 dialog.setDeleteClickListener(new OnClickListener() {
		         	            @Override
									public void onClick(View view) {
										// Passes the reply id, the type value 3 and the post id;
										// deleteReplyAsyncTask parses the second argument as an
										// int.
										new deleteReplyAsyncTask().execute(data.getRemoteId(),String.valueOf(3),mRemoteId);
										dialog.dismiss();
									}
		             		});
						}
					}
                	dialog.setCopyClickListener(new OnClickListener() {
                        @Override
						public void onClick(View view) {
                        	//实例化剪贴板
		     				ClipboardManager clipboard = (ClipboardManager)HelpInfoDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
		     				ClipData clip = ClipData.newPlainText("copy", data.getContent());
		     				clipboard.setPrimaryClip(clip);
		     				Toast.makeText(HelpInfoDetailActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
		     				dialog.dismiss();
						}
            		});
                	dialog.show();
                }
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Finishes the previous detail screen so at most the instance tracked in the static field
    	// stays open; the field is reassigned at the end of onCreate.
    	if(mHelpInfoDetailInstance !=null){
    		mHelpInfoDetailInstance.finish();
    	}
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_helpinfo_detail);
        UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "help_item_detail");
        
        mRemoteId = getIntent().getStringExtra("remote_id");

        findViews();
        setViews();
        // The first load; InfoGetAsyncTask starts the reply list request itself when it succeeds.
        new InfoGetAsyncTask().execute("0");

        IntentFilter filter = new IntentFilter(UPDATE_FORWARD_COUNT_ACTION);  
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(updateReceiver, filter);
        mHelpInfoDetailInstance  = this;
    }

    private void initData(){
    	// 35 names: the first page of the pager takes 20 and the second takes the other 15.
    	reslist = getExpressionRes(35);
        List<View> views = new ArrayList<View>();
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        views.add(gv1);
        views.add(gv2);
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
        manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        // Keeps the soft keyboard hidden when the screen opens; showCommentView shows it on
        // demand.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    private void findViews() {
    	mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
        mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);

        mInfoXLv = (XListView) findViewById(R.id.helpdetail_mlv);

        mBottomResaveRl = (RelativeLayout) findViewById(R.id.dynamic_detail_bottom_btn_1_rl);
        mBottomCollectRl = (RelativeLayout) findViewById(R.id.dynamic_detail_bottom_btn_2_rl);
        mBottomReplyRl = (RelativeLayout) findViewById(R.id.dynamic_detail_bottom_btn_3_rl);
        mBottomResaveTv = (TextView) findViewById(R.id.dynamic_detail_bottom_btn_1_tv);
        mBottomCollectTv = (TextView) findViewById(R.id.dynamic_detail_bottom_btn_2_tv);
        mBottomReplyTv = (TextView) findViewById(R.id.dynamic_detail_bottom_btn_3_tv);
        mBottomResaveIv = (ImageView) findViewById(R.id.dynamic_detail_bottom_btn_1_iv);
        mBottomCollectIv = (ImageView) findViewById(R.id.dynamic_detail_bottom_btn_2_iv);
        mBottomReplyIv = (ImageView) findViewById(R.id.dynamic_detail_bottom_btn_3_iv);

        mBottomReplyLL = (LinearLayout) findViewById(R.id.helpinfo_bottom_reply_ll);
        mEditTextContent = (PasteEditText) findViewById(R.id.et_sendmessage);
        buttonSend = (Button) findViewById(R.id.btn_send);
        emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
        expressionViewpager = (ViewPager) findViewById(R.id.vPager);
    }

    @SuppressLint("ClickableViewAccessibility")
	private void setViews() {

        mTopTitleTv.setText(resourceString(R.string.help_detail_title));
        mTopBackBtn.setOnClickListener(onClick);

        mBottomResaveRl.setOnClickListener(onClick);
        mBottomCollectRl.setOnClickListener(onClick);
        mBottomReplyRl.setOnClickListener(onClick);
        
        // Load-more stays off until a reply page reports that another page exists.
        mInfoXLv.setPullLoadEnable(false);
        mInfoXLv.setPullRefreshEnable(true);
        mInfoXLv.setXListViewListener(this);
        mInfoXLv.setOnItemClickListener(onItemClick);
        mInfoXLv.setOnItemLongClickListener(onItemLongClick);
        
        // Must run after findViews because it uses expressionViewpager and sets up the emoji
        // pages.
        initData();
        buttonSend.setOnClickListener(onClick);
        iv_emoticons_normal.setOnClickListener(onClick);
        iv_emoticons_checked.setOnClickListener(onClick);
        
        mEditTextContent.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
        
        mEditTextContent.setOnClickListener(new OnClickListener() {

			@Override  
			public void onClick(View v) {  
				// Tapping the text field switches back from the emoji panel to the keyboard by
				// hiding the panel and restoring the normal emoji icon.
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
				emojiIconContainer.setVisibility(View.GONE);
			}
		});
        
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
					
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			  
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
        // Any touch on the window collapses the reply row back to the bottom bar and hides the
        // keyboard and emoji panel; returning false lets the touch continue to the touched view.
        getWindow().getDecorView().setOnTouchListener(new OnTouchListener() {
        	@Override
			public boolean onTouch(View v, MotionEvent event) {
        		closeInputMethod(v);
        		mBottomReplyRl.setVisibility(View.VISIBLE);
    			mBottomReplyLL.setVisibility(View.GONE);
	    		emojiIconContainer.setVisibility(View.GONE);
				return false;
			}
		});
      
        // The list needs its own listener because its touches are handled by the list rather than
        // by the decor view listener above.
        mInfoXLv.setOnTouchListener(new OnTouchListener() {
        	@Override
			public boolean onTouch(View v, MotionEvent event) {
        		closeInputMethod(v);
        		mBottomReplyRl.setVisibility(View.VISIBLE);
    			mBottomReplyLL.setVisibility(View.GONE);
	    		emojiIconContainer.setVisibility(View.GONE);
				return false;
			}
		});
        
        
        
    }
    
    private OnClickListener onClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_navbar_back_btn: {
                	finish();
                }
                break;
                
                case R.id.iv_emoticons_normal: { // 点击显示表情框
                	iv_emoticons_normal.setVisibility(View.INVISIBLE);
    				iv_emoticons_checked.setVisibility(View.VISIBLE);
    				emojiIconContainer.setVisibility(View.VISIBLE);
    				// The keyboard is closed so that the emoji panel takes its place under the
    				// input row.
    				closeInputMethod(v);
                }
                break;
                
                case R.id.iv_emoticons_checked: { // 点击隐藏表情框
                	iv_emoticons_normal.setVisibility(View.VISIBLE);
    				iv_emoticons_checked.setVisibility(View.INVISIBLE);
    				emojiIconContainer.setVisibility(View.GONE);
    			}
    			break;
                
    			case R.id.btn_send:	//发送评论
    	        { 
    	        	if (BaseApplication.getInstance().isTouristLogonMode(HelpInfoDetailActivity.this, "")) {
    	    			return;
    	    		}
    	        	String content = mEditTextContent.getText().toString();
    	        	// Empty input only shows a toast; break leaves the switch without sending.
    	        	if(content == null || content.equals("")){
    	        		Toast.makeText(BaseApplication.getInstance(), "内容不能为空", Toast.LENGTH_SHORT).show();
    	        		break;
    	        	}
    	            // The reply target is whatever mReplyUserId holds at this moment, set by the
    	            // item click or cleared by the comment button.
    	            new InfoReplyPostAsyncTask().execute(content);
    	        }
                break;
                
				case R.id.dynamic_detail_bottom_btn_1_rl://点击评论
	            {
	            	if (BaseApplication.getInstance().isTouristLogonMode(HelpInfoDetailActivity.this, "")) {
	        			return;
	        		}
	            	UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "help_item_reply");
	            	// Cleared so that the bottom comment button always replies to the post itself,
	            	// not to a reply chosen earlier.
	            	mReplyUserId="";
	            	showCommentView("");
	            }
	               break;
               
                case R.id.dynamic_detail_bottom_btn_2_rl://点击收藏
                {
                	if (BaseApplication.getInstance().isTouristLogonMode(HelpInfoDetailActivity.this, "")) {
    	    			return;
    	    		}
                    if (mInfoData != null) {
                        // CollectAsyncTask reads isCollected itself to decide between adding and
                        // removing the collection.
                        new CollectAsyncTask().execute();
                    } else {
                        Toast.makeText(BaseApplication.getInstance(),
                                "获取信息失败", Toast.LENGTH_SHORT).show();
                    }
                }
                    break;
                case R.id.dynamic_detail_bottom_btn_3_rl:	//转发
                {
                	if (BaseApplication.getInstance().isTouristLogonMode(HelpInfoDetailActivity.this, "")) {
    	    			return;
    	    		}
                	UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "help_item_share");
                	closeInputMethod(v);
                    if (mInfoData != null) {
                        // The popup is anchored to the first bottom button but is shown at the
                        // bottom of the window, so the anchor only supplies the window token.
                        showForwardWindow(mBottomResaveRl);
                    } else {
                        Toast.makeText(BaseApplication.getInstance(),
                                "获取信息失败", Toast.LENGTH_SHORT).show();
                    }
                }
                    break;
                    

                default: {
                }
                    break;
            }
        }
    };
    
    
    
    /**
     * User id of the reply being answered; an empty string means the comment goes to the post.
     */
    private String mReplyUserId = "";
    private void showCommentView(String hintText){
    	
    	// When BaseApplication.isSameReply returns true for this post and target, the typed draft
    	// and hint are kept; otherwise the text is cleared and the hint replaced.
    	if(!BaseApplication.isSameReply(mRemoteId, mReplyUserId)){
    		mEditTextContent.setText("");
			if(hintText != null && !hintText.equals("")){
				mEditTextContent.setHint(hintText);
    		}
			else{
				mEditTextContent.setHint("");
			}
    	}

		mBottomReplyLL.setVisibility(View.VISIBLE);
		mBottomReplyLL.requestFocus();
		
		mEditTextContent.requestFocus();
		
		//投递到消息队列后再弹出软键盘
		mBottomReplyLL.post(new Runnable() {
            @Override
            public void run() {
            	InputMethodManager inputManager =
            	               (InputMethodManager)mEditTextContent.getContext().
            	               getSystemService(Context.INPUT_METHOD_SERVICE);
            	inputManager.showSoftInput(mEditTextContent, 0);
            }
        });
    }

    /**
     * Called after every reply list request, successful or not, so the refresh and load-more
     * indicators always stop.
     */
    private void onLoad() {
        mInfoXLv.stopRefresh();
        mInfoXLv.stopLoadMore();
        mInfoXLv.setRefreshTime(MSDateUtil.getCurrentDate());
    }

    @Override
    public void onRefresh() {
        new InfoGetAsyncTask().execute("0");
    }

    @Override
    public void onLoadMore() {
        // Uses the remote id of the last row as the paging cursor; type 2 tells
        // ReplyListGetAsyncTask to append instead of clearing.
        new ReplyListGetAsyncTask().execute(
        		mData4Show.get(mData4Show.size() - 1).getRemoteId(),
                "2");
    }

    /**
     * 刷新动态底下部分的显示
     */
    private void refreshBottomView() {
        // Runs only once mInfoData exists; each label shows its bare word when the count is 0 and
        // the word with the count in brackets otherwise, such as a reply count of 5 giving the
        // comment label with (5).
        if (mInfoData != null) {
            // The first button gets the reply icon and the reply count, and the third gets the
            // share icon and the forward count.
            mBottomResaveIv.setImageResource(R.drawable.icon_reply_38);
            mBottomReplyIv.setImageResource(R.drawable.icon_share_39);

            if (mInfoData.getReplyNum() == 0) {
                mBottomResaveTv.setText("评论");
            } else {
                mBottomResaveTv.setText("评论" + "(" + mInfoData.getReplyNum() + ")");
            }

            if (mInfoData.getCollectNum() == 0) {
                mBottomCollectTv.setText("收藏");
            } else {
                mBottomCollectTv
                        .setText("收藏" + "(" + mInfoData.getCollectNum() + ")");
            }

            if (mInfoData.getResaveNum() == 0) {
                mBottomReplyTv.setText("转发");
            } else {
                mBottomReplyTv
                        .setText("转发" + "(" + mInfoData.getResaveNum() + ")");
            }

            if (mInfoData.isCollected()) {
                mBottomCollectIv
                        .setImageResource(R.drawable.icon_collect_yes_48);
            } else {
                mBottomCollectIv
                        .setImageResource(R.drawable.icon_collect_no_48);
            }
        }
    }

    private void refreshListView() {
    	// The adapter is created once with references to mInfoData and mData4Show; later calls
    	// only notify it, so updates must change those same list objects.
    	if(mAdapter == null){
    		mAdapter = new HelpInfoDetailAdapter(this, mInfoData, mData4Show);
        	mInfoXLv.setAdapter(mAdapter);
    	}
    	else{
    		mAdapter.notifyDataSetChanged();
    	}
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Stops shared playback when the screen leaves the foreground; any exception from the
            // player is only printed.
            if (BaseApplication.getMediaPlayer().isPlaying()) {
                BaseApplication.getMediaPlayer().stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clears the shared list so that tasks finishing after destruction find no rows.
		mData4Show.clear();
		try {
            if (BaseApplication.getMediaPlayer().isPlaying()) {
                BaseApplication.getMediaPlayer().stop();
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		// Removes the receiver registered in onCreate.
		if(updateReceiver != null){  
	        unregisterReceiver(updateReceiver);  
	    } 
	}
	
	/**
	 * 获取表情的gridview的子view
	 */
	private View getGridChildView(int i) {
		// Builds one pager page: i equal to 1 takes names 0 to 19, i equal to 2 takes 20 to the
		// end, and both pages end with a delete key.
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
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class<?> clz = Class.forName("com.mi.mobile.patient.hxutils.SmileUtils");
						Field field = clz.getField(filename);
						mEditTextContent.append(SmileUtils.getSmiledText(HelpInfoDetailActivity.this, (String) field.get(null)));
					} else { // 删除文字或者表情
						// Delete works only when the text is non-empty and the cursor is after
						// position 0.
						if (!TextUtils.isEmpty(mEditTextContent.getText())) {
							int selectionStart = mEditTextContent.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = mEditTextContent.getText().toString().substring(0, selectionStart);
								// If the text between the last opening bracket and the cursor is a
								// known smiley key, that whole span is deleted; otherwise one
								// character before the cursor is removed. For example, cursor 7
								// and last bracket at 3 test characters 3 to 6.
								int i = body.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = body.substring(i, selectionStart);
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
					// Any failure, such as a name without a matching field, is only printed and
					// the input is left unchanged.
					e.printStackTrace();
				}
			}
		});
		return view;
	}
	
	/**
	 * Returns getSum names numbered from 1, so 35 gives ee_1 to ee_35.
	 */
	public List<String> getExpressionRes(int getSum ){
		List<String> reslist = new ArrayList<String>();
		for(int x=1;x<=getSum;x++){
            String filename = "ee_" + x;

            reslist.add(filename);
         }
         return reslist;    
    }
	
	private void showForwardWindow(View parent){
		// Focusable and outside-touchable, so a touch outside or the back key dismisses the popup,
		// and its dismiss listener restores the window alpha.
		final PopupWindow mPopuWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopuWindow.setAnimationStyle(R.style.custom_popupwindow_push_style);
		mPopuWindow.setOutsideTouchable(true);
		mPopuWindow.setFocusable(true);
		mPopuWindow.update();
		
		mPopuWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Restores full opacity that showForwardWindow lowered to 0.4 when showing the
				// popup.
				LayoutParams lp = getWindow().getAttributes();   
				lp.alpha = 1f;   
				getWindow().setAttributes(lp); 
			}
		});
		
		View view = LayoutInflater.from(this).inflate(R.layout.forward_item_popupwindows, null, false);
		// A tap on the popup's own background also dismisses it.
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopuWindow.dismiss();
			}
		});
		
		final Button dynamicBtn = (Button) view.findViewById(R.id.forward_item_dynamic);
        final Button groupBtn = (Button) view.findViewById(R.id.forward_item_group);
        final Button friendBtn = (Button) view.findViewById(R.id.forward_item_friend);
        final Button cancelBtn = (Button) view.findViewById(R.id.forward_item_cancel);
		/*
		 * 分享到动态
		 */
        dynamicBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showForwardDyn();
				 mPopuWindow.dismiss();
			}
		});
        /*
		 * 分享到群聊
		 */
        groupBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Group and friend forwarding differ only in selectType; both pass a ForwardBean
				// with the post id, title, content, help type and the small URL of the first file
				// when one exists.
				Intent intent = new Intent(HelpInfoDetailActivity.this, SelectFriendOrGroupActivity.class);
				intent.putExtra("selectType", ConstData.GROUP_TYPE);
				ForwardBean forwardBean = new ForwardBean();
				forwardBean.setId(mInfoData.getRemoteId());
				forwardBean.setTitle(mInfoData.getTitle());
				forwardBean.setContent(mInfoData.getContent());
				if(mInfoData.getFileList() != null && !mInfoData.getFileList().isEmpty()){
					forwardBean.setImg(mInfoData.getFileList().get(0).getSmallUrl());
				}
				forwardBean.setType(String.valueOf(ConstData.HELP_TYPE));
				Bundle bundle = new Bundle();
				bundle.putSerializable("forwardBean", forwardBean);
				intent.putExtras(bundle);
				HelpInfoDetailActivity.this.startActivity(intent);
				mPopuWindow.dismiss();
			}
		});
        
        /*
		 * 分享到好友
		 */
        friendBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HelpInfoDetailActivity.this, SelectFriendOrGroupActivity.class);
				intent.putExtra("selectType", ConstData.FRIEND_TYPE);
				ForwardBean forwardBean = new ForwardBean();
				forwardBean.setId(mInfoData.getRemoteId());
				forwardBean.setTitle(mInfoData.getTitle());
				forwardBean.setContent(mInfoData.getContent());
				if(mInfoData.getFileList() != null && !mInfoData.getFileList().isEmpty()){
					forwardBean.setImg(mInfoData.getFileList().get(0).getSmallUrl());
				}
				forwardBean.setType(String.valueOf(ConstData.HELP_TYPE));
				Bundle bundle = new Bundle();
				bundle.putSerializable("forwardBean", forwardBean);
				intent.putExtras(bundle);
				HelpInfoDetailActivity.this.startActivity(intent);
				mPopuWindow.dismiss();
			}
		});
        
        cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeInputMethod(v);
				mPopuWindow.dismiss();
			}
		});
		mPopuWindow.setContentView(view);
		
		ColorDrawable cd = new ColorDrawable(0x000000);
        mPopuWindow.setBackgroundDrawable(cd);
        mPopuWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is shown first and the window is dimmed afterwards; the dismiss listener
        // undoes the dimming.
        mPopuWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        LayoutParams lp = getWindow().getAttributes();   
        lp.alpha = 0.4f;   
        getWindow().setAttributes(lp); 
        mPopuWindow.update();
	}
	
	public void showForwardDyn() {
		// The dialog is shown before setContentView because its window content is replaced after
		// show.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window view = dlg.getWindow();
		view.setContentView(R.layout.act_forward);

		ImageView userPhotoId = (ImageView) view.findViewById(R.id.userPhotoId);
		TextView forwardTitleId = (TextView) view.findViewById(R.id.forwardTitleId);
		TextView forwardContentId = (TextView) view.findViewById(R.id.forwardContentId);
		final EditText forwardSayId = (EditText) view.findViewById(R.id.forwardSayId);

		TextView forwardCancel = (TextView) view.findViewById(R.id.forward_cancel);
		TextView forwardSend = (TextView) view.findViewById(R.id.forward_send);

		// Uses the first file's small image when the post has files, otherwise the launcher icon.
		if (mInfoData.getFileList() != null && mInfoData.getFileList().size() > 0) {
			imageLoader.displayImage(mInfoData.getFileList().get(0).getSmallUrl(), userPhotoId, DisplayImageOptionConfig.optionInfo(), new AnimateFirstDisplayListener());
		}else{
			userPhotoId.setImageResource(R.drawable.ic_launcher);
		}
		forwardTitleId.setText(mInfoData.getTitle());
		forwardContentId.setText(mInfoData.getContent());
		forwardSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The forward payload holds the user's comment, the help type, post id, first
				// image URL when present, title, content and isParse 1; a JSONException only drops
				// the remaining fields.
				JSONObject contJsonObject = new JSONObject();
		        try {
		        	contJsonObject.put("forwardContent", forwardSayId.getText().toString());
		        	contJsonObject.put("type", ConstData.HELP_TYPE);
		        	contJsonObject.put("id", mInfoData.getRemoteId());
		        	if(mInfoData.getFileList() !=null && mInfoData.getFileList().size()>0){
			        	contJsonObject.put("img", mInfoData.getFileList().get(0).getSmallUrl());
		        	}
		        	contJsonObject.put("title", mInfoData.getTitle());
		        	contJsonObject.put("content", mInfoData.getContent());
		        	contJsonObject.put("isParse", 1);
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
		        // ForwardPostAsyncTask gets the JSON text; the forward count itself changes only
		        // when an UPDATE_FORWARD_COUNT_ACTION broadcast arrives.
		        new ForwardPostAsyncTask(HelpInfoDetailActivity.this).execute(contJsonObject.toString());
				closeInputMethod(v);
				closeDialogDelay(dlg, 200);
				}
			});

		forwardCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeInputMethod(v);
				closeDialogDelay(dlg, 200);
				}
			});
		// Clearing these flags lets the dialog's EditText take focus and receive the soft
		// keyboard.
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		asyncInputMethodWindow(forwardSayId);
	}

    /**
     * Loads the post detail and then the first reply page; a loading dialog is shown from
     * onPreExecute until the detail result arrives.
     */
    private class InfoGetAsyncTask extends AsyncTask<String, String, String> {
        HelpApi infoApi = new HelpApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showDialog(resourceString(R.string.tips_loading));
        }

        @Override
        protected String doInBackground(String... params) {

            return infoApi.helpDetailGet(mRemoteId + "");
        }

        @Override
        protected void onPostExecute(String result) {
            dismissDialog();

            // Success is detected by comparing the result with the literal text Request Success;
            // any other result is shown to the user as a toast.
            if (result.equals("Request Success")) {
                mInfoData = infoApi.getDetailInfo();
                if (mInfoData == null) {
    				mInfoData = new HelpInfoData();
    			}
                refreshBottomView();

                // Empty lastId with type 0 requests the first page and makes onPostExecute clear
                // the list and re-add the placeholder.
                new ReplyListGetAsyncTask().execute("", "0");
            } else {
                Toast.makeText(getApplicationContext(), result,
                        Toast.LENGTH_SHORT).show();

                // A server code of 500 closes the screen instead of leaving an empty detail.
                if (infoApi.getResponseCode() == 500) {
                    finish();
                }
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Posts a reply of type 3 to the post, addressed to mReplyUserId, and merges the returned
     * reply into the list.
     */
    private class InfoReplyPostAsyncTask extends AsyncTask<String, String, String> {
        String content;
        ReplyApi replyApi = new ReplyApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showDialog(resourceString(R.string.tips_loading));
        }

        @Override
        protected String doInBackground(String... params) {
            content = params[0];
            return replyApi.replyPost(mRemoteId, content, 3, mReplyUserId);
        }

        @Override
        protected void onPostExecute(String result) {
            dismissDialog();

            if (result.equals("Request Success")) {
            	ReplyData data = replyApi.getReplyData();
            	if(data != null){
            		if(mInfoData!=null){
                		mInfoData.setReplyNum(mInfoData.getReplyNum() + 1);
                	}
                	// The new reply goes straight after the placeholder, and only when the list
                	// already has rows.
                	if(mData4Show.size() > 0){
                		mData4Show.add(1, data);
                	}
            	}
            	// Reorders rows: empty-id placeholders to the front, adopted replies to index 1,
            	// the rest in order. For example, placeholder, new N, adopted A, B becomes
            	// placeholder, A, N, B.
            	List<ReplyData> tempRelpyDatas = mData4Show;
            	List<ReplyData> temp2 = new ArrayList<ReplyData>();
            	if(tempRelpyDatas != null && !tempRelpyDatas.isEmpty()){
            		for(ReplyData replyData : tempRelpyDatas) {
            			if(StringUtil.isEmpty(replyData.getRemoteId())){//占位符
            				temp2.add(0, replyData);
            			}
            			else{
            				if(replyData.getAdopted()){//被采纳的回复
            					temp2.add(1, replyData);
            				}
            				else{
            					temp2.add(replyData);
            				}
            			}
            		}
            		
            		// The same list object is refilled because the adapter and mInfoData hold
            		// references to it.
            		mData4Show.clear();
            		mData4Show.addAll(temp2);
            	}
            	
            	// After a successful post the draft is cleared and the reply row, keyboard and
            	// emoji panel are collapsed back to the bottom bar.
            	closeInputMethod(mEditTextContent);
            	mEditTextContent.setText("");
            	mBottomReplyRl.setVisibility(View.VISIBLE);
        		mBottomReplyLL.setVisibility(View.GONE);
        		emojiIconContainer.setVisibility(View.GONE);
                refreshListView();
                Toast.makeText(BaseApplication.getInstance(), "评论成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Loads one reply page; params are the last remote id as cursor and the refresh type, where 0
     * and 1 replace the list and any other value appends.
     */
    private class ReplyListGetAsyncTask extends
            AsyncTask<String, String, String> {
        ReplyApi infoApi = new ReplyApi();
        int refreshType = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String lastId = params[0];
            refreshType = Integer.valueOf(params[1]);
            return infoApi.replyListGet(mRemoteId, lastId + "");
        }

        @Override
        protected void onPostExecute(String result) {
            // Stops the list indicators before checking the result, so a failed request does not
            // leave the spinner running.
            onLoad();

            if (result.equals("Request Success")) {
            	switch (refreshType) {
	                case 0:
	                case 1:
	                	// A fresh load clears the list and inserts the empty placeholder that
	                	// keeps index 0 for the post itself.
	                	mData4Show.clear();
	                	ReplyData data = new ReplyData();
                		mData4Show.add(data);
	                    break;
	            }
            	
                List<ReplyData> beans = infoApi.getReplys();
                if (beans != null && beans.size() > 0) {
                	for (int i = 0; i < beans.size(); i++) {
                		mData4Show.add(beans.get(i));
					}
                }
                
                // Gives mInfoData the same list object, so later changes to mData4Show also appear
                // in its reply list.
                mInfoData.setReplyList(mData4Show);
                hasNextReplyPage = infoApi.hasNextPage();

                // Load-more is enabled only while the server reports another page.
                if (infoApi.hasNextPage()) {
                    mInfoXLv.setPullLoadEnable(true);
                } else {
                    mInfoXLv.setPullLoadEnable(false);
                }

                refreshListView();

            } else {
                Toast.makeText(getApplicationContext(), result,
                        Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }
    }
    
    /**
     * Deletes one reply; params are the reply id, the numeric type and the parent post id.
     */
    private class deleteReplyAsyncTask extends AsyncTask<String, String, String> {
		ReplyApi replyApi = new ReplyApi();
		String replyId = null;
		String parentId = null;
		
		WaitingDialog dialog = null;
		
		@Override
		protected void onPreExecute() {
			// The waiting dialog is closed in onPostExecute for both success and failure.
			dialog = new WaitingDialog(HelpInfoDetailActivity.this, BaseApplication.getInstance().getResources().getString(R.string.waiting_dlg_loading_text));
			dialog.showDlg();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			replyId = params[0];
			parentId = params[2];
			return replyApi.deleteReply(replyId, Integer.parseInt(params[1]), parentId);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("Request Success")) {
				// Removes every row whose remote id matches, using the iterator so removal during
				// the loop is allowed; the placeholder never matches a non-empty id.
				for (Iterator<ReplyData> iterator = mData4Show.iterator(); iterator.hasNext();) {
					ReplyData replyData = iterator.next();
					if (replyId.equals(replyData.getRemoteId())) {
						iterator.remove();
					}
				}
				refreshListView();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			if (dialog != null) {
				dialog.closeDlg();
			}
			super.onPostExecute(result);
		}
    }


    /**
     * Toggles the collection state of the post: an already collected post is removed, otherwise it
     * is added.
     */
    private class CollectAsyncTask extends
            AsyncTask<String, String, String> {
        OptionApi infoApi = new OptionApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
        	// Reads isCollected here, before the request; the flag is flipped only in
        	// onPostExecute after success.
        	if (mInfoData.isCollected()) {
        		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "help_item_collection_cancel");
            	return infoApi.collectDelete(7,mInfoData.getRemoteId());
				
			}else{
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "help_item_collection");
				return infoApi.optionGet(mInfoData.getRemoteId(),2,7);
			}
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {
                Intent intent = new Intent("BROADCAST_UPDATE_HELP_REFRESH");
                intent.putExtra("remoteId", mRemoteId);
                // isCollected still holds the old value here, so a collected post loses one and
                // sends option_type 3, and an uncollected one gains one and sends option_type 2.
                if(mInfoData.isCollected()){
                	mInfoData.setCollectNum(mInfoData.getCollectNum()-1);
            		intent.putExtra("option_type", 3);//收藏减一
            	}
            	else{
            		mInfoData.setCollectNum(mInfoData.getCollectNum()+1);
            		intent.putExtra("option_type", 2);//收藏加一
            	}
                sendBroadcast(intent);
                
                // The flag is flipped after the broadcast so the branch above sees the state that
                // the request changed.
                mInfoData.setCollected(!mInfoData.isCollected());
                refreshBottomView();   
            } else {
                Toast.makeText(getApplicationContext(), result,
                        Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }
    }
    
    /**
     * Registered for UPDATE_FORWARD_COUNT_ACTION; each broadcast adds one forward, refreshes the
     * bar and passes option_type 1 on to listeners of BROADCAST_UPDATE_HELP_REFRESH.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context mContext, Intent intent) {
			mInfoData.setResaveNum(mInfoData.getResaveNum()+1);
			refreshBottomView();
			Intent intentResave = new Intent("BROADCAST_UPDATE_HELP_REFRESH");
			intentResave.putExtra("remoteId", mRemoteId);
			intentResave.putExtra("option_type", 1);
			sendBroadcast(intentResave);
		}
    };
    
    /**
     * Restores load-more from the stored hasNextReplyPage when isReply is true, and always turns
     * it off otherwise.
     */
    public void resetListView(boolean isReply){
    	if(isReply){
	        if (hasNextReplyPage) {
	            mInfoXLv.setPullLoadEnable(true);
	        } else {
	            mInfoXLv.setPullLoadEnable(false);
	        }
    	}
    	else{
    		mInfoXLv.setPullLoadEnable(false);
    	}
    }
    
}
