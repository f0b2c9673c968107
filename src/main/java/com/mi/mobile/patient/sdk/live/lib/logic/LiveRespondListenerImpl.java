/*
 * Implements the live SDK's response listener by turning each SDK callback into an Android Message
 * posted to a Handler owned by a screen, so that screen handles the result on its Handler's Looper
 * thread. Initialisation and binding results go to
 * SuccessfulCaseDetailActivity.mInstance.handlerInit, the wealth billboard goes to
 * LiveRankListDialog.rankListDialog.handler, and the other forwarded events go to
 * CaseLiveActivity.mActivity.handler. The receiver tells events apart only by the what code and
 * reads the payload from obj, arg1 or arg2, so a code changed here must change in the matching
 * handler too.
 */
package com.mi.mobile.patient.sdk.live.lib.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mi.mobile.patient.act.successcase.CaseLiveActivity;
import com.mi.mobile.patient.act.successcase.SuccessfulCaseDetailActivity;
import com.mi.mobile.patient.sdk.live.lib.dialog.LiveRankListDialog;
import com.yunva.live.sdk.LvieRespondListener;
import com.yunva.live.sdk.gift.protocol.GiftInfo;
import com.yunva.live.sdk.interfaces.logic.model.AddUserMoodsMessageNotify;
import com.yunva.live.sdk.interfaces.logic.model.AddUserMoodsResp;
import com.yunva.live.sdk.interfaces.logic.model.ChairWealthState;
import com.yunva.live.sdk.interfaces.logic.model.GetAwardsNotify;
import com.yunva.live.sdk.interfaces.logic.model.GetPlayListResp;
import com.yunva.live.sdk.interfaces.logic.model.GetUserMoodsResp;
import com.yunva.live.sdk.interfaces.logic.model.PrivateMessageNotify;
import com.yunva.live.sdk.interfaces.logic.model.PropNotify;
import com.yunva.live.sdk.interfaces.logic.model.QueryChairCharmBillboardResp;
import com.yunva.live.sdk.interfaces.logic.model.QueryUserCurrencyResp;
import com.yunva.live.sdk.interfaces.logic.model.QueryUserWealthBillboardResp;
import com.yunva.live.sdk.interfaces.logic.model.QueryUserWealthResp;
import com.yunva.live.sdk.interfaces.logic.model.RechargeResultRespond;
import com.yunva.live.sdk.interfaces.logic.model.RoomMessageNotify;
import com.yunva.live.sdk.interfaces.logic.model.SendPrivateMessageResp;
import com.yunva.live.sdk.interfaces.logic.model.SetRoomParamResp;
import com.yunva.live.sdk.interfaces.logic.model.SetUserMatResp;
import com.yunva.live.sdk.interfaces.logic.model.ShowComeCarNotify;
import com.yunva.live.sdk.interfaces.logic.model.SpeakAacNotify;
import com.yunva.live.sdk.interfaces.logic.model.SpeakAacResp;
import com.yunva.live.sdk.interfaces.logic.model.UserGiveGiftNotify;
import com.yunva.live.sdk.interfaces.logic.model.UserGiveGiftResp;
import com.yunva.live.sdk.interfaces.logic.model.UserInfo;
import com.yunva.live.sdk.interfaces.logic.model.mic.AddWheatTimeResp;
import com.yunva.live.sdk.interfaces.logic.model.mic.AudioSpeakChannelFullNotify;
import com.yunva.live.sdk.interfaces.logic.model.mic.ChangeRoomModeNotify;
import com.yunva.live.sdk.interfaces.logic.model.mic.ChangeRoomModeResp;
import com.yunva.live.sdk.interfaces.logic.model.mic.ClearWheatResp;
import com.yunva.live.sdk.interfaces.logic.model.mic.ControlWheatResp;
import com.yunva.live.sdk.interfaces.logic.model.mic.DelWheatResp;
import com.yunva.live.sdk.interfaces.logic.model.mic.DisableWheatResp;
import com.yunva.live.sdk.interfaces.logic.model.mic.OpenMixResp;
import com.yunva.live.sdk.interfaces.logic.model.mic.PutWheatResp;
import com.yunva.live.sdk.interfaces.logic.model.mic.ResetMixResp;
import com.yunva.live.sdk.interfaces.logic.model.mic.RobWheatResp;
import com.yunva.live.sdk.interfaces.logic.model.mic.RoomUserListNotify;
import com.yunva.live.sdk.interfaces.logic.model.mic.RoomUserLoginNotify;
import com.yunva.live.sdk.interfaces.logic.model.mic.RoomUserLogoutNotify;
import com.yunva.live.sdk.interfaces.logic.model.mic.SetTopWheatResp;
import com.yunva.live.sdk.interfaces.logic.model.mic.WheatListNotify;
import com.yunva.live.sdk.interfaces.logic.model.pr.SetRoleNotify;
import com.yunva.live.sdk.interfaces.logic.model.prop.QueryUserPropResp;
import com.yunva.live.sdk.interfaces.logic.model.prop.UsePropResp;
import com.yunva.live.sdk.interfaces.logic.model.prop.UserMsgNotify;
import com.yunva.live.sdk.interfaces.logic.model.vip.GiftInfoList;
import com.yunva.live.sdk.interfaces.logic.model.zline.OpenLineMicResp;
import com.yunva.live.sdk.interfaces.logic.model.zline.ZlineP2PInviteMicNotify;
import com.yunva.live.sdk.interfaces.recharge.msg.model.RechargeByMsgReportServerResp;

