/*
 * Converts server JSON for feed posts ("dynamic" entries) and their replies into DynamicData and
 * ReplyData. paserDynamicJson loops the array through paserDynamic. paserDynamic decodes the text,
 * copies counters and interaction flags, and builds the praise-user, file and reply lists with the
 * inherited parseUserData, parseFileData and parseReplyJson. After a non-empty batch, an app-wide
 * broadcast intent is sent. paserReplyInfo and paserReplyJson read replies on their own, outside a
 * post.
 */
package com.mi.mobile.patient.json;

import android.content.Intent;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.data.DynamicData;
import com.mi.mobile.patient.data.FileData;
import com.mi.mobile.patient.data.ReplyData;
import com.mi.mobile.patient.data.UserData;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicJson extends BaseJson {
    /**
     * Appends to infoList. When "dynamic" is missing or empty it returns before the broadcast, so
     * the broadcast fires only after at least one element was processed.
     */
    public void paserDynamicJson(JSONObject jsonObj, List<DynamicData> infoList) {
        if (jsonObj == null || jsonObj.equals("")) {
            return ;
        }
        JSONArray jArray = jsonObj.optJSONArray("dynamic");
        if (jArray == null || jArray.length() == 0) {
            return ;
        }
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jObj = jArray.optJSONObject(i);

            infoList.add(paserDynamic(jObj));
        }

        // 发广播要求更新昵称和头像
        Intent intent = new Intent("BROADCAST_NICKPHOTO_TASK");
        BaseApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Returns null for a null object; otherwise passes the nested "reply" object, which may be
     * null, straight to parseReplyJson.
     */
    public ReplyData paserReplyJson(JSONObject jsonObj) {
        if (jsonObj == null || jsonObj.equals("")) {
            return null;
        }
        JSONObject jObj = jsonObj.optJSONObject("reply");
        return parseReplyJson(jObj);
    }

    public DynamicData paserDynamic(JSONObject jObj) {
        if (jObj == null || jObj.equals("")) {
            return null;
        }
        DynamicData info = new DynamicData();
        info.setRemoteId(jObj.optString("_id"));
        info.setStatus(jObj.optInt("status"));
        // 动态内容,使用UTF-8进行解码
        try {
            info.setContent(URLDecoder.decode(jObj.optString("content"), "utf-8"));
        }catch (Exception e){
            info.setContent(jObj.optString("content"));
        }
        JSONObject jUserJson = jObj.optJSONObject("userVo");
        // 用户数据
        UserData userData = parseUserData(jUserJson);
        info.setUserData(userData);

        // The server field names differ from the setters: "good" is the praise count, "forward"
        // the resave count, "count" the reply count and "collection" the collect count. Each reads
        // 0 when absent.
        info.setPraiseHNum(jObj.optInt("good"));
        info.setResaveNum(jObj.optInt("forward"));
        info.setReplyNum(jObj.optInt("count"));
        info.setCollectNum(jObj.optInt("collection"));

        info.setType(jObj.optInt("type"));

        JSONArray praiseUserArr = jObj.optJSONArray("praiseMen");
        if(praiseUserArr != null && praiseUserArr.length() > 0) {
            List<UserData> users = new ArrayList<UserData>();
            for (int i = 0; i < praiseUserArr.length(); i ++) {
                UserData user = parseUserData(praiseUserArr.optJSONObject(i));
                // Inserting at index 0 reverses the server order, so users A, B, C end up as C, B,
                // A.
                users.add(0, user);
            }
            info.setPraiseUserList(users);
        }

        JSONObject introJson = jObj.optJSONObject("interactFlagVo");
        // The flags are set only when this object exists, and a flag is true only for the value 1.
        if(introJson != null && !introJson.equals("")) {
            info.setPraised(introJson.optInt("praiseFlag") == 1);
            info.setCollected(introJson.optInt("collectFlag") == 1);
        }

        //创建时间
        info.setCreateTime(jObj.optString("createTime"));
        JSONArray jArr = jObj.optJSONArray("files");
        if (jArr != null && jArr.length() > 0) {
            List<FileData> fileList = new ArrayList<FileData>();
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject fileObj = jArr.optJSONObject(i);
                FileData file = parseFileData(fileObj);
                fileList.add(file);
            }
            info.setFileList(fileList);
        }
        // 解析评论
        JSONArray replyInfoArr = jObj.optJSONArray("replys");
        if (replyInfoArr != null && replyInfoArr.length() > 0) {
            List<ReplyData> list = new ArrayList<ReplyData>();
            for (int i = 0; i < replyInfoArr.length(); i++) {
                JSONObject jo = replyInfoArr.optJSONObject(i);
                if (jo != null && !jo.equals("")) {
                    // Replies are also reversed here, whereas paserReplyInfo keeps server order;
                    // entries that are not objects are skipped.
                    list.add(0, parseReplyJson(jo));
                }
            }
            info.setReplyList(list);
        }
        return info;
    }

    /**
     * Appends each reply object from "replys" to the caller's list in server order, skipping
     * entries that are not objects.
     */
    public void paserReplyInfo(JSONObject jObj, List<ReplyData> list) {
        if (jObj == null || jObj.equals("")) {
            return ;
        }
        // 解析评论
        JSONArray replyInfoArr = jObj.optJSONArray("replys");
        if (replyInfoArr != null && replyInfoArr.length() > 0) {
            for (int i = 0; i < replyInfoArr.length(); i++) {
                JSONObject jo = replyInfoArr.optJSONObject(i);
                if (jo != null && !jo.equals("")) {
                    list.add(parseReplyJson(jo));
                }
            }
        }
    }
}
