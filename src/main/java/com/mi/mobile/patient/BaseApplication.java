/*
 * Application-wide state holder and startup for the app. onCreate runs once per process. It stores
 * this instance in the static fields, initialises the chat helper, analytics, map, video and
 * image-loading libraries, starts the two background services and fires three code-table tasks.
 * The static maps and lists are read and written from across the app. Several of them are created
 * lazily by their getters, and logout or resetInitData clear them and set them to null so the next
 * getter call builds a fresh, zeroed copy. Login mode comes from PreferenceUtils. Logon type 5 is
 * the mode that isTouristLogonMode reports as tourist, and several methods skip work for it.
 */
package com.mi.mobile.patient;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.mi.mobile.patient.act.FastLogonActivity;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.BannerImage;
import com.mi.mobile.patient.presenter.data.BottleData;
import com.mi.mobile.patient.presenter.data.CityData;
import com.mi.mobile.patient.presenter.data.CodeCfgData;
import com.mi.mobile.patient.presenter.data.ConfigData;
import com.mi.mobile.patient.presenter.data.FundProjectData;
import com.mi.mobile.patient.presenter.data.GroupData;
import com.mi.mobile.patient.presenter.data.LoveBeanConfigData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.presenter.data.UserFriendsData;
import com.mi.mobile.patient.service.GetCodeCfgTask;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.service.MSService;
import com.mi.mobile.patient.view.dialog.WaitingDialog;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LargestLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.yunva.live.sdk.YunvaLive;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseApplication extends Application {

	/**
	 * Shared login user; null until some other code assigns it.
	 */
	public static UserData loginUserInfo = null;

	// 闪屏页的数据内容
	public static List<String> mIntroList = new ArrayList<String>();

	// 定义用户消息和评论数信息
	private static Map<Integer, Integer> mNumInfoHm = null;

	// 定义我收藏的消息收藏数

	private static Map<Integer, Integer> mCollectNumHm = null;
	// 存储用户昵称和头像内容的键对象，避免由于会话无法获取用户信息的问题
	private static Map<String, UserData> mNickPhotoObjHm = new HashMap<String, UserData>();

	// 定义群消息的静态hashmap
	private static Map<String, GroupData> mGroupObjHm = new HashMap<String, GroupData>();
	
	// 定义用户消息的静态hashmap
	private static Map<String, UserFriendsData> mFriendsObjHm = new HashMap<String, UserFriendsData>();

	// 缓存获取到的用户头像
	public static Map<String, Bitmap> photoHm = new HashMap<String, Bitmap>();
	public static Map<String, Bitmap> photoOriHm = new HashMap<String, Bitmap>();
	// 判断是否正在获取数据
	public static boolean isQuerying = false;

	//判断是否加载数据库中的最新聊天信息
	public static boolean isLoadingDB = false;

	public static Map<String, CityData> mCityHm = new HashMap<String, CityData>();
	/**
	 * Loaded once from preferences by getConfigData and then reused for the rest of the process,
	 * because nothing shown resets it.
	 */
	private static ConfigData mConfigData = null;

	/**
	 * May be set to null by resetInitData, so read it through getClosedGroupIdHM rather than
	 * directly.
	 */
	private static Map<String, String> mClosedGroupIdHm = new HashMap<String, String>();
	// 定义我问大家数据
	private static ArrayList<BottleData> userBottles = new ArrayList<BottleData>();
	// 存储当前回复的item id信息
	public static String mReplyItemId = "";
	// 存储对应的用户id信息
	public static String mReplyUserId = "";

	/**
	 * When true, isTouristLogonMode stops opening FastLogonActivity for tourist users.
	 */
	public static boolean isShowTouristDlg = false;
	// 是否有推荐群信息
	public static boolean hasRecommendGroup = false;
	
	// 表示用户是否被禁言
	public static boolean isChatForbid = false;
	
	// 存储当前群的名称或者id信息，不包含未读的信息
	public static List<String> mRoomList = new ArrayList<String>();
	
	// 存储群对应的头像信息
	public static Map<String,String> mRoomPhotoHm = new HashMap<String,String>();
	
	// 存储群对应的会话信息
	public static Map<String,EMConversation> mRoomMessageHm = new HashMap<String,EMConversation>();
	
	
	// 表示用户的入院信息是否有变化
	public static boolean isDiseaseChanged = false;
	
	// 表示当前已经加载了环信的基础数据
	public static boolean isLoadedHXData = false;
	
	//用于处理宝贝故事时候获取宝贝信息
	public static FundProjectData mFundPrjectDataTmp = null;
	
	/**
	 * Created eagerly here, but getMediaPlayer also recreates it if another caller sets it to
	 * null.
	 */
	public static MediaPlayer mMediaPlayer = new MediaPlayer();
	
	/**
	 * Reset to false in both onCreate and onTerminate so a new process never starts out thinking a
	 * dialog is visible.
	 */
	public static boolean isShowingDialog = false;
	
	/**
	 * Set in onCreate. getInstance returns null before that, and the static stopMSService and
	 * resourceString depend on it.
	 */
	private static BaseApplication mInstance;
	
	//环信定义的信息类型，消息内容分别对应room、bottle
	public static final String MESSAGE_TYPE_ROOM = "MESSAGE_TYPE_ROOM";
	
	public static final String MESSAGE_TYPE_BOTTLE = "MESSAGE_TYPE_BOTTLE";
	
	//当前用户的昵称信息
	public static String currentUserNick = "";
	
	//当前城市
	public static String currentCity = "";

	public static Context applicationContext;
	/**
	 * Account, password and contact-list calls on this class all delegate to this one helper.
	 */
	public static PatientSDKHelper hxSDKHelper = new PatientSDKHelper();
	
	/**
	 * 轮播列表
	 */
	public static List<BannerImage> indexBannerImages;
    public static List<CodeCfgData>mCodeCfgDataList = new ArrayList<CodeCfgData>();
    public static List<CodeCfgData>mNewsCodeCfgDataList = new ArrayList<CodeCfgData>();
    public static List<CodeCfgData>mStoryCodeCfgDataList = new ArrayList<CodeCfgData>();
    
    public static int loading_process=0;
    
    //主页爱豆数组
    public static Map<String,LoveBeanConfigData> mLoveBeanConfigMap;
    
	/**
	 * Holds at most one waiting dialog; showDialog closes the old one before replacing it.
	 */
	private WaitingDialog waitingDlg = null;
	@Override
	public void onCreate() {
		// applicationContext and mInstance must be set before the SDK helper and the services
		// start, since those may reach back through the static accessors.
		super.onCreate();
		isShowingDialog = false;
		applicationContext = this;
		mInstance = this;
		//初始化视频SDK 
		YunvaLive.initApplicationOnCreate(this, "YOUR_YUNVA_APP_ID");
		// 设为调试模式，打印更多日志
		MobclickAgent.setDebugMode(true);
		// 关闭默认的Activity页面统计
        MobclickAgent.openActivityDurationTrack(false);
        // Analytics runs in debug mode with automatic activity duration tracking turned off, so
        // page statistics come only from explicit calls elsewhere.
        MobclickAgent.updateOnlineConfig(this);

		//初始化环信SDK
		hxSDKHelper.onInit(applicationContext);
		
		//启动服务的线程
		startMSService();
		
		//用于初始化图片框架
		initImageLoader(getApplicationContext());
		
		//百度地图初始化
        SDKInitializer.initialize(this);
        
        //初始化码表数据格式
        new GetCodeCfgTask().execute("HelpTag");
        // Three separate async requests, for the help, news and story tags. Each one runs
        // independently, so they may finish in any order.
        new GetCodeCfgTask().execute(GetCodeCfgTask.NEWS_TAG);
        new GetCodeCfgTask().execute(GetCodeCfgTask.STORY_TAG);
	}

	public static BaseApplication getInstance() {
		return mInstance;
	}

	public void onTerminate() {
		super.onTerminate();
		isShowingDialog = false;
	}

	/**
	 * Memory cache keeps up to 2 MB, dropping the largest bitmaps first. Disk cache lives under
	 * ConstData.IMAGE_PATH_CACHE with MD5-hashed file names. LIFO ordering serves the most
	 * recently requested image first, which suits fast-scrolling lists. Three threads run slightly
	 * below normal priority.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.memoryCache(new LargestLimitedMemoryCache(2*1024*1024))
				.memoryCacheSize(2 * 1024*1024)
				.memoryCacheSizePercentage(13)
				.discCache(new UnlimitedDiscCache(new File(ConstData.IMAGE_PATH_CACHE)))
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(100)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	
	
	public void startMSService() {
		// Each service is started in its own try block, so a failure starting MSService still lets
		// ListenNetState start.
		try{
			Intent intentService = new Intent(BaseApplication.this, MSService.class);
			startService(intentService);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			Intent intentNet=new Intent(BaseApplication.this,ListenNetState.class);
			startService(intentNet);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 获取已经关闭群的键空间
	 */
	public static Map<String, String> getClosedGroupIdHM(){
		if(mClosedGroupIdHm == null){
			mClosedGroupIdHm = new HashMap<String, String>();
		}
		
		return mClosedGroupIdHm;
	}
	/**
	 * 判断是否有未读的问别人消息
	 * @return boolean
	 */
	public static boolean hasBottleFlag(){
		// Tourist logins never show the flag, whatever the list or the recommend flag hold.
		if(PreferenceUtils.getInstance().getLogonType()==5){
			return false;
		}
		
		// True when at least one bottle entry is queued or a recommended group exists.
		return getBottleUserHm().size()>0||hasRecommendGroup;
	}
	
	/**
	 * 用于获取瓶用户的信息
	 * 
	 * @return List<BottleData>
	 */
	public static List<BottleData> getBottleUserHm() {
		if(userBottles==null){
			userBottles = new ArrayList<BottleData>();
		}
		return userBottles;
	}
	
	/**
	 * 用于获取用户收藏的键值数据对象内容
	 * @return Map<Integer,Integer>
	 */
	public static Map<Integer,Integer> getCollectNumHM(){
		// Seeds keys 1 through 9 with zero so callers can unbox get(key) without a null check.
		// After logout sets the map to null, the next call seeds it again.
		if(mCollectNumHm == null){
			mCollectNumHm = new HashMap<Integer, Integer>();
			mCollectNumHm.put(1, 0);
			mCollectNumHm.put(2, 0);
			mCollectNumHm.put(3, 0);
			mCollectNumHm.put(4, 0);
			mCollectNumHm.put(5, 0);
			mCollectNumHm.put(6, 0);
			mCollectNumHm.put(7, 0);
			mCollectNumHm.put(8, 0);
			mCollectNumHm.put(9, 0);
		}
		return mCollectNumHm;
	}
	
	/**
	 * 用于获取用户评论和消息的键值数据对象内容
	 * @return Map<Integer,Integer>
	 */
	public static Map<Integer,Integer> getNewInfoHM(){
		if(mNumInfoHm == null){
			mNumInfoHm = new HashMap<Integer, Integer>();
			
			// Only keys 2, 7, 8, 9, 10 and 11 are seeded. handelMessage relies on key 8 being
			// present before it unboxes it.
			mNumInfoHm.put(2, 0);
			mNumInfoHm.put(7, 0);
			mNumInfoHm.put(8, 0);
			mNumInfoHm.put(9, 0);
			mNumInfoHm.put(10, 0);
			mNumInfoHm.put(11, 0);
		}
		return mNumInfoHm;
	}
	
	/**
	 * 用于获取环信配置信息的方法
	 * @return ConfigData
	 */
	public static ConfigData getConfigData(){
		if(mConfigData == null){
			mConfigData = PreferenceUtils.getInstance().getConfigInfo();
		}
		
		return mConfigData;
	}
	/**
	 * 用于获取昵称和头像的用户对象
	 * @return Map<String,UserData>
	 */
	public static Map<String,UserData> getNickPhotoObjHM(){
		// The field starts non-null but resetInitData nulls it, so every accessor of this map
		// re-creates it first.
		if(mNickPhotoObjHm == null){
			mNickPhotoObjHm = new HashMap<String, UserData>();
		}
		
		return mNickPhotoObjHm;
		
		
	}
	/**
	 * 根据key获取UserData对象
	 * @param key
	 * @return UserData
	 */
	public static UserData getNickPhotoUserByKey(String key){
		if(mNickPhotoObjHm == null){
			mNickPhotoObjHm = new HashMap<String, UserData>();
		}
		
		return mNickPhotoObjHm.get(key);
	}
	
	/**
	 * 根据key设置用户对象
	 */
	public static void putNickPhotoObjHM(String key,UserData userData){
		if(mNickPhotoObjHm == null){
			mNickPhotoObjHm = new HashMap<String, UserData>();
		}
		
		mNickPhotoObjHm.put(key, userData);
	}
	
	/**
	 * 根据key获取群信息对象
	 * @param key
	 * @return GroupData
	 */
	public static GroupData getGroupInfoByKey(String key){
		// No null guard here: this map is never set to null in the code shown.
		return mGroupObjHm.get(key);
	}
	/**
	 * 根据key设置群信息对象
	 * @param key
	 */
	public static void setGroupInfo2HM(String key,GroupData group){
		mGroupObjHm.put(key, group);
	}
	
	/**
	 * 用于获取环信用户信息对象的hashmap
	 */
	public static Map<String, UserFriendsData> getFriendsObjHm(){
		if(mFriendsObjHm==null){
			mFriendsObjHm = new HashMap<String,UserFriendsData>();
		}
		
		return mFriendsObjHm;
	}
	
	/**
	 * 用于获取环信用户对象信息内容
	 * @param key
	 */
	public static UserFriendsData getFriendByKey(String key){
		if(mFriendsObjHm==null){
			mFriendsObjHm = new HashMap<String,UserFriendsData>();
		}
		
		return mFriendsObjHm.get(key);
	}
	/**
	 * 用于设置环信用户对象内容
	 */
	public static void putFriendObjHm(String key,UserFriendsData friend){
		if(mFriendsObjHm==null){
			mFriendsObjHm = new HashMap<String,UserFriendsData>();
		}
		
		mFriendsObjHm.put(key, friend);
	}
	
	/**
	 * 停止服务
	 */
	public static void stopMSService(){
		try{
			// Needs onCreate to have run, because getInstance supplies the context for both
			// intents.
			Intent intentService = new Intent(getInstance(), MSService.class);
			getInstance().stopService(intentService);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			Intent intentNet=new Intent(getInstance(),ListenNetState.class);
			getInstance().stopService(intentNet);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
	}
	
	public Map<String, UserData> getContactList() {
		// Contacts are held by the SDK helper, not by this class.
		return hxSDKHelper.getContactList();
	}

	public void setContactList(Map<String, UserData> contactList) {
		hxSDKHelper.setContactList(contactList);
	}
	
	public static MediaPlayer getMediaPlayer(){
		if(mMediaPlayer == null){
			mMediaPlayer = new MediaPlayer();
		}
		
		return mMediaPlayer;
	}

	/**
	 * 获取用户名
	 */
	public String getAccount() {
		return hxSDKHelper.getHXId();
	}

	/**
	 * 获取密码
	 */
	public String getPassword() {
		return hxSDKHelper.getPassword();
	}
	
	/**
	 * 设置用户名
	 * 
	 */
	public void setAccount(String account) {
		hxSDKHelper.setHXId(account);
	}

	/**
	 * 设置密码
	 */
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	public void logout(final EMCallBack emCallBack) {
		//如果是在未登录状态的情况下，不调用离线的登出接口
		if(PreferenceUtils.getInstance().getLogonType()!=5){
			hxSDKHelper.logout(emCallBack);
		}
		
		if(indexBannerImages != null && !indexBannerImages.isEmpty()){
			indexBannerImages.clear();
		}
		
		PreferenceUtils.getInstance().setLogout(true);
		if(mNumInfoHm!=null)
		{
			// Nulling, not just clearing, makes getNewInfoHM and getCollectNumHM rebuild their
			// zero-seeded keys on next use.
			mNumInfoHm.clear();
			mNumInfoHm=null;
		}
		if(mCollectNumHm!=null)
		{
			mCollectNumHm.clear();
			mCollectNumHm=null;
		}
		
	}

	public void startAnim(ImageView voiceImageView) {

		if (voiceImageView != null) {
			try {
				// A transparent foreground lets the background show through. The background is set
				// to the voice animation so that getBackground returns an AnimationDrawable for
				// the cast; any failure is swallowed.
				voiceImageView.setImageResource(R.drawable.alpha_bg);
				voiceImageView.setBackgroundResource(R.drawable.anim_voice_play);
				AnimationDrawable frameAnimation = (AnimationDrawable) voiceImageView
						.getBackground();
				frameAnimation.start();
			} catch (Exception e) {
			}
		}
	}

	public void stopAnim(ImageView voiceImageView) {

		if (voiceImageView != null) {
			try {
				// Repeats the same resource setup as startAnim, then stops the frame animation.
				voiceImageView.setImageResource(R.drawable.alpha_bg);
				voiceImageView.setBackgroundResource(R.drawable.anim_voice_play);
				AnimationDrawable frameAnimation = (AnimationDrawable) voiceImageView
						.getBackground();
				frameAnimation.stop();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Compares the new reply target with the stored one and then always stores the new pair, so
	 * each call changes state. Null and empty user ids count as equal. Example: stored ("a", ""),
	 * call ("a", null) gives true. A following call ("a", "u1") gives false, since one side is
	 * empty and the other is not.
	 */
	public static boolean isSameReply(String remoteId, String userId) {
		boolean isSame = true;
		try {
			// A differing item id decides false at once, without looking at the user ids.
			if (mReplyItemId == null ? remoteId != null : !mReplyItemId.equals(remoteId)) {
				isSame = false;
			} else {
				if ((mReplyUserId == null || mReplyUserId.equals("")) && (userId == null || userId.equals(""))) {
					isSame = true;
				} else if ((mReplyUserId == null || mReplyUserId.equals(""))
						&& (userId != null && !userId.equals(""))) {
					isSame = false;
				} else if ((mReplyUserId != null && !mReplyUserId.equals(""))
						&& (userId == null || userId.equals(""))) {
					isSame = false;
				} else {
					// This is reached only when both user ids are non-empty, so equals cannot be
					// called on null here.
					if (!mReplyUserId.equals(userId)) {
						isSame = false;
					} else {
						isSame = true;
					}
				}
			}
		} catch (Exception e) {
			isSame = false;
		}
		// Stored even when an exception forced false, so the next call compares against these
		// values.
		mReplyItemId = remoteId;
		mReplyUserId = userId;
		return isSame;
	}
	
	/**
	 * 处理收到的消息
	 * @param message
	 */
	public void handelMessage(EMMessage message){
		// Group chat messages are ignored. Only direct messages with the boolean attribute plp set
		// to true are turned into bottle entries.
		if(message.getChatType()!=EMMessage.ChatType.GroupChat){
			message.getFrom().equals("1");
			boolean plp= message.getBooleanAttribute("plp",false);
			if(plp==true){//瓶用户
				BottleData bottleData=new BottleData();
				bottleData.setType(3);
				bottleData.setMessageType(1);
				bottleData.setEmMessage(message);
				// The newest entry goes to the front of the list.
				getBottleUserHm().add(0, bottleData);
				if(getBottleUserHm().size()>ConstData.BOTTLE_USER_MAX){
					// intValue selects List.remove(int), dropping the entry at that index, which
					// is the oldest one. Without it, remove(Object) would look for an equal
					// Integer and remove nothing. If BOTTLE_USER_MAX were 20, a 21st entry would
					// push index 20 out and keep the size at 20.
					getBottleUserHm().remove(ConstData.BOTTLE_USER_MAX.intValue());
				}
				// Key 8 counts unread bottle messages and is capped at the same maximum as the
				// list.
				int num=getNewInfoHM().get(8);
				num+=1;
				if(num>ConstData.BOTTLE_USER_MAX){
					num=ConstData.BOTTLE_USER_MAX;
				}
				getNewInfoHM().put(8, num);
				//发布广播类型
				Intent bottleIntent = new Intent("BROADCAST_TAB_NEWINFO_REFRESH");
				getInstance().sendBroadcast(bottleIntent);
			}
		}
		
	}
	
	/**
	 * Clears the shared caches. Fields set to null here are rebuilt lazily by their getters, while
	 * the remaining fields are only emptied. Exceptions are swallowed, so a failure partway leaves
	 * the later fields untouched.
	 */
	public void resetInitData() {
		try {
			mCityHm.clear();
			mIntroList.clear();
			photoHm.clear();
			photoOriHm.clear();
			mRoomList.clear();
			if(mNumInfoHm!=null)
			{
				mNumInfoHm.clear();
				mNumInfoHm=null;
			}
			if(mClosedGroupIdHm!=null)
			{
				mClosedGroupIdHm.clear();
				mClosedGroupIdHm=null;
			}
			
			if(mFriendsObjHm!=null)
			{
				mFriendsObjHm.clear();
				mFriendsObjHm=null;
			}
			
			if(mNickPhotoObjHm!=null)
			{
				mNickPhotoObjHm.clear();
				mNickPhotoObjHm=null;
			}
			
			if(userBottles!=null)
			{
				userBottles.clear();
				userBottles=null;
			}
			
			
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true for tourist mode even when the dialog flag stops the login screen from opening.
	 */
	public boolean isTouristLogonMode(Activity context, String title) {
        boolean flag = false;

        if(PreferenceUtils.getInstance().getLogonType()==5){
        	flag = true;
        	//没关闭过
        	if(!isShowTouristDlg){
            	Intent intent=new Intent(context,FastLogonActivity.class);
            	context.startActivity(intent);
        	}
        }

        return flag;
	}
	
	/**
	 * 显示等待的对话框 tipWords为提示的内容
	 **/
	public void showDialog(Activity act, String tipWords) {
		try {
			// Closes any previous dialog first, so two waiting dialogs never stack and an earlier
			// one is not left without a reference.
			if (waitingDlg != null) {
				waitingDlg.closeDlg();
			}
			waitingDlg = new WaitingDialog(act, tipWords);
			waitingDlg.showDlg();
		} catch (Exception e) {
		}
	}

	/**
	 * 影藏等待的对话框
	 **/
	public void dismissDialog() {
		if (waitingDlg != null) {
			waitingDlg.closeDlg();
		}
	}
	
	/**
	 * 根据从资源文件获取string
	 **/
	public String resourceString(int strId) {
		// Uses the application instance, so it works without an activity but needs onCreate to
		// have run.
		return getInstance().getResources().getString(strId);
	}
}
