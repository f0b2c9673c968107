/*
 * Wraps the crowdfunding server endpoints. Each request method checks connectivity, builds a URL
 * from ConstData.GENERAL_URL (often with the current user's id from PreferenceUtils), makes a
 * blocking call through HttpUtils and parses the JSON reply, mostly with FundJson. On success it
 * returns the literal "Request Success"; otherwise it returns the server message or a fixed
 * Chinese error text. Parsed results go into instance fields, so callers run a request method
 * first and then read the matching getter. Every request shares mResponseCode and hasNextPage, so
 * a getter reflects only the most recent call that wrote it.
 */
package com.mi.mobile.patient.presenter.api;

import android.text.TextUtils;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.BannerImage;
import com.mi.mobile.patient.presenter.data.DynamicData;
import com.mi.mobile.patient.presenter.data.FundData;
import com.mi.mobile.patient.presenter.data.FundProjectData;
import com.mi.mobile.patient.presenter.data.FundRecordData;
import com.mi.mobile.patient.presenter.data.FundTargetData;
import com.mi.mobile.patient.presenter.json.FundJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 互助接口请求
 */
public class FundApi extends BaseApi {
    /**
     * Starts at 200 and is overwritten by every request whose reply parses as JSON; optInt yields
     * 0 when "result" is absent. The offline early return and a non-JSON reply both leave the
     * previous call's value in place.
     */
    private int mResponseCode = 200;    //返回码
    /**
     * Written only by fundCreatePost, and there even on success; the other requests hand their
     * message back as the return value instead.
     */
    private String mResponseMsg = "";   //消息显示
    /**
     * Shared paging flag, set on a 200 result by fundListGet, fundDynamicListGet,
     * fundRecordListGet, fundMineRecordListGet and fundStarListGet, so read it straight after the
     * list call it belongs to.
     */
    private Boolean hasNextPage = false; // 是否有下一页
    /**
     * Set only by a successful fundRecordListGet, and 0 when the reply omits unThxNum.
     */
    private Integer unThxNum=0; // 未回复感谢的数量

    /**
     * Always the same list object, cleared and refilled in place by fundListGet, so a reference
     * taken from getFundList sees later refreshes.
     */
    private List<FundData> mFundList = new ArrayList<FundData>();
    /**
     * Cleared by three requests; fundRecordListGet swaps in the parser's returned list, while
     * fundMineRecordListGet and fundStarListGet fill this object in place.
     */
    private List<FundRecordData> mFundRecordList = new ArrayList<FundRecordData>();
    /**
     * Written only by fundStarListGet in rank mode (type 0); null until then.
     */
    private FundRecordData mFundRecord = null;

    /**
     * Cleared and refilled in place by fundBannerGet.
     */
    private List<BannerImage> mFundBannerList = new ArrayList<BannerImage>();

    /**
     * Reset to "" at the start of each saveDynamic post and given the full reply text only on a
     * 200 result.
     */
    private String mDynamicPostJson = ""; //互助评论的回复操作结果

    /**
     * Replaced only by a successful fundDetailGet; null before that.
     */
    private FundData mFundData;

    /**
     * Replaced on each successful fundDynamicListGet; null before the first one.
     */
    private List<DynamicData> mDynamicDatas;//互助用户详情评论列表
    /**
     * Filled by a successful fundPreviewGet from the draft-detail reply.
     */
    private FundProjectData mFundProjectData;//互助提交审核-> 互助预览
    /**
     * Full reply text from a successful fundPayInfoGet; a failed call does not clear it, so an
     * earlier order's text can remain.
     */
    private String mPayResult;
    /**
     * The raw reply object kept by fundLoveBeanDetailGet, not a parsed model.
     */
    private JSONObject mLoveBeanDetail;//用心豆明细
    /**
     * Filled by a successful fundTargetInfoGet.
     */
    private FundTargetData mFundTargetData;//获取用户美丽目标信息