import java.util.List;

/**
 * 功能：主要用于接收SDK返回的消息
 */
public class LiveRespondListenerImpl implements LvieRespondListener {

	/**
	 * Log tag used by the Log calls in this class.
	 */
	private final String TAG = "LvieRespondListenerImpl";

	@Override
	public void initComplete() {
		if (null != SuccessfulCaseDetailActivity.mInstance) {
			SuccessfulCaseDetailActivity.mInstance.handlerInit
					.sendEmptyMessage(20);
		}
	}

	@Override
	public void onBindingResp(int type, String des) {
		// A type of 0 means success and sends an empty code 0. Any other value sends code 1 with
		// the SDK's description in obj. For example, type 3 with des "x" arrives as what 1 and obj
		// "x".
		if (type == 0) {// 绑定成功
			Log.d(TAG, "绑定成功");
			if (null != SuccessfulCaseDetailActivity.mInstance) {
				SuccessfulCaseDetailActivity.mInstance.handlerInit
						.sendEmptyMessage(0);
			}
		} else {// 绑定失败
			Log.d(TAG, "绑定失败 : " + des);
			if (null != SuccessfulCaseDetailActivity.mInstance) {
				// obtainMessage takes a pooled Message whose target is already handlerInit, and
				// sendToTarget enqueues it there. Because of that, the Message must not be touched
				// after sending.
				Message msg = SuccessfulCaseDetailActivity.mInstance.handlerInit
						.obtainMessage(1);
				msg.obj = des;
				msg.sendToTarget();
			}
		}
	}

	@Override
	public void onUserGiveGiftResp(int code, String msg, UserGiveGiftResp protocol) {
		// Code 0 forwards the whole UserGiveGiftResp as code 5. Any other code forwards code 6
		// with the numeric code in arg1 and the SDK's text in obj, so the screen gets both the
		// failure number and its message.
		if (code == 0) {//赠送成功
			Log.d(TAG, "onUserGiveGiftResp : " + protocol);
			if (null != CaseLiveActivity.mActivity) {
				Message message = CaseLiveActivity.mActivity.handler.obtainMessage(5);
				message.obj = protocol;
				message.sendToTarget();
			}
		} else {//赠送失败
			Log.d(TAG, "onUserGiveGiftResp msg : " + msg);
			if (null != CaseLiveActivity.mActivity) {
				Message message = CaseLiveActivity.mActivity.handler.obtainMessage(6);
				message.arg1 = code;
				message.obj = msg;
				message.sendToTarget();
			}
		}
	}
	
