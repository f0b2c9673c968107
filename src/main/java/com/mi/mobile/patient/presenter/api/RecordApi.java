/*
 * Sends list, detail, create-or-edit and delete requests for medical records to the cases
 * endpoints, and returns a message string from each. RecordJson parses list results into
 * mInfoList, which is cleared before every list request and exposed together with the hasNextPage
 * flag. A detail response is parsed into mRecordData. Every method writes mResponseCode, but each
 * returns its message through a local variable that hides the mResponseMsg field, and only
 * recordInfoPost updates that field. recordInfoPost also copies a returned love-bean balance into
 * the shared login user info.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.RecordData;
import com.mi.mobile.patient.presenter.json.RecordJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <b>功能：</b>病历<br>
 */
public class RecordApi extends BaseApi {
    /**
     * Last JSON result code from whichever method ran most recently. It is not updated when the
     * network check fails.
     */
    private int mResponseCode = 200;

    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * Only recordInfoPost sets this, to the raw server message of its response. The other methods
     * leave it as it was.
     */
    private String mResponseMsg = "";

    public String getResponseMsg() {
        return mResponseMsg;
    }

    /**
     * Set only on a successful list response. optBoolean makes a missing hasNext false.
     */
    private boolean hasNextPage = false;

    public boolean hasNextPage() {
        return hasNextPage;
    }

    /**
     * One list instance is reused: recordListGet clears it before each request, so a caller
     * holding the reference sees it emptied and refilled, and a failed request leaves it empty.
     */
    private List<RecordData> mInfoList = new ArrayList<RecordData>();

    public List<RecordData> getInfoList() {
        return mInfoList;
    }

