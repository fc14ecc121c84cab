/*
 * Decodes a fixed binary access-point configuration block into read-only parts. The outer
 * constructor walks one offset through the buffer, slicing each segment with subBytes and handing
 * it to an inner class. The segments are, in order, the mode flag, the ROM option byte, security,
 * WPA algorithms, DHCP parameters, wireless SSID and key, and frequency band. The inner classes
 * are non-static, so each one can be created only with an enclosing APConfig instance.
 */
package com.bratara.eep2idhelper.model;

import com.bratara.eep2idhelper.ByteUtilPlus;

import java.io.Serializable;

public class APConfig implements Serializable {
    boolean mode = false;

    byte romOption;

    AP_SECURITY_T security;
    AP_WPAALGORITHMS_T WPAAlgorithms;

    AP_DHCP_PARAM_T dhcp;
    WIRELESS_PARAM_T wireless;

    AP_FREQBANK_T freqbank;


    /**
     * Segment widths 1 + 1 + 2 + 2 + 91 + 96 + 2 add up to 195 bytes, so the buffer is expected to
     * hold at least that many.
     */
    public APConfig(byte[] buffer) {
        int off = 0;

        // True only when the first byte equals 1; any other value, including 2, reads as false.
        mode = (ByteUtilPlus.getInt(buffer[off]) == 1) ? true : false;
        off += (1);

        romOption = buffer[off];
        off += (1);

        security = new AP_SECURITY_T(ByteUtilPlus.subBytes(buffer, off, 2));
        off += (2);

        WPAAlgorithms = new AP_WPAALGORITHMS_T(ByteUtilPlus.subBytes(buffer, off, 2));
        off += (2);

        dhcp = new AP_DHCP_PARAM_T(ByteUtilPlus.subBytes(buffer, off, 91));
        off += (91);

        wireless = new WIRELESS_PARAM_T(ByteUtilPlus.subBytes(buffer, off, 96));
        off += (96);

        freqbank = new AP_FREQBANK_T(ByteUtilPlus.subBytes(buffer, off, 2));
        // The last increment leaves off at 195, the full block length.
        off += (2);

    }

    public boolean isMode() {
        return mode;
    }

    public WIRELESS_PARAM_T getWireless() {
        return wireless;
    }

    public AP_DHCP_PARAM_T getDhcp() {
        return dhcp;
    }

    public AP_FREQBANK_T getFreqbank() {
        return freqbank;
    }

    public AP_SECURITY_T getSecurity() {
        return security;
    }

    public AP_WPAALGORITHMS_T getWPAAlgorithms() {
        return WPAAlgorithms;
    }

    public byte getRomOption() {
        return romOption;
    }

    /**
     * Splits its 96-byte segment into a 64-byte SSID decoded as UTF-8 and a 32-byte key decoded as
     * US-ASCII.
     */
    public class WIRELESS_PARAM_T {
        String ssid;
        String key;

        public WIRELESS_PARAM_T(byte[] buffer) {
            try {
                // trim() strips leading and trailing characters at or below U+0020, which includes
                // NUL, so a short SSID in a zero-filled field comes back without its padding.
                this.ssid = new String(ByteUtilPlus.subBytes(buffer, 0, 64), "utf-8").trim();
                this.key = new String(ByteUtilPlus.subBytes(buffer, 64, 32), "US-ASCII").trim();
            } catch (Exception e) {
                e.getMessage();
            }
        }

        public String getKey() {
            return key;
        }

        public String getSsid() {
            return ssid;
        }

        @Override
        public String toString() {
            return "WIRELESS_PARAM_T{" +
                    "ssid='" + ssid + '\'' +
                    ", key='" + key + '\'' +
                    '}';
        }
    }

    /**
     * Reads one flag byte and then six 15-byte text fields; 1 + 6×15 = 91 matches the slice that
     * APConfig passes in.
     */
    public class AP_DHCP_PARAM_T {
        boolean bDHCP;
        String StartIP;
        String StopIP;
        String SubnetMast;
        String DefaultGateway;
        String PrimaryDNSServer;
        String SecondaryDNSServer;

        public AP_DHCP_PARAM_T(byte[] buffer) {
            int offset = 0;
            // Compares the raw byte with 1, so only exactly 1 turns the flag on.
            bDHCP = (buffer[offset++] == 1) ? true : false;

            // Each field is a fixed 15-byte slice converted by getString, and the offset advances
            // by 15 however long the text inside is.
            StartIP = ByteUtilPlus.getString(ByteUtilPlus.subBytes(buffer, offset, 15));
            offset += 15;

            StopIP = ByteUtilPlus.getString(ByteUtilPlus.subBytes(buffer, offset, 15));
            offset += 15;

            SubnetMast = ByteUtilPlus.getString(ByteUtilPlus.subBytes(buffer, offset, 15));
            offset += 15;

            DefaultGateway = ByteUtilPlus.getString(ByteUtilPlus.subBytes(buffer, offset, 15));
            offset += 15;
            PrimaryDNSServer = ByteUtilPlus.getString(ByteUtilPlus.subBytes(buffer, offset, 15));
            offset += 15;
            SecondaryDNSServer = ByteUtilPlus.getString(ByteUtilPlus.subBytes(buffer, offset, 15));
            offset += 15;
        }

        public String getDefaultGateway() {
            return DefaultGateway;
        }

        public String getPrimaryDNSServer() {
            return PrimaryDNSServer;
        }

        public String getSecondaryDNSServer() {
            return SecondaryDNSServer;
        }

        public String getStartIP() {
            return StartIP;
        }

        public String getStopIP() {
            return StopIP;
        }

        public String getSubnetMast() {
            return SubnetMast;
        }
    }

    public class AP_WPAALGORITHMS_T {
        byte support;
        int mode;

        /**
         * support and mode are the first two bytes of the slice; mode is sign-extended into the
         * int, so bytes of 0x80 and above read as negative.
         */
        public AP_WPAALGORITHMS_T(byte[] buffer) {
            support = buffer[0];
            mode = buffer[1];
        }

        public byte getSupport() {
            return support;
        }

        public int getMode() {
            return mode;
        }
    }

    public class AP_SECURITY_T {
        byte support;
        int mode;

        public AP_SECURITY_T(byte[] buffer) {

        }

        public byte getSupport() {
            return support;
        }

        public int getMode() {
            return mode;
        }
    }

    public class AP_FREQBANK_T {
        byte support;
        int mode;

        /**
         * Same two-byte shape as AP_WPAALGORITHMS_T: byte 0 is support, and byte 1 becomes mode
         * with sign extension.
         */
        public AP_FREQBANK_T(byte[] buffer) {
            support = buffer[0];
            mode = buffer[1];
        }

        public int getMode() {
            return mode;
        }

        public byte getSupport() {
            return support;
        }
    }

    /**
     * Prints only mode and the wireless part; the other sections are left out of the text.
     */
    @Override
    public String toString() {
        return "APConfig{" +
                "mode=" + mode +
                ", wireless=" + wireless +
                '}';
    }
}