	@Override
	public void onRoomSystemTextMessageNotify(String message) {
	  Log.d(TAG, "onRoomSystemTextMessageNotify : " + message);
	  if (null != CaseLiveActivity.mActivity) {
	    Message msg = CaseLiveActivity.mActivity.handler.obtainMessage(7);
	    msg.obj = message;
	    msg.sendToTarget();
	  }
	}
	
	@Override
	public void onRoomSystemPicMessageNotify(String message) {
	  Log.d(TAG, "onRoomSystemPicMessageNotify : " + message);
	  if (null != CaseLiveActivity.mActivity) {
	    Message msg = CaseLiveActivity.mActivity.handler.obtainMessage(8);
	    msg.obj = message;
	    msg.sendToTarget();
	  }
	}

	@Override
	public void onRoomMessageNotify(RoomMessageNotify message) {
	  Log.d(TAG, "onRoomMessageNotify : " + message);
	  if (null != CaseLiveActivity.mActivity) {
	    Message msg = CaseLiveActivity.mActivity.handler.obtainMessage(9);
	    msg.obj = message;
	    msg.sendToTarget();
	  }
	}

	@Override
	public void onRoomGiftMessageNotify(UserGiveGiftNotify userGiveGiftNotify) {
	  Log.d(TAG, "onRoomGiftMessageNotify : " + userGiveGiftNotify);
	  if (null != CaseLiveActivity.mActivity) {
	    Message msg = CaseLiveActivity.mActivity.handler.obtainMessage(10);
	    msg.obj = userGiveGiftNotify;
	    msg.sendToTarget();
	  }

	}

	@Override
	public void onResetAvTypeResp(int type, String des, byte avType) {
		if (type == 0) {//成功
			Log.d(TAG, "onResetAvTypeResp 当前类型 : " + avType);
		} else {//失败
			Log.d(des, "onResetAvTypeResp msg : " + des);
		}
		// The result is forwarded as code 4 whether the reset succeeded or not. arg1 carries the
		// result type, arg2 the av type and obj the description, so the receiver checks arg1
		// before trusting arg2. The byte avType widens to int with its sign, so a byte of -1
		// arrives as arg2 == -1.
		if (null != CaseLiveActivity.mActivity) {
			Message message = CaseLiveActivity.mActivity.handler.obtainMessage(4);
			message.arg1 = type;
			message.arg2 = avType;
			message.obj = des;
			message.sendToTarget();
		}
	}

	@Override
	public void onLogoutRoomResp(int type, String des) {
		Log.d(TAG, "result : " + type + ", msg : " + des);
	}

	@Override
	public void onLoginRoomResp(int type, String des) {
		// Success sends an empty code 2. Failure sends code 3 with the SDK's description in obj.
		if (type == 0) {//登录成功
			Log.d(TAG, "登录房间成功");
			if (null != CaseLiveActivity.mActivity) {
				CaseLiveActivity.mActivity.handler.sendEmptyMessage(2);
			}
		} else {//登录失败
			Log.d(TAG, "登录房间失败 : " + des);
			if (null != CaseLiveActivity.mActivity) {
				Message message = CaseLiveActivity.mActivity.handler.obtainMessage(3);
				message.obj = des;
				message.sendToTarget();
			}
		}
	}

