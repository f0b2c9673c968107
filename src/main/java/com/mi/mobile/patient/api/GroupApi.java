/*
 * Sends circle requests to the server and parses circle listings into GroupData objects.
 * createGroupPost and updateGroupInfoPost post JSON, and getRecommCir fetches one page of
 * recommended circles. Each method checks connectivity, calls HttpUtils, stores the JSON "result"
 * in mResponseCode and returns "Request Success" or a message. getRecommCir fills mGroupInfoList
 * and hasNextPage through paserGroupInfoJson and paserInfo; callers read these getters after the
 * call.
 */
package com.mi.mobile.patient.api;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.data.GroupData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.umeng.UmengUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupApi extends BaseApi {
    /**
     * Starts at 200 and changes only once a response has been parsed, so an offline early return
     * keeps the previous value.
     */
    private int mResponseCode=200;
    /**
     * Updated only by a successful getRecommCir; otherwise it keeps its last value.
     */
    private boolean hasNextPage=false;
    /**
     * The same list instance is returned by getmGroupInfoList and is refilled in place on each
     * fetch.
     */
    private List<GroupData> mGroupInfoList;
    
    public int getResponseCode() {
        return mResponseCode;
    }

    public GroupApi() {
        mGroupInfoList = new ArrayList<GroupData>();
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }
    
    /**
     * 创建圈子
     * @param sortId
     * @param sortName
     * @param groupName
     * @param groupDepict
     * @param isPublic
     * @param joinMode
     * @param memberStr
     * @param groupId
     * @return
     */
    public String createGroupPost(String sortId,String sortName,String groupName,String groupDepict,boolean isPublic,boolean joinMode,String[] memberStr,String groupId){
        String message;
        if (!ListenNetState.haveInternet()) {
            message = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
            return message;
        }
        // Without a category id the category name is blanked, so a name is never sent without its
        // id.
        if(sortId==null||sortId.equals("")){
            sortName="";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("circle/saveCircle");
        JSONObject jsonObject = new JSONObject();
        String member="";
        try {
        	// Members are comma-joined and the current user is appended last. For example
        	// ["a","b"] with user "u" gives "a,b,u", and an empty array gives just "u".
        	for (int i = 0; i < memberStr.length; i++) {
        		member+=memberStr[i]+",";
        	}
        	member+=PreferenceUtils.getInstance().getUserObjId();
        	jsonObject.put("diseaseId", sortId);
        	jsonObject.put("diseaseName", sortName);
        	jsonObject.put("circleName", groupName);
        	jsonObject.put("description", groupDepict);
        	jsonObject.put("memberStr", member);
        	// The nested emGroup object links the given group id and records the current user as
        	// owner.
        	JSONObject group=new JSONObject();
        	group.put("emGroupId", groupId);
        	group.put("owner", PreferenceUtils.getInstance().getUserObjId());
        	jsonObject.put("emGroup", group);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.log("i", "GroupApi=============>createGroupPost", jsonObject.toString() + "");
        String response = HttpUtils.httpPost(authorizeUrl.toString(),jsonObject.toString());
        try {
            JSONObject json = new JSONObject(response);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                message = "Request Success";
            } else {
                LogUtil.log("i", "FcommonApi=============>createGroupPost", json.optString("message") + "");
                message = json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = "\u89e3\u6790\u5f02\u5e38";
        }
        return message;
    }
    
    /**
     * 跟新数据
     * @param groupId
     * @param jsonStr
     * @return
     */
    public String updateGroupInfoPost(String groupId,String jsonStr) {
		// The analytics event is recorded before the connectivity check, so it is counted even
		// when the call returns early offline.
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "more_info_update");
    	String message;
        if (!ListenNetState.haveInternet()) {
            message = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
            return message;
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("circle/"+groupId+"/updateCircle");
        // jsonStr is posted unchanged, so the caller must supply the full update body.
        String response = HttpUtils.httpPost(authorizeUrl.toString(), jsonStr);
        try {
            JSONObject json = new JSONObject(response);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                message = "Request Success";
            } else {
                message = json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = "\u89e3\u6790\u5f02\u5e38";
        }
        return message;
    }
    
    public List<GroupData> getmGroupInfoList() {
    	return mGroupInfoList;
    }

    /**
     * 获取数据
     * @param lastId
     * @return
     */
    public String getRecommCir(String lastId,String pageSize) {
    	String message = null;
    	if (!ListenNetState.haveInternet()) {
    		message = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
    		return message;
    	}
    	StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
    	// lastId is sent as pageNo, so it carries a page number. For example "2" with pageSize
    	// "10" gives recommCir?pageNo=2&pageSize=10.
    	authorizeUrl.append("circle/"+PreferenceUtils.getInstance().getUserObjId()+"/recommCir?pageNo="+lastId+"&pageSize="+pageSize);
    	// The list is cleared before the request, so an error or parse failure leaves it empty.
    	mGroupInfoList.clear();
    	String response = HttpUtils.httpGet(authorizeUrl.toString());
    	try {
    		JSONObject json = new JSONObject(response);
    		mResponseCode = json.optInt("result");
    		if (mResponseCode == 200) {
    			// optBoolean gives false when "hasNext" is missing.
    			hasNextPage=json.optBoolean("hasNext");
    			paserGroupInfoJson(json,mGroupInfoList);
    			message = "Request Success";
    		} else {
    			message = json.optString("message");
    		}
    	} catch (Exception e) {
    		// Parse failures here return the fixed message without printing a stack trace.
    		message = "\u89e3\u6790\u5f02\u5e38";
    	}
    	return message;
    }
    /**
     * Appends one GroupData per element of the "circles" array and adds nothing when that array is
     * missing or empty.
     */
    private void paserGroupInfoJson(JSONObject json,List<GroupData> mGroupInfoList){
    	if (json==null||"".equals(json)) {
    		return;
		}
    	JSONArray jArray=json.optJSONArray("circles");
    	if (jArray==null||jArray.length() ==0) {
    		return;
		}
    	for (int i = 0; i < jArray.length(); i++) {
    		// optJSONObject returns null for an element that is not an object, and paserInfo maps
    		// that to a null entry in the list.
    		JSONObject jObj=jArray.optJSONObject(i);
    		mGroupInfoList.add(paserInfo(jObj));
    	}
    }
    
    /**
     * Maps one circle object onto a new GroupData and returns null for null input.
     */
    public GroupData paserInfo(JSONObject jObj){
		GroupData info;
		if (jObj==null||"".equals(jObj)) {
			info=null;
		}else{
			info=new GroupData();
			info.set_id(jObj.optString("_id"));
			info.setEmGroupId(jObj.optString("emGroupId"));
			info.setCount(jObj.optInt("count"));
			// The photo is set only when the key exists. A value that is not an object gives "",
			// and otherwise "fileSurl" is used, which is empty if missing.
			if (jObj.has("photo")) {
				String photo="";
				JSONObject jPhotoJson=jObj.optJSONObject("photo");
				if (jPhotoJson==null||"".equals(jPhotoJson)) {
					photo="";
				}else{
					photo=jPhotoJson.optString("fileSurl");
				}
				info.setGroupPhoto(photo);
			}
			// Names are URL-decoded as UTF-8, for example "a%20b" becomes "a b" and "+" becomes a
			// space. A malformed escape throws, and the raw text is kept instead.
			try {
				info.setCircleName(URLDecoder.decode(jObj.optString("circleName"),"utf-8"));
			} catch (Exception e) {
				info.setCircleName(jObj.optString("circleName"));
			}
			try {
				info.setDescription(URLDecoder.decode(jObj.optString("description"),"utf-8"));
			} catch (Exception e) {
				info.setDescription(jObj.optString("description"));
			}
		}
		return info;
	}
}