    /**
     * <b>说明：</b>获取病历列表<br>
     */
    public String recordListGet(String lastId, String searchStr, String otherUId) {
        String mResponseMsg;
        if (ListenNetState.haveInternet()) {
            StringBuilder mStringBuilder = new StringBuilder(ConstData.GENERAL_URL);
            // A non-empty otherUId lists that user's records; otherwise the logged-in user's id is
            // used. The page size is fixed at 10, and lastId is concatenated as given, so a null
            // lastId becomes the text null.
            if (otherUId != null && !otherUId.equals("")) {
                mStringBuilder.append("cases/" + otherUId + "/findPage?lastId=" +
                        lastId + "&pageSize=" + 10);
            } else {
                mStringBuilder.append("cases/" + PreferenceUtils.getInstance().getUserObjId() + "/findPage?lastId=" +
                        lastId + "&pageSize=" + 10);
            }

            // Only the search string is URL-encoded, as UTF-8. If encoding throws, the unencoded
            // text is appended.
            if (searchStr != null && !searchStr.equals("")) {
                try {
                    searchStr = URLEncoder.encode(searchStr, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mStringBuilder.append("&searchStr=" + searchStr);
            }

            // Cleared before the request, so the list stays empty after any failed or unparsable
            // response.
            mInfoList.clear();
            String mResponseData = HttpUtils.httpGet(mStringBuilder.toString());

            try {
                JSONObject mJSONObject = new JSONObject(mResponseData);
                mResponseCode = mJSONObject.optInt("result");
                if (mResponseCode == 200) {
                    hasNextPage = mJSONObject.optBoolean("hasNext");
                    RecordJson mTreasureMapJson = new RecordJson();
                    // mInfoList is passed to the parser, which fills it in place.
                    mTreasureMapJson.paserRecordJson(mJSONObject, mInfoList);
                    mResponseMsg = "Request Success";
                } else {
                    LogUtil.log("i", "RecordApi=============>recordListGet", ""
                            + mJSONObject.optString("message"));
                    mResponseMsg = mJSONObject.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                mResponseMsg = "解析异常";
            }
        } else {
            mResponseMsg = "网络连接失败，请检查网络设置";
        }
        return mResponseMsg;
    }

    private RecordData mRecordData;

    public RecordData getRecordData() {
        return mRecordData;
    }

    /**
     * <b>说明：</b>获取病历详情<br>
     */
    public String recordDetailGet(String remoteId) {
        String mResponseMsg;
        if (ListenNetState.haveInternet()) {
            StringBuilder mStringBuilder = new StringBuilder(ConstData.GENERAL_URL);

            // The detail lookup uses no user id, and remoteId is appended unencoded as caseId.
            mStringBuilder.append("cases/findCaseById?caseId=" + remoteId);
            String mResponseData = HttpUtils.httpGet(mStringBuilder.toString());

            try {
                JSONObject mJSONObject = new JSONObject(mResponseData);
                mResponseCode = mJSONObject.optInt("result");
                if (mResponseCode == 200) {
                    RecordJson mTreasureMapJson = new RecordJson();
                    // mRecordData is assigned only here, so it keeps its previous value after any
                    // failed response.
                    mRecordData = mTreasureMapJson.paserRecordDataJson(mJSONObject
                            .optJSONObject("cases"));
                    mResponseMsg = "Request Success";
                } else {
                    LogUtil.log("i", "RecordApi=============>recordDetailGet", ""
                            + mJSONObject.optString("message"));
                    mResponseMsg = mJSONObject.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                mResponseMsg = "解析异常";
            }
        } else {
            mResponseMsg = "网络连接失败，请检查网络设置";
        }
        return mResponseMsg;
    }

    /**
     * <b>说明：</b>发表病历<br>
     */
    public String recordInfoPost(String remoteId, String title, String content,
                                 String patientName, String patientBirthday, int patientSex, List<String> fileList) {
        String mResponseMsg;
        if (ListenNetState.haveInternet()) {
            StringBuilder mStringBuilder = new StringBuilder(ConstData.GENERAL_URL);

            // A non-empty remoteId selects the edit endpoint under the user's path and adds _id to
            // the body. A null or empty one creates a new record and attaches userVo with the
            // user's id and nickname instead.
            if (remoteId != null && !remoteId.equals("")) {
                mStringBuilder.append("cases/" + PreferenceUtils.getInstance().getUserObjId() + "/modifyCase");
            } else {
                mStringBuilder.append("cases/saveCases");
            }

            JSONObject mJSONObject = new JSONObject();

            try {
                if (remoteId != null && !remoteId.equals("")) {
                    mJSONObject.put("_id", remoteId);
                }
                mJSONObject.put("name", patientName);//患者姓名
                mJSONObject.put("sex", patientSex);//病人性别
                mJSONObject.put("birthday", patientBirthday);//患者出生日期
                mJSONObject.put("title", title);
                mJSONObject.put("content", content);
                if (remoteId == null || remoteId.equals("")) {
                    JSONObject mUserVO = new JSONObject();
                    mUserVO.put("userId", PreferenceUtils.getInstance().getUserObjId());
                    mUserVO.put("userAlia", PreferenceUtils.getInstance().getNickName());
                    mJSONObject.put("userVo", mUserVO);
                }

                // Example: file ids [a, b] become the string "a,b," with a trailing comma. A null
                // or empty list leaves files out of the body.
                if (fileList != null && fileList.size() > 0) {
                    String ids = "";
                    for (int i = 0; i < fileList.size(); i++) {
                        ids += fileList.get(i) + ",";
                    }
                    mJSONObject.put("files", ids);
                }
            } catch (Exception e) {
                // A put failure is only printed, and the request still goes out with the fields
                // set before it.
                e.printStackTrace();
            }
            LogUtil.log("i", "RecordApi=============>recordInfoPost=>", "" + mJSONObject.toString());
            String mResponseData = HttpUtils.httpPost(mStringBuilder.toString(),
                    mJSONObject.toString());
            try {
                JSONObject mJSONObject2 = new JSONObject(mResponseData);
                mResponseCode = mJSONObject2.optInt("result");
                // The field takes the server message before the code is checked, while the
                // returned value comes from the local variable below.
                this.mResponseMsg = mJSONObject2.optString("message");
                if (mResponseCode == 200) {
                    JSONObject beanInfoJson = mJSONObject2.optJSONObject("beanInfo");
                    if (beanInfoJson != null && beanInfoJson.length() > 0) {
                        try {
                            // optInt returns 0 when loveBean is absent, which passes the >= 0
                            // check and sets the balance to 0. Only negative values are skipped.
                            int gainNum = beanInfoJson.optInt("loveBean");
                            if (gainNum >= 0) {
                                BaseApplication.loginUserInfo.setLoveBean(gainNum);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mResponseMsg = "Request Success";
                } else {
                    LogUtil.log("i", "RecordApi=============>recordInfoPost", ""
                            + mJSONObject2.optString("message"));
                    mResponseMsg = mJSONObject2.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                mResponseMsg = "解析异常";
            }
        } else {
            mResponseMsg = "网络连接失败，请检查网络设置";
        }
        return mResponseMsg;
    }

    /**
     * <b>说明：</b>删除病历<br>
     */
    public String recordDelete(String remoteId) {
        String mResponseMsg;
        if (ListenNetState.haveInternet()) {
            StringBuilder mStringBuilder = new StringBuilder(ConstData.GENERAL_URL);
            // Deletion is a GET with casesId in the query. The user id in the path is not checked
            // for emptiness first.
            mStringBuilder.append("cases/" + PreferenceUtils.getInstance().getUserObjId() + "/delCase");
            mStringBuilder.append("?casesId=" + remoteId);

            String mResponseData = HttpUtils.httpGet(mStringBuilder.toString());
            try {
                JSONObject mJSONObject = new JSONObject(mResponseData);
                mResponseCode = mJSONObject.optInt("result");
                if (mResponseCode == 200) {
                    mResponseMsg = "Request Success";
                } else {
                    LogUtil.log("i", "RecordApi=============>recordInfoPost", ""
                            + mJSONObject.optString("message"));
                    mResponseMsg = mJSONObject.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                mResponseMsg = "解析异常";
            }
        } else {
            mResponseMsg = "网络连接失败，请检查网络设置";
        }
        return mResponseMsg;
    }
}
