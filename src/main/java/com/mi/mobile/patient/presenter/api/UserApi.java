/*
 * Wraps the account-related server calls: login, registration, verification codes, password
 * change, profile fetch and update, nickname and photo lookup, mark tags and public groups. Each
 * method builds a URL from ConstData.GENERAL_URL and sends a GET, or a POST with a JSON body,
 * through HttpUtils. A 200 reply goes to a UserJson parser, and several paths also write into
 * PreferenceUtils or the nickname and photo map on BaseApplication. All methods return the same
 * status strings: the offline message, "Request Success", the server's "message", or a parse-error
 * text. The response code, the verification code and the fetched user are left in fields for the
 * caller to read after the call returns.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.presenter.json.UserJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.DeviceUtil;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApi extends BaseApi {

    /**
     * Holds 200 until a reply is parsed. After that every parsed reply overwrites it, and a
     * missing "result" field gives 0.
     */
    private int mResponseCode = 200;
    /**
     * Reset to empty at the start of authCodePost once the network check passes, so a failed
     * request never leaves the previous code readable.
     */
    private String mAuthCode = "";
    /**
     * Null until userInfoGet succeeds. Later failed calls do not clear it, so it keeps the last
     * user fetched.
     */
    private UserData mUserData = null;

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getAuthCode() {
        return mAuthCode;
    }

    /**
     * 日志输出用：隐藏请求中的密码和验证码
     */
    private static String maskSecrets(JSONObject jsonObject) {
        try {
            JSONObject copy = new JSONObject(jsonObject.toString());
            if (copy.has("userPwd")) {
                copy.put("userPwd", "***");
            }
            if (copy.has("authCode")) {
                copy.put("authCode", "***");
            }
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * 发送用户登录请求
     */
    public String LogonGet() {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("sys/login");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("loginType", PreferenceUtils.getInstance().getLogonType());
            if(PreferenceUtils.getInstance().getLogonType() == 5) {
                jsonObject.put("account", "");
                jsonObject.put("userPwd", "");
            } else {
                jsonObject.put("account", PreferenceUtils.getInstance().getAccount());
                jsonObject.put("userPwd", PreferenceUtils.getInstance().getPwd());
            }
            if(PreferenceUtils.getInstance().getLogonType() == 2) {
                try {
                    jsonObject.put("userAlia", URLEncoder.encode(PreferenceUtils.getInstance().getNickName(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    jsonObject.put("userAlia", PreferenceUtils.getInstance().getNickName());
                }
            }
            jsonObject.put("cid", PreferenceUtils.getInstance().getAccount());
            jsonObject.put("channel", DeviceUtil.getUmengChannel());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The body goes through maskSecrets before logging, so the userPwd value appears as "***".
        LogUtil.log("i", "UserApi=============>LogonPost", "" + maskSecrets(jsonObject));
        // 1.  获取服务器端返回值
        String resultJson = HttpUtils.httpPost(authorizeUrl.toString(), jsonObject.toString());
        try {
            // 2. 解析JSON
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                LogUtil.log("i", "UserApi=============>LogonGet", "" + json.toString());
                UserJson userJson = new UserJson();
                // The parsed "user" object is handed to UserJson, and nothing from it is kept on
                // this object.
                userJson.paserLogonJson(json.optJSONObject("user"));
                int isJoinedCircle = json.optInt("hasJoin");
                // A hasJoin of 0, or a missing field (optInt returns 0), turns the guide on; any
                // other value turns it off.
                if(isJoinedCircle == 0) {
                    PreferenceUtils.getInstance().setShowGuide(true);
                } else {
                    PreferenceUtils.getInstance().setShowGuide(false);
                }
                return "Request Success";
            } else {
                LogUtil.log("i", "UserApi=============>LogonGet", "" + json.optString("message"));
                return json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * 注册用户
     */
    public String registerPost(String account, String password, String authCode, String nick, String invite, int type, String cid) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("sys/register");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", account);
            jsonObject.put("userPwd", password);
            jsonObject.put("authCode", authCode);
            try {
                jsonObject.put("userAlia", URLEncoder.encode(nick, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                jsonObject.put("userAlia", nick);
            }
            jsonObject.put("inviter", invite);
            jsonObject.put("type", type);
            jsonObject.put("cid", cid);
            jsonObject.put("channel", DeviceUtil.getUmengChannel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.log("i", "UserApi=============>registerPost", "" + maskSecrets(jsonObject));
        // 1.  获取服务器端返回值
        String resultJson = HttpUtils.httpPost(authorizeUrl.toString(), jsonObject.toString());
        try {
            // 2. 解析JSON
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                UserJson userJson = new UserJson();
                userJson.paserLogonJson(json.optJSONObject("user"));
                return "Request Success";
            } else {
                LogUtil.log("i", "UserApi=============>registerPost", "" + json.optString("message"));
                return json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * 获取验证码
     */
    public String authCodePost(String account, int type) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        mAuthCode = "";
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("sys/authCode");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", account);
            jsonObject.put("type", type + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 1.  获取服务器端返回值
        String resultJson = HttpUtils.httpPost(authorizeUrl.toString(), jsonObject.toString());

        try {
            // 2. 解析JSON
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                UserJson userJson = new UserJson();
                mAuthCode = userJson.paserAuthCodeInfo(json);
                return "Request Success";
            } else {
                LogUtil.log("i", "UserApi=============>registerPost", "" + json.optString("message"));
                return json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * 修改密码：type 为 1 时用旧密码校验，否则用验证码
     */
    public String passwordUpdatePost(String account, int modifyType, String newPassword, String oldPassword, String authCode) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        if(modifyType == 1) {
            authorizeUrl.append("user/modifyPwd?type=" + modifyType + "&mobile=" + account + "&pwdOrCode=" + oldPassword + "&newPwd=" + newPassword);
        } else {
            authorizeUrl.append("user/modifyPwd?type=" + modifyType + "&mobile=" + account + "&pwdOrCode=" + authCode + "&newPwd=" + newPassword);
        }
        // 1.  获取服务器端返回值
        String resultJson = HttpUtils.httpGet(authorizeUrl.toString());

        try {
            // 2. 解析JSON
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                PreferenceUtils.getInstance().savePassword(newPassword);
                return "Request Success";
            } else {
                LogUtil.log("i", "UserApi=============>passwordUpdatePost", "" + json.optString("message"));
                return json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    public UserData getUserData() {
        return mUserData;
    }

    /**
     * An empty userId means the stored user id. Unless queryType trims to exactly "CONTACTCARD",
     * the fetched user is treated as the logged-in user: it is put in the nickname and photo map,
     * becomes BaseApplication.loginUserInfo and has its nickname saved. This also happens when
     * queryType is null.
     */
    public String userInfoGet(String userId, String queryType) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("user/" + (StringUtil.isEmpty(userId) ? PreferenceUtils.getInstance().getUserObjId() : userId) +
                "/userInfo");
        // 1.  获取服务器端返回值
        String resultJson = HttpUtils.httpGet(authorizeUrl.toString());

        try {
            // 2. 解析JSON
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                LogUtil.log("i", "UserApi=============>userInfoGet", "" + json.toString());
                UserJson userJson = new UserJson();
                mUserData = userJson.parseUserInfoData(json.optJSONObject("user"));
                // If parsing leaves mUserData null, the dereferences below throw, and the catch
                // returns the parse-error string even though the result was 200.
                if(StringUtil.isEmpty(queryType) || !"CONTACTCARD".equals(queryType.trim())) {
                    BaseApplication.putNickPhotoObjHM(mUserData.getUsername(), mUserData);

                    BaseApplication.loginUserInfo = mUserData;
                    // Concatenating with "" turns a null nickname into the text "null" before it
                    // is saved.
                    PreferenceUtils.getInstance().saveNickname(mUserData.getNick() + "");
                    // Entered a second time under the stored account, so lookups by either the
                    // username or the login account find the same user object.
                    BaseApplication.getNickPhotoObjHM().put(PreferenceUtils.getInstance().getAccount(), mUserData);
                }
                return "Request Success";
            } else {
                LogUtil.log("i", "UserApi=============>userInfoGet", "" + json.optString("message"));
                return json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * 发送修改用户信息请求
     */
    public String updateUserInfoPost(String jsonStr) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("user/" + PreferenceUtils.getInstance().getUserObjId() + "/updateUser");
        LogUtil.log("i", "UserApi=============>updateUserInfoPost", "" + jsonStr);
        // 1.  获取服务器端返回值
        String resultJson = HttpUtils.httpPost(authorizeUrl.toString(), jsonStr);
        try {
            // 2. 解析JSON
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                return "Request Success";
            } else {
                LogUtil.log("i", "UserApi=============>updateUserInfoPost", "" + json.optString("message"));
                return json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * 通过环信ID获取昵称头像
     */
    public String nickPhotoUidPost() {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("user/usersPhotoByIds");
        JSONObject jsonObject = new JSONObject();
        try {
            String accountStr = "";
            Map<String, UserData> map = BaseApplication.getNickPhotoObjHM();
            for (Map.Entry<String, UserData> entry : map.entrySet()) {
                String account = entry.getKey();
                UserData user = entry.getValue();
                if (account != null && !account.equals("") && !"1".equals(account) && !"BYB_GZH_1".equalsIgnoreCase(account)
                        && (user == null || user.getNick() == null || user.getNick().equals(""))) {
                    accountStr += account + ",";
                }
            }
            // When no entry needs filling, no request is made and the method reports success.
            if(accountStr == null || accountStr.equals("")) {
                return "Request Success";
            }
            jsonObject.put("userIds", accountStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.log("i", "UserApi=============>nickPhotoUidPost", "" + jsonObject.toString());
        // 1.  获取服务器端返回值
        String resultJson = HttpUtils.httpPost(authorizeUrl.toString(), jsonObject.toString());
        try {
            // 2. 解析JSON
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                LogUtil.log("i", "UserApi=============>nickPhotoUidPost", "" + json.toString());
                UserJson userJson = new UserJson();
                // The parser receives the whole reply; any update to the shared map is left to it.
                userJson.paserNickPhotoJson(json);

                return "Request Success";
            } else {
                LogUtil.log("i", "UserApi=============>nickPhotoUidPost", "" + json.optString("message"));
                return json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * 保存标记标签
     */
    public String saveMarkTag(String tagKey) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }

        if(StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
            return "请登录";
        }

        try {
            StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
            authorizeUrl.append("user/" + PreferenceUtils.getInstance().getUserObjId() + "/saveMarkTag");
            authorizeUrl.append("?tagKey=").append(URLEncoder.encode(tagKey, "UTF-8"));
            LogUtil.log("i", "UserApi=============>saveMarkTag", authorizeUrl.toString());

            // 1.  获取服务器端返回值
            String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
            // 2. 解析JSON
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                return "Request Success";
            } else {
                LogUtil.log("i", "UserApi=============>saveMarkTag", "" + json.optString("message"));
                return json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * 删除标记标签
     */
    public String removeMarkTag(String tagKey) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }

        if(StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
            return "请登录";
        }

        try {
            StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
            authorizeUrl.append("user/" + PreferenceUtils.getInstance().getUserObjId() + "/removeMarkTag");
            authorizeUrl.append("?tagKey=").append(URLEncoder.encode(tagKey, "UTF-8"));
            LogUtil.log("i", "UserApi=============>removeMarkTag", authorizeUrl.toString());

            // 1.  获取服务器端返回值
            String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
            // 2. 解析JSON
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                return "Request Success";
            } else {
                LogUtil.log("i", "UserApi=============>removeMarkTag", "" + json.optString("message"));
                return json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * The user id comes from PreferenceUtils with no empty check, unlike the mark-tag calls. The
     * reply goes to parseUserPublicGroupListData, and only mResponseCode is kept here.
     */
    public String publicGroupListGet() {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("user/" + PreferenceUtils.getInstance().getUserObjId() + "/pubgroups");
        // 1.  获取服务器端返回值
        String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
        try {
            // 2. 解析JSON
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                UserJson userJson = new UserJson();
                userJson.parseUserPublicGroupListData(json);
                return "Request Success";
            } else {
                LogUtil.log("i", "UserApi=============>publicGroupListGet", "" + json.optString("message"));
                return json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

}
