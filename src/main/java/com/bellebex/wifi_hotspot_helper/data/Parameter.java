/*
 * Holds one parameter as a plain bean with getters and setters, serializable so it can be passed
 * whole. It renders itself as a single JSON object through JSONStringer, with the keys in the
 * order id, name, value.
 */
package com.bellebex.wifi_hotspot_helper.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * One device parameter: its EEP id, a name and its value as hex text, serialized as JSON under
 * the keys id, name and value.
 */
public class Parameter implements Serializable {
    private int id;
    private String name;
    private String value;

    public Parameter() {
    }

    public Parameter(int id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * 拼接成json
     */
    public String toJsonString() {
        JSONStringer jsonStringer = new JSONStringer();
        // If JSONStringer throws, the empty string is returned instead of partial JSON.
        String st = "";
        try {
            jsonStringer.object();
            jsonStringer.key("id");
            jsonStringer.value(id);
            jsonStringer.key("name");
            jsonStringer.value(name);
            jsonStringer.key("value");
            // A null name or value is written as JSON null, giving for example
            // {"id":3,"name":null,"value":"0A"}.
            jsonStringer.value(value);
            jsonStringer.endObject();
            st = jsonStringer.toString();
        } catch (JSONException e) {
        }
        return st;
    }
}
