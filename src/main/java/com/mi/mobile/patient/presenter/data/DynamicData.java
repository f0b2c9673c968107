/*
 * Models one post with its server id, text, and counters for likes, reshares, replies and
 * collections. It also holds flags for the viewer, review status, author, fund payment settings,
 * and lists of attached files, liking users and replies. Getters add fallbacks: empty text becomes
 * a localized default, and the liker and reply lists are created on first read. Attached files are
 * split on demand into voice and non-voice subsets by inspecting each file's voice URL.
 */
package com.mi.mobile.patient.presenter.data;

import android.content.res.Resources;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DynamicData implements Serializable{
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 8840773472210697863L;
	/*
	miPatient官方字段
	*/
	/**
	 * 类型：1.动态 ； 2.项目
	 */
	private int type=1;
	/**
	 * 服务端 Id
	 */
	private String mRemoteId;;
	/**
	 * 动态内容
	 */
	private String mContent;
	/**
	 * 赞 Num
	 */
	private int mPraiseHNum;
	/**
	 * 转发 Num
	 */
	private int mResaveNum;
	/**
	 * 评论 Num
	 */
	private int mReplyNum;
	/**
	 * 收藏 Num
	 */
	private int mCollectNum;
	/**
	 * 发表时间
	 */
	private String mCreateTime;
	/**
	 * 是否收藏
	 */
	private boolean isCollected; 
	/**
	 * 是否点赞
	 */
	private boolean isPraised; 
	/**
	 * 动态状态：
	 * 6：审核中；
	 * 7：审核通过；
	 * 8：审核拒绝；
	 */
	private int mStatus;
	/**
	 * 动态所属用户
	 */
	private UserData mUserData;
	/**
	 * 0：不使用基金；
	 * 1：基金不足时使用；
	 * 2：使用基金；
	 */
	private int mFundPayType;
	/**
	 * 使用基金金额
	 */
	private String mFundPayAmount;
	/**
	 * 图片列表（包含语音）
	 */
	private List<FileData> mFileList;
	/**
	 * 点赞用户列表
	 */
	private List<UserData> mPraiseUserList;
	/**
	 * 评论列表
	 */
	private List<ReplyData> mReplyList;
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getRemoteId() {
		return mRemoteId;
	}
	public void setRemoteId(String mRemoteId) {
		this.mRemoteId = mRemoteId;
	}
	public String getContent() {
		// Null or empty content is replaced by a localized default and stored. Afterwards the
		// field is no longer empty, so the resource is read only once.
		if (mContent == null || mContent.equals("")) {
			mContent = resourceString(R.string.default_content);;
		}
		return mContent;
	}
	public void setContent(String mContent) {
		this.mContent = mContent;
	}
	public int getPraiseHNum() {
		return mPraiseHNum;
	}
	public void setPraiseHNum(int mPraiseHNum) {
		this.mPraiseHNum = mPraiseHNum;
	}
	public int getResaveNum() {
		return mResaveNum;
	}
	public void setResaveNum(int mResaveNum) {
		this.mResaveNum = mResaveNum;
	}
	public int getReplyNum() {
		return mReplyNum;
	}
	public void setReplyNum(int mReplyNum) {
		this.mReplyNum = mReplyNum;
	}
	public int getCollectNum() {
		return mCollectNum;
	}
	public void setCollectNum(int mCollectNum) {
		this.mCollectNum = mCollectNum;
	}
	public String getCreateTime() {
		return mCreateTime;
	}
	public void setCreateTime(String mCreateTime) {
		this.mCreateTime = mCreateTime;
	}
	public boolean isCollected() {
		return isCollected;
	}
	public void setCollected(boolean isCollected) {
		this.isCollected = isCollected;
	}
	public boolean isPraised() {
		return isPraised;
	}
	public void setPraised(boolean isPraised) {
		this.isPraised = isPraised;
	}
	public int getStatus() {
		return mStatus;
	}
	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}
	public UserData getUserData() {
		return mUserData;
	}
	public void setUserData(UserData mUserData) {
		this.mUserData = mUserData;
	}

	public int getFundPayType() {
		return mFundPayType;
	}
	public void setFundPayType(int mFundPayType) {
		this.mFundPayType = mFundPayType;
	}
	public String getFundPayAmount() {
		return mFundPayAmount;
	}
	public void setFundPayAmount(String mFundPayAmount) {
		this.mFundPayAmount = mFundPayAmount;
	}
	public List<FileData> getFileList() {
		return mFileList;
	}
	public void setFileList(List<FileData> mFileList) {
		this.mFileList = mFileList;
	}
	public List<UserData> getPraiseUserList() {
		// Lazy creation lets callers add likers or iterate without null checks. The returned list
		// is the stored one, so changes to it change this object.
		if(mPraiseUserList == null){
			mPraiseUserList = new ArrayList<UserData>();
		}
		return mPraiseUserList;
	}
	/**
	 * Builds a comma-separated nickname string, e.g. likers A and B give "A,B". Null entries are
	 * skipped, and a null or empty list gives the empty string. It reads the field directly, so
	 * unlike getPraiseUserList it never creates the list.
	 */
	public String getPraiseUserStr() {
		String str = "";
		if(mPraiseUserList != null && mPraiseUserList.size()>0){
			for(int i = 0;i < mPraiseUserList.size();i++){
				UserData user = mPraiseUserList.get(i);
				if(user != null){
					if(i == mPraiseUserList.size()-1){
						str += user.getNick();
					}else{
						str += user.getNick() + ",";
					}
				}
			}
		}
		return str;
	}
	public void setPraiseUserList(List<UserData> mPraiseUserList) {
		this.mPraiseUserList = mPraiseUserList;
	}
	public List<ReplyData> getReplyList() {
		// Same lazy creation as the liker list, so getReplyList never returns null.
		if(mReplyList == null){
			mReplyList = new ArrayList<ReplyData>();
		}
		return mReplyList;
	}
	public void setReplyList(List<ReplyData> mReplyList) {
		this.mReplyList = mReplyList;
	}
	/**
	 * 获取录音图片列表
	 * @return
	 */
	public List<FileData> getVoiceList() {
		// Returns null, not an empty list, when there are no attached files, so callers must check
		// for null.
		List<FileData> volist = null;
		if (mFileList != null && mFileList.size() != 0) {
			volist = new ArrayList<FileData>();
			for (int i = 0; i < mFileList.size(); i++) {
				// A file counts as voice only when its voice URL is non-null and longer than six
				// characters: a 7-character URL qualifies, a 6-character one does not. Such short
				// non-empty URLs also fail the test in getNonVoiceList, so those files appear in
				// neither list.
				if (mFileList.get(i).getVoiceUrl() != null && !mFileList.get(i).getVoiceUrl().equals("") && mFileList.get(i).getVoiceUrl().length()>6) {
					volist.add(mFileList.get(i));
				}
			}
		}
		return volist;
	}
	/**
	 * 获取非录音图片列表
	 * @return
	 */
	public List<FileData> getNonVoiceList() {
		// Mirrors getVoiceList: null when there are no files, otherwise the files whose voice URL
		// is null or empty, in their original order.
		List<FileData> volist = null;
		if (mFileList != null && mFileList.size() != 0) {
			volist = new ArrayList<FileData>();
			FileData file = null;
			for (int i = 0; i < mFileList.size(); i++) {
				if (mFileList.get(i).getVoiceUrl() == null || mFileList.get(i).getVoiceUrl().equals("")) {
					file = mFileList.get(i);
					volist.add(file);
				}
			}
		}
		return volist;
	}
	/**
	 * Same resource helper as in the other data classes, and it also needs the running application
	 * instance.
	 */
	public String resourceString(int strId) {
		Resources res = BaseApplication.getInstance().getResources();
		return res.getString(strId);
	}
}
