/*
 * Holds one chat-room entry for display: sender and receiver names and ids, message kind, system
 * notice text, content color, and optional media such as a rich picture address, voice duration,
 * gift and car icon addresses. Apart from setMessage, the members are plain getters and setters
 * over mutable fields with no validation, so any reference field is null until set. setMessage
 * turns raw text into a SpannableString, running it through LiveFaceConversionUtil's
 * getExpressionString when that singleton exists. toString renders the fields for logging.
 */
package com.mi.mobile.patient.sdk.live.lib.model;

import android.content.Context;
import android.text.SpannableString;

import com.mi.mobile.patient.sdk.live.lib.constants.LiveWhoMessage;
import com.mi.mobile.patient.sdk.live.lib.view.face.LiveFaceConversionUtil;

public class LiveChatMessage {
	private LiveWhoMessage whoMessage;
	private String systemNoticeMsg;
	private String msgContentColor;
	/**
	 * Boxed, so it stays null until setIsMine runs; unboxing it in a condition before then throws
	 * NullPointerException. yunvaId, toYunvaId, act and gifCount are boxed the same way.
	 */
	private Boolean isMine;
	/**
	 * The message keeps whatever Context it is given for as long as the object itself lives.
	 */
	private Context context;
	private Long yunvaId;
	/**
	 * Stored already converted; there is no setter taking a SpannableString, so callers pass plain
	 * text to setMessage.
	 */
	private SpannableString message;
	private String nickname;	//发送人
	private String toNickname;	//接收人
	private Long toYunvaId;
	private Byte act;
	private String ext2;
	/**
	 * Primitive, so it reads 0 until set.
	 */
	private int messageType; //消息类型
	private String richUrl; //丰富信息中的图片地址
	private String voiceDuration; //语音时长
	private String giveGifUrl; //赠送礼物地址
	private String gifWishUrl; //赠送礼物 祝福 地址
	private String gifNickName;
	private Integer gifCount;
	private String carIconUrl; //座驾列表图标图片url
	private String carName;
	private String vestUrl;

	
	

	public String getMsgContentColor() {
		return msgContentColor;
	}

	public void setMsgContentColor(String msgContentColor) {
		this.msgContentColor = msgContentColor;
	}

	public String getSystemNoticeMsg() {
		return systemNoticeMsg;
	}

	public void setSystemNoticeMsg(String systemNoticeMsg) {
		this.systemNoticeMsg = systemNoticeMsg;
	}

	public LiveWhoMessage getWhoMessage() {
		return whoMessage;
	}

	public void setWhoMessage(LiveWhoMessage whoMessage) {
		this.whoMessage = whoMessage;
	}

	public Boolean getIsMine() {
		return isMine;
	}

	public void setIsMine(Boolean isMine) {
		this.isMine = isMine;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Long getYunvaId() {
		return yunvaId;
	}

	public void setYunvaId(Long yunvaId) {
		this.yunvaId = yunvaId;
	}

	public SpannableString getMessage() {
		return message;
	}

	/**
	 * Converts the text at set time rather than on each getMessage call, so later changes to the
	 * face conversion singleton do not affect messages already built.
	 */
	public void setMessage(String message) {
		// getInstace is checked here and called again below; when it is null the text is wrapped
		// without conversion, otherwise the result of getExpressionString is stored as returned.
		if(LiveFaceConversionUtil.getInstace()==null){
			this.message = new SpannableString(message);
		}else{
			this.message = LiveFaceConversionUtil.getInstace().getExpressionString(message);
		}
		
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getToNickname() {
		return toNickname;
	}

	public void setToNickname(String toNickname) {
		this.toNickname = toNickname;
	}

	public Long getToYunvaId() {
		return toYunvaId;
	}

	public void setToYunvaId(Long toYunvaId) {
		this.toYunvaId = toYunvaId;
	}

	public Byte getAct() {
		return act;
	}

	public void setAct(Byte act) {
		this.act = act;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getRichUrl() {
		return richUrl;
	}

	public void setRichUrl(String richUrl) {
		this.richUrl = richUrl;
	}

	public String getVoiceDuration() {
		return voiceDuration;
	}

	public void setVoiceDuration(String voiceDuration) {
		this.voiceDuration = voiceDuration;
	}

	public String getGiveGifUrl() {
		return giveGifUrl;
	}

	public void setGiveGifUrl(String giveGifUrl) {
		this.giveGifUrl = giveGifUrl;
	}

	public String getGifWishUrl() {
		return gifWishUrl;
	}

	public void setGifWishUrl(String gifWishUrl) {
		this.gifWishUrl = gifWishUrl;
	}

	public String getGifNickName() {
		return gifNickName;
	}

	public void setGifNickName(String gifNickName) {
		this.gifNickName = gifNickName;
	}

	public Integer getGifCount() {
		return gifCount;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public String getCarIconUrl() {
		return carIconUrl;
	}

	public void setCarIconUrl(String carIconUrl) {
		this.carIconUrl = carIconUrl;
	}

	public void setGifCount(Integer gifCount) {
		this.gifCount = gifCount;
	}

	/**
	 * Lists every field except msgContentColor and vestUrl, under the label ChatMessage; context
	 * and message print through their own toString.
	 */
	@Override
	public String toString() {
		return "ChatMessage [whoMessage=" + whoMessage + ", systemNoticeMsg="
				+ systemNoticeMsg + ", isMine=" + isMine + ", context="
				+ context + ", yunvaId=" + yunvaId + ", message=" + message
				+ ", nickname=" + nickname + ", toNickname=" + toNickname
				+ ", toYunvaId=" + toYunvaId + ", act=" + act + ", ext2="
				+ ext2 + ", messageType=" + messageType + ", richUrl="
				+ richUrl + ", voiceDuration=" + voiceDuration
				+ ", giveGifUrl=" + giveGifUrl + ", gifWishUrl=" + gifWishUrl
				+ ", gifNickName=" + gifNickName + ", gifCount=" + gifCount
				+ ", carName=" + carName + ", carIconUrl=" + carIconUrl + "]";
	}

	public String getVestUrl() {
		return vestUrl;
	}

	public void setVestUrl(String vestUrl) {
		this.vestUrl = vestUrl;
	}
	

}
