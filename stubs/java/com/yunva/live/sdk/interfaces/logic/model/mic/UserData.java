// Stand-in for the Yunva live SDK: a room member's profile data.
package com.yunva.live.sdk.interfaces.logic.model.mic;

public class UserData {
    private String cp_id, headUrl;

    public void setCp_id(String cp_id) { this.cp_id = cp_id; }
    public String getHeadUrl() { return headUrl; }
    public void setHeadUrl(String headUrl) { this.headUrl = headUrl; }
}
