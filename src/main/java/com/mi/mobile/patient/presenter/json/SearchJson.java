/*
 * Turns search-result JSON into flat row lists for list screens. Each group in a mixed result
 * becomes a title row (itemType 0), its data rows (itemType 1) and, when more results exist, a
 * "more" row (itemType 2). Every row carries a dataType naming its group. The public parse methods
 * add to caller-supplied lists and never clear them, so a caller that is paging keeps appending to
 * the same list. The chat-search methods also return the server's hasNext flag, which a caller can
 * use to decide whether to ask for another page.
 */
package com.mi.mobile.patient.presenter.json;

import com.mi.mobile.patient.act.search.IndexFilterType;
import com.mi.mobile.patient.presenter.data.CaseData;
import com.mi.mobile.patient.presenter.data.DynamicData;
import com.mi.mobile.patient.presenter.data.SearchChatData;
import com.mi.mobile.patient.presenter.data.SearchIndexData;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields of its own, so one instance can be reused across calls; each row object is freshly
 * built per parse.
 */
public class SearchJson extends BaseJson{

	/**
	 * 解析搜索数据列表
	 * @param jsonObj
	 * @param infoList
	 */
	public void paserSearchListJson(JSONObject jsonObj,List<SearchIndexData> infoList,List<CaseData> caseList,int filterType){
		// Returns without touching either list when the object is null or carries no non-empty
		// "infos" array. Otherwise rows go to infoList, except that filterType 2 sends plain
		// CaseData entries to caseList instead.
		if(jsonObj == null || jsonObj.equals("")){
			return;
		}
		JSONArray jArray = jsonObj.optJSONArray("infos");
		if(jArray!=null && jArray.length()!=0){
			// Filter 0 or 10 is the grouped "all results" view, where each "infos" entry is a
			// typed group with its own "list". Any other filter value treats "infos" itself as one
			// flat list of that type, with no title or more rows.
			if(filterType == 0 || filterType == 10){
				JSONObject jObj;
				String type;
				int dataType;
				JSONArray jItemArr;
				for(int i=0;i<jArray.length();i++){
					jObj = jArray.optJSONObject(i);
					type = jObj.optString("type");
					// The group's string "type" is turned into the int dataType here, and that int
					// decides both the branch below and the dataType stamped on every row of the
					// group.
					dataType = IndexFilterType.getIndexFilterDataInt(type);
					jItemArr = jObj.optJSONArray("list");
					// Case groups are packed into a single itemType 1 row that holds the whole
					// CaseData list, not one row per case. They are preceded by a title row, and a
					// more row follows only when the group's "hasNext" is true. An empty case list
					// adds nothing, not even the title.
					if(dataType == 2){
						List<CaseData> list = parseSearchIndexCaseList(jItemArr,dataType);
						if(list!=null && list.size()>0){
							SearchIndexData titleData = new SearchIndexData();
							titleData.setItemType(0);
							titleData.setDataType(dataType);
							infoList.add(titleData);
							
							SearchIndexData searchData = new SearchIndexData();
							searchData.setItemType(1);
							searchData.setDataType(dataType);
							searchData.setCaseList(list);
							infoList.add(searchData);
							
							// optBoolean yields false when "hasNext" is missing, so the more row
							// is then omitted.
							boolean hasNext = jObj.optBoolean("hasNext");
							if(hasNext){
								SearchIndexData moreData = new SearchIndexData();
								moreData.setItemType(2);
								moreData.setDataType(dataType);
								infoList.add(moreData);
							}
						}
						
					}else{
						List<SearchIndexData> list = parseSearchIndexList(jItemArr,dataType);
						if(list!=null && list.size()>0){
							SearchIndexData titleData = new SearchIndexData();
							titleData.setItemType(0);
							titleData.setDataType(dataType);
							infoList.add(titleData);
							// Other groups show at most three rows, and exactly four results is
							// the signal that more exist. For a list of 4, totalCount drops to 3
							// and hasNext becomes true, giving title, 3 rows, more. A list of 5
							// gives title, 5 rows and no more row, because only a size of exactly
							// 4 is checked.
							boolean hasNext = false;
							int totalCount = list.size();
							if(totalCount == 4){
								totalCount = 3;
								hasNext = true;
							}
							for(int j=0;j<totalCount;j++){
								infoList.add(list.get(j));
							}
							if(hasNext){
								SearchIndexData moreData = new SearchIndexData();
								moreData.setItemType(2);
								moreData.setDataType(dataType);
								infoList.add(moreData);
							}
						}
					}
				}
			}else if(filterType == 2){
				// For the case-only filter, the flat array is parsed with filterType as the
				// dataType and appended whole to caseList.
				List<CaseData> list = parseSearchIndexCaseList(jArray,filterType);
				caseList.addAll(list);
			}else{
				List<SearchIndexData> list = parseSearchIndexList(jArray,filterType);
				infoList.addAll(list);
			}
		}
	}
	
