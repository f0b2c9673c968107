// Stand-in for the Yunva live SDK: the room notice that a user gave a gift.
package com.yunva.live.sdk.interfaces.logic.model;

public class UserGiveGiftNotify {
    private String chatPicUrl, nickname, goodsName;
    private int chairCharm, times;
    private Integer goodsItems;
    private Long yunvaId;

    public UserGiveGiftNotify(String chatPicUrl, int chairCharm, int times, String nickname, Integer goodsItems,
            String goodsName, Long yunvaId) {
        this.chatPicUrl = chatPicUrl; this.chairCharm = chairCharm; this.times = times; this.nickname = nickname;
        this.goodsItems = goodsItems; this.goodsName = goodsName; this.yunvaId = yunvaId;
    }

    public String getChatPicUrl() { return chatPicUrl; }
    public int getChairCharm() { return chairCharm; }
    /** Combo count: how many times in a row this user gave this gift. */
    public int getTimes() { return times; }
    public String getNickname() { return nickname; }
    public Integer getGoodsItems() { return goodsItems; }
    public String getGoodsName() { return goodsName; }
    public Long getYunvaId() { return yunvaId; }
}
