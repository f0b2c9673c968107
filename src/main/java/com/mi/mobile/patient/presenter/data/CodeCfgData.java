/*
 * Holds one code-table row that does not change after construction; only the key sent to the
 * server and the display value have getters.
 */
package com.mi.mobile.patient.presenter.data;

/**
 * 码表数据（标签、分类等），由 HelpJson.parseCodeCfg 从 {codeType, codeKey, codeVal, note} 构建
 */
public class CodeCfgData {
	private String codeType;
	private String codeKey;	// 提交给服务器的值
	private String codeVal;	// 显示的名称
	private String note;

	public CodeCfgData(String codeType, String codeKey, String codeVal, String note) {
		this.codeType = codeType;
		this.codeKey = codeKey;
		this.codeVal = codeVal;
		this.note = note;
	}

	public String getCodeKey() {
		return codeKey;
	}

	public String getCodeVal() {
		return codeVal;
	}
}
