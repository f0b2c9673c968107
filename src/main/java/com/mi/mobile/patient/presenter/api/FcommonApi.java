/*
 * Wraps the server calls for disease circles, chat groups and file transfer in one lazily created
 * shared instance. Each request method checks connectivity, builds a URL (mostly on a ConstData
 * base, often with the logged-in user's id from PreferenceUtils), calls HttpUtils and reads the
 * reply's "result" field. Requests return a string instead of throwing: "Request Success" when
 * result is 200, the server's "message" otherwise, and fixed texts for no network or an
 * unparseable reply. Parsed data is stored in fields rather than returned, so a caller runs the
 * request first and then reads the matching getter. A later call overwrites what an earlier one
 * stored, including the status code.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.CircleData;
import com.mi.mobile.patient.presenter.data.GroupData;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.presenter.json.FcommonJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用接口：圈子、群组及文件上传下载相关请求
 */
public class FcommonApi extends BaseApi {
    /**
     * Created on the first getInstance call and then reused, so every field below is shared by all
     * callers of the class.
     */
    private static FcommonApi mFcommonApi = null;

    /**
     * Holds the "result" of the most recent reply that parsed as JSON. It keeps its old value when
     * a call returns early (no network, missing file) or when the reply fails to parse before this
     * assignment.
     */
    private int mResponseCode = 200; //消息请求状态码
    /**
     * Set only by patientCiclesGet from the reply's "hasNext" flag, which is false when the flag
     * is absent. Other calls leave it unchanged.
     */
    private boolean hasNextPage = false;
    /**
     * Filled by sickCiclesGet. LinkedHashMap keeps the keys in the order FcommonJson inserts them.
     */
    private Map<String, List<CircleData>> mCircleMap = new LinkedHashMap<String, List<CircleData>>();
    /**
     * Shared by patientCiclesGet and patientJoinedCiclesGet, and each clears it before its
     * request. It therefore holds only the result of whichever ran last, and it stays empty when
     * that reply is not a 200.
     */
    private List<CircleData> mCircleList = new ArrayList<CircleData>();
    /**
     * Server-side name of the last uploaded file, taken from uploadFromPath's reply.
     */
    private String mRemoteId;
    private ReplyData mReplyData;
    /**
     * Set by findCircleByGid. It is null until then, and null again if a 200 reply has no
     * "circles" object.
     */
    private GroupData mGroupData = null;

    public static FcommonApi getInstance() {
        if (null == mFcommonApi) {
            mFcommonApi = new FcommonApi();
        }

        return mFcommonApi;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }

    /**
     * Returns the live map held by the instance, so its contents change whenever sickCiclesGet
     * runs again.
     */
    public Map<String, List<CircleData>> getCircleMap() {
        return mCircleMap;
    }

    public List<CircleData> getCircles() {
        return mCircleList;
    }

