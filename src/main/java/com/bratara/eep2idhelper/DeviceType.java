package com.bratara.eep2idhelper;

/**
 * Device model; the name is the model prefix of upgrade file names, the value the device code.
 */
public enum DeviceType {
    MD500S(1);

    private final int value;

    DeviceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
