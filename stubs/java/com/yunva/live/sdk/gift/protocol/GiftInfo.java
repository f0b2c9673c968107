// Stand-in for the Yunva live SDK: a gift (or car, type "4") from the room's gift list.
package com.yunva.live.sdk.gift.protocol;

import java.util.ArrayList;
import java.util.List;

public class GiftInfo {
    /** Icon download state kept by the app's adapters (0 = not started). */
    public int iconDownloadState = 0;
    private Long id;
    private String name, type, iconUrl, currencyType, currencyName;
    private Integer price, validTime;
    private List<GiftInfo> sonGiftInfoList = new ArrayList<GiftInfo>();

    public GiftInfo(Long id, String name, String type, String iconUrl, Integer price, String currencyType,
            String currencyName, Integer validTime) {
        this.id = id; this.name = name; this.type = type; this.iconUrl = iconUrl; this.price = price;
        this.currencyType = currencyType; this.currencyName = currencyName; this.validTime = validTime;
    }

    public Long getId() { return id; }
    public String getName() { return name; }
    /** "1" for a group node (it has sub gifts), "0" for a leaf. */
    public String getNode() { return sonGiftInfoList.isEmpty() ? "0" : "1"; }
    public String getType() { return type; }
    public String getIconUrl() { return iconUrl; }
    public Integer getPrice() { return price; }
    public String getCurrencyType() { return currencyType; }
    public String getCurrencyName() { return currencyName; }
    /** Days a car stays valid. */
    public Integer getValidTime() { return validTime; }
    public List<GiftInfo> getSonGiftInfoList() { return sonGiftInfoList; }
}