	/**
	 * 解析搜索结果病例数据
	 * @param jArray
	 * @param filterType
	 * @return
	 */
	private List<CaseData> parseSearchIndexCaseList(JSONArray jArray,int filterType){
		// Maps each case entry onto CaseData, reusing its fields. The document id goes to
		// remoteId, "photos" to the cover photo, "content" to disease info, "title" to the nick
		// field and "createTime" to the live-time field.
		List<CaseData> list = new ArrayList<CaseData>();
		JSONObject infoJson;
		for(int i=0;i<jArray.length();i++){
			infoJson = jArray.optJSONObject(i);
			CaseData data = new CaseData();
			data.setRemoteId(infoJson.optString("docId"));// 病例 id
			data.setCoverPhoto(infoJson.optString("photos"));// 病例图片
			data.setUserDiseaseInfo(infoJson.optString("content"));// 病例内容
			data.setUserNick(infoJson.optString("title"));// 标题
			data.setLiveTime(infoJson.optString("createTime"));// 日志时间
			list.add(data);
		}
		return list;
	}
	
	private List<SearchIndexData> parseSearchIndexList(JSONArray jArray,int filterType){
		// Every row built here is itemType 1 with dataType set to the given filterType. The result
		// therefore has no title or more rows; the caller adds those where needed.
		List<SearchIndexData> list = new ArrayList<SearchIndexData>();
		JSONObject jObj;
		for(int i=0;i<jArray.length();i++){
			jObj = jArray.optJSONObject(i);
			SearchIndexData data = new SearchIndexData();
			data.setRemoteId(jObj.optString("_id"));
			data.setDocId(jObj.optString("docId"));
			data.setTitle(jObj.optString("title"));
			data.setContent(jObj.optString("content"));
			data.setPhoto(jObj.optString("photos"));
			data.setCatalog(jObj.optString("typeStr"));
			data.setWebUrl(jObj.optString("webUrl"));
			data.setCreateTime(jObj.optString("createTime"));
			data.setItemType(1);
			data.setDataType(filterType);
			list.add(data);
		}
		return list;
	}
	
	/**
	 * 解析首页搜索数据列表
	 * @param jsonObj
	 * @param infoList
	 */
	public void paserSearchAllListJson(JSONObject jsonObj,List<SearchIndexData> infoList){
		// Same field mapping as parseSearchIndexList, but dataType is never set, so each row keeps
		// whatever default SearchIndexData gives it. No title or more rows are added.
		if(jsonObj == null || jsonObj.equals("")){
			return;
		}
		JSONArray jArray = jsonObj.optJSONArray("infos");
		if(jArray!=null && jArray.length()!=0){
			JSONObject jObj;
			for(int i=0;i<jArray.length();i++){
				jObj = jArray.optJSONObject(i);
				SearchIndexData data = new SearchIndexData();
				data.setRemoteId(jObj.optString("_id"));
				data.setDocId(jObj.optString("docId"));
				data.setTitle(jObj.optString("title"));
				data.setContent(jObj.optString("content"));
				data.setPhoto(jObj.optString("photos"));
				data.setCatalog(jObj.optString("typeStr"));
				data.setWebUrl(jObj.optString("webUrl"));
				data.setCreateTime(jObj.optString("createTime"));
				data.setItemType(1);
				infoList.add(data);
			}
		}
	}
	
