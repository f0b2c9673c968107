/*
 * Looks up a contact, and a friend's remark name, in caches held by BaseApplication.
 */
package com.mi.mobile.patient.hxutils;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.presenter.data.UserFriendsData;
import com.mi.mobile.patient.utils.StringUtil;

public class UserUtils {
	/**根据username获取相应user**/
    public static UserData getUserInfo(String username){
    	UserData user = BaseApplication.getInstance().getContactList().get(username);
        // An unknown username yields a new empty UserData rather than null, so callers need no
        // null check.
        if(user == null){
        	user = new UserData();

        }
        return user;
    }
    /**获取用户备注名，无备注时返回原名**/
    public static String getUserRemarkName(String orgName,String userId){
    	// With an empty userId, returns orgName unchanged. It also falls back to orgName when the
    	// friend is not found or has an empty remark.
    	if(StringUtil.isEmpty(userId)){
    		return orgName;
    	}
    	String remarkName = orgName;
    	
    	UserFriendsData userFriend = BaseApplication.getFriendByKey(userId);
    	if(userFriend != null && !StringUtil.isEmpty(userFriend.getRemarkName())){
    		remarkName = userFriend.getRemarkName();
    	}
    	return remarkName;
    }
}
