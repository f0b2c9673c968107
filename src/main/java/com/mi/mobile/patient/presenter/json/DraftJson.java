/*
 * Saves and restores per-type drafts as a JSON string stored through PreferenceUtils and keyed by
 * the int type. The save methods build an object of text fields, writing nulls as "", plus an
 * optional "file_list" of file descriptors. readDraft reverses this: it resets the instance fields
 * first and then fills them from the stored string, so the getters reflect only the last readDraft
 * call. Image entries get a thumbnail from MSPictureUtil, and files whose local path no longer
 * exists are dropped.
 */
package com.mi.mobile.patient.presenter.json;

import android.graphics.Bitmap;

import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.utils.MSPictureUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//草稿json解析
public class DraftJson extends BaseJson {
	/**
	 * Title and content start as empty strings, while the other text fields stay null until
	 * readDraft has run once.
	 */
	private String mTitle = "";
	private String mContent = "";
	private String mName;
	private String mMobile;
	private String mCardNo;
	private String mArea;
	private String mAreaId;
	private String mAddress;
	/**
	 * Filled only by readDraft and cleared at its start; getFileList hands out this same list
	 * object.
	 */
	private List<FileData> mFileList = new ArrayList<FileData>();
	
	public String getTitle() {
		return mTitle;
	}
	
	public String getContent() {
		return mContent;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getMobile() {
		return mMobile;
	}
	
	public String getCardNo() {
		return mCardNo;
	}
	
	public String getArea() {
		return mArea;
	}
	
	public String getAreaId() {
		return mAreaId;
	}
	
	public String getAddress() {
		return mAddress;
	}
	
	public List<FileData> getFileList() {
		return mFileList;
	}
	
	/**
	 * Stores an empty string, which readDraft treats like no draft at all, returning with every
	 * field blank.
	 */
	public void saveEmptyDraft(int type) {
		PreferenceUtils.getInstance().saveDraft(type,"");
	}
	
	//保存草稿
	public void saveDraft(int type, String title, String content, List<FileData> fileList) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("title", title == null ? "" : title);
			jsonObj.put("content", content == null ? "" : content);
			// A null or empty list writes no "file_list" key. A file whose fields fail to
			// serialise is skipped on its own, and the rest are kept.
			if (fileList != null && fileList.size() > 0) {
				JSONArray jFileArr = new JSONArray();
				for (int i=0;i<fileList.size();i++) {
					FileData file = fileList.get(i);
					try {
						JSONObject jFileObj = new JSONObject();
						jFileObj.put("type", file.getType());
						jFileObj.put("local_path", file.getLocalPath());
						jFileObj.put("from_server", file.isFromServer());
						jFileObj.put("server_id", file.getServerId());
						jFileArr.put(jFileObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				jsonObj.put("file_list", jFileArr);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// This always overwrites the stored draft for this type, even if building stopped
		// part-way; the keys put before the exception are kept.
		PreferenceUtils.getInstance().saveDraft(type,jsonObj.toString());
	}
	
	/**
	 * Uses the same layout as saveDraft plus six contact fields. readDraft reads every key, so a
	 * plain draft reads these extras back as empty strings through optString.
	 */
	public void saveFundProjectDraft(int type, String title, String content, String name,
			String	mobile, String cardno, String area, String areaId, String address, List<FileData> fileList) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("title", title == null ? "" : title);
			jsonObj.put("content", content == null ? "" : content);
			jsonObj.put("name", name == null ? "" : name);
			jsonObj.put("mobile", mobile == null ? "" : mobile);
			jsonObj.put("cardno", cardno == null ? "" : cardno);
			jsonObj.put("area", area == null ? "" : area);
			jsonObj.put("area_id", areaId == null ? "" : areaId);
			jsonObj.put("address", address == null ? "" : address);
			
			if (fileList != null && fileList.size() > 0) {
				JSONArray jFileArr = new JSONArray();
				for (int i=0;i<fileList.size();i++) {
					FileData file = fileList.get(i);
					try {
						JSONObject jFileObj = new JSONObject();
						jFileObj.put("type", file.getType());
						jFileObj.put("local_path", file.getLocalPath());
						jFileObj.put("from_server", file.isFromServer());
						jFileObj.put("server_id", file.getServerId());
						jFileArr.put(jFileObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				jsonObj.put("file_list", jFileArr);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		PreferenceUtils.getInstance().saveDraft(type,jsonObj.toString());
	}
	
	//读取草稿
	public void readDraft(int type) {
		// Resetting first means an absent, empty or unparseable draft leaves blank fields and an
		// empty list, not the previous draft's values.
		mTitle = "";
		mContent = "";
		mName = "";
		mMobile = "";
		mArea = "";
		mAreaId = "";
		mAddress = "";
		mCardNo = "";
		mFileList.clear();
		
		String jsonStr = PreferenceUtils.getInstance().getDraft(type);
		if (jsonStr == null || jsonStr.equals("")) {
			return;
		}
		
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			if (jsonObj == null || jsonObj.equals("")) {
				return;
			}
			
			mTitle = jsonObj.optString("title");
			mContent = jsonObj.optString("content");
			mName = jsonObj.optString("name");
			mMobile = jsonObj.optString("mobile");
			mCardNo = jsonObj.optString("cardno");
			mArea = jsonObj.optString("area");
			mAreaId = jsonObj.optString("area_id");
			mAddress = jsonObj.optString("address");
			
			JSONArray jFileArr = jsonObj.optJSONArray("file_list");
			if (jFileArr != null && jFileArr.length() > 0) {
				MSPictureUtil fileUtil = new MSPictureUtil();
				for (int i=0;i<jFileArr.length();i++) {
					FileData fileData = new FileData();
					
					JSONObject jFileObj = jFileArr.optJSONObject(i);
					int fileType = jFileObj.optInt("type");
					String localPath = jFileObj.optString("local_path");
					boolean isFromServer = jFileObj.optBoolean("from_server");
					String serverId = jFileObj.optString("server_id");
					fileData.setType(fileType);
					fileData.setFromServer(isFromServer);
					fileData.setServerId(serverId);
					
					// Entries without a local path are skipped, so a file described only by
					// from_server and server_id is not restored.
					if (localPath == null || localPath.equals("")) {
						continue;
					}
					
					File file = new File(localPath);
					// A type 0 entry is kept only if getSmallBitmap returns a bitmap. Other types
					// are kept with their path alone.
					if (file.exists()) {
						//type 0 为图片，需要生成缩略图
						if (fileType == 0) {
							Bitmap bitmap = fileUtil.getSmallBitmap(localPath);
							if (bitmap != null) {
								fileData.setBitmap(bitmap);
								fileData.setLocalPath(localPath);
								mFileList.add(fileData);
							}
						} else {
							fileData.setLocalPath(localPath);
							mFileList.add(fileData);
						}
					}
				}
			}
		} catch (JSONException e) {
			// On malformed JSON, the constructor throws before any field is filled, so the reset
			// values remain.
			e.printStackTrace();
			return;
		}
	}
}
