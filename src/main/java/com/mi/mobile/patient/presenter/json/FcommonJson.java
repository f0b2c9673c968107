/*
 * Turns server JSON into CircleData objects for disease circles and the circles beneath them.
 * Disease entries are grouped into a caller-supplied map keyed by "sortName". Joined diseases and
 * circles are appended to caller-supplied lists. The list and map methods fill the collection in
 * place and return nothing, while paserDisease and paserCircle return the built object, or null
 * for a null input. Names are URL-decoded as UTF-8, and the raw text is kept when decoding throws.
 */
package com.mi.mobile.patient.presenter.json;

import com.mi.mobile.patient.presenter.data.CircleData;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FcommonJson extends BaseJson {

    /**
     * Reads the "disease" array and builds each entry with the three-argument CircleData
     * constructor (id, name, photo), so no type, count or decoding is applied, unlike
     * paserDisease. Null entries are skipped. Results are appended to the caller's list without
     * any duplicate check. A missing or empty array leaves the list unchanged.
     */
    public void paserJoinedDiseasesInfo(JSONObject jsonObj, List<CircleData> circles) {
        if (jsonObj == null || jsonObj.equals("")) {
            return;
        }
        JSONArray jArray = jsonObj.optJSONArray("disease");
        if (jArray != null && jArray.length() != 0) {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObj = jArray.optJSONObject(i);
                if (jObj != null && !"".equals(jObj)) {
                    circles.add(new CircleData(jObj.optString("diseaseId"), jObj.optString("diseaseName"), jObj.optString("photo")));
                }

            }
        }
    }

    /**
     * 所有病种信息
     */
    public void paserDiseasesInfo(JSONObject jsonObj, Map<String, List<CircleData>> circleMap) {
        if (jsonObj == null || jsonObj.equals("")) {
            return;
        }
        JSONArray jArray = jsonObj.optJSONArray("diseases");
        if (jArray != null && jArray.length() != 0) {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObj = jArray.optJSONObject(i);
                // paserDisease returns null only for a null element, so such elements are skipped
                // before the lookup below dereferences jObj.
                CircleData circleData = paserDisease(jObj);
                if (circleData == null) {
                    continue;
                }
                // The map key is the raw "sortName" string from the JSON, while the CircleData
                // stores the URL-decoded form. An encoded name such as "a%20b" is therefore keyed
                // as "a%20b" but stored as "a b".
                List<CircleData> circleDataList = circleMap.get(jObj.optString("sortName"));
                // A missing or empty list gets a fresh ArrayList. The put below then installs or
                // replaces the map entry.
                if (circleDataList == null || circleDataList.isEmpty()) {
                    circleDataList = new ArrayList<>();
                }
                // The duplicate check relies on CircleData.equals, so entries that compare equal
                // are kept once per sortName group.
                if (!circleDataList.contains(circleData)) {
                    circleDataList.add(circleData);
                }

                // The put is needed because a newly created list is not yet in the map. For an
                // existing list it simply re-stores the same reference.
                circleMap.put(jObj.optString("sortName"), circleDataList);
            }
        }
    }

    /**
     * 病种信息
     */
    public CircleData paserDisease(JSONObject jObj) {
        if (jObj == null || jObj.equals("")) {
            return null;
        }
        CircleData circle = new CircleData();
        circle.setRemoteId(jObj.optString("_id"));
        // Disease entries get type 0, while paserCircle sets type 1, so the two parsers' outputs
        // can be told apart.
        circle.setType(0);
        String photo = jObj.optString("photo");
        circle.setCirclePhoto(photo);// 头像
        circle.setCircleMemberNum(jObj.optInt("count"));
        try {
            // URLDecoder turns %XX sequences into characters and '+' into a space, so "a+b%21"
            // becomes "a b!". A malformed escape throws, and the catch keeps the undecoded value.
            circle.setCircleName(URLDecoder.decode(jObj.optString("diseaseName"), "utf-8"));
        } catch (Exception e) {
            circle.setCircleName(jObj.optString("diseaseName"));
        }
        try {
            circle.setSortName(URLDecoder.decode(jObj.optString("sortName"), "utf-8"));
        } catch (Exception e) {
            circle.setSortName(jObj.optString("sortName"));
        }
        return circle;
    }

    /**
     * Each element of "circles" goes through paserCircle and is appended in array order. A missing
     * or empty array leaves the list unchanged.
     */
    public void paserCirclesInfo(JSONObject jsonObj, List<CircleData> circles) {
        if (jsonObj == null || jsonObj.equals("")) {
            return;
        }
        JSONArray jArray = jsonObj.optJSONArray("circles");
        if (jArray != null && jArray.length() != 0) {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObj = jArray.optJSONObject(i);
                CircleData circleData = paserCircle(jObj);
                circles.add(circleData);
            }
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
        // Here "photo" is a nested object, and only its "fileBurl" is used. Without that object
        // the circle photo stays an empty string.
        JSONObject jPhotoJson = jObj.optJSONObject("photo");
        if (jPhotoJson != null && !jPhotoJson.equals("")) {
            photo = jPhotoJson.optString("fileBurl");
        }
        circle.setCirclePhoto(photo);// 头像
        circle.setCircleMemberNum(jObj.optInt("count"));
        try {
            circle.setCircleName(URLDecoder.decode(jObj.optString("circleName"), "utf-8"));
        } catch (Exception e) {
            circle.setCircleName(jObj.optString("circleName"));
        }
        circle.setCircleGrade(jObj.optInt("grade"));
        circle.setJoined(jObj.optBoolean("join"));
        // The parent id comes from "diseaseID" with a capital ID. The parent name comes from
        // "diseaseName" and is decoded the same way as the circle name.
        circle.setParentCircleId(jObj.optString("diseaseID"));
        try {
            circle.setParentCircleName(URLDecoder.decode(jObj.optString("diseaseName"), "utf-8"));
        } catch (Exception e) {
            circle.setParentCircleName(jObj.optString("diseaseName"));
        }
        circle.setHXGroupId(jObj.optString("emGroupId"));
        return circle;
    }
}
