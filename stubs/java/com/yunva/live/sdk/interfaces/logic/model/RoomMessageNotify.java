// Stand-in for the Yunva live SDK: a chat message in the room (text, or voice when messageType is 1).
package com.yunva.live.sdk.interfaces.logic.model;

public class RoomMessageNotify {
    private Byte act;
    private String ext2, message, nickname, toNickname, msgContentColor, richUrl, voiceDuration;
    private Long yunvaId, toYunvaId;
    private byte sex = -1, role = -1;
    private int messageType;

    public RoomMessageNotify() {
    }

    public RoomMessageNotify(Long yunvaId, String nickname, String message, Byte act, String ext2, Long toYunvaId) {
        this.yunvaId = yunvaId; this.nickname = nickname; this.message = message;
        this.act = act; this.ext2 = ext2; this.toYunvaId = toYunvaId;
    }

    public Byte getAct() { return act; }
    public void setAct(Byte act) { this.act = act; }
    public String getExt2() { return ext2; }
    public String getMessage() { return message; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public Long getToYunvaId() { return toYunvaId; }
    public String getToNickname() { return toNickname; }
    public Long getYunvaId() { return yunvaId; }
    public String getMsgContentColor() { return msgContentColor; }
    /** -1 when unknown. */
    public byte getSex() { return sex; }
    /** -1 when the sender has no role. */
    public byte getRole() { return role; }
    public int getMessageType() { return messageType; }
    public void setMessageType(int messageType) { this.messageType = messageType; }
    public String getRichUrl() { return richUrl; }
    public void setRichUrl(String richUrl) { this.richUrl = richUrl; }
    public String getVoiceDuration() { return voiceDuration; }
    public void setVoiceDuration(String voiceDuration) { this.voiceDuration = voiceDuration; }
}
