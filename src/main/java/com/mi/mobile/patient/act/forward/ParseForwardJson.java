/*
 * Builds a ForwardBean from a JSON string sent by an H5 page by copying eight string keys.
 * optString gives an empty string for any missing key. Text that is not valid JSON prints the
 * exception and returns null.
 */
package com.mi.mobile.patient.act.forward;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将h5中传来的数据用Json解析
 *
 */
public class ParseForwardJson {
	
	public static ForwardBean parseForwardFromStr(String str) {
		
		JSONObject jsonObject;
		ForwardBean forwardBean = null;
		
		try {
			jsonObject = new JSONObject(str);
			// The bean is created only after the JSON parses, which is why a parse failure returns
			// null.
			forwardBean = new ForwardBean();
			
			forwardBean.setContent(jsonObject.optString("content"));
			forwardBean.setForwardContent(jsonObject.optString("forwardContent"));
			forwardBean.setId(jsonObject.optString("id"));
			forwardBean.setImg(jsonObject.optString("img"));
			forwardBean.setIsParse(jsonObject.optString("isParse"));
			forwardBean.setTitle(jsonObject.optString("title"));
			forwardBean.setType(jsonObject.optString("type"));
			forwardBean.setUrl(jsonObject.optString("url"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return forwardBean;
	}
}