    // 根据病种ID获取所有圈子相关信息
    public String sickCiclesGet(String keyword) {
        String responseStr = "";
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        // A null keyword becomes "", so the URL ends in "sortId=" rather than "sortId=null". The
        // keyword is URL-encoded as UTF-8.
        if (keyword == null || keyword.equals("")) {
            keyword = "";
        }
        try {
            keyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("sort/getSort?sortId=" + keyword);
        // The map is cleared only after the network check passes. A call that returns early keeps
        // the previous circles, while a non-200 reply leaves the map empty.
        mCircleMap.clear();
        String result = HttpUtils.httpGet(authorizeUrl.toString());
        try {
            // A reply that is not a JSON object makes this constructor throw, and the catch below
            // turns that into "解析异常".
            JSONObject jObj = new JSONObject(result);
            // optInt yields 0 when "result" is missing or not numeric. That lands in the error
            // branch, where optString gives "" for a missing message, so the method returns an
            // empty string.
            mResponseCode = jObj.optInt("result");
            if (mResponseCode == 200) {
                FcommonJson resolver = new FcommonJson();
                resolver.paserDiseasesInfo(jObj, mCircleMap);
                responseStr = "Request Success";
            } else {
                String errMsg = jObj.optString("message");
                LogUtil.log("i", "FcommonApi=============>sickCiclesGet", "" + errMsg);
                responseStr = errMsg;
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseStr = "解析异常";
        }
        return responseStr;
    }

    // 获取患者病友圈列表
    public String patientCiclesGet(String diseaseId, String lastId) {
        String responseStr = "";
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        // The stored user object id forms part of the request path, so without a logged-in user
        // the request is not sent.
        if (StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
            return "请登录";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        // diseaseId and lastId are appended without URL encoding, and each page asks for 10
        // entries.
        authorizeUrl.append("circle/" + PreferenceUtils.getInstance().getUserObjId() + "/findPage"
                + "?diseaseID=" + diseaseId + "&lastId=" + lastId + "&pageSize=10");
        mCircleList.clear();
        String result = HttpUtils.httpGet(authorizeUrl.toString());
        try {
            JSONObject jObj = new JSONObject(result);
            mResponseCode = jObj.optInt("result");
            if (mResponseCode == 200) {
                // Read before the list is parsed, so hasNextPage is updated even if the parser
                // then throws.
                hasNextPage = jObj.optBoolean("hasNext");
                FcommonJson resolver = new FcommonJson();
                resolver.paserCirclesInfo(jObj, mCircleList);
                responseStr = "Request Success";
            } else {
                String errMsg = jObj.optString("message");
                LogUtil.log("i", "FcommonApi=============>patientCiclesGet", "" + errMsg);
                responseStr = errMsg;
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseStr = "解析异常";
        }
        return responseStr;
    }

    // 获取患者已加入的病种列表
    public String patientJoinedCiclesGet() {
        String responseStr = "";
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        // The stored user id goes in the query string as userID, not in the path as the circle
        // calls do.
        authorizeUrl.append("user/getUserDisease?userID=" + PreferenceUtils.getInstance().getUserObjId());
        mCircleList.clear();
        String result = HttpUtils.httpGet(authorizeUrl.toString());
        try {
            JSONObject jObj = new JSONObject(result);
            mResponseCode = jObj.optInt("result");
            if (mResponseCode == 200) {
                FcommonJson resolver = new FcommonJson();
                resolver.paserJoinedDiseasesInfo(jObj, mCircleList);
                responseStr = "Request Success";
            } else {
                String errMsg = jObj.optString("message");
                LogUtil.log("i", "FcommonApi=============>patientJoinedCiclesGet", "" + errMsg);
                responseStr = errMsg;
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseStr = "解析异常";
        }
        return responseStr;
    }

    // 加入病友圈
    public String joinCiclesGet(String diseaseId, String diseaseName) {
        String responseStr = "";
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        try {
            // Only the name is encoded; diseaseId and the user id go into the URL as given.
            diseaseName = URLEncoder.encode(diseaseName, "UTF-8");

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("user/userAddDisease?diseaseId=" + diseaseId);
        authorizeUrl.append("&diseaseName=" + diseaseName);
        authorizeUrl.append("&userID=" + PreferenceUtils.getInstance().getUserObjId());
        String result = HttpUtils.httpGet(authorizeUrl.toString());
        try {
            JSONObject jObj = new JSONObject(result);
            mResponseCode = jObj.optInt("result");
            if (mResponseCode == 200) {
                // Marks that the user's disease list changed. It is set only on success, and
                // circleDelete and joinCirclePost set it the same way.
                BaseApplication.isDiseaseChanged = true;
                responseStr = "Request Success";
            } else {
                String errMsg = jObj.optString("message");
                LogUtil.log("i", "FcommonApi=============>applyJoinCiclesGet", "" + errMsg);
                responseStr = errMsg;
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseStr = "解析异常";
        }
        return responseStr;
    }

    // 退出圈子
    public String circleDelete(String diseaseId, String diseaseName) {
        String responseStr = "";
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("user/" + PreferenceUtils.getInstance().getUserObjId() + "/exitDisease");

        // The user id goes in the path while the disease goes in a JSON body sent by POST.
        // joinCiclesGet sends the same two fields as GET parameters instead.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("diseaseId", diseaseId);
            jsonObject.put("diseaseName", diseaseName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.log("i", "FcommonApi=============>circleDelete", "" + jsonObject.toString());
        String result = HttpUtils.httpPost(authorizeUrl.toString(), jsonObject.toString());
        try {
            JSONObject jObj = new JSONObject(result);
            mResponseCode = jObj.optInt("result");
            if (mResponseCode == 200) {
                BaseApplication.isDiseaseChanged = true;
                responseStr = "Request Success";
            } else {
                String errMsg = jObj.optString("message");
                LogUtil.log("i", "FcommonApi=============>circleDelete", "" + errMsg);
                responseStr = errMsg;
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseStr = "解析异常";
        }
        return responseStr;
    }

    // 加入圈子
    public String joinCirclePost(String diseaseId, String circleName, List<String> pCircleIds) {
        String responseStr = "";
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("user/addGroupAndroid");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("diseaseId", diseaseId);
            jsonObject.put("diseaseName", circleName);
            jsonObject.put("userID", PreferenceUtils.getInstance().getUserObjId());
            String groupIds = "";
            // Each id is followed by a comma, so ["a","b"] becomes "a,b," and an empty list sends
            // "". addMemberPost, by contrast, trims its last comma.
            for (int i = 0; i < pCircleIds.size(); i++) {
                groupIds += pCircleIds.get(i) + ",";
            }
            jsonObject.put("groupID", groupIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.log("i", "FcommonApi=============>joinCirclePost", "" + jsonObject.toString());
        String result = HttpUtils.httpPost(authorizeUrl.toString(), jsonObject.toString());
        try {
            JSONObject jObj = new JSONObject(result);
            mResponseCode = jObj.optInt("result");
            if (mResponseCode == 200) {
                BaseApplication.isDiseaseChanged = true;
                responseStr = "Request Success";
            } else {
                String errMsg = jObj.optString("message");
                LogUtil.log("i", "FcommonApi=============>joinCirclePost", "" + errMsg);
                responseStr = errMsg;
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseStr = "解析异常";
        }
        return responseStr;
    }

    /**
     * 获取上传文件成功的id
     *
     * @return mRemoteId
     */
    public String getUploadFileRemoteId() {
        return mRemoteId;
    }

    /**
     * 从一个给定的路径上传文件
     *
     * @param filePath 文件的路径
     * @return 请求的响应信息
     */
    public String uploadFromPath(String filePath, int fileType) {
        String responseStr = "";
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }

        // Named imgFile but used for every fileType; the existence check runs before any request
        // is made.
        File imgFile = new File(filePath);
        if (imgFile.exists()) {
            // The name is taken from the original file before the image branch may replace
            // filePath. The upload therefore keeps the original name even when its content comes
            // from the path ImageUploader returns.
            String fileName = imgFile.getName();
            // Any fileType other than 1 or 2 uploads to the general file URL: 0 sets it
            // explicitly, and other values such as 5 keep this initial builder.
            StringBuilder authorizeUrl = new StringBuilder(ConstData.UPLOAD_FILE_URL);
            if (fileType == 0) {
                authorizeUrl = new StringBuilder(ConstData.UPLOAD_FILE_URL);
            } else if (fileType == 1) {
                authorizeUrl = new StringBuilder(ConstData.UPLOAD_IMAGE_URL);
                filePath = ImageUploader.getInstance().revitionImageSize(filePath);
            } else if (fileType == 2) {
                authorizeUrl = new StringBuilder(ConstData.UPLOAD_HEADER_URL);
            }

            String result = HttpUtils.httpUploadFromPath(authorizeUrl.toString(), filePath, fileName);
            try {
                // 将返回的result构建为JSONObject对象
                JSONObject jObj = new JSONObject(result);
                mResponseCode = jObj.optInt("result");
                if (mResponseCode == 200) {
                    // Only the first entry of "fileNames" is kept. When the array is missing or
                    // empty, mRemoteId keeps the id from an earlier upload, so a 200 here does not
                    // by itself mean a fresh id was stored.
                    JSONArray data = jObj.optJSONArray("fileNames");
                    if (data != null && data.length() > 0) {
                        mRemoteId = data.optString(0);
                    }
                    responseStr = "Request Success";
                } else {
                    String errMsg = jObj.optString("message");
                    LogUtil.log("i", "FcommonApi=============>uploadFromPath", "" + errMsg);
                    responseStr = errMsg;
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseStr = "解析异常";
            }

        } else {
            // 文件不存在
            responseStr = "文件不存在";
        }
        return responseStr;
    }

    /**
     * 从给定URL上下载文件
     *
     * @param fileUrl  文件的URL地址
     * @param filePath 需要保存的路径
     * @return 请求的响应信息
     */
    public String downloadFromUrl(String fileUrl, String filePath, String fileName) {
        String responseStr = "";

        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }

        // The URL is used exactly as given, with no ConstData base or encoding, and the string
        // HttpUtils returns is parsed like a server reply.
        StringBuilder authorizeUrl = new StringBuilder(fileUrl);
        String result = HttpUtils.httpDownloadFromUrl(authorizeUrl.toString(), filePath, fileName);
        try {
            // 将返回的result构建为JSONObject对象
            JSONObject jObj = new JSONObject(result);
            mResponseCode = jObj.optInt("result");
            if (mResponseCode == 200) {
                responseStr = "Request Success";
            } else {
                String errMsg = jObj.optString("message");
                LogUtil.log("i", "FcommonApi=============>downloadFromUrl", "" + errMsg);
                responseStr = errMsg;
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseStr = "解析异常";
        }
        return responseStr;
    }

    // 退出群聊
    public String exitGroupPost(String groupId) {
        String responseStr = "";
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        // Uses the logged-in user's id in the path. deleteMemberPost calls the same exitGroup path
        // with another user's name in that position.
        authorizeUrl.append("user/" + PreferenceUtils.getInstance().getUserObjId() + "/exitGroup?emGroupId=" + groupId);
        String result = HttpUtils.httpGet(authorizeUrl.toString());
        try {
            JSONObject jObj = new JSONObject(result);
            mResponseCode = jObj.optInt("result");
            if (mResponseCode == 200) {
                responseStr = "Request Success";
            } else {
                responseStr = jObj.optString("message");
            }
        } catch (Exception e) {
            // Parse failures here show only in the return value; nothing is logged or printed,
            // unlike the circle methods above.
            responseStr = "解析异常";
        }
        return responseStr;
    }

    // 删除圈子
    public String deleteGroupPost(String groupId) {
        String responseStr = "";
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        // Same shape as exitGroupPost but on the circle path; groupId is sent as emGroupId and is
        // not encoded.
        authorizeUrl.append("circle/" + PreferenceUtils.getInstance().getUserObjId() + "/disCircle?emGroupId=" + groupId);
        String result = HttpUtils.httpGet(authorizeUrl.toString());
        try {
            JSONObject jObj = new JSONObject(result);
            mResponseCode = jObj.optInt("result");
            if (mResponseCode == 200) {
                responseStr = "Request Success";
            } else {
                responseStr = jObj.optString("message");
            }
        } catch (Exception e) {
            responseStr = "解析异常";
        }
        return responseStr;
    }

    // 删除圈子成员
    public String deleteMemberPost(String groupId, String username) {
        String responseStr = "";
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        // username goes into the path unencoded, in place of the stored user id.
        authorizeUrl.append("user/" + username + "/exitGroup?emGroupId=" + groupId);
        String result = HttpUtils.httpGet(authorizeUrl.toString());
        try {
            JSONObject jObj = new JSONObject(result);
            mResponseCode = jObj.optInt("result");
            if (mResponseCode == 200) {
                responseStr = "Request Success";
            } else {
                responseStr = jObj.optString("message");
            }
        } catch (Exception e) {
            responseStr = "解析异常";
        }
        return responseStr;
    }

    /**
     * Renames a circle identified by emGroupId. A null or empty name omits the circleName
     * parameter, so the request carries only the group id. A non-empty name is UTF-8 encoded, so
     * "a b" is sent as "a+b".
     */
    public String chgGroupName(String emGroupId, String newCircleName) {
        String responseStr = "";
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("circle/modifyCircle?emGroupId=" + emGroupId);
        if (newCircleName != null && !newCircleName.equals("")) {
            try {
                newCircleName = URLEncoder.encode(newCircleName, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            authorizeUrl.append("&circleName=" + newCircleName);
        }
        String result = HttpUtils.httpGet(authorizeUrl.toString());
        try {
            JSONObject jObj = new JSONObject(result);
            mResponseCode = jObj.optInt("result");
            if (mResponseCode == 200) {
                responseStr = "Request Success";
            } else {
                responseStr = jObj.optString("message");
            }
        } catch (Exception e) {
            responseStr = "解析异常";
        }
        return responseStr;
    }

    /**
     * Adds users to a group in one GET. The array is joined with commas and the trailing comma
     * removed, so {"u1","u2"} sends userIds=u1,u2, while a null or empty array sends userIds= with
     * nothing after it.
     */
    public String addMemberPost(String groupId, String[] newmembers) {
        String responseStr = "";
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        String members = "";
        if (newmembers != null && newmembers.length > 0) {
            for (int i = 0; i < newmembers.length; i++) {
                members += newmembers[i] + ",";
            }
            members = members.substring(0, members.length() - 1);
        }

        authorizeUrl.append("user/addGroups?emGroupId=" + groupId + "&userIds=" + members);
        String result = HttpUtils.httpGet(authorizeUrl.toString());
        try {
            JSONObject jObj = new JSONObject(result);
            mResponseCode = jObj.optInt("result");
            if (mResponseCode == 200) {
                responseStr = "Request Success";
            } else {
                responseStr = jObj.optString("message");
            }
        } catch (Exception e) {
            responseStr = "解析异常";
        }
        return responseStr;
    }

    /**
     * Loads one circle by its chat group id for the logged-in user and stores it for getGroupData.
     * On a non-200 reply or a parse failure, mGroupData keeps its previous value.
     */
    public String findCircleByGid(String groupId) {
        String responseStr = "";
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("circle/" + PreferenceUtils.getInstance().getUserObjId() + "/findCircleById?emGroupId=" + groupId);
        String result = HttpUtils.httpGet(authorizeUrl.toString());
        try {
            JSONObject jObj = new JSONObject(result);
            mResponseCode = jObj.optInt("result");
            if (mResponseCode == 200) {
                JSONObject jData = jObj.optJSONObject("circles");
                // parseGroupData returns null for a null input, so a 200 reply without a "circles"
                // object sets mGroupData to null.
                mGroupData = parseGroupData(jData);

                responseStr = "Request Success";
            } else {
                responseStr = jObj.optString("message");
            }
        } catch (Exception e) {
            responseStr = "解析异常";
        }
        return responseStr;
    }

    /**
     * Builds a GroupData from one circle object, or returns null for null input. Through the opt
     * getters, missing string fields become "", a missing count becomes 0 and a missing join flag
     * becomes false.
     */
    private GroupData parseGroupData(JSONObject jObj) {
        GroupData mPGroupData = null;
        if (jObj != null && !"".equals(jObj)) {
            mPGroupData = new GroupData();
            mPGroupData.set_id(jObj.optString("_id"));
            try {
                // Names are URL-decoded. If decoding throws, for example on "%zz", where % is not
                // followed by two hex digits, the raw text is kept instead.
                mPGroupData.setCircleName(URLDecoder.decode(jObj.optString("circleName"), "utf-8"));
            } catch (Exception e) {
                mPGroupData.setCircleName(jObj.optString("circleName"));
            }

            mPGroupData.setDiseaseId(jObj.optString("diseaseId"));
            try {
                mPGroupData.setDiseaseName(URLDecoder.decode(jObj.optString("diseaseName"), "utf-8"));
            } catch (Exception e) {
                mPGroupData.setDiseaseName(jObj.optString("diseaseName"));
            }

            // The photo path is set only when the key exists. A "photo" that is not an object, or
            // that lacks "fileSurl", gives an empty path, while an absent key leaves the
            // GroupData's photo as it was.
            if (jObj.has("photo")) {
                JSONObject jPhotoJson = jObj.optJSONObject("photo");
                String fileSavePath = "";
                if (jPhotoJson != null && !"".equals(jPhotoJson)) {
                    fileSavePath = jPhotoJson.optString("fileSurl");
                }

                mPGroupData.setGroupPhoto(fileSavePath);
            }
            mPGroupData.setEmGroupId(jObj.optString("emGroupId"));
            mPGroupData.setCount(jObj.optInt("count"));
            mPGroupData.setDescription(jObj.optString("description"));
            mPGroupData.setJoin(jObj.optBoolean("join"));
        }
        return mPGroupData;
    }

    public ReplyData getReplyData() {
        return mReplyData;
    }

    /**
     * Returns what the last findCircleByGid stored: the circle from its most recent 200 reply, or
     * null.
     */
    public GroupData getGroupData() {
        return mGroupData;
    }
}
