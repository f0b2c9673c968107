/*
 * Describes one circle: its id, photo, name, member count, grade, joined flag and sort name. It
 * links to a parent through the parent's id and name, and can carry child circles in mCircleList,
 * so instances can be nested into a tree. All state is plain fields with getters and setters;
 * nothing is validated or derived.
 */
package com.mi.mobile.patient.presenter.data;

import java.util.List;

/** 圈子相关 */
public class CircleData {
	private int mType;
	private String mRemoteId;					// 标识符
	private String mCirclePhoto;				// 圈子图片
	private String mCircleName;					// 圈子名字
	private int mCircleMemberNum;				// 圈子人数
	private int mCircleGrade;					// 圈子热度
	private boolean isJoined;					// 判断是否已经加入了该圈子
	private String mSortName;					// 显示的悬浮导航
	private String mParentCircleId;				//父圈子标识
	private String mParentCircleName;			//父圈子名称
	/**
	 * Read and written only through its own accessors; nothing in this class ties it to mRemoteId.
	 */
	private String mHXGroupId;
	/**
	 * Null until setCircleList is called, and getCircleList returns the stored list itself, so
	 * changes through either side are shared.
	 */
	private List<CircleData> mCircleList;

	public CircleData(){}

	/**
	 * Builds a light entry: the counts default to 0, joined is false, and the parent, child-list
	 * and type fields are left unset.
	 */
	public CircleData(String remoteId, String circleName, String circlePhoto) {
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

	public void setJoined(boolean joined) {
		this.isJoined = joined;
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

	public List<CircleData> getCircleList() {
		return mCircleList;
	}

	public void setCircleList(List<CircleData> circleList) {
		this.mCircleList = circleList;
	}

	public String getHXGroupId() {
		return mHXGroupId;
	}

	public void setHXGroupId(String HXGroupId) {
		this.mHXGroupId = HXGroupId;
	}
}
