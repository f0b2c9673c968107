/*
 * Copies unread counters and latest-message previews into app-wide storage. When type is 1, four
 * extra counters are also saved to preferences. The dynamic and help counts and the two previews
 * always go into the in-memory maps of BaseApplication.
 */
package com.mi.mobile.patient.json;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.hxutils.PreferenceUtils;

import org.json.JSONObject;

public class NumInfoJson extends BaseJson{
	/*
	 * 获取各种通知
	 */
	public void paserNumInfo(JSONObject jsonObj,int type){
		if(jsonObj == null || jsonObj.equals("")){
			return ;
		}

		int dynNum = jsonObj.optInt("dynNum");
		int helpNum = jsonObj.optInt("helpNum");
		PreferenceUtils preInstance = PreferenceUtils.getInstance();
		if(type == 1){
			int docNum = jsonObj.optInt("docNum");
			int therNum = jsonObj.optInt("therNum");
			int disdocNum = jsonObj.optInt("disdocNum");
			int pushNum = jsonObj.optInt("sysNum");

			// Each counter is saved under the slot number passed with it. sysNum uses 6, the same
			// key its preview uses in the content map, and helpNum and helpLastMsg share key 5.
			preInstance.saveNewInfoNum(1,docNum);
			preInstance.saveNewInfoNum(4,therNum);
			preInstance.saveNewInfoNum(3,disdocNum);
			preInstance.saveNewInfoNum(6,pushNum);
		}

		String pushContent = jsonObj.optString("sysLastMsg");
		String helpContent = jsonObj.optString("helpLastMsg");

		BaseApplication.getNewInfoHM().put(2, dynNum);
		BaseApplication.getNewInfoHM().put(5, helpNum);
		BaseApplication.getNewContentHM().put(6, pushContent);
		BaseApplication.getNewContentHM().put(5, helpContent);
	}
}