	@Override
	public void onGetRoomUserNumberResp(int type, String des, int num) {
		// On success the count is autoboxed into an Integer in obj under code 39, so the receiver
		// reads it as (Integer) msg.obj. On failure only a log line is written and the screen gets
		// no message.
		if (type == 0) {//获取当前房间人数成功
			Log.d(TAG, "当前房间在线人数 ： " + num);
			if (null != CaseLiveActivity.mActivity) {
				Message message = CaseLiveActivity.mActivity.handler.obtainMessage(39);
				message.obj = num;
				message.sendToTarget();
			}
		} else {
			Log.d(TAG, "获取当前房间在线人数失败 : " + des);
		}
	}

	@Override
	public void onDisconnectedNotify() {
		if (null != CaseLiveActivity.mActivity) {
			CaseLiveActivity.mActivity.handler.sendEmptyMessage(12);
		}
	}

	@Override
	public void onSendVoiceMessageResp(int state, String msg, String url) {
		// Success forwards the url of the sent voice message as code 18. Failure forwards the
		// SDK's message text as code 19.
		if (state == 0) {//发送成功
			Log.d(TAG, "语音留言发送成功");
			Log.d(TAG, "留言下载地址 ："+ url);

			if (null != CaseLiveActivity.mActivity) {
				Message message = CaseLiveActivity.mActivity.handler.obtainMessage(18);
				message.obj = url;
				message.sendToTarget();
			}
		} else {
			Log.d(TAG, "语音留言发送失败 : " + msg);
			if (null != CaseLiveActivity.mActivity) {
				Message message = CaseLiveActivity.mActivity.handler.obtainMessage(19);
				message.obj = msg;
				message.sendToTarget();
			}
		}
	}

	@Override
	public void onGetPlayListResp(GetPlayListResp resp) {
		
	}
	
	@Override
	public void onVedioStateNotify(boolean isClose, String message) {
		// Returning early here covers both branches below with a single null check.
		if (null == CaseLiveActivity.mActivity) {
			return;
		}

		// Both states use code 22 and differ only in arg1. Closed gives arg1 0 with the SDK text
		// in obj, while playing gives arg1 1 with obj left null. The receiver must therefore
		// branch on arg1 before reading obj.
		if (isClose) {//关闭
			Message msg = CaseLiveActivity.mActivity.handler.obtainMessage(22);
			msg.arg1 = 0;
			msg.obj = message;
			msg.sendToTarget();
		} else {//播放
			Message msg = CaseLiveActivity.mActivity.handler.obtainMessage(22);
			msg.arg1 = 1;
			msg.sendToTarget();
		}
	}

	@Override
	public void onRoomGagNotify(String reason) {
	  // A gag carries its reason string in obj under code 25 and a kick under code 24. Cancelling
	  // a gag has no payload and uses an empty code 26.
	  if (null != CaseLiveActivity.mActivity) {
	    Message msg = CaseLiveActivity.mActivity.handler.obtainMessage(25);
	    msg.obj = reason;
	    msg.sendToTarget();
	  }
	}

	@Override
	public void onRoomKickNotify(String reason) {
	  if (null != CaseLiveActivity.mActivity) {
	    Message msg = CaseLiveActivity.mActivity.handler.obtainMessage(24);
	    msg.obj = reason;
	    msg.sendToTarget();
	  }
	}

	@Override
	public void onRoomGagCancelNotify() {
	  if (null != CaseLiveActivity.mActivity) {
	    CaseLiveActivity.mActivity.handler.sendEmptyMessage(26);
	  }
	}
	
	@Override
	public void onRoomStateNotify(int state) {
	}
	
	@Override
	public void onRoomChairStateNotify(int state) {
	}
	
	@Override
	public void onRoomCurrentChairInfoNotify(UserInfo userInfo) {
		// Forwards the current chair holder's UserInfo as code 29.
		if (null != CaseLiveActivity.mActivity) {
			Message msg = CaseLiveActivity.mActivity.handler.obtainMessage(29);
			msg.obj = userInfo;
			msg.sendToTarget();
		}
	}
	
