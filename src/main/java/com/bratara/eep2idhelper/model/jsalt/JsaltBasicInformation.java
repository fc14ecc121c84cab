/*
 * Keeps six text entries in slots indexed by the int constants and serializes them in slot order,
 * each with a one-byte length prefix. The constructor and setdata fill all six slots at once.
 * setIndormations sets a single slot and caps it at 255 characters.
 */
package com.bratara.eep2idhelper.model.jsalt;

import com.bratara.eep2idhelper.ByteUtilPlus;

import java.util.Arrays;

public class JsaltBasicInformation {

     /**
      * Starts with six empty strings, so toBytes on a default object yields six zero prefixes.
      */
     private String[] indormations = {
             "",
             "",
             "",
             "",
             "",
             ""
     };

    /**
     * These constants are array indexes, not values; maxInfo equals the number of slots.
     */
    public static final int companyName = 0;
    public static final int productCode = 1;
    public static final int hardwareVersion = 2;
    public static final int softwareVersion = 3;
    public static final int DeviceID = 4;
    public static final int clientCode = 5;
    public static final int maxInfo = 6;

    public JsaltBasicInformation() {
    }

    public JsaltBasicInformation(String companyName,String productCode, String hardwareVersion, String softwareVersion, String DeviceID, String clientCode) {
        // The parameters share names with the index constants, so the indexes must be reached
        // through JsaltBasicInformation.
        this.indormations[JsaltBasicInformation.companyName] = companyName;
        this.indormations[JsaltBasicInformation.productCode] = productCode;
        this.indormations[JsaltBasicInformation.hardwareVersion] = hardwareVersion;
        this.indormations[JsaltBasicInformation.softwareVersion] = softwareVersion;
        this.indormations[JsaltBasicInformation.DeviceID] = DeviceID;
        this.indormations[JsaltBasicInformation.clientCode] = clientCode;
    }

    public void setdata(String companyName,String productCode, String hardwareVersion, String softwareVersion, String DeviceID, String clientCode) {
        // Overwrites all six slots, like the six-argument constructor, without the 255-character
        // cap that setIndormations applies.
        this.indormations[JsaltBasicInformation.companyName] = companyName;
        this.indormations[JsaltBasicInformation.productCode] = productCode;
        this.indormations[JsaltBasicInformation.hardwareVersion] = hardwareVersion;
        this.indormations[JsaltBasicInformation.softwareVersion] = softwareVersion;
        this.indormations[JsaltBasicInformation.DeviceID] = DeviceID;
        this.indormations[JsaltBasicInformation.clientCode] = clientCode;
    }

    /**
     * Each entry becomes a length prefix followed by its bytes, in index order. An empty entry is
     * the prefix 0 alone. For "ABC" that is prefix 3, then getBytes("ABC"). The prefix is
     * the length of the encoded bytes, a byte count.
     */
    public byte[] toBytes(){
        byte[] data = new byte[0];
        for (int i = 0; i <indormations.length ; i++) {
            if (indormations[i].equals("")) {
                data = ByteUtilPlus.bytesContact(data, ByteUtilPlus.get1Bytes(0));
            }else {
                byte[] entryBytes = ByteUtilPlus.getBytes(indormations[i]);
                data = ByteUtilPlus.bytesContact(data, ByteUtilPlus.get1Bytes(entryBytes.length), entryBytes);
            }
        }

        return data;
    }

    public void setIndormations(int index,String value){
        // Truncates by character count, keeping the first 255 characters. An index outside 0 to 5
        // throws ArrayIndexOutOfBoundsException.
        if(value.length() >255) value =  value.substring(0,255);
        this.indormations[index] = value;
    }

    @Override
    public String toString() {
        return "JsaltBasicInformation{" +
                "indormations=" + Arrays.toString(indormations) +
                '}';
    }
}
