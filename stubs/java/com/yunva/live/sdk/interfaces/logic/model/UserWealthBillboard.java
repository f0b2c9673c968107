// Stand-in for the Yunva live SDK: one row of the wealth ranking.
package com.yunva.live.sdk.interfaces.logic.model;

public class UserWealthBillboard {
    private String nickname, medalName, levelBgColor, levelCarUrl;

    public UserWealthBillboard(String nickname, String medalName, String levelBgColor, String levelCarUrl) {
        this.nickname = nickname; this.medalName = medalName; this.levelBgColor = levelBgColor; this.levelCarUrl = levelCarUrl;
    }

    public String getNickname() { return nickname; }
    public String getMedalName() { return medalName; }
    public String getLevelBgColor() { return levelBgColor; }
    public String getLevelCarUrl() { return levelCarUrl; }
}
