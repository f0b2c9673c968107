// Stand-in for the Yunva live SDK: a wealth ("WEALTH") or charm ("CHAIR_CHARM") medal with its grade range.
package com.yunva.live.sdk.interfaces.logic.model;

public class Medal {
    private String type, color;
    private Long gradeStartValue, gradeEndValue, currentValue;

    public Medal(String type, String color, Long gradeStartValue, Long gradeEndValue, Long currentValue) {
        this.type = type; this.color = color; this.gradeStartValue = gradeStartValue;
        this.gradeEndValue = gradeEndValue; this.currentValue = currentValue;
    }

    public String getType() { return type; }
    public String getColor() { return color; }
    public Long getGradeStartValue() { return gradeStartValue; }
    public Long getGradeEndValue() { return gradeEndValue; }
    public Long getCurrentValue() { return currentValue; }
}
