/*
 * Holds one process-wide web version string, starting at V9.4, that any caller can read or
 * replace.
 */
package com.bellebex.mei_utils.web;

public abstract class WebSeeting {
    private static String WebVersion = "V9.4";
    public static String getWebVersion(){
        return WebVersion;
    }

    public static void setWebVersion(String s){
        WebVersion = s;
    }
}
