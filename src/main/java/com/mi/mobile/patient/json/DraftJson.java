/*
 * Persists unfinished posts as one JSON string per draft type through PreferenceUtils and reads
 * them back. saveDraft serialises the title, the content and each file's type and local path.
 * readDraft resets the three fields, parses the stored string and rebuilds the file list, after
 * which the getters expose the result. readDraft must run before the getters reflect a given type,
 * and the fields hold only the most recently read draft.
 */
package com.mi.mobile.patient.json;

import android.graphics.Bitmap;

import com.mi.mobile.patient.data.FileData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.utils.MSPictureUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DraftJson extends BaseJson {
    private String mTitle = "";
    private String mContent = "";
    private List<FileData> mFileList = new ArrayList<FileData>();

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    /**
     * Returns the internal list itself, so a later readDraft clears and refills the same object a
     * caller may still hold.
     */
    public List<FileData> getFileList() {
        return mFileList;
    }

    /**
     * Stores an empty string, which readDraft treats as having no draft.
     */
    public void saveEmptyDraft(int type) {
        PreferenceUtils.getInstance().saveDraft(type, "");
    }

    /**
     * A null title or content is stored as "", and "file_list" is written only when at least one
     * file exists. A file whose entry fails to serialise is skipped while the rest are kept.
     */
    public void saveDraft(int type, String title, String content, List<FileData> fileList) {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("title", title == null? "" : title);
            jsonObj.put("content", content == null? "" : content);

            if(fileList != null && fileList.size() > 0) {
                JSONArray jFileArr = new JSONArray();
                for (int i = 0; i < fileList.size(); i++) {
                    FileData file = fileList.get(i);
                    try {
                        JSONObject jFileObj = new JSONObject();
                        jFileObj.put("type", file.getType());
                        jFileObj.put("local_path", file.getLocalPath());
                        jFileArr.put(jFileObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                jsonObj.put("file_list", jFileArr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a JSONException, so whatever keys were put before the failure are still
        // saved.
        PreferenceUtils.getInstance().saveDraft(type, jsonObj.toString());
    }

    /**
     * Resetting first means a missing, empty or unparsable draft leaves the fields as "" and an
     * empty list, rather than stale values from an earlier call.
     */
    public void readDraft(int type) {
        mTitle = "";
        mContent = "";
        mFileList.clear();
        String jsonStr = PreferenceUtils.getInstance().getDraft(type);
        if(jsonStr == null || jsonStr.equals("")) {
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if(jsonObj == null || jsonObj.equals("")) {
                return;
            }

            mTitle = jsonObj.optString("title");
            mContent = jsonObj.optString("content");

            JSONArray jFileArr = jsonObj.optJSONArray("file_list");

            if(jFileArr != null && jFileArr.length() > 0) {
                MSPictureUtil fileUtil = new MSPictureUtil();
                for (int i = 0; i < jFileArr.length(); i ++) {
                    FileData fileData = new FileData();
                    JSONObject jFileObj = jFileArr.optJSONObject(i);
                    int fileType = jFileObj.optInt("type");
                    String localPath = jFileObj.optString("local_path");
                    fileData.setType(fileType);
                    // A file is restored only when its path is non-empty and the file still exists
                    // on disk, so files deleted since saving drop out without notice.
                    if(localPath != null && !localPath.equals("")) {
                        File file = new File(localPath);
                        if (file.exists()) {
                            // type 0 files are loaded as a small bitmap
                            if(fileType == 0) {
                                Bitmap bitmap = fileUtil.getSmallBitmap(localPath);
                                if(bitmap != null) {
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
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
