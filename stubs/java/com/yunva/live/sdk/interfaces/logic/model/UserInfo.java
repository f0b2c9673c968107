// Stand-in for the Yunva live SDK: the logged-in (or chair) user.
package com.yunva.live.sdk.interfaces.logic.model;

public class UserInfo {
    private Long yunvaId;
    private String nickName;
    private byte sex;

    public UserInfo(Long yunvaId, String nickName, byte sex) {
        this.yunvaId = yunvaId; this.nickName = nickName; this.sex = sex;
    }

    public Long getYunvaId() { return yunvaId; }
    public String getNickName() { return nickName; }
    /** -1 when unknown. */
    public byte getSex() { return sex; }
}
