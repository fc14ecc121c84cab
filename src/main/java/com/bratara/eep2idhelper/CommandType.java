package com.bratara.eep2idhelper;

/**
 * Command byte of an MCU "MM" frame (AB AB | len | type | content | CRC).
 */
public enum CommandType {
    SetParam(0x94),
    GetParam(0x95),
    Restart(0x9B),
    GetDeviceInfo(0x9C);

    private final int value;

    CommandType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
