/*
 * Turns server JSON replies about the app into data objects. The update-check reply becomes one
 * AppData read from the nested "appVersion" object. The banner reply becomes a list of BannerImage
 * built from the "banners" array. Both methods return null, rather than an empty result, when the
 * expected part is absent.
 */
package com.mi.mobile.patient.presenter.json;

import com.mi.mobile.patient.presenter.data.BannerImage;
import com.mi.mobile.patient.service.checkapp.AppData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * APP操作类
 */
public class AppJson extends BaseJson {
	
	/**
	 * 解析检查软件更新的回复，并赋值到Bean中
	 * 
	 * @param json
	 */
	public AppData getSoftwareInfo(JSONObject json) {
		if (json == null || json.equals(""))
			return null;
		AppData info = null;
		JSONObject softwareJson = json.optJSONObject("appVersion");
		if (softwareJson != null && !softwareJson.equals("")) {
			info = new AppData();
			info.setVersionCode(softwareJson.optInt("inVerNum"));
			info.setDescription(softwareJson.optString("content"));
			// Only an "enforce" value of 2 marks the update as compulsory; 1, 0 or a missing key
			// (optInt gives 0) leave it optional.
			info.setCompellent(softwareJson.optInt("enforce") == 2 ? true : false);
			info.setUrl(softwareJson.optString("updateUrl"));
			info.setAppVersion(softwareJson.optString("versionNum"));
			info.setSize(softwareJson.optLong("appSize"));
		}
		return info;
	}
	
	/**
	 * 解析横幅图片的回复，并赋值到Bean中
	 * 
	 * @param json
	 */
	public List<BannerImage> getBannerImage(JSONObject json) {
		if (json == null || json.equals(""))
			return null;
		List<BannerImage> bannerImageList = null;
		JSONArray bannerJson = json.optJSONArray("banners");
		// A missing or empty array returns null, not an empty list, so callers must check for
		// null.
		if (bannerJson != null && bannerJson.length() > 0) {
			bannerImageList = new ArrayList<BannerImage>();
			for (int i = 0; i < bannerJson.length(); i++) {
				JSONObject bannerJSONObject = bannerJson.optJSONObject(i);
				// Entries that are not JSON objects are skipped, so the list can be shorter than
				// the array.
				if (bannerJSONObject != null && !"".equals(bannerJSONObject)) {
					BannerImage bannerImage = new BannerImage(bannerJSONObject.optString("bannerUrl"), 
							bannerJSONObject.optString("webUrl"), bannerJSONObject.optString("docId"),
							bannerJSONObject.optString("title"));
					bannerImageList.add(bannerImage);
				}
			}
		}
		return bannerImageList;
	}
}
