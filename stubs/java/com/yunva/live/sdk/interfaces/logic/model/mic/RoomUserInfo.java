// Stand-in for the Yunva live SDK: a member of the room's user list.
package com.yunva.live.sdk.interfaces.logic.model.mic;

public class RoomUserInfo {
    private String nickname;
    private UserData userData;

    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public UserData getUserData() { return userData; }
    public void setUserData(UserData userData) { this.userData = userData; }
}
