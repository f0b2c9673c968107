/*
 * Holds one case record: cover photo, live status, counts of doctors, joined doctors and BBS
 * posts, room and remote ids, collect and join flags, and the patient's profile fields. The card
 * number, address and mobile getters turn empty or literal "null" values into a placeholder for
 * display. The share getters compute a fallback when nothing was set and store it in the field.
 * The first call therefore fixes the value until a setter overwrites it.
 */
package com.mi.mobile.patient.presenter.data;

import android.text.TextUtils;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.Locale;

public class CaseData {
    /**
     * Values used for mStatus, matching the meaning given in that field's comment.
     */
    public static final int STATUS_FINISHED = 3;
    public static final int STATUS_LIVING = 2;
    public static final int STATUS_WAITTING = 1;

    private String mCoverPhoto;
    private int mStatus;        // 状态是1：待直播；2：直播中；3：已结束
    private boolean isJoined;
    private String mCaseWebUrl;
    private int mDocNum;            // 参与的医生数目
    private int mJoinedNum;		// 加入病历的医生的数目
    private int mBBSNum;            // BBS数目
    private String mRoomId ;
    private boolean hasLive ;

    private String mDescription;        // 描述
    private String mShareUrl;   // 分享的链接网址

    private boolean isCollected;        // 本人是否收藏该病历
    private boolean hasBBS;
    private String mLiveTime;   // 直播时间

    private String mUserId;        // 用户ID

    private String mRemoteId;
    private String mUserNick;        // 用户名
    private String mUserAge;    // 用户的年龄
    private String mUserDiseaseInfo;     // 用户的疾病
    private String mUserCardNum;        // 用户的证件ID
    private String mUserAddr;        // 用户的地址
    private String mUserMobile;    // 用户的手机号
    private String mUserAvatar;        // 用户的头像


    private String mShareTitle;
    private String mSharePhoto;
    private String mShareContent;

    public String getRemoteId() {
        return mRemoteId;
    }

    public void setRemoteId(String remoteId) {
        this.mRemoteId = remoteId;
    }

    public String getRoomId() {
        return mRoomId;
    }

