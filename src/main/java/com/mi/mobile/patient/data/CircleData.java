/*
 * Describes one circle: its id, name, photo, attention grade, member count and joined flag, plus
 * optional links up to a parent circle and down to child circles. Children are held as a list of
 * the same type, so the data can nest into a tree. The code enforces no depth and no agreement
 * between the parent id and the child list. Accessors drop the m prefix and store or return values
 * unchanged.
 */
package com.mi.mobile.patient.data;

import java.util.List;

/* 各类圈子实体类 圆子信息*/
public class CircleData {
	
	private int mType;//圈子类型
	private int mCircleGrade;//圈子关注度
	private String mRemoteId;//圈子Id
	private String mCirclePhoto;//圈子头像
	private String mCircleName;//圈子名称
	private int mCircleMemberNum;//圈子成员数量
	private boolean isJoined;//是否加入该圈子
	private String mSortName;//索引头排序字段
	private String mParentCircleId;//上级圈子ID
	private String mParentCircleName;//上级圈子名称
	private String mHXGroupId;//圈子在环信的ID
	private List<CircleData> mCircleList;//上级圈子Id为空时存储下级圈子信息列表
	
	public CircleData() {
		super();
	}
	
	/**
	 * Sets only id, name and photo; the int fields stay 0, isJoined stays false, and the parent
	 * fields, group id and child list stay null.
	 */
	public CircleData(String remoteId, String circleName, String circlePhoto) {
		super();
		this.mRemoteId = remoteId;
		this.mCircleName = circleName;
		this.mCirclePhoto = circlePhoto;
	}

	public int getType() {
		return mType;
	}
	public void setType(int type) {
		this.mType = type;
	}
	public String getRemoteId() {
		return mRemoteId;
	}
	public void setRemoteId(String remoteId) {
		this.mRemoteId = remoteId;
	}
	public String getCirclePhoto() {
		return mCirclePhoto;
	}
	public void setCirclePhoto(String circlePhoto) {
		this.mCirclePhoto = circlePhoto;
	}
	public String getCircleName() {
		return mCircleName;
	}
	public void setCircleName(String circleName) {
		this.mCircleName = circleName;
	}
	public int getCircleMemberNum() {
		return mCircleMemberNum;
	}
	public void setCircleMemberNum(int circleMemberNum) {
		this.mCircleMemberNum = circleMemberNum;
	}
	public int getCircleGrade() {
		return mCircleGrade;
	}
	public void setCircleGrade(int circleGrade) {
		this.mCircleGrade = circleGrade;
	}
	public boolean isJoined() {
		return isJoined;
	}
	public void setJoined(boolean isJoined) {
		this.isJoined = isJoined;
	}
	
	public String getSortName() {
		return mSortName;
	}
	public void setSortName(String sortName) {
		this.mSortName = sortName;
	}
	
	public String getParentCircleId() {
		return mParentCircleId;
	}
	public void setParentCircleId(String parentCircleId) {
		this.mParentCircleId = parentCircleId;
	}
	public String getParentCircleName() {
		return mParentCircleName;
	}
	public void setParentCircleName(String parentCircleName) {
		this.mParentCircleName = parentCircleName;
	}
	
	/**
	 * Returns the stored list, which is null unless setCircleList was called, so callers must
	 * check before iterating.
	 */
	public List<CircleData> getCircleList() {
		return mCircleList;
	}

	public void setCircleList(List<CircleData> circleList) {
		this.mCircleList = circleList;
	}

	public String getHXGroupId() {
		return mHXGroupId;
	}
	public void setHXGroupId(String groupId) {
		this.mHXGroupId = groupId;
	}
}
