/*
 * Serializable entry that pairs a config type code with a display name and a reward number. The
 * TYPE_ constants give nine codes as the strings "1" to "9". configType is a String, so comparing
 * it with these codes needs equals rather than ==.
 */
package com.mi.mobile.patient.presenter.data;

import java.io.Serializable;

public class LoveBeanConfigData implements Serializable {
    private static final long serialVersionUID = 7445217332876483335L;

    public static final String TYPE_REG = "1";
    public static final String TYPE_BE_INVITE = "2";
    public static final String TYPE_INVITE = "3";
    public static final String TYPE_DYN = "4";
    public static final String TYPE_HELP = "5";
    public static final String TYPE_REPLY = "6";
    public static final String TYPE_PRAISE = "7";
    public static final String TYPE_BE_PRAISE = "8";
    public static final String TYPE_SICKCASE = "9";

    private String configType;
    private String typeName;
    private int rewardNum;

    /**
     * Leaves both strings null and rewardNum 0, for callers that fill the entry through setters.
     */
    public LoveBeanConfigData() {
    }

    /**
     * Sets all three values at once; nothing checks that configType matches one of the TYPE_
     * codes.
     */
    public LoveBeanConfigData(String configType, String typeName, int rewardNum) {
        this.configType = configType;
        this.typeName = typeName;
        this.rewardNum = rewardNum;
    }

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getRewardNum() {
        return rewardNum;
    }

    public void setRewardNum(int rewardNum) {
        this.rewardNum = rewardNum;
    }
}
