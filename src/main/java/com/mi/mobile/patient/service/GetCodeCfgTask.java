/*
 * Refreshes one of three shared code-config lists on BaseApplication, chosen by the tag given as
 * the first parameter. On success it copies HelpApi's parsed list. On failure it falls back to the
 * JSON cached in PreferenceUtils for that tag and parses it with HelpJson. A tag other than the
 * three constants updates nothing.
 */
package com.mi.mobile.patient.service;

import android.os.AsyncTask;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.api.HelpApi;
import com.mi.mobile.patient.presenter.data.CodeCfgData;
import com.mi.mobile.patient.presenter.json.HelpJson;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCodeCfgTask extends AsyncTask<String, String, String> {
	/**
	 * Accepted tag values; each one selects a single BaseApplication list.
	 */
	public static final String HELP_TAG="HelpTag";
	public static final String NEWS_TAG="docTag";
	public static final String STORY_TAG="storyTag";

	HelpApi helpApi = null;
	private String codeType;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		helpApi = new HelpApi();
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Kept in a field because onPostExecute needs it to choose the list; onPostExecute runs
		// after doInBackground, so the field is set by then.
		codeType=params[0];
		return helpApi.verifyCodeType(codeType);
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(result.equals("Request Success")){
			LogUtil.log("i", "verifyCodeType", "verifyCodeType get success");
			// A null or empty result keeps the existing list, so a successful but empty reply
			// doesn't wipe the cached entries.
			if(helpApi.getCodeCfgList()!=null&&!helpApi.getCodeCfgList().isEmpty()){
				if(codeType.equals(HELP_TAG)){
					BaseApplication.mCodeCfgDataList.clear();
					BaseApplication.mCodeCfgDataList.addAll(helpApi.getCodeCfgList());
				}else if(codeType.equals(NEWS_TAG)){
					BaseApplication.mNewsCodeCfgDataList.clear();
					BaseApplication.mNewsCodeCfgDataList.addAll(helpApi.getCodeCfgList());
				}else if(codeType.equals(STORY_TAG)){
					BaseApplication.mStoryCodeCfgDataList.clear();
					BaseApplication.mStoryCodeCfgDataList.addAll(helpApi.getCodeCfgList());
				}
			}
		}else{
			LogUtil.log("e", "verifyCodeType", "verifyCodeType get failed:" + result);
			String tagInfo=PreferenceUtils.getInstance().getTagInfo(codeType);
			
			// With no cached JSON for the tag, the list keeps its current contents.
			if(!StringUtil.isEmpty(tagInfo)){
				try {
					HelpJson helpJson = new HelpJson();
					JSONObject response=new JSONObject(tagInfo);
					List<CodeCfgData> list= helpJson.parseCodeCfg(response);
					if(list!=null&&!list.isEmpty()){
						if(codeType.equals(HELP_TAG)){
							BaseApplication.mCodeCfgDataList.clear();
							BaseApplication.mCodeCfgDataList.addAll(list);
						}else if(codeType.equals(NEWS_TAG)){
							BaseApplication.mNewsCodeCfgDataList.clear();
							BaseApplication.mNewsCodeCfgDataList.addAll(list);
						}else if(codeType.equals(STORY_TAG)){
							BaseApplication.mStoryCodeCfgDataList.clear();
							BaseApplication.mStoryCodeCfgDataList.addAll(list);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		super.onPostExecute(result);
	}
}