	@Override
	public void onQueryOtherUserWealth(QueryUserWealthResp resp) {
		// A null response is dropped together with the missing-activity case, so code 28 only ever
		// carries a non-null QueryUserWealthResp.
		if (null == resp || null == CaseLiveActivity.mActivity) {
			return;
		}
		Log.i(TAG, "收到财富值回调");
		Message msg = CaseLiveActivity.mActivity.handler.obtainMessage(28);
		msg.obj = resp;
		msg.sendToTarget();
	}
	
	@Override
	public void onChairWealthState(ChairWealthState chairWealthState) {
		// Also returns when the activity's handler field is null, so obtainMessage is never called
		// on a missing handler. onShowComeCarNotify, onSetRoleNotify, onMineRoleNotify and
		// onWheatListNotify use the same check.
		if (null == CaseLiveActivity.mActivity || CaseLiveActivity.mActivity.handler == null) {
			return;
		}
		Message msg = CaseLiveActivity.mActivity.handler.obtainMessage(32);
		msg.obj = chairWealthState;
		msg.sendToTarget();
		
	}
	
	@Override
	public void onGetAwardsNotify(GetAwardsNotify arg0) {
		// Award notifications are forwarded as code 30 and the arrival notice in
		// onShowComeCarNotify as code 31, each with the SDK object in obj.
		if (null == CaseLiveActivity.mActivity) {
			return;
		}
		Message msg = CaseLiveActivity.mActivity.handler.obtainMessage(30);
		msg.obj = arg0;
		msg.sendToTarget();
	}
	
	@Override
	public void onShowComeCarNotify(ShowComeCarNotify arg0) {
		if (null == CaseLiveActivity.mActivity || CaseLiveActivity.mActivity.handler == null) {
			return;
		}
		Message msg = CaseLiveActivity.mActivity.handler.obtainMessage(31);
		msg.obj = arg0;
		msg.sendToTarget();
	}
	
	@Override
	public void onQueryChairCharmBillboardResp(QueryChairCharmBillboardResp arg0) {
	}
	
	@Override
	public void onQueryUserWealthBillboardResp(QueryUserWealthBillboardResp arg0) {
		// The billboard goes to the rank list dialog rather than the live screen, as code 27. A
		// null response, or a dialog whose handler is null, stops after the log line and sends
		// nothing.
		if (null != arg0) {
			Log.e(TAG, arg0.toString());
			if (null == LiveRankListDialog.rankListDialog.handler) {
				return;
			}
			Message msg = LiveRankListDialog.rankListDialog.handler.obtainMessage(27);
			msg.obj = arg0;
			msg.sendToTarget();
		}
	}
	
	@Override
	public void onSetUserMatResp(SetUserMatResp arg0) {
		// Forwards the result of setting the user's mat as code 33.
		if (null == CaseLiveActivity.mActivity) {
			return;
		}
		Message msg = CaseLiveActivity.mActivity.handler.obtainMessage(33);
		msg.obj = arg0;
		msg.sendToTarget();
	}
	
	@Override
	public void onSetRoleNotify(SetRoleNotify setRoleNotify) {
		if (null == CaseLiveActivity.mActivity || null == CaseLiveActivity.mActivity.handler) {
			return;
		}
		// Role changes for other users go out as code 36 with the SetRoleNotify in obj. The user's
		// own role goes out as code 37 below.
		Message msg = CaseLiveActivity.mActivity.handler.obtainMessage(36);
		msg.obj = setRoleNotify;
		msg.sendToTarget();
	}
	
	@Override
	public void onMineRoleNotify(byte role) {
		if (null == CaseLiveActivity.mActivity || null == CaseLiveActivity.mActivity.handler) {
			return;
		}
		// Autoboxing turns the role byte into a Byte in obj, so the receiver must cast obj to
		// Byte, not Integer.
		Message msg = CaseLiveActivity.mActivity.handler.obtainMessage(37);
		msg.obj = role;
		msg.sendToTarget();
	}
	