    public void setRoomId(String roomId) {
        this.mRoomId = roomId;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getCoverPhoto() {
        return mCoverPhoto;
    }

    public void setCoverPhoto(String coverPhoto) {
        this.mCoverPhoto = coverPhoto;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public String getShareUrl() {
        return mShareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.mShareUrl = shareUrl;
    }

    public String getLiveTime() {
        return mLiveTime;
    }

    public void setLiveTime(String liveTime) {
        this.mLiveTime = liveTime;
    }

    public String getCaseWebUrl() {
        return mCaseWebUrl;
    }

    public void setCaseWebUrl(String caseWebUrl) {
        this.mCaseWebUrl = caseWebUrl;
    }

    public int getDocNum() {
        return mDocNum;
    }

    public void setDocNum(int docNum) {
        this.mDocNum = docNum;
    }

    public int getBBSNum() {
        return mBBSNum;
    }

    public void setBBSNum(int bbsNum) {
        this.mBBSNum = bbsNum;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getUserNick() {
        return mUserNick;
    }

    public void setUserNick(String userNick) {
        this.mUserNick = userNick;
    }

    public String getUserAge() {
        return mUserAge;
    }

    public void setUserAge(String userAge) {
        this.mUserAge = userAge;
    }

    public String getUserDiseaseInfo() {
        return mUserDiseaseInfo;
    }

    public void setUserDiseaseInfo(String userDisease) {
        this.mUserDiseaseInfo = userDisease;
    }

    public String getUserCardNum() {
		// An empty value, null, or the text "null" in any letter case (for example "NULL")
		// displays as the placeholder "暂未填写" (not yet filled in). The address and mobile getters
		// below use the same check.
		if (TextUtils.isEmpty(mUserCardNum)
				|| "null".equals(mUserCardNum.toLowerCase(Locale.getDefault()))) {
			return "暂未填写";
		}
        return mUserCardNum;
    }

    public void setUserCardNum(String userCardNum) {
        this.mUserCardNum = userCardNum;
    }

    public String getUserAddr() {
		if (TextUtils.isEmpty(mUserAddr)
				|| "null".equals(mUserAddr.toLowerCase(Locale.getDefault()))) {
			return "暂未填写";
		}
        return mUserAddr;
    }

    public void setUserAddr(String userAddr) {
        this.mUserAddr = userAddr;
    }

    public String getUserMobile() {
		if (TextUtils.isEmpty(mUserMobile)
				|| "null".equals(mUserMobile.toLowerCase(Locale.getDefault()))) {
			return "暂未填写";
		}
        return mUserMobile;
    }

    public void setUserMobile(String userMobile) {
        this.mUserMobile = userMobile;
    }

    public String getUserAvatar() {
        return mUserAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.mUserAvatar = userAvatar;
    }

	public int getJoinedNum() {
		return mJoinedNum;
	}

	public void setJoinedNum(int joinedNum) {
		this.mJoinedNum = joinedNum;
	}

	public boolean isJoined() {
		return isJoined;
	}

	public void setJoined(boolean joined) {
		this.isJoined = joined;
	}

	public boolean isHasLive() {
		return hasLive;
	}

	public void setHasLive(boolean hasLive) {
		this.hasLive = hasLive;
	}

	public boolean isHasBBS() {
		return hasBBS;
	}

	public void setHasBBS(boolean hasBBS) {
		this.hasBBS = hasBBS;
	}

	public boolean isCollected() {
		return isCollected;
	}

	public void setCollected(boolean hasCollect) {
		this.isCollected = hasCollect;
	}

	/** 返回需要分享的标题，如果标题为空，则返回默认标题
	 * @return	String shareTitle
	 * */
	public String getShareTitle() {
		// An empty title is replaced by SHARE_EXTRA_TITLE_CASE and cached until setShareTitle
		// changes it.
		if (StringUtil.isEmpty(mShareTitle)) {
			mShareTitle = ConstData.SHARE_EXTRA_TITLE_CASE;
		}
		return mShareTitle;
	}

	/** 设置需要分享的标题
	 * @param shareTitle
	 * */
	public void setShareTitle(String shareTitle) {
		this.mShareTitle = shareTitle;
	}

	/** 返回需要分享的图片URL地址 , 如果为空则返回用户头像，头像也为空，则返回默认图片
	 * @return	String sharePhoto
	 * */

	public String getSharePhoto() {
		// Falls back first to the patient's avatar, then to SHARE_EXTRA_IMAGE_CASE. The choice is
		// cached, so setting the avatar after the first call does not change the share photo.
		if (StringUtil.isEmpty(mSharePhoto)) {
			if (StringUtil.isEmpty(mUserAvatar)) {
				mSharePhoto = ConstData.SHARE_EXTRA_IMAGE_CASE;
			} else {
				mSharePhoto = mUserAvatar;
			}
		}
		return mSharePhoto;
	}

	/** 设置分享的图片URL地址
	 * @param sharePhoto
	 * */

	public void setSharePhoto(String sharePhoto) {
		this.mSharePhoto = sharePhoto;
	}

	/** 返回需要分享的内容
	 * @return	String shareContent
	 * */

	public String getShareContent() {
		if (StringUtil.isEmpty(mShareContent)) {
			// Built from nick, age and disease, with two spaces between the parts and "岁" after
			// the age. For example, nick "A", age "30" and disease "X" give "A  30岁  X". A null
			// part is joined as the text "null". The result is cached, so later profile setters
			// leave it unchanged unless setShareContent resets it to something empty.
			mShareContent = mUserNick
							+ "  "
							+  mUserAge
							+ "岁"
							+ "  "
							+ mUserDiseaseInfo;
		}
		return mShareContent;
	}

	/** 设置需要分享的内容
	 * @param shareContent
	 * */
	public void setShareContent(String shareContent) {
		this.mShareContent = shareContent;
	}
}
