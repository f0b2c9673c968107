// Stand-in for the Yunva live SDK: one entry of the mic queue ("wheat" list).
package com.yunva.live.sdk.interfaces.logic.model.mic;

public class WheatInfo {
    private String nickname;

    public WheatInfo(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() { return nickname; }
}
