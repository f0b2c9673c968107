// Stand-in for the Yunva live SDK: the room's member list.
package com.yunva.live.sdk.interfaces.logic.model.mic;

import java.util.List;

public class RoomUserListNotify {
    private List<RoomUserInfo> userList;

    public RoomUserListNotify(List<RoomUserInfo> userList) {
        this.userList = userList;
    }

    public List<RoomUserInfo> getUserList() { return userList; }
}
