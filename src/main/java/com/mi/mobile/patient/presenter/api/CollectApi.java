/*
 * Fetches the current user's collected items from the server, one method per kind, and keeps each
 * result in its own instance list. Each list fetch builds GENERAL_URL +
 * "user/<id>/userMarkList?type=N", clears its target list and calls HttpUtils.httpGet. It stores
 * the reply's "result" code and "hasNext" flag in shared fields, then hands the JSON to
 * CollectJson, or FundJson for funds, to fill the list. collectNumInfoGet instead requests
 * per-kind counts and needs a stored user id. Callers run a fetch, check the returned string, then
 * read getResponseCode, hasNextPage and the matching getter before the next fetch overwrites the
 * shared fields.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.CaseData;
import com.mi.mobile.patient.presenter.data.DocumentData;
import com.mi.mobile.patient.presenter.data.DragData;
import com.mi.mobile.patient.presenter.data.DynamicData;
import com.mi.mobile.patient.presenter.data.ExpertData;
import com.mi.mobile.patient.presenter.data.FundData;
import com.mi.mobile.patient.presenter.data.HelpInfoData;
import com.mi.mobile.patient.presenter.data.HospitalData;
import com.mi.mobile.patient.presenter.data.InfomationData;
import com.mi.mobile.patient.presenter.data.TreatData;
import com.mi.mobile.patient.presenter.json.CollectJson;
import com.mi.mobile.patient.presenter.json.FundJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CollectApi extends BaseApi {

    /**
     * Shared by every fetch method and starts at 200. It holds the "result" code of the last reply
     * that parsed as JSON; offline calls and unparseable replies leave it unchanged.
     */
    private int mResponseCode = 200;
    /**
     * Shared by all list fetches and set only on a 200 reply, from the "hasNext" field. After a
     * failed call it still shows the value from the previous successful fetch, whichever list that
     * was.
     */
    private boolean hasNextPage = false;
    private List<DocumentData> mDocList;
    private List<InfomationData> mSickcaseList;
    private List<TreatData> mTreatList;
    private List<CaseData> mCaseList;
    /**
     * Filled by both collectStoryListGet (type=11) and collectNewsListGet (type=12). Each clears
     * it first, so it only holds the result of whichever of the two ran last.
     */
    private List<DocumentData> mStoryList;
    private List<DragData> mDragList;
    private List<ExpertData> mExpertList;
    private List<HospitalData> mHospitalList;
    private List<DynamicData> mDynamicList;
    private List<HelpInfoData> mHelpInfolList;
    private List<FundData> mFundDataList;

    public CollectApi() {
        mDocList = new ArrayList<>();
        mSickcaseList = new ArrayList<>();
        mTreatList = new ArrayList<>();
        mCaseList = new ArrayList<>();
        mStoryList = new ArrayList<>();
        mDragList = new ArrayList<>();
        mExpertList = new ArrayList<>();
        mHospitalList = new ArrayList<>();
        mDynamicList = new ArrayList<>();
        mHelpInfolList = new ArrayList<>();
        mFundDataList = new ArrayList<>();
    }

    /**
     * Read this right after a fetch, because the next fetch of any kind overwrites it.
     */
    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * Reflects whichever list fetch last got a 200 reply, not one particular list.
     */
    public boolean hasNextPage() {
        return hasNextPage;
    }

    /**
     * Fetches collection counts rather than a list. The "markNums" object of a 200 reply goes to
     * CollectJson.paserCollectNumJson, and none of this class's lists or hasNextPage is changed.
     */
    public String collectNumInfoGet() {
        String result = "";
        if (!ListenNetState.haveInternet()) {
            result = "网络连接失败，请检查网络设置";
        } else if (StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
            result = "请登录";
        } else {
            StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
            // With user id "42" the URL is GENERAL_URL + "user/42/userMarks".
            authorizeUrl.append(
                "user/" + PreferenceUtils.getInstance().getUserObjId() + "/userMarks");
            String authorizeRet = HttpUtils.httpGet(authorizeUrl.toString());
            try {
                JSONObject jsonObject = new JSONObject(authorizeRet);
                mResponseCode = jsonObject.optInt("result");
                if (mResponseCode == 200) {
                    CollectJson collectJson = new CollectJson();
                    // optJSONObject returns null when "markNums" is missing or is not an object,
                    // and the parser then receives that null.
                    collectJson.paserCollectNumJson(jsonObject.optJSONObject("markNums"));
                    result = "Request Success";
                } else {
                    LogUtil.log("i", "CollectApi=============>collectDocListGet",
                                "" + jsonObject.optString("message"));
                    result = jsonObject.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "解析异常";
            }
        }
        return result;
    }

    /**
     * Returns the live list; collectDocListGet clears and refills this same object, so a reference
     * held by the caller changes with each fetch.
     */
    public List<DocumentData> getDocList() {
        return mDocList;
    }

    /**
     * Fetches collected items of type 1 into mDocList. It returns "Request Success" on a 200 reply
     * and the server's message on other codes. Fixed Chinese texts are returned when offline or
     * when the reply fails to parse. Every list fetch below follows this same path with its own
     * type value, parser and target list.
     */
    public String collectDocListGet(String tsEnd) {
        String result = "";
        if (!ListenNetState.haveInternet()) {
            result = "网络连接失败，请检查网络设置";
        } else {
            StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
            // No empty-id check is made here; the id is concatenated as returned, so id "42" gives
            // a URL ending in "user/42/userMarkList?type=1".
            authorizeUrl.append(
                "user/" + PreferenceUtils.getInstance().getUserObjId() + "/userMarkList?type=1");
            // Clearing before the request means a non-200 reply or parse error leaves the list
            // empty instead of showing older entries. An offline call returns before this point
            // and leaves the list as it was.
            mDocList.clear();
            String authorizeRet = HttpUtils.httpGet(authorizeUrl.toString());
            try {
                JSONObject jsonObject = new JSONObject(authorizeRet);
                // optInt gives 0 for a missing or non-numeric "result", which falls into the
                // message branch below.
                mResponseCode = jsonObject.optInt("result");
                if (mResponseCode == 200) {
                    // optBoolean gives false when "hasNext" is absent, so a reply without it
                    // reports no further page.
                    hasNextPage = jsonObject.optBoolean("hasNext");
                    CollectJson collectJson = new CollectJson();
                    collectJson.paserCollectDocJson(jsonObject, mDocList);
                    result = "Request Success";
                } else {
                    LogUtil.log("i", "CollectApi=============>collectDocListGet",
                                "" + jsonObject.optString("message"));
                    // optString gives an empty string when "message" is absent, so a non-200 reply
                    // can return "" to the caller.
                    result = jsonObject.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "解析异常";
            }
        }
        return result;
    }

    /**
     * Returns the live list that collectSickcaseListGet refills.
     */
    public List<InfomationData> getSickcaseList() {
        return mSickcaseList;
    }

    public String collectSickcaseListGet(String tsEnd) {
        String result = "";
        if (!ListenNetState.haveInternet()) {
            result = "网络连接失败，请检查网络设置";
        } else {
            StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
            // Sends type=2; the reply is parsed by paserCollectSickcaseJson into mSickcaseList.
            authorizeUrl.append(
                "user/" + PreferenceUtils.getInstance().getUserObjId() + "/userMarkList?type=2");
            mSickcaseList.clear();
            String authorizeRet = HttpUtils.httpGet(authorizeUrl.toString());
            try {
                JSONObject jsonObject = new JSONObject(authorizeRet);
                mResponseCode = jsonObject.optInt("result");
                if (mResponseCode == 200) {
                    // Overwrites the shared flag, so hasNextPage now describes this list.
                    hasNextPage = jsonObject.optBoolean("hasNext");
                    CollectJson collectJson = new CollectJson();
                    collectJson.paserCollectSickcaseJson(jsonObject, mSickcaseList);
                    result = "Request Success";
                } else {
                    LogUtil.log("i", "CollectApi=============>collectSickcaseListGet",
                                "" + jsonObject.optString("message"));
                    result = jsonObject.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "解析异常";
            }
        }
        return result;
    }

    /**
     * Returns the live list that collectTreatListGet refills.
     */
    public List<TreatData> getTreatList() {
        return mTreatList;
    }

    public String collectTreatListGet(String tsEnd) {
        String result = "";
        if (!ListenNetState.haveInternet()) {
            result = "网络连接失败，请检查网络设置";
        } else {
            StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
            // Sends type=3; the reply is parsed by paserCollectTreatJson into mTreatList.
            authorizeUrl.append(
                "user/" + PreferenceUtils.getInstance().getUserObjId() + "/userMarkList?type=3");
            mTreatList.clear();
            String authorizeRet = HttpUtils.httpGet(authorizeUrl.toString());
            try {
                JSONObject jsonObject = new JSONObject(authorizeRet);
                mResponseCode = jsonObject.optInt("result");
                if (mResponseCode == 200) {
                    hasNextPage = jsonObject.optBoolean("hasNext");
                    CollectJson collectJson = new CollectJson();
                    collectJson.paserCollectTreatJson(jsonObject, mTreatList);
                    result = "Request Success";
                } else {
                    LogUtil.log("i", "CollectApi=============>collectTreatListGet",
                                "" + jsonObject.optString("message"));
                    result = jsonObject.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "解析异常";
            }
        }
        return result;
    }

    /**
     * Returns mCaseList, the list that collectCaseListGet refills.
     */
    public List<CaseData> getSuccessCaseList() {
        return mCaseList;
    }

    public String collectCaseListGet(String tsEnd) {
        String result = "";
        if (!ListenNetState.haveInternet()) {
            result = "网络连接失败，请检查网络设置";
        } else {
            StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
            // Sends type=10; the result is read through getSuccessCaseList.
            authorizeUrl.append(
                "user/" + PreferenceUtils.getInstance().getUserObjId() + "/userMarkList?type=10");
            mCaseList.clear();
            String authorizeRet = HttpUtils.httpGet(authorizeUrl.toString());
            try {
                JSONObject jsonObject = new JSONObject(authorizeRet);
                mResponseCode = jsonObject.optInt("result");
                if (mResponseCode == 200) {
                    hasNextPage = jsonObject.optBoolean("hasNext");
                    CollectJson collectJson = new CollectJson();
                    collectJson.paserCollectCaseJson(jsonObject, mCaseList);
                    result = "Request Success";
                } else {
                    LogUtil.log("i", "CollectApi=============>collectCaseListGet",
                                "" + jsonObject.optString("message"));
                    result = jsonObject.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "解析异常";
            }
        }
        return result;
    }

    /**
     * Returns mStoryList, which holds the result of whichever of collectStoryListGet or
     * collectNewsListGet ran last.
     */
    public List<DocumentData> getStoryList() {
        return mStoryList;
    }

    public String collectStoryListGet(String tsEnd) {
        String result = "";
        if (!ListenNetState.haveInternet()) {
            result = "网络连接失败，请检查网络设置";
        } else {
            StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
            // Sends type=11; shares mStoryList and paserCollectStoryJson with collectNewsListGet.
            authorizeUrl.append(
                "user/" + PreferenceUtils.getInstance().getUserObjId() + "/userMarkList?type=11");
            mStoryList.clear();
            String authorizeRet = HttpUtils.httpGet(authorizeUrl.toString());
            try {
                JSONObject jsonObject = new JSONObject(authorizeRet);
                mResponseCode = jsonObject.optInt("result");
                if (mResponseCode == 200) {
                    hasNextPage = jsonObject.optBoolean("hasNext");
                    CollectJson collectJson = new CollectJson();
                    collectJson.paserCollectStoryJson(jsonObject, mStoryList);
                    result = "Request Success";
                } else {
                    LogUtil.log("i", "CollectApi=============>collectStoryListGet",
                                "" + jsonObject.optString("message"));
                    result = jsonObject.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "解析异常";
            }
        }
        return result;
    }

    /**
     * Same request path with type=12. It fills mStoryList through paserCollectStoryJson, so its
     * results come back through getStoryList and replace any story results.
     */
    public String collectNewsListGet(String tsEnd) {
        String result = "";
        if (!ListenNetState.haveInternet()) {
            result = "网络连接失败，请检查网络设置";
        } else {
            StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
            authorizeUrl.append(
                "user/" + PreferenceUtils.getInstance().getUserObjId() + "/userMarkList?type=12");
            // Clears the list that collectStoryListGet fills, so one instance cannot hold story
            // and news results at the same time.
            mStoryList.clear();
            String authorizeRet = HttpUtils.httpGet(authorizeUrl.toString());
            try {
                JSONObject jsonObject = new JSONObject(authorizeRet);
                mResponseCode = jsonObject.optInt("result");
                if (mResponseCode == 200) {
                    hasNextPage = jsonObject.optBoolean("hasNext");
                    CollectJson collectJson = new CollectJson();
                    // Parsed with the story parser, so each news entry is stored as a
                    // DocumentData.
                    collectJson.paserCollectStoryJson(jsonObject, mStoryList);
                    result = "Request Success";
                } else {
                    LogUtil.log("i", "CollectApi=============>collectNewsListGet",
                                "" + jsonObject.optString("message"));
                    result = jsonObject.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "解析异常";
            }
        }
        return result;
    }

    /**
     * Returns the live list that collectDragListGet refills.
     */
    public List<DragData> getDragList() {
        return mDragList;
    }

    public String collectDragListGet(String tsEnd) {
        String result = "";
        if (!ListenNetState.haveInternet()) {
            result = "网络连接失败，请检查网络设置";
        } else {
            StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
            // Sends type=4; the reply is parsed by paserCollectDragJson into mDragList.
            authorizeUrl.append(
                "user/" + PreferenceUtils.getInstance().getUserObjId() + "/userMarkList?type=4");
            mDragList.clear();
            String authorizeRet = HttpUtils.httpGet(authorizeUrl.toString());
            try {
                JSONObject jsonObject = new JSONObject(authorizeRet);
                mResponseCode = jsonObject.optInt("result");
                if (mResponseCode == 200) {
                    hasNextPage = jsonObject.optBoolean("hasNext");
                    CollectJson collectJson = new CollectJson();
                    collectJson.paserCollectDragJson(jsonObject, mDragList);
                    result = "Request Success";
                } else {
                    LogUtil.log("i", "CollectApi=============>collectDragListGet",
                                "" + jsonObject.optString("message"));
                    result = jsonObject.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "解析异常";
            }
        }
        return result;
    }

    /**
     * Returns the live list that collectExpertListGet refills.
     */
    public List<ExpertData> getExpertList() {
        return mExpertList;
    }

    public String collectExpertListGet(String tsEnd) {
        String result = "";
        if (!ListenNetState.haveInternet()) {
            result = "网络连接失败，请检查网络设置";
        } else {
            StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
            // Sends type=5; the reply is parsed by paserCollectExpertJson into mExpertList.
            authorizeUrl.append(
                "user/" + PreferenceUtils.getInstance().getUserObjId() + "/userMarkList?type=5");
            mExpertList.clear();
            String authorizeRet = HttpUtils.httpGet(authorizeUrl.toString());
            try {
                JSONObject jsonObject = new JSONObject(authorizeRet);
                mResponseCode = jsonObject.optInt("result");
                if (mResponseCode == 200) {
                    hasNextPage = jsonObject.optBoolean("hasNext");
                    CollectJson collectJson = new CollectJson();
                    collectJson.paserCollectExpertJson(jsonObject, mExpertList);
                    result = "Request Success";
                } else {
                    LogUtil.log("i", "CollectApi=============>collectExpertListGet",
                                "" + jsonObject.optString("message"));
                    result = jsonObject.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "解析异常";
            }
        }
        return result;
    }

    /**
     * Returns the live list that collectHospitalListGet refills.
     */
    public List<HospitalData> getHospitalList() {
        return mHospitalList;
    }

    public String collectHospitalListGet(String tsEnd) {
        String result = "";
        if (!ListenNetState.haveInternet()) {
            result = "网络连接失败，请检查网络设置";
        } else {
            StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
            // Sends type=6; the reply is parsed by paserCollectHospitalJson into mHospitalList.
            authorizeUrl.append(
                "user/" + PreferenceUtils.getInstance().getUserObjId() + "/userMarkList?type=6");
            mHospitalList.clear();
            String authorizeRet = HttpUtils.httpGet(authorizeUrl.toString());
            try {
                JSONObject jsonObject = new JSONObject(authorizeRet);
                mResponseCode = jsonObject.optInt("result");
                if (mResponseCode == 200) {
                    hasNextPage = jsonObject.optBoolean("hasNext");
                    CollectJson collectJson = new CollectJson();
                    collectJson.paserCollectHospitalJson(jsonObject, mHospitalList);
                    result = "Request Success";
                } else {
                    LogUtil.log("i", "CollectApi=============>collectHospitalListGet",
                                "" + jsonObject.optString("message"));
                    result = jsonObject.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "解析异常";
            }
        }
        return result;
    }

    /**
     * Returns the live list that collectDynamicListGet refills.
     */
    public List<DynamicData> getDynamicList() {
        return mDynamicList;
    }

    public String collectDynamicListGet(String tsEnd) {
        String result = "";
        if (!ListenNetState.haveInternet()) {
            result = "网络连接失败，请检查网络设置";
        } else {
            StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
            // Sends type=7; the reply is parsed by paserCollectDynamicJson into mDynamicList.
            authorizeUrl.append(
                "user/" + PreferenceUtils.getInstance().getUserObjId() + "/userMarkList?type=7");
            mDynamicList.clear();
            String authorizeRet = HttpUtils.httpGet(authorizeUrl.toString());
            try {
                JSONObject jsonObject = new JSONObject(authorizeRet);
                mResponseCode = jsonObject.optInt("result");
                if (mResponseCode == 200) {
                    hasNextPage = jsonObject.optBoolean("hasNext");
                    CollectJson collectJson = new CollectJson();
                    collectJson.paserCollectDynamicJson(jsonObject, mDynamicList);
                    result = "Request Success";
                } else {
                    LogUtil.log("i", "CollectApi=============>collectHelpListGet",
                                "" + jsonObject.optString("message"));
                    result = jsonObject.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "解析异常";
            }
        }
        return result;
    }

    /**
     * Returns mHelpInfolList, the list that collectHelpListGet refills.
     */
    public List<HelpInfoData> getHelpInfoList() {
        return mHelpInfolList;
    }

    public String collectHelpListGet(String tsEnd) {
        String result = "";
        if (!ListenNetState.haveInternet()) {
            result = "网络连接失败，请检查网络设置";
        } else {
            StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
            // Sends type=8; the reply is parsed by paserCollectHelpInfoJson into mHelpInfolList.
            authorizeUrl.append(
                "user/" + PreferenceUtils.getInstance().getUserObjId() + "/userMarkList?type=8");
            mHelpInfolList.clear();
            String authorizeRet = HttpUtils.httpGet(authorizeUrl.toString());
            try {
                JSONObject jsonObject = new JSONObject(authorizeRet);
                mResponseCode = jsonObject.optInt("result");
                if (mResponseCode == 200) {
                    hasNextPage = jsonObject.optBoolean("hasNext");
                    CollectJson collectJson = new CollectJson();
                    collectJson.paserCollectHelpInfoJson(jsonObject, mHelpInfolList);
                    result = "Request Success";
                } else {
                    LogUtil.log("i", "CollectApi=============>collectHelpListGet",
                                "" + jsonObject.optString("message"));
                    result = jsonObject.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "解析异常";
            }
        }
        return result;
    }

    /**
     * Returns the live list that collectFundListGet refills.
     */
    public List<FundData> getFundDataList() {
        return mFundDataList;
    }

    /**
     * Funds use type=9 and are parsed by FundJson.paserFundListJson instead of CollectJson. The
     * result code, hasNext flag and returned string are handled as in the other fetches.
     */
    public String collectFundListGet(String tsEnd) {
        String result = "";
        if (!ListenNetState.haveInternet()) {
            result = "网络连接失败，请检查网络设置";
        } else {
            StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
            authorizeUrl.append(
                "user/" + PreferenceUtils.getInstance().getUserObjId() + "/userMarkList?type=9");
            // Cleared before the request, as in the other fetches, so a failure leaves no older
            // funds in the list.
            mFundDataList.clear();
            String authorizeRet = HttpUtils.httpGet(authorizeUrl.toString());
            try {
                JSONObject jsonObject = new JSONObject(authorizeRet);
                mResponseCode = jsonObject.optInt("result");
                if (mResponseCode == 200) {
                    // Set before parsing, so a parser exception still leaves this reply's flag in
                    // hasNextPage while the method returns the parse-failure text.
                    hasNextPage = jsonObject.optBoolean("hasNext");
                    FundJson fundJSON = new FundJson();
                    fundJSON.paserFundListJson(jsonObject, mFundDataList);
                    result = "Request Success";
                } else {
                    LogUtil.log("i", "CollectApi=============>collectHelpListGet",
                                "" + jsonObject.optString("message"));
                    result = jsonObject.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "解析异常";
            }
        }
        return result;
    }
}
