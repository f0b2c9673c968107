/*
 * Parses disease and circle listings from server JSON into CircleData. Joined diseases become
 * lightweight entries built from three fields. The full disease list is grouped by sort name into
 * the caller's map, and circles are parsed one per "circles" element. paserDisease sets type 0 and
 * paserCircle sets type 1 on the objects they build.
 */
package com.mi.mobile.patient.json;

import com.mi.mobile.patient.data.CircleData;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FcommonJson extends BaseJson {
    /**
     * Entries that are not objects are skipped. The three values are passed raw, without
     * URL-decoding, and the id is read from "diseaseId".
     */
    public void paserJoinedDiseasesInfo(JSONObject jsonObj, List<CircleData> circles) {
        if (jsonObj == null || jsonObj.equals("")) {
            return ;
        }
        JSONArray jArray = jsonObj.optJSONArray("disease");
        if (jArray == null || jArray.length() == 0) {
            return ;
        }
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jObj = jArray.optJSONObject(i);
            if(jObj == null || "".equals(jObj)) {
                continue;
            }
            circles.add(new CircleData(jObj.optString("diseaseId"), jObj.optString("diseaseName"),
                    jObj.optString("photo")));
        }
    }
    /**
     * Merges into the existing map instead of replacing it, so repeated calls keep adding to the
     * same groups.
     */
    public void paserDiseasesInfo(JSONObject jsonObj, Map<String, List<CircleData>> circleMap) {
        if (jsonObj == null || jsonObj.equals("")) {
            return ;
        }
        JSONArray jArray = jsonObj.optJSONArray("diseases");
        if (jArray == null || jArray.length() == 0) {
            return ;
        }
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jObj = jArray.optJSONObject(i);

            CircleData circleData = paserDisease(jObj);
            if(circleData == null) {
                continue;
            }

            // The key is the raw "sortName", while paserDisease stores the URL-decoded form on the
            // object, so a percent-encoded name is grouped under its encoded key.
            List<CircleData> circleDataList = circleMap.get(jObj.optString("sortName"));

            // An absent or empty group gets a fresh list, and the put below stores it; without
            // that put, a new group would be lost.
            if(circleDataList == null || circleDataList.isEmpty()) {
                circleDataList = new ArrayList<CircleData>();
            }

            // Duplicates are filtered with List.contains, which relies on CircleData.equals; an
            // entry equal to one already in the group is dropped.
            if(!circleDataList.contains(circleData)) {
                circleDataList.add(circleData);
            }

            circleMap.put(jObj.optString("sortName"), circleDataList);
        }
    }

    public CircleData paserDisease(JSONObject jObj) {
        if (jObj == null || jObj.equals("")) {
            return null;
        }
        CircleData circle = new CircleData();
        circle.setRemoteId(jObj.optString("_id"));
        circle.setType(0);
        String photo = jObj.optString("photo");
        circle.setCirclePhoto(photo);
        // "count" is the member number and reads 0 when missing.
        circle.setCircleMemberNum(jObj.optInt("count"));
        try {
            circle.setCircleName(URLDecoder.decode(jObj.optString("diseaseName"), "utf-8"));
        }catch (Exception e){
            circle.setCircleName(jObj.optString("diseaseName"));
        }

        try {
            circle.setSortName(URLDecoder.decode(jObj.optString("sortName"), "utf-8"));
        }catch (Exception e){
            circle.setSortName(jObj.optString("sortName"));
        }
        return circle;
    }
    public void paserCirclesInfo(JSONObject jsonObj, List<CircleData> circles) {
        if (jsonObj == null || jsonObj.equals("")) {
            return ;
        }
        JSONArray jArray = jsonObj.optJSONArray("circles");
        if (jArray == null || jArray.length() == 0) {
            return ;
        }
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jObj = jArray.optJSONObject(i);

            circles.add(paserCircle(jObj));
        }
    }

    public CircleData paserCircle(JSONObject jObj) {
        if (jObj == null || jObj.equals("")) {
            return null;
        }
        CircleData circle = new CircleData();
        circle.setRemoteId(jObj.optString("_id"));
        circle.setType(1);

        String photo = "";
        // Unlike a disease, a circle's photo is a nested object whose "fileBurl" holds the value;
        // without that object the photo is "".
        JSONObject jPhotoJson = jObj.optJSONObject("photo");
        if(jPhotoJson != null && !jPhotoJson.equals("")) {
            photo = jPhotoJson.optString("fileBurl");
        }
        circle.setCirclePhoto(photo);
        circle.setCircleMemberNum(jObj.optInt("count"));
        try {
            circle.setCircleName(URLDecoder.decode(jObj.optString("circleName"), "utf-8"));
        }catch (Exception e){
            circle.setCircleName(jObj.optString("circleName"));
        }
        circle.setCircleGrade(jObj.optInt("grade"));
        // A missing "join" field reads as false.
        circle.setJoined(jObj.optBoolean("join"));

        // The parent id key is spelled "diseaseID" here, not "diseaseId" as in the joined-disease
        // list.
        circle.setParentCircleId(jObj.optString("diseaseID"));
        try {
            circle.setParentCircleName(URLDecoder.decode(jObj.optString("diseaseName"), "utf-8"));
        }catch (Exception e){
            circle.setParentCircleName(jObj.optString("diseaseName"));
        }
        circle.setHXGroupId(jObj.optString("emGroupId"));
        return circle;
    }
}