	@Override
	public void onAddUserMoodsMessageNotify(AddUserMoodsMessageNotify arg0) {
	}
	
	@Override
	public void onAddUserMoodsResp(AddUserMoodsResp arg0) {
	}
	
	@Override
	public void onGetUserMoodsResp(GetUserMoodsResp arg0) {
	}
	
	@Override
	public void onAddWheatTimeResp(AddWheatTimeResp addWheatTimeResp) {
	}

	@Override
	public void onAudioSpeakChannelFullNotify(AudioSpeakChannelFullNotify audioSpeakChannelFullNotify) {
	}

	@Override
	public void onChangeRoomModeNotify(ChangeRoomModeNotify changeRoomModeNotify) {
	}

	@Override
	public void onChangeRoomModeResp(ChangeRoomModeResp changeRoomModeResp) {
	}

	@Override
	public void onClearWheatResp(ClearWheatResp clearWheatResp) {
	}

	@Override
	public void onControlWheatResp(ControlWheatResp controlWheatResp) {
	}

	@Override
	public void onDelWheatResp(DelWheatResp delWheatResp) {
	}

	@Override
	public void onDisableWheatResp(DisableWheatResp disableWheatResp) {
	}
	
	@Override
	public void onOpenMixResp(OpenMixResp mixResp) {
		// Logs the response before the null check, so it is recorded even when no live screen
		// exists. It is then forwarded as code 44.
		Log.d(TAG, "" + mixResp.toString());
		if (null == CaseLiveActivity.mActivity) {
			return;
		}
		Message msg = CaseLiveActivity.mActivity.handler.obtainMessage(44);
		msg.obj = mixResp;
		msg.sendToTarget();
	}
	
	@Override
	public void onPutWheatResp(PutWheatResp putWheatResp) {
	  
	}
	
	@Override
	public void onResetMixResp(ResetMixResp resetMixResp) {
		
	}
	
	@Override
	public void onRobWheatResp(RobWheatResp robWheatResp) {
		// A rob-wheat result is forwarded as code 43 with the RobWheatResp in obj.
		Log.d(TAG, "onRobWheatResp : " + robWheatResp);
		if (null == CaseLiveActivity.mActivity) {
			return;
		}
		Message msg = CaseLiveActivity.mActivity.handler.obtainMessage(43);
		msg.obj = robWheatResp;
		msg.sendToTarget();
	}
	
	@Override
	public void onRoomUserListNotify(RoomUserListNotify roomUserListNotify) {
		// The full user list (code 40), single logins (code 41) and single logouts (code 42) each
		// arrive as separate messages. The receiver has to merge them into its own view of who is
		// in the room.
		Log.d(TAG, "onRoomUserListNotify : " + roomUserListNotify);
		if (null == CaseLiveActivity.mActivity) {
			return;
		}
		Message msg = CaseLiveActivity.mActivity.handler.obtainMessage(40);
		msg.obj = roomUserListNotify;
		msg.sendToTarget();
	}
	
	@Override
	public void onRoomUserLoginNotify(RoomUserLoginNotify roomUserLoginNotify) {
		Log.d(TAG, "onRoomUserLoginNotify : " + roomUserLoginNotify);
		if (null == CaseLiveActivity.mActivity) {
			return;
		}
		Message msg = CaseLiveActivity.mActivity.handler.obtainMessage(41);
		msg.obj = roomUserLoginNotify;
		msg.sendToTarget();
	}
	
	@Override
	public void onRoomUserLogoutNotify(RoomUserLogoutNotify roomUserLogoutNotify) {
		Log.d(TAG, "onRoomUserLogoutNotify : " + roomUserLogoutNotify);
		if (null == CaseLiveActivity.mActivity) {
			return;
		}
		Message msg = CaseLiveActivity.mActivity.handler.obtainMessage(42);
		msg.obj = roomUserLogoutNotify;
		msg.sendToTarget();
	}
	
