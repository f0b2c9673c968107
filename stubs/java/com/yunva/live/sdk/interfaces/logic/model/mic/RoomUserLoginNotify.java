// Stand-in for the Yunva live SDK: the notice that a member entered the room.
package com.yunva.live.sdk.interfaces.logic.model.mic;

public class RoomUserLoginNotify {
    private String nickname;
    private UserData userData;

    public RoomUserLoginNotify(String nickname, UserData userData) {
        this.nickname = nickname; this.userData = userData;
    }

    public String getNickname() { return nickname; }
    public UserData getUserData() { return userData; }
}
