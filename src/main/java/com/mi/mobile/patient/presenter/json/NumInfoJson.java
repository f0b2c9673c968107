/*
 * Checks a counts JSON object for null and reads its numeric count fields by name, each defaulting
 * to zero when missing.
 */
package com.mi.mobile.patient.presenter.json;

import org.json.JSONObject;

public class NumInfoJson extends BaseJson {

	public void paserNumInfo(JSONObject jsonObj,int type){
		if(jsonObj==null||jsonObj.equals("")){
			return;
		}
		jsonObj.optInt("docNum");
		jsonObj.optInt("therNum");
		jsonObj.optInt("disdocNum");
		jsonObj.optInt("sysNum");
		jsonObj.optInt("helpNum");
	}
}
