/*
 * Defines int codes, each naming one live-room event or response: service binding, room login,
 * gifts, chat, voice and system messages, moderation notices, roles, user lists and mic-order
 * updates. The class holds only public static final int fields and no methods. Codes run from 0 to
 * 46 with gaps at 13, 15, 16 and 21.
 */
package com.mi.mobile.patient.sdk.live.lib.logic;

/**
 * These are compile-time constants, so Java inlines their values into each class that reads them;
 * changing a number means recompiling every class that uses it, not just this one.
 */
public class LiveWhatType {
	/***服务连接成功**/
	public final static int BINDING_SUCCEE=0;
	/***服务连接失败**/
	public final static int BINDING_FAIL=1;
	/***登入房间成功**/
	public final static int LOGIN_ROOM_SUCCEE=2;
	/***登入房间失败**/
	public final static int LOGIN_ROOM_FAIL=3;
	/***响应音视频类型**/
	public final static int RESET_AV_TYPE_RESP=4;
	/***送礼成功**/
	public final static int GIVE_GIFT_SUCCEE=5;
	/***送礼失败**/
	public final static int GIVE_GIFT_FAIL=6;
	/***收到系统消息**/
	public final static int ROOM_SYSTEM_TEXT_MESSAGE_NOTIFY=7;
	/***收到系统消息（图片）**/
	public final static int ROOM_SYSTEM_PIC_MESSAGE_NOTIFY=8;
	/***收到房间消息**/
	public final static int ROOM_MESSAGE_NOTIFY=9;
	/***收到礼物消息**/
	public final static int ROOM_GIFT_MESSAGE_MESSAGE_NOTIFY=10;
	/***收到礼物祝福消息**/
	public final static int ROOM_GIFT_WISH_MESSAGE_NOTIFY=11;
	/**断开连接**/
	public final static int DISCONNECTED_NOTIFY=12;
	/**获取用户余额失败**/
	public final static int GET_USER_BALANCE_FAIL=14;
	/**向用户展示礼物**/
	public final static int SHOW_GIFT_TO_USER=17;
	/**语音消息发送成功**/
	public final static int SEND_VOICE_MESSAGE_SUCCEE=18;
	/**语音消息发送失败**/
	public final static int SEND_VOICE_MESSAGE_FAIL=19;
	/**SDK初始化完成**/
	public final static int SDK_INIT_COMPLETE=20;
	/**视频推送**/
	public final static int VEDIO_STATE_NOTIFY=22;
	/**显示视频图片**/
	public final static int SHOW_VEDIO_PIC=23;
	/**主持踢人**/
	public final static int ROOM_KICK_NOTIFY=24;
	/**禁言Notify**/
	public final static int ROOM_GAG_NOTIFY=25;
	/**解除禁言Notify**/
	public final static int ROOM_GAG_CANCEL_NOTIFY=26;
	/**查询用户榜单信息**/
	public final static int QUERY_USER_RICH_RANK=27;
	/**查询他人的信息**/
	public final static int QUERY_OTHER_USER_WEALTH=28;
	/**查询座驾信息**/
	public final static int CHAIR_INFO_NOTIFY=29;
	/**普通奖励通知**/
	public final static int ROOM_NORMAL_AWARDS_NOTIFY=30;
	/**普通豪车**/
	public final static int ROOM_COMME_CAR_NOTIFY=31;
	/***收到神车消息（图片）**/
	public final static int ROOM＿REV_CHAIR_WEALTH_STATE=32;
	/**
	 * Code 33 carries no description; like the others it must stay distinct, since two names with
	 * one value could not be told apart by comparison.
	 */
	public final static int SET_USER_MAT_RESP=33;
	/***隐藏礼物界面**/
	public final static int HIDE_GIVE_GIFT_LAYOUT=34;
	/***获取当前用户角色集合**/
	public final static int GET_ROLE_LISTS_RESP=35;
	/***设置角色返回**/
	public final static int SET_ROLE_NOTIFY_RESP=36;
	/***自己角色通知**/
	public final static int MINE_ROLE_NOTIFY_RESP=37;
	/***获取麦序列表**/
	public final static int GET_POWER_LSIT_RESP=38;
	/***当前房间用户数量**/
	public final static int GET_USER_NUM_RESP=39;
	/***当前房间人员列表**/
	public final static int GET_USER_LIST_RESP=40;
	/***收到其他登录请求回复**/
	public final static int GET_OTHER_LOGIN_RESP=41;
	/***收到登出请求回复**/
	public final static int GET_OTHER_LOGOUT_RESP=42;
	/***上麦返回**/
	public final static int GET_ROB_WHEAT_RESP=43;
	/**
	 * Codes 44 and 45 also carry no description; a new code can take an unused number such as 47
	 * or one of the gaps.
	 */
	public final static int GET_OPEN_MIX_RESP=44;
	public final static int GET_OPEN_LINEMIC_RESP=45;
	/***麦序广播**/
	public final static int GET_WHEATLIST_NOTIFY_RESP=46;
	
	
}
