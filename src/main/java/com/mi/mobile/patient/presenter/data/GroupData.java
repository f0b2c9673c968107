/*
 * Mutable bean for one group, filled through its setters and read by screens. It links the
 * server's circle record to the chat group of the messaging SDK. diseaseId and diseaseName can be
 * set but have no getters here.
 */
package com.mi.mobile.patient.presenter.data;

/**
 * 群组（圈子）信息：服务器圈子 _id 与环信群 emGroupId 对应
 */
public class GroupData {
	/**
	 * _id is the server id of the circle and emGroupId is the matching chat group id; server calls
	 * and chat calls each need their own one.
	 */
	private String _id;
	private String emGroupId;
	private String circleName;
	private String groupPhoto;
	private String description;
	private int count;	// 成员人数
	private boolean join;	// 当前用户是否已加入
	private String diseaseId;
	private String diseaseName;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getEmGroupId() {
		return emGroupId;
	}

	public void setEmGroupId(String emGroupId) {
		this.emGroupId = emGroupId;
	}

	public String getCircleName() {
		return circleName;
	}

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}

	public String getGroupPhoto() {
		return groupPhoto;
	}

	public void setGroupPhoto(String groupPhoto) {
		this.groupPhoto = groupPhoto;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isJoin() {
		return join;
	}

	public void setJoin(boolean join) {
		this.join = join;
	}

	public void setDiseaseId(String diseaseId) {
		this.diseaseId = diseaseId;
	}

	public void setDiseaseName(String diseaseName) {
		this.diseaseName = diseaseName;
	}
}
