/*
 * Declares the callback that receives a gift the user picked, together with the chosen quantity.
 */
package com.mi.mobile.patient.sdk.live.lib.listener;

import com.yunva.live.sdk.gift.protocol.GiftInfo;

/// 该接口用于实现 当用户点击礼物     该回调方法调用
public interface LiveOnClickGiftListener {
  void onClickGift(GiftInfo gift, int giftNum);
}
