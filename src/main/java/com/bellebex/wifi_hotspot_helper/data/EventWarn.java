/*
 * Holds one warning event: a warning type, an event type and a time stored as a long. toJsonString
 * renders these as a three-key JSON object. The class is Serializable and is carried inside
 * MeiParmeter.
 */
package com.bellebex.wifi_hotspot_helper.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONStringer;

public class EventWarn  implements Serializable {
    private String warntype;
    private String eventType;
    private long eventTime;

    public EventWarn() {
    }

    /**
     * eventTime arrives as a Long and is unboxed into the long field, so passing null throws a
     * NullPointerException.
     */
    public EventWarn(String warntype, String eventType, Long eventTime) {
        this.warntype = warntype;
        this.eventType = eventType;
        this.eventTime = eventTime;
    }

    /**
     * getType and setType read and write warntype, which is written under the JSON key "warntype".
     */
    public String getType() {
        return warntype;
    }

    public void setType(String warntype) {
        this.warntype = warntype;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * 拼接成json
     */
    public String toJsonString(){
        // Keys are written in the order warntype, eventType, eventTime. For example, warntype FCW,
        // eventType x and time 1000 give {"warntype":"FCW","eventType":"x","eventTime":1000}. If a
        // JSONException occurs, st stays empty and the caller gets "" instead of an exception.
        JSONStringer jsonStringer=new JSONStringer();
        String st="";
        try {
            jsonStringer.object();
            jsonStringer.key("warntype");
            jsonStringer.value(warntype);
            jsonStringer.key("eventType");
            jsonStringer.value(eventType);
            jsonStringer.key("eventTime");
            jsonStringer.value(eventTime);
            jsonStringer.endObject();
            st=jsonStringer.toString();
        } catch (JSONException e) {

        }
        return  st;
    }
}
