/*
 * Shows one user's contact card and the actions on it: adding them as a friend, opening a chat,
 * deleting them, editing the remark name, viewing their QR code and changing dynamic-feed
 * shielding. onCreate reads the target id from the intent, paints any cached profile at once, then
 * starts two background requests. The settings request (UserSettingInfoGetAsyncTask to
 * refreshBaseInfoUI) decides which rows are visible. The profile request (UserInfoGetAsyncTask to
 * setUserBaseInfo) fills in name, avatar and address. friendFlag, mUserDataInfo, mDynamicSetting
 * and isInfoCLosed are shared by these callbacks, the click handler and the popups. Deletion runs
 * through ExitGroupDialog, a broadcast back to this activity, and then DeleteFriendTask.
 */
package com.mi.mobile.patient.act.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.mi.library.roundimage.RoundedImageView;
import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.chat.ChatActivity;
import com.mi.mobile.patient.act.chat.ExitGroupDialog;
import com.mi.mobile.patient.act.chat.HXAlertDialog;
import com.mi.mobile.patient.act.dynamic.MineDynamicActivity;
import com.mi.mobile.patient.act.record.RecordListActivity;
import com.mi.mobile.patient.act.record.RecordOtherListActivity;
import com.mi.mobile.patient.common.PVImagePagerActivity;
import com.mi.mobile.patient.fragments.child.FriendFragment;
import com.mi.mobile.patient.hxdb.UserDao;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.presenter.api.ConfigApi;
import com.mi.mobile.patient.presenter.api.FriendApi;
import com.mi.mobile.patient.presenter.api.ModifyReNameApi;
import com.mi.mobile.patient.presenter.api.UserApi;
import com.mi.mobile.patient.presenter.data.ConfigData;
import com.mi.mobile.patient.presenter.data.DynamicSettingData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.presenter.data.UserFriendsData;
import com.mi.mobile.patient.service.GetUserFriendsTask;
import com.mi.mobile.patient.utils.QrcodeBitmapUtil;
import com.mi.mobile.patient.utils.RegexUtil;
import com.mi.mobile.patient.utils.ScreenUtils;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class ContactCardActivity extends BaseActivity {

	/**
	 * Set in onCreate only when a valid id arrives; a new card finishes the previous one, so at
	 * most one card stays open. showSelectWindow also uses it as the Context for the screen-size
	 * lookup.
	 */
	public static ContactCardActivity activityInstance = null;

	private LinearLayout mTopLayout ;
	private Button mTopBackBtn;
	private TextView mTopTitleTv;
	private ImageView mTopRightIv;
	private ProgressBar mTopRightPb;
	private LinearLayout mBottomLL ;
	private TextView mBottomTv ;
	private LinearLayout mPublicBtnLL;
	
	private RelativeLayout mContactTopRl;
	private RoundedImageView mHeaderIv;
	private TextView mNameTv;
	private TextView mAccountTv;
	private TextView mAddressTv;
	private TextView mRemarkTv;
	private RelativeLayout mRemarkRl;
	private RelativeLayout mDetailRl;
	private RelativeLayout mDynamicRl;
	private RelativeLayout mRecordRl;
	
	private TextView mBottomDeleteTv;
	private ScrollView mNormalSv;
	private ScrollView mPublicSv;
	private ImageView mPublicHeaderIv;
	private TextView mPublicNameTv;
	/**
	 * Used both as the broadcast action this activity registers for and as the confirmType handed
	 * to ExitGroupDialog, so the two must stay equal.
	 */
	public static String CONTACTCARD_DELETE_FRIEND_ACTION = "CONTACTCARD_DELETE_FRIEND_ACTION";
	private  String detailType;
	private String defaultTVStr;
	private DynamicSettingData mDynamicSetting;
	/**
	 * Request code for ContactDynamicSettingActivity; onActivityResult matches it by the literal
	 * 1010, so changing one means changing the other.
	 */
	public static int DYNAMIC_SETTING = 1010;
	/**
	 * Single click handler for every clickable view on the card; which branch runs is chosen by
	 * view id, and several branches also depend on friendFlag and tourist mode.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		// Shared by the branches below; the delete branch declares its own local intent instead.
		Intent intent = null;
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				finish();
				break;
			case R.id.common_nvbar_right_iv:
				showSelectWindow(mTopRightIv);
				break;
			case R.id.contactcard_top_rl:
				showQrcodeWindow(v);
				break;

			case R.id.contactcard_photo_iv:
				
				// Opens the full-screen viewer only when an avatar URL is known, passing it as a
				// one-element array with index 0.
				if(mUserDataInfo != null && !StringUtil.isEmpty(mUserDataInfo.getAvatar())){
					String[] urlsStrings = new String[1];
					urlsStrings[0] = mUserDataInfo.getAvatar();
					
				    intent = new Intent(ContactCardActivity.this,PVImagePagerActivity.class); 
				    intent.putExtra("image_urls", urlsStrings);
				    intent.putExtra("image_index", 0);
		
				    ContactCardActivity.this.startActivity( intent);
				}
				
				break;
			case R.id.contactcard_remarkname_rl:
				// Each write action first asks BaseApplication whether the user is in tourist mode
				// and does nothing if so.
				if(!BaseApplication.getInstance().isTouristLogonMode(ContactCardActivity.this, "")){
					showEditDialog();
				}
				break;
			case R.id.contactcard_detail_rl:
				intent = new Intent(ContactCardActivity.this,ContactCardDetailActivity.class); 
				intent.putExtra("userId", friendId); 
				startActivity(intent);
				break;
			case R.id.contactcard_dynamic_rl:
				intent = new Intent(ContactCardActivity.this,MineDynamicActivity.class); 
				intent.putExtra("userId", friendId); 
				startActivity(intent);
				break;
			case R.id.contactcard_record_rl:
				// friendFlag 2 means the card is the user's own, so their own record list opens;
				// anyone else gets the other-user list.
				if(friendFlag == 2){
					intent = new Intent(ContactCardActivity.this,RecordListActivity.class); 
					intent.putExtra("userId", friendId); 
					startActivity(intent);
				}else{
					intent = new Intent(ContactCardActivity.this,RecordOtherListActivity.class); 
					intent.putExtra("userId", friendId); 
					startActivity(intent);
				}

				break;
			case R.id.contactcard_bottom_ll:
				if(!BaseApplication.getInstance().isTouristLogonMode(ContactCardActivity.this, "")){
					// The same bottom bar means "add" for a stranger and "chat" for a friend; for
					// friendFlag 2 it is hidden by refreshBottomLL, so no branch is needed. In the
					// chat branch the card is finished before the chat opens, so back does not
					// return here.
					if (friendFlag == 0) {
						UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "friend_add");

						addContact();

					} else if (friendFlag == 1) {
						UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "chat_single");
	
						finish() ;
						startActivity(new Intent(ContactCardActivity.this, ChatActivity.class).putExtra("userId", friendId));
					}	
				}

				break;
			case R.id.contactcard_bottom_delete_tv:
				if(!BaseApplication.getInstance().isTouristLogonMode(ContactCardActivity.this, "")){
					UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "friend_remove");
					// delete
					Intent intent = new Intent(ContactCardActivity.this, ExitGroupDialog.class);
					// ExitGroupDialog receives the id and the action string; the reply arrives
					// through deleteFriendRecevier, not through onActivityResult.
					intent.putExtra("deleteToast", getString(R.string.delete_friend_hint));
					intent.putExtra("deleteConfirm", getString(R.string.delete));
					intent.putExtra("hxId", friendId);
					intent.putExtra("confirmType", CONTACTCARD_DELETE_FRIEND_ACTION);
					startActivityForResult(intent, 0);
				}

				break;
			case R.id.contactcard_public_bottom_ll:
				if(!BaseApplication.getInstance().isTouristLogonMode(ContactCardActivity.this, "")){
					UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "chat_single");

					finish() ;
					startActivity(new Intent(ContactCardActivity.this, ChatActivity.class).putExtra("userId", friendId));
				}

				break;
			default:
				break;
			}
		}
	};
	private ProgressDialog progressDialog;
	private UserData mUserDataInfo;
	private String friendId;
	private int friendFlag = 0;// 0 未添加过 1 已添加过 2 自己
	/**
	 * Set by refreshBaseInfoUI when the user has hidden their info; setUserBaseInfo reads it to
	 * keep the address row showing the hidden text.
	 */
	private boolean isInfoCLosed = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Finishing the older instance before super.onCreate keeps only one card in the stack.
		if(activityInstance != null){
			activityInstance.finish();
		}
		
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.act_contactcard);
		
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "friend_paper");

		// Registered before the id check, so onDestroy can always unregister it, even when the
		// activity finishes at once for a missing id.
		IntentFilter deleteFilter = new IntentFilter(CONTACTCARD_DELETE_FRIEND_ACTION);
		registerReceiver(deleteFriendRecevier, deleteFilter);

		// The card needs the "key" extra; with no id it shows an error toast and finishes without
		// building any views.
		friendId = getIntent().getStringExtra("key");
		detailType = getIntent().getStringExtra("detailType");	
		if (TextUtils.isEmpty(friendId)) {
			Toast.makeText(getApplicationContext(), "获取用户信息失败", Toast.LENGTH_SHORT)
					.show();
			finish();
		} else {
			activityInstance = this;
			findViews();
			setViews();
			// This fixed id is the public account; it gets its own static layout and skips both
			// network requests.
			if (friendId.equalsIgnoreCase("BYB_GZH_1")) {
				
				mNormalSv.setVisibility(View.GONE);
				mPublicSv.setVisibility(View.VISIBLE);
				refreshPublicNoUI();
				
			} else {
				// 界面刷新逻辑

				mNormalSv.setVisibility(View.VISIBLE);
				mPublicSv.setVisibility(View.GONE);
				// Fills the card from the cached profile map straight away so it is not blank
				// while the request runs; the request result replaces it later.
				UserData user = BaseApplication.getNickPhotoUserByKey(friendId);
				if (user != null) {
					
					mUserDataInfo = user;
					setUserBaseInfo(user, null);
				}
				
				// friendFlag is set here from local data and set again in setUserBaseInfo and
				// refreshBaseInfoUI; each sets it the same way from the same checks.
				if (PreferenceUtils.getInstance().getUserObjId()
						.equals(friendId)) {
					friendFlag = 2;
					mDynamicRl.setVisibility(View.VISIBLE);
				}

				if (!BaseApplication.getInstance().getContactList()
						.containsKey(friendId)) {
				} else {
					friendFlag = 1;
					mRemarkRl.setVisibility(View.VISIBLE);
				}
				

				
		        // onCreate is on the main thread, so runOnUiThread runs this Runnable at once and
		        // the task starts here, before the profile task.
		        runOnUiThread(new Runnable() {
		            public void run() {

		                new UserSettingInfoGetAsyncTask()
		                        .execute();
		            }
		        });
				
		        
		        // The second argument "CONTACTCARD" is passed through to UserApi.userInfoGet
		        // unchanged.
		        runOnUiThread(new Runnable() {
		            public void run() {
               

		                new UserInfoGetAsyncTask()
		                        .execute(friendId,"CONTACTCARD");
		            }
		        });

			}
		}

	}
	
	/**
	 * Binds every view field used by the other methods; it must run before setViews and before any
	 * refresh method.
	 */
	private void findViews(){
		mTopLayout =  (LinearLayout) findViewById(R.id.common_navbar_rl);
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopRightIv = (ImageView) findViewById(R.id.common_nvbar_right_iv);
		mTopRightPb = (ProgressBar) findViewById(R.id.common_progressBar);
		mBottomLL = (LinearLayout) findViewById(R.id.contactcard_bottom_ll);
		mBottomTv = (TextView) findViewById(R.id.contactcard_bottom_tv);
		mBottomDeleteTv = (TextView) findViewById(R.id.contactcard_bottom_delete_tv);

		mHeaderIv = (RoundedImageView) findViewById(R.id.contactcard_photo_iv);
		mAccountTv = (TextView) findViewById(R.id.contactcard_top_account_tv);
		mNameTv = (TextView) findViewById(R.id.contactcard_top_nick_tv);
		mContactTopRl = (RelativeLayout) findViewById(R.id.contactcard_top_rl);
		mAddressTv = (TextView) findViewById(R.id.contactcard_address_tv);
		mRemarkTv = (TextView) findViewById(R.id.contactcard_remark_tv);
		mRemarkRl = (RelativeLayout) findViewById(R.id.contactcard_remarkname_rl);
		mDetailRl = (RelativeLayout) findViewById(R.id.contactcard_detail_rl);
		mDynamicRl = (RelativeLayout) findViewById(R.id.contactcard_dynamic_rl);
		mRecordRl = (RelativeLayout) findViewById(R.id.contactcard_record_rl);
		mNormalSv = (ScrollView) findViewById(R.id.contactcard_normal_sv);
		mPublicSv = (ScrollView) findViewById(R.id.contactcard_public_sv);
		mPublicHeaderIv = (RoundedImageView) findViewById(R.id.contactcard_public_photo_iv);
		mPublicNameTv = (TextView) findViewById(R.id.contactcard_public_top_nick_tv);
		mPublicBtnLL = (LinearLayout) findViewById(R.id.contactcard_public_bottom_ll);
		
	}
	
	private void setViews(){
		mTopBackBtn.setOnClickListener(onClick);
		mTopTitleTv.setText(resourceString(R.string.contactcard_title));
		mTopRightIv.setOnClickListener(onClick);
		// The progress bar stays visible until UserSettingInfoGetAsyncTask finishes, whether that
		// request succeeds or fails.
		mTopRightPb.setVisibility(View.VISIBLE);
		
		mBottomLL.setOnClickListener(onClick);
		mHeaderIv.setOnClickListener(onClick);
		mBottomDeleteTv.setOnClickListener(onClick);
		mRemarkRl.setOnClickListener(onClick);
		
		mDynamicRl.setOnClickListener(onClick);
		// The dynamic row starts hidden and is shown only once ownership or the shield setting is
		// known.
		mDynamicRl.setVisibility(View.GONE);
		
		mRecordRl.setOnClickListener(onClick);
	}
	
	/**
	 * The public account has no settings or friend actions, so the menu icon and the progress bar
	 * are both hidden here.
	 */
	private void refreshPublicNoUI(){
		
		mPublicNameTv.setText(ConstData.PUBLIC_NO_NICK);
		mPublicHeaderIv.setImageResource(R.drawable.icon_chat_byb);
		mPublicBtnLL.setOnClickListener(onClick);
		
		mTopRightIv.setVisibility(View.GONE);
		mTopRightPb.setVisibility(View.GONE);
	}
	
	/**
	 * Called only after mDynamicSetting has been assigned, because the non-self branch reads it
	 * straight away.
	 */
	private void refreshBaseInfoUI(ConfigData data){

		// For the user's own card every row is shown and the settings menu is hidden, whatever the
		// config says.
		if(PreferenceUtils.getInstance().getUserObjId()
				.equals(friendId)){
			
			friendFlag = 2;
			mDynamicRl.setVisibility(View.VISIBLE);
			mDetailRl.setVisibility(View.VISIBLE);
			mRecordRl.setVisibility(View.VISIBLE);
			mTopRightIv.setVisibility(View.GONE);
			
		}else{
			
			mTopRightIv.setVisibility(View.VISIBLE);
			
			// When the shieldFriend setting is true, the friend's dynamic feed row is hidden.
			if(mDynamicSetting.getShieldFriend()){
				
				mDynamicRl.setVisibility(View.GONE);
				
			}else{
				
				mDynamicRl.setVisibility(View.VISIBLE);
			}
			
			// A value of 1 from getInfoOpen hides the detail row and replaces the address with the
			// hidden text; the same value 1 from getRecordOpen hides the record row.
			if(data.getInfoOpen() == 1){
				isInfoCLosed = true;
				mAddressTv.setText("保密");
				mDetailRl.setVisibility(View.GONE);
				
			}else{
				mDetailRl.setVisibility(View.VISIBLE);
			}
			
			if(data.getRecordOpen() == 1){
				mRecordRl.setVisibility(View.GONE);
			}else{
				mRecordRl.setVisibility(View.VISIBLE);
			}
		
		}		
	}
	// 刷新底部UI逻辑
	private void refreshBottomLL() {

		// Picks the bottom bar from friendFlag. When the card was opened with detailType
		// "NEWFRIEND_MSG", the add button and the delete link are both left out.
		if (friendFlag == 0) {
			// 刷新“添加好友”
			if("NEWFRIEND_MSG".equals(detailType)){
				mBottomLL.setVisibility(View.GONE);
			}else{
				mBottomTv.setText(getResources().getString(R.string.contactcard_add_friend));
				mBottomLL.setVisibility(View.VISIBLE);
			}

		} else if (friendFlag == 1) {
			// 刷新一般的“发送消息”
			mBottomTv.setText(getResources().getString(R.string.contactcard_send_message));
			mBottomLL.setVisibility(View.VISIBLE);
			// The delete link is only ever made visible here; nothing in this class hides it
			// again.
			if(!"NEWFRIEND_MSG".equals(detailType)){
				mBottomDeleteTv.setVisibility(View.VISIBLE);
			}

		} else {
			// 自己不显示底部按钮
			mBottomLL.setVisibility(View.GONE);
		}
	}

	/**
	 * Guards against adding yourself or an existing contact by showing HXAlertDialog with the
	 * matching message; otherwise it shows a modal progress dialog that AddFriendAsyncTask later
	 * dismisses.
	 */
	public void addContact() {

		// Compares against BaseApplication's account, not PreferenceUtils' user id, which is what
		// the other self checks in this class use.
		if (BaseApplication.getInstance().getAccount().equals(friendId)) {
			String str = getResources().getString(R.string.not_add_myself);
			startActivity(new Intent(this, HXAlertDialog.class).putExtra(
					"msg", str));
			return;
		}

		if (BaseApplication.getInstance().getContactList().containsKey(friendId)) {
			String strin = getResources()
					.getString(R.string.This_user_is_already_your_friend);
			startActivity(new Intent(this, HXAlertDialog.class).putExtra(
					"msg", strin));
			return;
		}

		progressDialog = new ProgressDialog(this);
		String stri = getResources().getString(R.string.Is_sending_a_request);
		progressDialog.setMessage(stri);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		new AddFriendAsyncTask().execute();
		
	}

	/**
	 * 设置用户的基本信息
	 * 
	 * @param mUserData
	 */
	private void setUserBaseInfo(UserData mUserData,String remarkName) {
		// With a null user nothing is painted, but refreshBottomLL at the end still runs.
		if (mUserData != null) {
			
			 // Name priority: an explicit remarkName wins, then the remark stored in the friend
			 // cache, then the nick. With a remark, the nick moves to the second line as
			 // "昵称：nick". If both the remark and the nick are empty, the name text is left as it
			 // was.
			 if (!StringUtil.isEmpty(remarkName)) {
				 mNameTv.setText(remarkName);
				 mAccountTv.setText("昵称："+mUserData.getNick());
				 mAccountTv.setVisibility(View.VISIBLE);
				 mRemarkTv.setText(remarkName);
			}else if (!StringUtil.isEmpty(mUserData.getNick())) {
				UserFriendsData friend = BaseApplication.getFriendByKey(mUserData.getUserObjId());
				if(friend != null && !StringUtil.isEmpty(friend.getRemarkName())){
					 mNameTv.setText(friend.getRemarkName());
					 mAccountTv.setText("昵称："+mUserData.getNick());
					 mAccountTv.setVisibility(View.VISIBLE);
					 mRemarkTv.setText(friend.getRemarkName());
					
				}else{
					mRemarkTv.setText(resourceString(R.string.search_un_choice));
					mNameTv.setText(mUserData.getNick());
					mAccountTv.setVisibility(View.GONE);
				}
			}

			// Sex 1 selects the female icon and any other value the male icon. Bounds must be set
			// because setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws nothing
			// without them.
			Drawable drawable =getResources().getDrawable(R.drawable.sex_icon_male);
			if(mUserData.getSex() == 1){
				drawable =getResources().getDrawable(R.drawable.sex_icon_female);
			}

			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mNameTv.setCompoundDrawables(null, null, drawable, null);  
			
			// Prefers the bitmap already held in BaseApplication.photoHm for this URL and only
			// falls back to ImageLoader on a miss.
			if (!StringUtil.isEmpty(mUserData.getAvatar())) {
			
				Bitmap bitmap = BaseApplication.photoHm.get(mUserData.getAvatar());
				if (bitmap != null) {
					mHeaderIv.setImageBitmap(bitmap);
				} else {
	
					imageLoader.displayImage(mUserData.getAvatar(), mHeaderIv, DisplayImageOptionConfig.optionInfoImage(R.drawable.default_avatar),new HeaderFirstDisplayListener());
				}
			}
			
			// Builds the address only when a district is known and info is not hidden. For
			// example, province "P", city "C" and district "D" give "P C D"; with district "C" it
			// gives "P C"; with no province it gives "C D".
			if(!isInfoCLosed && !StringUtil.isEmpty(mUserData.getDistrict())){
				String region;
				if(StringUtil.isEmpty(mUserData.getProvince())){
					region = mUserData.getCity();
				}else{
					region = new StringBuilder(String.valueOf(mUserData.getProvince())).append(" ").append(mUserData.getCity()).toString();
				}
				if(mUserData.getCity().equals(mUserData.getDistrict())){
					mAddressTv.setText(region);
				}else{
					mAddressTv.setText(new StringBuilder(String.valueOf(region)).append(" ").append(mUserData.getDistrict()).toString());
				}
			}
			
			
			
			if (!StringUtil.isEmpty(mUserData.getAvatar())) {
				
				Bitmap bitmap = BaseApplication.photoHm.get(mUserData.getAvatar());
				if (bitmap != null) {
					mHeaderIv.setImageBitmap(bitmap);
				} else {
	
					imageLoader.displayImage(mUserData.getAvatar(), mHeaderIv, DisplayImageOptionConfig.optionInfoImage(R.drawable.default_avatar),new AnimateFirstDisplayListener());
				}
			}

			// Recomputes friendFlag from the contact list and own id so the bottom bar matches the
			// latest profile; a stranger keeps the flag it already had.
			if (BaseApplication.getInstance().getContactList().containsKey(friendId)) {
				friendFlag = 1;// 已添加
				mRemarkRl.setVisibility(View.VISIBLE);
			} else if (friendId.equals(PreferenceUtils.getInstance()
					.getUserObjId())) {
				friendFlag = 2;// 自己
			} 

			// The QR popup and detail listeners are attached only once a user object exists,
			// because showQrcodeWindow reads that user's fields.
			mContactTopRl.setOnClickListener(onClick);
			mDetailRl.setOnClickListener(onClick);
		
		}
		// Runs for every call, including with a null user, so the bottom bar always reflects the
		// current friendFlag.
		refreshBottomLL();

	}

	/**
	 * 删除好友
	 * 
	 */
	private void deleteFriend(String hxId) {
		// The progress dialog is reused if addContact already created one and is dismissed by
		// DeleteFriendTask's callbacks.
		if (!StringUtil.isEmpty(hxId)) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			}
			progressDialog.setMessage(resourceString(R.string.is_delete_friend));
			progressDialog.show();
			new DeleteFriendTask().execute("deleteHx", hxId);
		} else {
			// With an empty id there is nothing to delete, so the card closes and the friend list
			// is told to refresh anyway.
			Toast.makeText(this, "删除成功,hxId为空", 0).show();
			finish();
			Intent intent = new Intent(FriendFragment.REFRESH_FRIEND_LIST_ACTION);
			sendBroadcast(intent);
		}

	}

	/**
	 * Receives the confirmation broadcast. A missing hxId extra shows a failure toast and
	 * refreshes the friend list; otherwise deleteFriend starts the removal.
	 */
	private BroadcastReceiver deleteFriendRecevier = new BroadcastReceiver() {
		@Override
		public void onReceive(Context content, Intent intent) {

			String action = intent.getAction();
			if (action.equals(CONTACTCARD_DELETE_FRIEND_ACTION)) {
				if (StringUtil.isEmpty(intent.getStringExtra("hxId"))) {
					Toast.makeText(ContactCardActivity.this, "删除失败，请稍后再试",
							Toast.LENGTH_SHORT).show();

					Intent intentRefresh = new Intent(FriendFragment.REFRESH_FRIEND_LIST_ACTION);
					sendBroadcast(intentRefresh);
				} else {
					deleteFriend(intent.getStringExtra("hxId"));
				}
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the registerReceiver call in onCreate.
		if (deleteFriendRecevier != null) {
			unregisterReceiver(deleteFriendRecevier);
		}

	}

	/**
	 * doInBackground always stores and returns the same string, so onPostExecute takes the first
	 * branch and the real request runs on a plain thread started there.
	 */
	private class AddFriendAsyncTask extends AsyncTask<String, String, String> {
		String resultStr = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			resultStr = "Request Success";
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			String s = "";
			// The thread below sends the request through EMContactManager and reports back with
			// runOnUiThread, because toasts and the progress dialog must be touched on the main
			// thread.
			if (result.equals(resultStr)) {
				new Thread(new Runnable() {
					public void run() {
						try {
							String s1 = getResources().getString(
									R.string.Add_a_friend);
							// The request message carries the current user's nick, avatar and a
							// reason text. If their profile is not in the cache, the message is an
							// empty JSON object.
							JSONObject jsonObj = new JSONObject();
							UserData nickUser = BaseApplication
									.getNickPhotoObjHM().get(
											PreferenceUtils.getInstance().getAccount());
							
							 if(nickUser != null) {
								 jsonObj.put(
											"reason",
											ContactCardActivity.this
													.getResources().getString(
															R.string.Add_a_friend));
								jsonObj.put("nick", nickUser
										.getNick());
								jsonObj.put("avatar",
										nickUser.getAvatar());
							 }

							
							String s = jsonObj.toString();
							EMContactManager.getInstance().addContact(friendId,
									s);
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									String s2 = getResources().getString(
											R.string.send_successful);
									Toast.makeText(getApplicationContext(), s2,
											Toast.LENGTH_SHORT).show();
								}
							});
						} catch (final Exception e) {
							// Any exception dismisses the dialog and appends the exception message
							// to the failure text.
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									String s3 = getResources()
											.getString(
													R.string.Request_add_buddy_failure);
									Toast.makeText(getApplicationContext(),
											s3 + e.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
			} else {
				progressDialog.dismiss();
				s += result;
				Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT)
						.show();
			}

			super.onPostExecute(result);

		}

	}

	/**
	 * 删除好友服务
	 * 
	 */
	private class DeleteFriendTask extends AsyncTask<String, String, String> {
		/**
		 * One class serves two steps chosen by params[0]: "deleteHx" removes the chat contact
		 * locally and remotely, and "deleteByb" tells the app server through FriendApi.
		 */
		String resultStr = "";

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(final String... params) {

			if ("deleteHx".equals(params[0])) {
				// The chat-contact removal runs on its own thread. Looper.prepare gives that
				// thread a message queue, and Looper.loop at the end keeps it running that queue.
				new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						try {
							// Order matters: remove the remote contact first, then the local
							// database row and the in-memory contact list, so a failure leaves the
							// local state unchanged.
							EMContactManager.getInstance().deleteContact(params[1]);
							// remove user from memory and database
							UserDao dao = new UserDao(
									BaseApplication.getInstance());
							dao.deleteContact(params[1]);
							BaseApplication.getInstance().getContactList()
									.remove(params[1]);
							runOnUiThread(new Runnable() {
								public void run() {
									// Only after the chat-side removal succeeds does a second task
									// run with "deleteByb"; the card then finishes and broadcasts
									// a friend-list refresh.
									new DeleteFriendTask().execute("deleteByb",
											params[1]);
									progressDialog.dismiss();
									Intent intent = new Intent(FriendFragment.REFRESH_FRIEND_LIST_ACTION);
									sendBroadcast(intent);

									finish();
									Toast.makeText(ContactCardActivity.this,
											"删除成功", 0).show();
								}
							});
						} catch (final Exception e) {
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(ContactCardActivity.this,
											"删除失败" + e.getMessage(), 0).show();
								}
							});

						}
						Looper.loop();
					}
				}).start();
			} else if ("deleteByb".equals(params[0])) {
				// The server call's return value is not checked; this step always reports "Request
				// Success".
				FriendApi friendApi = new FriendApi();
				friendApi.friendOptionGet(params[1], "delete");
			}

			resultStr = "Request Success";
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * 异步服务(好友基本信息)
	 */
	private class UserInfoGetAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * The UserApi instance is kept so onPostExecute can read the parsed user with getUserData
		 * after the request returns.
		 */
		UserApi restApi = new UserApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			return restApi.userInfoGet(params[0],params[1]);
		}

		@Override
		protected void onPostExecute(String result) {

			// Only the exact string "Request Success" counts as success; any other returned string
			// is shown to the user as the error text.
			if (result.equals("Request Success")) {

				UserData detailUserData = restApi.getUserData();
				mUserDataInfo = detailUserData;
				setUserBaseInfo(detailUserData,null);
			} else {
				Toast.makeText(BaseApplication.getInstance(), result,
						Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);

		}

	}
	/**
	 * Loads the other user's privacy config and dynamic-feed shield settings; the result drives
	 * which rows are visible.
	 */
	private class UserSettingInfoGetAsyncTask extends AsyncTask<String, String, String> {
		ConfigApi restApi = new ConfigApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			return restApi.otherConfigInfoGet(friendId);
		}

		@Override
		protected void onPostExecute(String result) {

			// mDynamicSetting must be assigned before refreshBaseInfoUI, which reads it for
			// non-self cards.
			if (result.equals("Request Success")) {
				ConfigData data = restApi.getConfigData();
				mDynamicSetting = restApi.getmDynamicSetting();
				refreshBaseInfoUI(data);
			} else {
				Toast.makeText(BaseApplication.getInstance(), result,
						Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
			// Hidden on both success and failure, so the loading indicator never stays up.
			mTopRightPb.setVisibility(View.GONE);

		}

	}

	/**
	 * Builds a centred popup with the user's avatar, name and a QR bitmap, and dims the activity
	 * window to alpha 0.4 while it is open.
	 */
	private void showQrcodeWindow(View parent) {

		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "friend_QRCode");

		final PopupWindow mPopuWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	    //设置动画
		mPopuWindow.setAnimationStyle(R.style.custom_popupwindow_style);
		
	    // 点击外边的view，消失popupwindow
	    mPopuWindow.setOutsideTouchable(true); 
	    mPopuWindow.setFocusable(true); 
	    mPopuWindow.update();

	    // Restores full window alpha on every dismissal, whether from tapping outside or tapping
	    // the content.
	    mPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow()
						.getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				
			}
		});
	    
	    //设置点击任意区域消失

		LinearLayout contenView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.act_person_code, null, false);
		contenView.setOnClickListener(new View.OnClickListener() {  
	           public void onClick(View v) {  
	       		mPopuWindow.dismiss();  
	           }  
	     });  
		
		contenView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.album_fade_in));
		
		// Prefers the cached profile and falls back to the one loaded by UserInfoGetAsyncTask; the
		// click listener that leads here is attached only after setUserBaseInfo received a
		// non-null user.
		UserData mUserData = BaseApplication.getNickPhotoUserByKey(friendId);
		if (mUserData == null) {
			mUserData = mUserDataInfo;
		}

		String accountS = mUserData.getMobile(); 
		String nickStr = new StringBuilder(String.valueOf(mUserData.getNick())).toString();
		String mPhotoStr = new StringBuilder(String.valueOf(mUserData.getAvatar())).toString();
		String hxId = mUserData.getUserObjId();
		
		RoundedImageView mHeaderIv = (RoundedImageView) contenView.findViewById(R.id.qrcode_photo_iv);
		TextView mNameTv = (TextView) contenView.findViewById(R.id.qrcode_nick_tv);
		ImageView mCodeIv =(ImageView)contenView.findViewById(R.id.qrcode_code_iv);
		if(StringUtil.isEmpty(nickStr)){
			mNameTv.setText(UserUtils.getUserRemarkName(accountS, mUserData.getUserObjId()));
		}else{
			mNameTv.setText(UserUtils.getUserRemarkName(nickStr, mUserData.getUserObjId()));
		}
		imageLoader.displayImage(mPhotoStr, mHeaderIv,DisplayImageOptionConfig.optionInfoImage(R.drawable.default_avatar),new AnimateFirstDisplayListener());
	
		QrcodeBitmapUtil qrcodeUtil = new QrcodeBitmapUtil();
		// The QR code encodes the user's object id; if generation returns null, the image view
		// keeps its layout default.
		Bitmap qrBitmap = qrcodeUtil.generateCodeView(hxId,"1",this);
		if(qrBitmap != null){
			mCodeIv.setImageBitmap(qrBitmap);
		}
		
		mPopuWindow.setContentView(contenView);
		// A background drawable is set so that setOutsideTouchable can dismiss the popup on
		// outside taps.
		ColorDrawable cd = new ColorDrawable(0);
		mPopuWindow.setBackgroundDrawable(cd);

		mPopuWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);

		mPopuWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mPopuWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		
		getWindow().setAttributes(lp);	

	    mPopuWindow.update();																									
	}
	
    
	
	
	private void showEditDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(
				this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alert_edit_dialog);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		final EditText tv_content1 = (EditText) window.findViewById(R.id.tv_content1);
		// The current remark text becomes both the starting input and the value used to detect "no
		// change".
		defaultTVStr = mRemarkTv.getText().toString();
		//设置输入的最大长度
        InputFilter[] filters = new InputFilter[1];
        // Typing is capped at 6 characters, and the confirm step then checks the character set.
        filters[0] = new InputFilter.LengthFilter(6);
        tv_content1.setFilters(filters);
		tv_title.setText("修改备注");
		// The literal "未添加" is treated as "no remark", so the field starts empty in that case.
		if (!"未添加".equals(defaultTVStr)) {
			tv_content1.setText(defaultTVStr);
			tv_content1.setSelection(defaultTVStr.length());
		}
		final TextView tv_cancel = (TextView) window.findViewById(R.id.tv_content_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeInputMethod(v);
				closeDialogDelay(dlg, 200);
			}
		});
		final TextView tv_confirm = (TextView) window.findViewById(R.id.tv_content_confirm);
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String editText = tv_content1.getText().toString();
				// Empty input is accepted and clears the remark; non-empty input may contain only
				// letters, digits, underscore and CJK ideographs.
				if (!StringUtil.isEmpty(editText)
						&& !RegexUtil.isMatches(editText, "^[0-9a-zA-Z\u4e00-\u9fa5_]{1,12}$")) {
					Toast.makeText(ContactCardActivity.this, "请输入正确的格式", Toast.LENGTH_SHORT).show();
				} else {
					// An unchanged value closes the dialog without a network call; any other value
					// is sent, and the dialog closes without waiting for the result.
					if (defaultTVStr.equals(editText)) {
						closeInputMethod(v);
						closeDialogDelay(dlg, 200);
					} else {
                       //连接网络修改备注
						new ModifyRemarkNameAysncTask().execute(friendId,tv_content1.getText().toString());

						closeInputMethod(v);
						closeDialogDelay(dlg, 200);
					}
				}
			}
		});

		// 显示软键盘
		dlg.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dlg.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		asyncInputMethodWindow(tv_content1);

	}
	
	
	/**
	 * 修改备注名服务
	 * 
	 */
	private class ModifyRemarkNameAysncTask extends
			AsyncTask<String, String, String> {
		private String remarkName;
		/**
		 * This field shadows the activity's friendId and holds the id passed in params[0].
		 */
		private String friendId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
		
		@Override
		protected String doInBackground(String... params) {
			friendId = params[0];
			remarkName = params[1];
			ModifyReNameApi modifyApi = new ModifyReNameApi();
			return modifyApi.modifyRemarkName(friendId, remarkName);

		}

		@Override
		protected void onPostExecute(String result) {

			// On success, GetUserFriendsTask refreshes the friend list, and the card repaints with
			// the new remark by calling setUserBaseInfo directly.
			if (result.equals("Request Success")) {
				Toast.makeText(ContactCardActivity.this, "备注名修改成功",
						Toast.LENGTH_SHORT).show();
				new GetUserFriendsTask()
						.execute();
				// An empty remark means the remark was cleared, so the cached friend entry for
				// this id is dropped from getFriendsObjHm.
				if (StringUtil.isEmpty(remarkName)) {
					BaseApplication.getFriendsObjHm().remove(friendId);
				}
				setUserBaseInfo(mUserDataInfo, remarkName);
			
			} else {
				Toast.makeText(ContactCardActivity.this, "备注名修改失败",
						Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);

		}

	}
	
	/**
	 * 好友设置
	 * 
	 */
	private void showSelectWindow(View parent) {

		// Drop-down menu under the nav bar with two actions: dynamic-feed settings and reporting
		// the user.
		final PopupWindow mPopuWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置动画
		mPopuWindow.setAnimationStyle(R.style.custom_popupwindow_more_style);
		mPopuWindow.setOutsideTouchable(true); 
		mPopuWindow.setFocusable(true);
		
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.act_contact_setting, null, false);
		
		LinearLayout settingPopup = (LinearLayout) view.findViewById(R.id.ll_dynamic_setting_popup);
		Button dynamicSettingBtn = (Button) view.findViewById(R.id.contact_card_dynamic_setting_btn);
		Button contactTipoffBtn = (Button) view.findViewById(R.id.contact_card_tipoff_btn);
		
		dynamicSettingBtn.setOnClickListener(new View.OnClickListener() {  
	           public void onClick(View v) {
	        	   // Sends the current shield flags so the settings screen starts from them;
	        	   // mDynamicSetting is only filled once the settings request has succeeded.
	        	   Intent intent = new Intent(ContactCardActivity.this, ContactDynamicSettingActivity.class);
	        	   intent.putExtra("friendId", friendId);
	        	   intent.putExtra("shieldFriend", mDynamicSetting.getShieldFriend());
	        	   intent.putExtra("shieldMe", mDynamicSetting.getShieldMe());
	        	   startActivityForResult(intent, DYNAMIC_SETTING);
	       		mPopuWindow.dismiss();  
	           }  
	     }); 
		contactTipoffBtn.setOnClickListener(new View.OnClickListener() {  
	           public void onClick(View v) {  
	        	   Intent intent = new Intent(ContactCardActivity.this, ContactTipoffActivity.class);
	        	   intent.putExtra("friendId", friendId);
	        	   startActivity(intent);
	       		mPopuWindow.dismiss();  
	           }  
	     });
		mPopuWindow.setContentView(view);
		
		ColorDrawable cd = new ColorDrawable(0);
		mPopuWindow.setBackgroundDrawable(cd);
		
		mPopuWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);

		mPopuWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		
		// The x offset is the screen height from ScreenUtils minus half of the popup layout's
		// current width.
		int xoffInPixels = ScreenUtils.getScreenHeight(activityInstance) - settingPopup.getWidth()/2;

	    mPopuWindow.showAsDropDown(mTopLayout, xoffInPixels, 0);

	    mPopuWindow.update();																									
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replies to DYNAMIC_SETTING are handled; other request codes and cancelled
		// results change nothing.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 1010: // DYNAMIC_SETTING
				if(data.getBooleanExtra("shieldFriend", false)) {
					mDynamicRl.setVisibility(View.GONE);
				} else {
					mDynamicRl.setVisibility(View.VISIBLE);
				}
				// Each flag falls back to its current value when the extra is missing, so the
				// local settings stay in step with what the settings screen returned.
				mDynamicSetting.setShieldFriend(data.getBooleanExtra("shieldFriend", mDynamicSetting.getShieldFriend()));
				mDynamicSetting.setShieldMe(data.getBooleanExtra("shieldMe", mDynamicSetting.getShieldMe()));
				break;
			}
			break;
		}
	}
}