	/**
	 * 解析搜索数据列表
	 * @param jsonObj
	 * @param infoList
	 */
	public boolean paserSearchChatListJson(JSONObject jsonObj,List<SearchChatData> infoList,int filterType){
		// Returns false for null input or a missing "chatSearchVo". For filter 1, 2 or 3, the
		// result is the "hasNext" of the "user", "group" or "room" section. Filter 0 and any
		// unlisted value also return false.
		boolean hasNext =false;
		if(jsonObj == null || jsonObj.equals("")){
			return hasNext;
		}
		JSONObject jAllObj = jsonObj.optJSONObject("chatSearchVo");
		if(jAllObj == null || jAllObj.equals("")){
			return hasNext;
		}
		switch (filterType) {
		// In the combined view, paging is shown by more rows inside the list instead of the return
		// value.
		case 0:
			parseChatAllList(jAllObj,infoList);
			break;
		case 1:
			JSONObject jUserObj = jAllObj.optJSONObject("user");
			if(jUserObj!=null && !jUserObj.equals("")){
				List<SearchChatData> userList = parseChatUserList(jUserObj);
				if(userList!=null && userList.size()>0){
					infoList.addAll(userList);
				}
				// Read even when the section's "infos" was empty, so the caller can still get true
				// with no rows added.
				hasNext = jUserObj.optBoolean("hasNext");
			}else{
				return hasNext;
			}
			break;
		case 2:
			JSONObject jGroupObj = jAllObj.optJSONObject("group");
			if(jGroupObj!=null && !jGroupObj.equals("")){
				List<SearchChatData> groupList = parseChatGroupList(jGroupObj);
				if(groupList!=null && groupList.size()>0){
					infoList.addAll(groupList);
				}
				hasNext = jGroupObj.optBoolean("hasNext");
			}else{
				return hasNext;
			}
			break;
		case 3:
			JSONObject jRoomObj = jAllObj.optJSONObject("room");
			if(jRoomObj!=null && !jRoomObj.equals("")){
				List<SearchChatData> roomList = parseChatRoomList(jRoomObj);
				if(roomList!=null && roomList.size()>0){
					infoList.addAll(roomList);
				}
				hasNext = jRoomObj.optBoolean("hasNext");
			}else{
				return hasNext;
			}
			break;
		}
		return hasNext;
	}
	
	/**
	 * 解析多个出结果数据
	 * @param jAllObj
	 * @param infoList
	 */
	private void parseChatAllList(JSONObject jAllObj,List<SearchChatData> infoList){
		// Builds the combined chat view in a fixed order: users (dataType 1), groups (2), rooms
		// (3), then dynamics (4). Each non-empty section gets a title row, its rows, and a more
		// row when its own "hasNext" is true. A missing or empty section contributes nothing.
		JSONObject jUserObj = jAllObj.optJSONObject("user");
		if(jUserObj!=null && !jUserObj.equals("")){
			List<SearchChatData> userList = parseChatUserList(jUserObj);
			if(userList!=null && userList.size()>0){
				SearchChatData titleData = new SearchChatData();
				titleData.setItemType(0);
				titleData.setDataType(1);
				infoList.add(titleData);
				
				infoList.addAll(userList);
				boolean hasNext = jUserObj.optBoolean("hasNext");
				if(hasNext){
					SearchChatData moreData = new SearchChatData();
					moreData.setItemType(2);
					moreData.setDataType(1);
					infoList.add(moreData);
				}
			}
		}
		JSONObject jGroupObj = jAllObj.optJSONObject("group");
		if(jGroupObj!=null && !jGroupObj.equals("")){
			List<SearchChatData> groupList = parseChatGroupList(jGroupObj);
			if(groupList!=null && groupList.size()>0){
				SearchChatData titleData = new SearchChatData();
				titleData.setItemType(0);
				titleData.setDataType(2);
				infoList.add(titleData);
				
				infoList.addAll(groupList);
				boolean hasNext = jGroupObj.optBoolean("hasNext");
				if(hasNext){
					SearchChatData moreData = new SearchChatData();
					moreData.setItemType(2);
					moreData.setDataType(2);
					infoList.add(moreData);
				}
			}
		}
		JSONObject jRoomObj = jAllObj.optJSONObject("room");
		if(jRoomObj!=null && !jRoomObj.equals("")){
			List<SearchChatData> roomList = parseChatRoomList(jRoomObj);
			if(roomList!=null && roomList.size()>0){
				SearchChatData titleData = new SearchChatData();
				titleData.setItemType(0);
				titleData.setDataType(3);
				infoList.add(titleData);
				
				infoList.addAll(roomList);
				boolean hasNext = jRoomObj.optBoolean("hasNext");
				if(hasNext){
					SearchChatData moreData = new SearchChatData();
					moreData.setItemType(2);
					moreData.setDataType(3);
					infoList.add(moreData);
				}
			}
		}
		// Dynamics appear only in this combined view; paserSearchChatListJson has no
		// single-section case for them.
		JSONObject jDynamicObj = jAllObj.optJSONObject("dyn");
		if(jDynamicObj!=null && !jDynamicObj.equals("")){
			List<SearchChatData> dynamicList = parseChatDynamicList(jDynamicObj);
			if(dynamicList!=null && dynamicList.size()>0){
				SearchChatData titleData = new SearchChatData();
				titleData.setItemType(0);
				titleData.setDataType(4);
				infoList.add(titleData);
				
				infoList.addAll(dynamicList);
				boolean hasNext = jDynamicObj.optBoolean("hasNext");
				if(hasNext){
					SearchChatData moreData = new SearchChatData();
					moreData.setItemType(2);
					moreData.setDataType(4);
					infoList.add(moreData);
				}
			}
		}
	}
	
