// Stand-in for the Yunva live SDK: the notice that a user won an award.
package com.yunva.live.sdk.interfaces.logic.model;

public class GetAwardsNotify {
    private String nickName, awardsUnit;
    private Long awardValue;

    public GetAwardsNotify(String nickName, Long awardValue, String awardsUnit) {
        this.nickName = nickName; this.awardValue = awardValue; this.awardsUnit = awardsUnit;
    }

    public String getNickName() { return nickName; }
    public Long getAwardValue() { return awardValue; }
    public String getAwardsUnit() { return awardsUnit; }
}
