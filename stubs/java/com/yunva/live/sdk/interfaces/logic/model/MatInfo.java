// Stand-in for the Yunva live SDK: a car ("mat") the user owns; status "1" is the car in use.
package com.yunva.live.sdk.interfaces.logic.model;

public class MatInfo {
    private Long matId, expireTime;
    private String matName, matUrl, status = "0";

    public MatInfo(Long matId, String matName, String matUrl, Long expireTime) {
        this.matId = matId; this.matName = matName; this.matUrl = matUrl; this.expireTime = expireTime;
    }

    public Long getMatId() { return matId; }
    public String getMatName() { return matName; }
    public String getMatUrl() { return matUrl; }
    public Long getExpireTime() { return expireTime; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
}