	private List<SearchChatData> parseChatUserList(JSONObject jUserObj){
		// The user, group and room list parsers all read the section's "infos" array and return an
		// empty list, never null, when it is absent.
		List<SearchChatData> list = new ArrayList<SearchChatData>();
		JSONArray jArray = jUserObj.optJSONArray("infos");
		if(jArray!=null && jArray.length()!=0){
			JSONObject jObj;
			for(int i = 0;i<jArray.length();i++){
				jObj = jArray.optJSONObject(i);
				list.add(parseChatUserData(jObj));
			}
		}
		return list;
	}
	
	private List<SearchChatData> parseChatGroupList(JSONObject jGroupObj){
		List<SearchChatData> list = new ArrayList<SearchChatData>();
		JSONArray jGroupArray = jGroupObj.optJSONArray("infos");
		if(jGroupArray!=null && jGroupArray.length()!=0){
			JSONObject jObj;
			for(int i = 0;i<jGroupArray.length();i++){
				jObj = jGroupArray.optJSONObject(i);
				list.add(parseChatGroupData(jObj));
			}
		}
		return list;
	}
	
	private List<SearchChatData> parseChatDynamicList(JSONObject jDynamicObj){
		List<SearchChatData> list = new ArrayList<SearchChatData>();
		JSONArray jDynamicArray = jDynamicObj.optJSONArray("infos");
		if(jDynamicArray!=null && jDynamicArray.length()!=0){
			JSONObject jObj;
			// Each entry is parsed by DynamicJson, and entries for which paserDynamic returns null
			// are skipped. The dynamic's id doubles as itemId, and the author's avatar and nick
			// fill the photo and title fields used by the shared row layout.
			DynamicJson dynamicJson = new DynamicJson();
			for(int i = 0;i<jDynamicArray.length();i++){
				jObj = jDynamicArray.optJSONObject(i);
				DynamicData dynamic = dynamicJson.paserDynamic(jObj);
				if(dynamic!=null){
					SearchChatData data = new SearchChatData();
					data.setItemType(1);
					data.setDataType(4);
					data.setRemoteId(dynamic.getRemoteId());
					data.setCollected(dynamic.isCollected());
					data.setCollectNum(dynamic.getCollectNum());
					data.setContent(dynamic.getContent()+"");
					data.setCreateTime(dynamic.getCreateTime());
					data.setFileList(dynamic.getFileList());
					data.setItemId(dynamic.getRemoteId());
					data.setPhoto(dynamic.getUserData().getAvatar());
					data.setPraised(dynamic.isPraised());
					data.setPraiseNum(dynamic.getPraiseHNum());
					data.setReplyNum(dynamic.getReplyNum());
					data.setTitle(dynamic.getUserData().getNick());
					data.setDynamicType(dynamic.getType());
					data.setUserData(dynamic.getUserData());
					list.add(data);
				}
				
			}
		}
		return list;
	}
	
