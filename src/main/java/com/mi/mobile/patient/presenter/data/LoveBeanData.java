/*
 * Mutable bean for one love-bean ledger entry, filled by setters from the server reply. Because
 * every field is a string, callers parse num and createDate themselves and compare opType as text.
 * lastId is sent back as the cursor to fetch the next page.
 */
package com.mi.mobile.patient.presenter.data;

/**
 * 爱心豆明细记录。所有字段保持服务器给的字符串，createDate 为数字时间戳字符串
 */
public class LoveBeanData {
	private String lastId;	// 分页游标（记录的 _id）
	private String type;
	private String opType;	// "1"、"4" 为收入，其余为支出
	private String num;
	private String createDate;
	private String remark;
	private String uuid;

	public String getLastId() {
		return lastId;
	}

	public void setLastId(String lastId) {
		this.lastId = lastId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOpType() {
		return opType;
	}

	public void setOpType(String opType) {
		this.opType = opType;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
