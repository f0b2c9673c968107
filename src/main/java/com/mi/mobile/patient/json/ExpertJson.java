/*
 * Maps server JSON for doctors and hospitals into ExpertData and HospitalData. Each list method
 * walks the "infos" array and appends one item per element, parsed by paserExpertInfo or
 * paserHospitalInfo. Text fields are URL-decoded, falling back to the raw value, and array fields
 * are joined into comma-separated strings. The photo is taken from the first "files" entry.
 */
package com.mi.mobile.patient.json;

import com.mi.mobile.patient.data.ExpertData;
import com.mi.mobile.patient.data.HospitalData;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpertJson extends BaseJson {
    /**
     * Appends to the caller's list; an element that is not an object adds null.
     */
    public void paserExpertJson(JSONObject jsonObj, List<ExpertData> infoList) {
        if (jsonObj == null || jsonObj.equals("")) {
            return ;
        }
        JSONArray jArray = jsonObj.optJSONArray("infos");
        if (jArray == null || jArray.length() == 0) {
            return ;
        }
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jObj = jArray.optJSONObject(i);

            infoList.add(paserExpertInfo(jObj));
        }
    }

    public ExpertData paserExpertInfo(JSONObject jObj) {
        if (jObj == null || jObj.equals("")) {
            return null;
        }
        ExpertData info = new ExpertData();
        info.setRemoteId(jObj.optString("_id"));
        try {
            info.setNickName(URLDecoder.decode(jObj.optString("doctorName"), "utf-8"));
        }catch (Exception e){

            info.setNickName(jObj.optString("doctorName"));
        }

        // The "depart" array feeds both the work title here and the department below, so the two
        // values are always identical. Commas go only between items: ["A","B","C"] gives "A,B,C",
        // a single item gives "A", and a missing or empty array gives "".
        JSONArray positionArr = jObj.optJSONArray("depart");
        String posStr = "";
        if (positionArr != null && positionArr.length() > 0) {
            for (int i = 0; i < positionArr.length(); i++) {
                if(i == positionArr.length() - 1) {
                    posStr += positionArr.optString(i);
                }else {
                    posStr += positionArr.optString(i) + ",";
                }
            }
        }
        info.setWorkTitle(posStr);

        try {
            // Career life comes from the "age" field and is kept as a string.
            info.setCareerLife(URLDecoder.decode(jObj.optString("age"), "utf-8"));
        }catch (Exception e){
            info.setCareerLife(jObj.optString("age"));
        }

        JSONArray jPhotoArr = jObj.optJSONArray("files");
        if(jPhotoArr != null && jPhotoArr.length() > 0) {
            // Only the first file is used, and its "fileBurl" value becomes the photo. If that
            // entry is not an object, the photo is never set.
            JSONObject jPhotoJson = jPhotoArr.optJSONObject(0);
            if(jPhotoJson != null && !jPhotoJson.equals("")) {
                info.setPhoto(jPhotoJson.optString("fileBurl"));
            }
        }
        // Hospital names are joined with the same comma rule as the departments.
        JSONArray hosNameArr = jObj.optJSONArray("hospitalName");
        String hosName = "";
        if (hosNameArr != null && hosNameArr.length() > 0) {
            for (int i = 0; i < hosNameArr.length(); i++) {
                if(i == hosNameArr.length() - 1) {
                    hosName += hosNameArr.optString(i);
                }else {
                    hosName += hosNameArr.optString(i) + ",";
                }
            }
        }

        info.setHospital(hosName);

        JSONArray departArr = jObj.optJSONArray("depart");
        String departStr = "";
        if (departArr != null && departArr.length() > 0) {
            for (int i = 0; i < departArr.length(); i++) {
                if(i == departArr.length() - 1) {
                    departStr += departArr.optString(i);
                }else {
                    departStr += departArr.optString(i) + ",";
                }

            }
        }
        info.setDepartment(departStr);

        try {
            info.setIntro(URLDecoder.decode(jObj.optString("resume"), "utf-8"));
        }catch (Exception e){
            info.setIntro(jObj.optString("resume"));
        }
        info.setGrade(jObj.optInt("grade"));

        JSONObject interVoJObj = jObj.optJSONObject("interactVo");
        if(interVoJObj != null && !interVoJObj.equals("")) {
            // The counters map to differently named setters: "niceNum" feeds the praise count and
            // "shareNum" the reply count. With no "interactVo" object, none of the three is set.
            info.setPraiseHNum(interVoJObj.optInt("niceNum"));
            info.setCollectNum(interVoJObj.optInt("collectNum"));
            info.setReplyNum(interVoJObj.optInt("shareNum"));
        }

        JSONObject interFlagVoJObj = jObj.optJSONObject("interactFlagVo");
        if(interFlagVoJObj != null && !interFlagVoJObj.equals("")) {
            // Only the value 1 sets a flag to true; with no "interactFlagVo", both flags are left
            // unset.
            info.setPraised(interFlagVoJObj.optInt("praiseFlag") == 1);
            info.setCollected(interFlagVoJObj.optInt("collectFlag") == 1);
        }
        // Unlike the text fields above, webUrl is stored without URL-decoding.
        info.setWebUrl(jObj.optString("webUrl"));
        return info;
    }

    /**
     * Appends in the same way as paserExpertJson, reading hospitals from the "infos" array.
     */
    public void paserHospitalJson(JSONObject jsonObj, List<HospitalData> infoList) {
        if (jsonObj == null || jsonObj.equals("")) {
            return ;
        }
        JSONArray jArray = jsonObj.optJSONArray("infos");
        if (jArray == null || jArray.length() == 0) {
            return ;
        }
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jObj = jArray.optJSONObject(i);

            infoList.add(paserHospitalInfo(jObj));
        }
    }

    /**
     * Handles a hospital the same way: the name, rank and address are decoded, the first file's
     * "fileBurl" becomes the photo, and telephone and webUrl are copied as plain strings.
     */
    public HospitalData paserHospitalInfo(JSONObject jObj) {
        if (jObj == null || jObj.equals("")) {
            return null;
        }
        HospitalData info = new HospitalData();
        info.setRemoteId(jObj.optString("_id"));
        try {
            info.setName(URLDecoder.decode(jObj.optString("hospitalName"), "utf-8"));
        }catch (Exception e){
            info.setName(jObj.optString("hospitalName"));
        }
        JSONArray jPhotoArr = jObj.optJSONArray("files");
        if(jPhotoArr != null && jPhotoArr.length() > 0) {
            JSONObject jPhotoJson = jPhotoArr.optJSONObject(0);
            if(jPhotoJson != null && !jPhotoJson.equals("")) {
                info.setPhoto(jPhotoJson.optString("fileBurl"));
            }
        }
        try {
            info.setRankInfo(URLDecoder.decode(jObj.optString("hospitalLevel"), "utf-8"));
        }catch (Exception e){
            info.setRankInfo(jObj.optString("hospitalLevel"));
        }
        info.setTelPhone(jObj.optString("telephone"));
        try {
            info.setAddress(URLDecoder.decode(jObj.optString("address"), "utf-8"));
        }catch (Exception e){
            info.setAddress(jObj.optString("address"));
        }
        info.setWebUrl(jObj.optString("webUrl"));
        return info;
    }
}
