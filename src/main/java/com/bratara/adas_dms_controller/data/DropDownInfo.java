package com.bratara.adas_dms_controller.data;

/**
 * One entry of a drop-down list: the value it stands for and the text shown, whether the entry
 * is shown, whether it may be changed, and whether it is checked (multi-select lists).
 */
public class DropDownInfo {
    private int value;
    private String str;
    private boolean show = true;
    private boolean enable = true;
    private boolean checks;

    public DropDownInfo(int value, String str) {
        this.value = value;
        this.str = str;
    }

    public DropDownInfo(int value, String str, boolean show, boolean enable, boolean checks) {
        this.value = value;
        this.str = str;
        this.show = show;
        this.enable = enable;
        this.checks = checks;
    }

    public int getValue() {
        return value;
    }

    public String getStr() {
        return str;
    }

    public boolean isShow() {
        return show;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isChecks() {
        return checks;
    }

    public void setChecks(boolean checks) {
        this.checks = checks;
    }
}