	private List<SearchChatData> parseChatRoomList(JSONObject jRoomObj){
		List<SearchChatData> list = new ArrayList<SearchChatData>();
		JSONArray jRoomArray = jRoomObj.optJSONArray("infos");
		if(jRoomArray!=null && jRoomArray.length()!=0){
			JSONObject jObj;
			for(int i = 0;i<jRoomArray.length();i++){
				jObj = jRoomArray.optJSONObject(i);
				list.add(parseChatRoomData(jObj));
			}
		}
		return list;
	}
	
	private SearchChatData parseChatUserData(JSONObject jObj){
		SearchChatData data = new SearchChatData();
		// The user id is stored as both remoteId and itemId, and the "mobile" field is shown as
		// the row's content line. The photo is set only when a "photo" object is present.
		data.setRemoteId(jObj.optString("userId"));
		data.setItemId(jObj.optString("userId"));
		data.setTitle(jObj.optString("userAlia"));
		data.setContent(jObj.optString("mobile"));
		data.setDataType(1);
		data.setItemType(1);
		JSONObject jPhotoJson = jObj.optJSONObject("photo");
		if(jPhotoJson!=null && !jPhotoJson.equals("")){
			data.setPhoto(jPhotoJson.optString("fileSurl"));
		}
		return data;
	}
	
	private SearchChatData parseChatGroupData(JSONObject jObj){
		SearchChatData data = new SearchChatData();
		data.setRemoteId(jObj.optString("_id"));
		data.setItemId(jObj.optString("emGroupId"));
		// Title is the circle name with the member count in brackets; for example "Runners" with
		// count 12 gives "Runners(12)". A missing count gives 0.
		data.setTitle(jObj.optString("circleName")+"("+jObj.optInt("count")+")");
		// An empty or missing description is replaced by fixed placeholder text, so the content
		// line is never blank.
		data.setContent(StringUtil.isEmpty(jObj.optString("description"))?"暂无描述":jObj.optString("description"));
		data.setDataType(2);
		data.setItemType(1);
		JSONObject jPhotoJson = jObj.optJSONObject("photo");
		if(jPhotoJson!=null && !jPhotoJson.equals("")){
			data.setPhoto(jPhotoJson.optString("fileSurl"));
		}
		return data;
	}
	
	private SearchChatData parseChatRoomData(JSONObject jObj){
		SearchChatData data = new SearchChatData();
		data.setRemoteId(jObj.optString("_id"));
		data.setItemId(jObj.optString("roomId"));
		data.setTitle(jObj.optString("roomName"));
		// Room rows have no photo. Their itemId comes from "roomId" rather than the document id.
		data.setContent(StringUtil.isEmpty(jObj.optString("description"))?"暂无描述":jObj.optString("description"));
		data.setDataType(3);
		data.setItemType(1);
		return data;
	}
	
	/**
	 * 解析搜索数据列表
	 * @param jsonObj
	 * @param infoList
	 */
	public boolean paserSearchChatDynamicListJson(JSONObject jsonObj,List<DynamicData> infoList){
		// Appends the result of paserDynamic for each "dyn" entry directly as DynamicData rows,
		// with no title or more rows. hasNext is read only when "infos" is non-empty, so an empty
		// page returns false.
		boolean hasNext =false;
		if(jsonObj == null || jsonObj.equals("")){
			return hasNext;
		}
		JSONObject jAllObj = jsonObj.optJSONObject("chatSearchVo");
		if(jAllObj == null || jAllObj.equals("")){
			return hasNext;
		}
		JSONObject jDynamicObj = jAllObj.optJSONObject("dyn");
		if(jDynamicObj!=null && !jDynamicObj.equals("")){
			JSONArray jArray = jDynamicObj.optJSONArray("infos");
			if(jArray!=null && jArray.length()!=0){
				JSONObject jObj;
				DynamicJson dynamicJson = new DynamicJson();
				for(int i = 0;i<jArray.length();i++){
					jObj = jArray.optJSONObject(i);
					infoList.add(dynamicJson.paserDynamic(jObj));
				}
				hasNext = jDynamicObj.optBoolean("hasNext");
			}
		}
		return hasNext;
	}
}
