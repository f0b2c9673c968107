/*
 * Turns server JSON for documents into DocumentData objects. paserDocumentJson walks the "infos"
 * array and hands each element to paserDocument. paserDocument reads the plain fields, URL-decodes
 * the text fields, and passes the author and attached file to the inherited parseUserData and
 * parseFileData helpers.
 */
package com.mi.mobile.patient.json;

import com.mi.mobile.patient.data.DocumentData;
import com.mi.mobile.patient.data.UserData;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentJson extends BaseJson {

    /**
     * Appends to the caller's list rather than replacing it. A missing or empty "infos" array
     * leaves the list untouched, and an element that is not an object adds a null entry.
     */
    public void paserDocumentJson(JSONObject jsonObj, List<DocumentData> infoList) {
        if (jsonObj == null || jsonObj.equals("")) {
            return ;
        }
        JSONArray jArray = jsonObj.optJSONArray("infos");
        if (jArray == null || jArray.length() == 0) {
            return ;
        }
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jObj = jArray.optJSONObject(i);

            infoList.add(paserDocument(jObj));
        }
    }

    public DocumentData paserDocument(JSONObject jObj){
        if (jObj == null || jObj.equals("")) {
            return null;
        }
        DocumentData info = new DocumentData();
        info.setRemoteId(jObj.optString("_id"));
        info.setCreateTime(jObj.optString("createTime"));
        try {
            // Percent-escapes are decoded as UTF-8, so "a%20b" becomes "a b"; if decoding throws,
            // the raw string is stored instead. The content and webUrl fields below follow the
            // same pattern.
            info.setTitle(URLDecoder.decode(jObj.optString("title"), "utf-8"));
        }catch (Exception e){
            info.setTitle(jObj.optString("title"));
        }
        try {
            info.setContent(URLDecoder.decode(jObj.optString("docAbstract"), "utf-8"));
        }catch (Exception e){
            info.setContent(jObj.optString("docAbstract"));
        }
        try {
            info.setWebUrl(URLDecoder.decode(jObj.optString("webUrl"), "utf-8"));
        }catch (Exception e){
            info.setWebUrl(jObj.optString("webUrl"));
        }

        info.setGrade(jObj.optInt("grade"));
        // Only the value 1 counts as private; a missing field reads as 0 and so as not private.
        info.setPrivate(jObj.optInt("isPrivate") == 1 ? true : false);
        UserData userData = parseUserData(jObj.optJSONObject("userVo"));
        info.setUserData(userData);
        JSONArray fileArr = jObj.optJSONArray("files");
        if(fileArr == null || fileArr.length() <= 0) {
            return info;
        }

        // only the last file entry is kept
        JSONObject jFileObj = null;
        for (int i = 0; i < fileArr.length(); i ++) {
            jFileObj = fileArr.optJSONObject(i);
        }
        info.setFileData(parseFileData(jFileObj));

        return info;
    }
}
