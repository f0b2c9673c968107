// Stand-in for the Yunva live SDK: the mic queue and its control/disable modes (see WheatType).
package com.yunva.live.sdk.interfaces.logic.model.mic;

import java.util.List;

public class WheatListNotify {
    private byte controlWheat, disableWheat;
    private List<WheatInfo> wheatInfoList;

    public WheatListNotify(byte controlWheat, byte disableWheat, List<WheatInfo> wheatInfoList) {
        this.controlWheat = controlWheat; this.disableWheat = disableWheat; this.wheatInfoList = wheatInfoList;
    }

    public byte getControlWheat() { return controlWheat; }
    public byte getDisableWheat() { return disableWheat; }
    public List<WheatInfo> getWheatInfoList() { return wheatInfoList; }
}