    public FundApi() {
        super();

    }

    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * Meaningful only after fundCreatePost, the sole writer.
     */
    public String getResponseMsg() {
        return mResponseMsg;
    }

    /**
     * Returns the flag from whichever paged request last succeeded, not necessarily the list the
     * caller is showing.
     */
    public Boolean hasNextPage() {
        return hasNextPage;
    }

    /**
     * Only fundRecordListGet updates this count.
     */
    public Integer getUnThxNum() {
        return unThxNum;
    }
    /**
     * 获取互助项目
     */
    public List<FundData> getFundList() {
        return mFundList;
    }

    /**
     * 获取互助项目
     *
     * @param lastId 下一页标识：Id
     */
    public String fundListGet(int type, String lastId, String keyword,int donationType) {
        String msgString = "";
        // Offline: returns before any field is touched, so the list, code and flag from the
        // previous call stay as they were.
        if (!ListenNetState.haveInternet()) {// 网络不可用
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        // lastId is a page number for types 0 and 2 (sent as pageNo) but a cursor for type 3 (sent
        // as lastId). Type 1 sends no paging parameters. Types 0, 2 and 3 ask for pages of 10.
        switch (type) {
            case 0://互助中心页面
                authorizeUrl.append("crowdfund/findPageByNo?pageNo=" + lastId + "&pageSize=" + 10);
                // donationType 0 means no filter; any other value is passed through, e.g. 2
                // appends "&donationType=2".
                if (donationType != 0) {
                    authorizeUrl.append("&donationType=" + donationType);
                }
                break;
            case 1://我的互助页面 -- 我发起的互助
                authorizeUrl.append("crowdfund/" + PreferenceUtils.getInstance().getUserObjId() + "/findSelfLaunch");
                break;
            case 2://我的互助页面 -- 我参与的互助
                authorizeUrl.append("crowdfund/" + PreferenceUtils.getInstance().getUserObjId() + "/findSelfInvolved?pageNo=" + lastId + "&pageSize=" + 10);
                break;
            case 3://互助主页，搜索互助项目
                authorizeUrl.append("crowdfund/findPage?lastId=" + lastId + "&pageSize=" + 10);
                if (!StringUtil.isEmpty(keyword)) {
                    try {
                        // Percent-encodes the search text so spaces and Chinese characters survive
                        // the query string; if encoding throws, the raw keyword is appended as is.
                        keyword = URLEncoder.encode(keyword, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    authorizeUrl.append("&searchStr=" + keyword);
                }
                if (donationType != 0) {
                    authorizeUrl.append("&donationType=" + donationType);
                }

                break;
        }

        // Cleared before the request so a failed or unparsable reply leaves an empty list rather
        // than the previous page.
        mFundList.clear();

        String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
        try {
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");

            if (mResponseCode == 200) {
                // Only the paged modes read "hasNext"; type 1 gets everything in one reply, so the
                // flag is forced off.
                switch (type) {
                    case 0:
                    case 2:
                    case 3:
                        hasNextPage = json.optBoolean("hasNext");
                        break;
                    case 1:
                        hasNextPage = false;
                        break;
                }

                FundJson jsonPaser = new FundJson();
                // The parser appends into mFundList, which keeps its identity for getFundList
                // callers.
                jsonPaser.paserFundListJson(json, mFundList);
                msgString = "Request Success";
            } else {
                // optString returns "" when the server sends no message, so the caller can receive
                // an empty string on failure.
                msgString = json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when the reply is not valid JSON (including a null body) or when the parser
            // throws.
            msgString = "解析异常";
        }

        return msgString;
    }

    /**
     * 获取互助项目信息
     */
    public FundData getFundData() {
        return mFundData;
    }

    /**
     * 获取互助项目详情
     *
     * @param projectNo 互助项目标识
     */
    public String fundDetailGet(String projectNo) {
        String msgString = "";

        if (!ListenNetState.haveInternet()) {// 网络不可用
            return "网络连接失败，请检查网络设置";
        }

        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        // The current user's id goes into the path, so the detail is fetched for that user;
        // projectNo is appended unencoded.
        authorizeUrl.append("crowdfund/").append(PreferenceUtils.getInstance().getUserObjId()).append("/findDetail");
        authorizeUrl.append("?projectNo=").append(projectNo);

        String resultJson = HttpUtils.httpGet(authorizeUrl.toString());

        try {
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                FundJson jsonPaser = new FundJson();
                // Replaced only on 200, so a failed call leaves the earlier detail readable
                // through getFundData.
                mFundData = jsonPaser.paserFundDetailJson(json);
                msgString = "Request Success";
            } else {
                msgString = json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            msgString = "解析异常";
        }

        return msgString;
    }

    /**
     * 创建互助项目
     *
     * @param bodyJson 创建参数
     */
    public String fundCreatePost(String bodyJson) {
        String msgString = "";

        if (!ListenNetState.haveInternet()) {// 网络不可用
            return "网络连接失败，请检查网络设置";
        }

        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("crowdfund/saveDraft");

        // bodyJson is posted exactly as the caller built it; this method adds nothing to it.
        String resultJson = HttpUtils.httpPost(authorizeUrl.toString(), bodyJson);

        try {
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            // Saved before the code check, so getResponseMsg holds the server text on both success
            // and failure.
            mResponseMsg = json.optString("message");

            if (mResponseCode == 200) {
                // 创建成功
                msgString = "Request Success";
            } else {
                msgString = json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            msgString = "解析异常";
        }

        return msgString;
    }

    /**
     * 获取互助项目动态评论
     */
    public List<DynamicData> getDynamicDatas() {
        return mDynamicDatas;
    }

    /**
     * 获取互助项目动态评论列表
     *
     * @param projectNo    互助项目标识
     * @param lastId       下一页标识
     * @param launchUserId 发起人ID
     */
    public String fundDynamicListGet(String projectNo, String lastId, String launchUserId) {
        String msgString = "";

        if (!ListenNetState.haveInternet()) {// 网络不可用
            return "网络连接失败，请检查网络设置";
        }

        // An empty or null projectNo returns "参数异常" before any network call, with every field
        // unchanged.
        if (TextUtils.isEmpty(projectNo)) {
            return "参数异常";
        }

        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("crowdfund/").append(PreferenceUtils.getInstance().getUserObjId()).append("/findDynamic");
        authorizeUrl.append("?projectNo=").append(projectNo);
        authorizeUrl.append("&pageSize=").append(10);
        //添加作者ID
        if (!StringUtil.isEmpty(launchUserId)) {
            authorizeUrl.append("&launchUserId=").append(launchUserId);
        }
        if (!TextUtils.isEmpty(lastId)) {
            authorizeUrl.append("&lastId=").append(lastId);
        }


        String resultJson = HttpUtils.httpGet(authorizeUrl.toString());

        try {
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                // Overwrites the shared paging flag that the other list requests also use.
                hasNextPage = json.optBoolean("hasNext");

                FundJson jsonPaser = new FundJson();
                // Replaces the field with the parser's returned list; nothing is cleared first, so
                // a failed call keeps the old comments.
                mDynamicDatas = jsonPaser.paserFundDynamicJson(json);
                msgString = "Request Success";
            } else {
                msgString = json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            msgString = "解析异常";
        }

        return msgString;
    }

    /**
     * 获取互助项目捐赠记录
     */
    public List<FundRecordData> getFundRecordList() {
        return mFundRecordList;
    }

    /**
     * 获取互助项目捐赠记录列表
     *
     * @param projectNo 互助项目标识
     * @param pageNo    页码
     */
    public String fundRecordListGet(String projectNo, int pageNo) {
        String msgString = "";

        if (!ListenNetState.haveInternet()) {// 网络不可用
            return "网络连接失败，请检查网络设置";
        }

        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        // Pages of 10; pageNo is the caller's int, and the current user's id is added as userId.
        authorizeUrl.append("crowdfund/donation/findRecord?pageSize=").append(10);
        authorizeUrl.append("&projectNo=").append(projectNo);
        authorizeUrl.append("&pageNo=").append(pageNo);
        authorizeUrl.append("&userId=").append(PreferenceUtils.getInstance().getUserObjId());

        mFundRecordList.clear();

        String resultJson = HttpUtils.httpGet(authorizeUrl.toString());

        try {
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                hasNextPage = json.optBoolean("hasNext",false);
                // Read only on a 200 result; a missing key resets the count to 0.
                unThxNum = json.optInt("unThxNum",0);

                FundJson jsonPaser = new FundJson();
                mFundRecordList = jsonPaser.paserFundRecordListJson(json);
                msgString = "Request Success";
            } else {
                msgString = json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            msgString = "解析异常";
        }
        return msgString;
    }

    /**
     * 获取我参与的互助的捐赠记录
     *
     * @param lastId 页码
     */
    public String fundMineRecordListGet(String lastId) {
        String msgString = "";
        if (!ListenNetState.haveInternet()) {// 网络不可用
            return "网络连接失败，请检查网络设置";
        }

        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        // User id in the path, pages of 10.
        authorizeUrl.append("crowdfund/" + PreferenceUtils.getInstance().getUserObjId() + "/findSelfRecord?pageSize=").append(10);
        // This lastId string is sent as the page number, not as a cursor.
        authorizeUrl.append("&pageNo=").append(lastId);
        mFundRecordList.clear();
        String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
        try {
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                hasNextPage = json.optBoolean("hasNext", false);

                FundJson jsonPaser = new FundJson();
                // Fills the existing mFundRecordList in place, unlike fundRecordListGet, which
                // swaps the list.
                jsonPaser.paserFundRecordMineListJson(json, mFundRecordList);
                msgString = "Request Success";
            } else {
                msgString = json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            msgString = "解析异常";
        }
        return msgString;
    }

    /**
     * 捐赠记录提醒信息发送
     *
     * @param projectNo 互助项目标识
     * @param mobile    手机号
     * @param type      0:感谢 1：备注
     * @param message   消息内容
     */
    public String sendRecordSms(String projectNo, String mobile, String type, String message) {
        String msgString = "";
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("crowdfund/donation/sendSms");
        // The body is built as JSON; a put failure is only printed, and the post still goes out
        // with the keys added so far.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("projectNo", projectNo);
            jsonObject.put("mobile", mobile);
            jsonObject.put("type", type);
            jsonObject.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String resultJson = HttpUtils.httpPost(authorizeUrl.toString(), jsonObject.toString());
        try {
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                msgString = "Request Success";
            } else {
                msgString = json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            msgString = "解析异常";
        }
        return msgString;
    }

    /**
     * 捐赠记录站内备注
     *
     * @param projectNo 互助项目标识
     * @param toUserId  toUserId
     * @param type      0:感谢 1：备注
     * @param message   消息内容
     */
    public String sendRecordMsg(String projectNo, String toUserId, String type, String message) {
        String msgString = "";
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("crowdfund/donation/sendMsg");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("projectNo", projectNo);
            // The sender is always the current user from preferences; only the receiver comes from
            // the caller.
            jsonObject.put("fromUserId", PreferenceUtils.getInstance().getUserObjId());
            jsonObject.put("toUserId", toUserId);
            jsonObject.put("type", type);
            jsonObject.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String resultJson = HttpUtils.httpPost(authorizeUrl.toString(), jsonObject.toString());
        try {
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                msgString = "Request Success";
            } else {
                msgString = json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            msgString = "解析异常";
        }
        return msgString;
    }

    /**
     * 获取互助 recordInfo
     */
    public FundRecordData getFundRecordData() {
        return mFundRecord;
    }

    /**
     * 获取互助项目捐赠之星(众筹达人)
     *
     * @param type    0:排行记录 1:最新记录
     * @param pageNum 页码
     */
    public String fundStarListGet(int type, int pageNum) {
        String msgString = "";

        if (!ListenNetState.haveInternet()) {// 网络不可用
            return "网络连接失败，请检查网络设置";
        }

        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        // Type 0 (ranking) adds the current userId; type 1 (latest) sends only the page
        // parameters. Both use pages of 10.
        switch (type) {
            case 0:
                authorizeUrl.append("crowdfund/donation/findRankRecord?pageNo=" + pageNum + "&pageSize=" + 10);
                authorizeUrl.append("&userId=" + PreferenceUtils.getInstance().getUserObjId());
                break;
            case 1:
                authorizeUrl.append("crowdfund/donation/findLastRecord?pageNo=" + pageNum + "&pageSize=" + 10);
        }

        mFundRecordList.clear();

        String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
        try {
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                hasNextPage = json.optBoolean("hasNext");

                FundJson jsonPaser = new FundJson();
                // Both modes fill mFundRecordList in place from the same reply.
                jsonPaser.paserFundRecordListJson(json, mFundRecordList);
                switch (type) {
                    case 0:
                        // Only ranking mode parses the user's own record, so after a type 1 call
                        // mFundRecord keeps its earlier value.
                        mFundRecord = jsonPaser.paserMineFundRecordInfoJson(json);
                        break;
                }
                msgString = "Request Success";
            } else {
                msgString = json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            msgString = "解析异常";
        }

        return msgString;
    }

    /**
     * 获取互助Banner列表
     */
    public List<BannerImage> getFundBannerList() {
        return mFundBannerList;
    }

    /**
     * 获取互助Banner
     */
    public String fundBannerGet() {
        String msgString = "";

        if (!ListenNetState.haveInternet()) {// 网络不可用
            return "网络连接失败，请检查网络设置";
        }

        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("crowdfund/findBanner");

        // Emptied before the request so a failure shows no banners rather than old ones.
        mFundBannerList.clear();

        String resultJson = HttpUtils.httpGet(authorizeUrl.toString());

        try {
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                FundJson jsonPaser = new FundJson();
                jsonPaser.paserFundBannerListJson(json, mFundBannerList);
                msgString = "Request Success";
            } else {
                msgString = json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            msgString = "解析异常";
        }

        return msgString;
    }

    /**
     * 获取互助动态POST后的操作结果Json
     */
    public String getDynamicPostJson() {
        return mDynamicPostJson;
    }

    /**
     * 评论/回复
     */
    public String saveDynamic(String content, String projectNo, List<String> fileIds, int fundType, String fundAmount) {
        String msgString = "";

        if (!ListenNetState.haveInternet()) {// 网络不可用
            return "网络连接失败，请检查网络设置";
        }

        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("dynamic/saveDynamic");

        JSONObject jsonObject = new JSONObject();
        try {
            // Fields left null by the caller may be dropped from the body, depending on how
            // org.json handles a null put.
            jsonObject.put("content", content);

            JSONObject userJson = new JSONObject();
            // userVo carries the current user's id and nickname from preferences, not values from
            // the caller.
            userJson.put("userId", PreferenceUtils.getInstance().getUserObjId());
            userJson.put("userAlia", PreferenceUtils.getInstance().getNickName());
            jsonObject.put("userVo", userJson);

            // Joins the ids with a trailing comma, e.g. ["a","b"] becomes "a,b,"; a null or empty
            // list leaves "files" out entirely.
            if (fileIds != null && fileIds.size() > 0) {
                String ids = "";
                for (int i = 0; i < fileIds.size(); i++) {
                    ids += fileIds.get(i) + ",";
                }
                jsonObject.put("files", ids);
            }
            // Every dynamic sent from here uses type 3.
            jsonObject.put("type", 3);
            jsonObject.put("projectNo", projectNo);
            // Only fundType 1 or 2 attaches donation fields; any other value posts a plain comment
            // without fundType or fundAmount.
            if (fundType == 1 || fundType == 2) {
                jsonObject.put("fundType", fundType);
                jsonObject.put("fundAmount", fundAmount);
            }

        } catch (Exception e) {
            // A build failure is only printed, and the partially built body is still posted.
            e.printStackTrace();
        }

        // Cleared before the post so that on any failure getDynamicPostJson returns "".
        mDynamicPostJson = "";
        LogUtil.log("i", "fundApi=============>saveDynamic=>", "" + jsonObject.toString());
        String resultJson = HttpUtils.httpPost(authorizeUrl.toString(), jsonObject.toString());

        try {
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");

            if (mResponseCode == 200) {
                mDynamicPostJson = json.toString();
                JSONObject loveBeanJson = json.optJSONObject("beanInfo");//获取用心豆json信息
                // When a non-empty beanInfo is present, the app-wide login user's bean count is
                // updated. A missing "loveBean" reads as 0 and passes the >= 0 test, so the count
                // would become 0; negative values are ignored.
                if (loveBeanJson != null && loveBeanJson.length() > 0) {
                    try {
                        int loveBeanNum = loveBeanJson.optInt("loveBean");//获取用心豆的数量
                        if (loveBeanNum >= 0) {
                            BaseApplication.loginUserInfo.setLoveBean(loveBeanNum);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                msgString = "Request Success";
            } else {
                LogUtil.log("i", "fundApi=============>saveDynamic", "" + json.optString("message"));
                msgString = json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            msgString = "解析异常";
        }

        return msgString;
    }

    /**
     * 获取互助项目数据
     */
    public FundProjectData getFundProjectData() {
        return mFundProjectData;
    }

    /**
     * 获取互助项目草稿详情
     *
     * @param projectNo 互助项目标识
     */
    public String fundPreviewGet(String projectNo) {
        String msgString = "";

        if (!ListenNetState.haveInternet()) {// 网络不可用
            return "网络连接失败，请检查网络设置";
        }

        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        // Fetches a draft, not a published project, for the current user; the result goes to
        // mFundProjectData.
        authorizeUrl.append("crowdfund/" + PreferenceUtils.getInstance().getUserObjId() + "/findDraftDetail");
        authorizeUrl.append("?projectNo=").append(projectNo);

        String resultJson = HttpUtils.httpGet(authorizeUrl.toString());

        try {
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");

            if (mResponseCode == 200) {
                FundJson jsonPaser = new FundJson();
                // Replaced only on 200; a failed call keeps the earlier draft.
                mFundProjectData = jsonPaser.paserFundDraftJson(json);
                msgString = "Request Success";
            } else {
                msgString = json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            msgString = "解析异常";
        }

        return msgString;
    }

    public String getPayResult() {
        return mPayResult;
    }

    /**
     * 互助赞助获取支付下单信息
     *
     * @param payAmount payAmount
     * @param payType   payType
     */
    public String fundPayInfoGet(String projectNo, String payAmount, int payType, String foundationId) {
        String msgString = "";

        if (!ListenNetState.haveInternet()) {// 网络不可用
            return "网络连接失败，请检查网络设置";
        }

        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        // payAmount goes out verbatim as totalFee, so any formatting or units must already be what
        // the server expects.
        authorizeUrl.append("pay/" + PreferenceUtils.getInstance().getUserObjId() + "/unifiedorder");
        authorizeUrl.append("?projectNo=").append(projectNo);
        authorizeUrl.append("&payType=").append(payType);
        authorizeUrl.append("&totalFee=").append(payAmount);
        // For payType 1 only, adds ConstData's APP_ID, MCH_ID and API_KEY and the foundationId.
        // Any other payType sends just projectNo, payType and totalFee, and foundationId is
        // ignored.
        if (payType == 1) {
            authorizeUrl.append("&appID=").append(ConstData.APP_ID);
            authorizeUrl.append("&mchID=").append(ConstData.MCH_ID);
            authorizeUrl.append("&key=").append(ConstData.API_KEY);
            authorizeUrl.append("&foundationId=").append(foundationId);

        }


        String resultJson = HttpUtils.httpGet(authorizeUrl.toString());

        try {
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");

            if (mResponseCode == 200) {
                // Stores the whole reply text for the caller to parse into order parameters; no
                // FundJson parsing happens here.
                mPayResult = json.toString();
                msgString = "Request Success";
            } else {
                msgString = json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            msgString = "解析异常";
        }

        return msgString;
    }

    /**
     * 互助赞助,用心豆支付确认
     *
     * @param projectNo
     * @param payAmount
     */
    public String fundPayLoveBeanGet(String projectNo, String payAmount) {
        String msgString = "";

        if (!ListenNetState.haveInternet()) {// 网络不可用
            return "网络连接失败，请检查网络设置";
        }

        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        // A bean payment confirmation that leaves only mResponseCode and the returned message; no
        // data is stored.
        authorizeUrl.append("pay/" + PreferenceUtils.getInstance().getUserObjId() + "/payBeanType");
        authorizeUrl.append("?projectNo=").append(projectNo);
        authorizeUrl.append("&totalFee=").append(payAmount);

        String resultJson = HttpUtils.httpGet(authorizeUrl.toString());

        try {
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");

            if (mResponseCode == 200) {
                msgString = "Request Success";
            } else {
                msgString = json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            msgString = "解析异常";
        }

        return msgString;
    }

    /**
     * 用心豆明细
     */
    public JSONObject getLoveBeanDetail() {
        return mLoveBeanDetail;
    }

    /**
     * 查询用心豆支付明细
     *
     * @param remoteId
     */
    public String fundLoveBeanDetailGet(String remoteId) {
        String msgString = "";

        if (!ListenNetState.haveInternet()) {// 网络不可用
            return "网络连接失败，请检查网络设置";
        }

        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("crowdfund/" + PreferenceUtils.getInstance().getUserObjId() + "/findDetailById");
        // The caller's remoteId is sent as the "id" parameter.
        authorizeUrl.append("?id=").append(remoteId);

        String resultJson = HttpUtils.httpGet(authorizeUrl.toString());

        try {
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {

                // Keeps the entire reply object; callers pick the fields they need through
                // getLoveBeanDetail.
                mLoveBeanDetail = json;
                msgString = "Request Success";
            } else {
                msgString = json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            msgString = "解析异常";
        }

        return msgString;
    }
    /**
     * Null until fundTargetInfoGet succeeds for the first time.
     */
    public FundTargetData getFundTargetData() {
        return mFundTargetData;
    }


    /**
     * 获取用户美丽目标信息
     * @param remoteId 互助项目标识
     */
    public String fundTargetInfoGet(String remoteId) {
        String msgString = "";

        if (!ListenNetState.haveInternet()) {// 网络不可用
            return "网络连接失败，请检查网络设置";
        }

        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("crowdfund/findFoundationByPNo");
        // The remoteId argument is sent as projectNo; the current user's id is not part of this
        // URL.
        authorizeUrl.append("?projectNo=").append(remoteId);

        String resultJson = HttpUtils.httpGet(authorizeUrl.toString());

        try {
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");

            if (mResponseCode == 200) {
                FundJson fundJson = new FundJson();
                // Replaced only on 200; on failure the previous target data stays available
                // through getFundTargetData.
                mFundTargetData = fundJson.paserFundTargetJson(json);

                msgString = "Request Success";
            } else {
                msgString = json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            msgString = "解析异常";
        }

        return msgString;
    }
}
