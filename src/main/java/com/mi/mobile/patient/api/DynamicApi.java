/*
 * Client for the dynamic-post feed: it pages through the main feed or one user's posts, loads a
 * single post, publishes, deletes, and shields a friend's posts. Every method builds a URL from
 * ConstData.GENERAL_URL, calls HttpUtils synchronously, records the "result" code in mResponseCode
 * and returns a status string that is "Request Success" on code 200. The list, detail and
 * post-reply fields hold the outcome of the latest call of their kind and are overwritten by the
 * next one. The two list methods share mInfoList, hasNextPage and the same dynamic cache slot.
 */
package com.mi.mobile.patient.api;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.data.DynamicData;
import com.mi.mobile.patient.hxutils.CacheUtil;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.json.DynamicJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.umeng.UmengUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DynamicApi extends BaseApi{

	private int mResponseCode = 200;
	private boolean hasNextPage = false;
	/**
	 * Cleared and refilled in place by dynamicListGet and mineDynamicListGet; a request that fails
	 * after reaching the network leaves it empty.
	 */
	private List<DynamicData> mInfoList = new ArrayList<DynamicData>();
	/**
	 * Starts as an empty DynamicData and is replaced only when dynamicDetailGet gets a 200 reply.
	 */
	private DynamicData mDynamicInfo = new DynamicData();
	/**
	 * Holds the reply of the last successful dynamicInfoPost as a JSON string. It is reset to
	 * empty at the start of both dynamicInfoPost and shieldDynamic.
	 */
	private String mDynamicPostJson = "";
	
	public DynamicApi() {
		
	}
	
	public int getResponseCode() {
		return mResponseCode;
	}
	
	public boolean hasNextPage() {
		return hasNextPage;
	}
	
	public List<DynamicData> getInfoList() {
		return mInfoList;
	}
	
	public DynamicData getDynamicInfo() {
		return mDynamicInfo;
	}
	
	//动态列表获取
	public String dynamicListGet(String lastId) {
		
		// The analytics event is recorded before the network check, so offline attempts are
		// counted too.
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "dynamic_view");
		
		String resultStr = "请求失败";
		if(!ListenNetState.haveInternet()){
			return "网络连接失败，请检查网络设置";
		}
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("dynamic/"+PreferenceUtils.getInstance().getUserObjId()+"/findPage?lastId="+lastId+"&pageSize=10");
		
		mInfoList.clear();
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
		
		try {
			
			JSONObject json = new JSONObject(resultJson); 
            mResponseCode = json.optInt("result");
			
			if(mResponseCode==200){
				resultStr = "Request Success";
				
				// hasNext reads as false when absent. On a non-200 reply the flag keeps its
				// previous value.
				hasNextPage = json.optBoolean("hasNext"); //是否有下一页
				
				//解析数据
				DynamicJson mJson = new DynamicJson();
				mJson.paserDynamicJson(json, mInfoList);
				
				// Only the first page, requested with lastId "1", is cached, and
				// mineDynamicListGet writes to this same cache slot.
				if(lastId.equals("1")) CacheUtil.getInstance().saveCacheDynamic(json.toString());
				
			}else{
				LogUtil.log("i","DynamicApi=============>dynamicListGet",""+json.optString("message"));
				resultStr = json.optString("message");
			}

		} catch (Exception e) {
			e.printStackTrace();
			resultStr = "解析异常";
		}
		
		return resultStr;
	}
	
	//个人主页动态列表获取
	public String mineDynamicListGet(String lastId,String userId) {
		
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "more_dynamic_mine");
		
		String resultStr = "请求失败";
		if(!ListenNetState.haveInternet()){
			return "网络连接失败，请检查网络设置";
		}
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		// An empty userId falls back to the logged-in user, so the same call serves both your own
		// page and another user's page.
		authorizeUrl.append("dynamic/"+(StringUtil.isEmpty(userId)?PreferenceUtils.getInstance().getUserObjId():userId)+"/selfDyn?lastId="+lastId+"&pageSize=10");

		mInfoList.clear();
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
		
		try {
			
			JSONObject json = new JSONObject(resultJson); 
            mResponseCode = json.optInt("result");
			
			if(mResponseCode==200){
				resultStr = "Request Success";
				
				hasNextPage = json.optBoolean("hasNext"); //是否有下一页
				
				//解析数据
				DynamicJson mJson = new DynamicJson();
				mJson.paserDynamicJson(json, mInfoList);
				
				if(lastId.equals("1")) CacheUtil.getInstance().saveCacheDynamic(json.toString());
				
			}else{
				LogUtil.log("i","DynamicApi=============>dynamicListGet",""+json.optString("message"));
				resultStr = json.optString("message");
			}

		} catch (Exception e) {
			e.printStackTrace();
			resultStr = "解析异常";
		}
		
		return resultStr;
	}
	
	//动态详情请求
	public String dynamicDetailGet(String remoteId) {
		String resultStr = "请求失败";
		if(!ListenNetState.haveInternet()){
			return "网络连接失败，请检查网络设置";
		}
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("dynamic/"+PreferenceUtils.getInstance().getUserObjId()+"/getDynamic/"+remoteId);
		
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
		try {
			
			JSONObject json = new JSONObject(resultJson); 
            mResponseCode = json.optInt("result");
			
			// On a non-200 code mDynamicInfo keeps its previous value. A reply without a "dynamic"
			// object passes null to the parser.
			if(mResponseCode==200){
				resultStr = "Request Success";
				
				//解析数据
				DynamicJson mJson = new DynamicJson();
				mDynamicInfo = mJson.paserDynamic(json.optJSONObject("dynamic"));
				
			}else{
				LogUtil.log("i","DynamicApi=============>dynamicDetailGet",""+json.optString("message"));
				resultStr = json.optString("message");
			}

		} catch (Exception e) {
			e.printStackTrace();
			resultStr = "解析异常";
		}
		
		return resultStr;
	}
	
	//专用于发完动态后用到的json字符串
	//前提参看dynamicInfoPost()要先调用。再调用这个
	public String getDynamicPostJson() {
		return mDynamicPostJson;
	}
	
	//发送动态
	public String dynamicInfoPost(String content,int type,List<String> fileIds) {
		String resultStr = "请求失败";
		if(!ListenNetState.haveInternet()){
			return "网络连接失败，请检查网络设置";
		}
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("dynamic/saveDynamic");
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("content", content);
			
			JSONObject userJson = new JSONObject();
			userJson.put("userId", PreferenceUtils.getInstance().getUserObjId());
			userJson.put("userAlia", PreferenceUtils.getInstance().getNickName());
			
			jsonObject.put("userVo", userJson);
			
			//附件
			if(fileIds!=null&&fileIds.size()>0){
				String files = "";
				for(int i=0;i<fileIds.size();i++){
					files+=fileIds.get(i)+",";
				}
				jsonObject.put("files", files);
			}
			
			jsonObject.put("type", type);
			
		} catch (Exception e) {
			 e.printStackTrace();
		}
		
		// Cleared before sending, so a failed post leaves getDynamicPostJson empty rather than
		// returning an earlier reply.
		mDynamicPostJson = "";
		LogUtil.log("i","DynamicApi=============>dynamicInfoPost=>",""+jsonObject.toString());
		
		String resultJson = HttpUtils.httpPost(authorizeUrl.toString(), jsonObject.toString());

		try {
			
			JSONObject json = new JSONObject(resultJson); 
	        mResponseCode = json.optInt("result");
			
			if(mResponseCode==200){
				resultStr = "Request Success";
				// 存取返回的json字符串
				mDynamicPostJson = json.toString();
				
				JSONObject loveBeanJson = json.optJSONObject("beanInfo");
				// The bean count is read only from a non-empty beanInfo object. A missing loveBean
				// reads as 0 and is stored, while negative values are ignored.
				if(loveBeanJson!=null&&loveBeanJson.length()>0){
					try{
						int loveBeanNum = loveBeanJson.optInt("loveBean");
						if(loveBeanNum>=0){
							BaseApplication.loginUserInfo.setLoveBean(loveBeanNum);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}else{
				LogUtil.log("i","DynamicApi=============>dynamicInfoPost",""+json.optString("message"));
				resultStr = json.optString("message");
			}

		} catch (Exception e) {
			e.printStackTrace();
			resultStr = "解析异常";
		}
		
		return resultStr;
	}
	
	//删除动态
	public String deleteDynamicInfoPost(String dynamicId) {
		
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "dynamic_delete");
		
		// Unlike the other methods, the default result here is the parse-failure text, and the
		// catch block leaves resultStr untouched, so an unparseable reply returns that default.
		String resultStr = "解析异常";
		if(!ListenNetState.haveInternet()){
			return "网络连接失败，请检查网络设置";
		}
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("dynamic/removeDynamic/"+dynamicId);
		
		// The id travels in the path, and the POST body is empty.
		String resultJson = HttpUtils.httpPost(authorizeUrl.toString(), "");

		try {
			
			JSONObject json = new JSONObject(resultJson); 
	        mResponseCode = json.optInt("result");
			
			if(mResponseCode==200){
				resultStr = "Request Success";
				
			}else{
				resultStr = json.optString("message");
			}

		} catch (Exception e) {
		}
		
		return resultStr;
	}
	
	//屏蔽朋友圈
	public String shieldDynamic(String friendId,String type,String style) {
		String resultStr = "请求失败";
		if(!ListenNetState.haveInternet()){
			return "网络连接失败，请检查网络设置";
		}
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		// friendId, type and style go into the query as given, without URL encoding.
		authorizeUrl.append("user/"+PreferenceUtils.getInstance().getUserObjId()+"/shieldUser?");
		authorizeUrl.append("friendId="+friendId);
		authorizeUrl.append("&type="+type);
		authorizeUrl.append("&style="+style);
		
		// This also clears the saved dynamicInfoPost reply, so getDynamicPostJson returns empty
		// after this call.
		mDynamicPostJson = "";
		LogUtil.log("i","DynamicApi=============>shieldUserDynamicGet=>","");
		
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString());

		try {
			
			JSONObject json = new JSONObject(resultJson); 
	        mResponseCode = json.optInt("result");
			
			if(mResponseCode==200){
				resultStr = "Request Success";
				
			}else{
				LogUtil.log("i","DynamicApi=============>shieldUserDynamicGet",""+json.optString("message"));
				resultStr = json.optString("message");
			}

		} catch (Exception e) {
			e.printStackTrace();
			resultStr = "解析异常";
		}
		
		return resultStr;
	}
}