	@Override
	public void onSetTopWheatResp(SetTopWheatResp setTopWheatResp) {
	}
	
	@Override
	public void onWheatListNotify(WheatListNotify wheatListNotify) {
		Log.d(TAG, "onWheatListNotify : " + wheatListNotify);
		if (null == CaseLiveActivity.mActivity || null == CaseLiveActivity.mActivity.handler) {
			return;
		}
		// The updated wheat list is forwarded as code 46 with the WheatListNotify in obj.
		Message msg = CaseLiveActivity.mActivity.handler.obtainMessage(46);
		msg.obj = wheatListNotify;
		msg.sendToTarget();
	}

	@Override
	public void onGetPropertyDataList(GiftInfoList arg0) {
	 
	}

	@Override
	public void onGetVipInfoDataList(GiftInfoList arg0) {
	  
	}

	@Override
	public void onPropNotify(PropNotify propNotify) {
	
	}
	
	@Override
	public void onQueryUserPropertyInfoResp(QueryUserPropResp propResp) {
	}
	
	@Override
	public void onRoomGagTimeByManager(UserMsgNotify userMsgNotify) {
	 
	}
	
	@Override
	public void onRoomGagTimeNotify(Long gagTime) {
		
	}
	
	@Override
	public void onUsePropResp(UsePropResp propResp) {
	}

	@Override
	public void onSpeakAacNotify(SpeakAacNotify speakAacNotify) {
	  // AAC speak notifications and responses are only logged, not forwarded to any screen.
	  Log.d(TAG, "onSpeakAacNotify : " + speakAacNotify);
	}
	
	@Override
	public void onSpeakAacResp(SpeakAacResp speakAacResp) {
		Log.d(TAG, "onSpeakAacResp : " + speakAacResp);
	}
	
	@Override
	public void onGetGiftInfosResp(List<GiftInfo> giftInfos) {
	}

	@Override
	public void onPrivateMessageNotify(PrivateMessageNotify messageNotify) {
		// Private messages and send results are only logged, so no screen is told about them.
		Log.d(TAG, "onPrivateMessageNotify : " + messageNotify);
	}
	
	@Override
	public void onSendPrivateMessageResp(SendPrivateMessageResp messageResp) {
	  Log.d(TAG, "onSendPrivateMessageResp : " + messageResp);
	}

	@Override
	public void onSetRoomParamResp(SetRoomParamResp arg0) {
		
	}

	@Override
	public void onOpenLineMicResp(OpenLineMicResp openLineMicResp) {
		Log.d(TAG, "onOpenLineMicResp : " + openLineMicResp);
		if (null == CaseLiveActivity.mActivity) {
			return;
		}
		// The line-mic result is forwarded as code 45, after it has been logged.
		Message msg = CaseLiveActivity.mActivity.handler.obtainMessage(45);
		msg.obj = openLineMicResp;
		msg.sendToTarget();
	}
	
	@Override
	public void onSmallVedioStateNotify(boolean arg0, String arg1) {
	}

	@Override
	public void onRechargeByMsgReportServerResp(
	    RechargeByMsgReportServerResp arg0) {
	}

	@Override
	public void onZlineP2PInviteMicNotify(ZlineP2PInviteMicNotify arg0) {
		
	}

	@Override
	public void onGetCarGiftInfoResp(List<GiftInfo> arg0) {
		
	}

	@Override
	public void onGetSofaGiftInfoResp(List<GiftInfo> arg0) {
		
	}

	@Override
	public void onRoomSofaChangeNotify() {
		
	}

	@Override
	public void onToRechargeNotify(Context arg0, String arg1) {
	}

	@Override
	public void onGetCurrencyBalanceInfo(Handler arg0, int arg1) {
	}

	@Override
	public void onQueryUserCurrencyResp(QueryUserCurrencyResp arg0) {
	}

	@Override
	public void onRechargeResultNotify(RechargeResultRespond arg0) {
	}
}
