// Stand-in for the Yunva live SDK: the notice that a user drove into the room with a car.
package com.yunva.live.sdk.interfaces.logic.model;

public class ShowComeCarNotify {
    private String carIconUrl, carName, nickname;

    public ShowComeCarNotify(String carIconUrl, String carName, String nickname) {
        this.carIconUrl = carIconUrl; this.carName = carName; this.nickname = nickname;
    }

    public String getCarIconUrl() { return carIconUrl; }
    public String getCarName() { return carName; }
    public String getNickname() { return nickname; }
}
