package com.bratara.eep2idhelper;

/**
 * Objects decoded from structured EEP values.
 */
public class EEP2IDClass {

    public class PCOptionEvent {
        /** 1 = send the alarm text by SMS. */
        public byte EVENT_SMS;
        /** Report the event to the server. */
        public boolean EVENT_GPRS;
        /** Upload the event's evidence by FTP. */
        public boolean EVENT_FTP;
    }

    /**
     * Event configuration (EEP 0x4801..0x4AFF, 0x8200..0x821E):
     * SMS(1) GPRS(1) FTP(1) header length n(1) ALARM_HEADER(n, UTF-16LE SMS text).
     * Bytes missing at the end read as 0 / empty.
     */
    public class EventCFG_MDVR {
        public PCOptionEvent PC_OPTION_EVENT = new PCOptionEvent();
        public byte[] ALARM_HEADER = new byte[0];

        public EventCFG_MDVR() {
        }

        public Object bytes2EventCFG_MDVR(byte[] data) {
            if (data == null) {
                return this;
            }
            if (data.length > 0) PC_OPTION_EVENT.EVENT_SMS = data[0];
            if (data.length > 1) PC_OPTION_EVENT.EVENT_GPRS = ByteUtilPlus.getBoolean(data[1]);
            if (data.length > 2) PC_OPTION_EVENT.EVENT_FTP = ByteUtilPlus.getBoolean(data[2]);
            if (data.length > 3) {
                int len = Math.min(ByteUtilPlus.getInt(data[3]), data.length - 4);
                ALARM_HEADER = ByteUtilPlus.subBytes(data, 4, len);
            }
            return this;
        }
    }
}
