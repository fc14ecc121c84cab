/*
 * Wraps one message: a type string plus at most one payload set by the constructor, which is a
 * Calibration, an EventWarn, an order string or a list of Parameter. toJsonString and
 * toJsonString1 serialize the params list, and toJsonOrderString serializes the order. No method
 * here serializes calibration or event. type starts as "", so it is non-null unless null is set
 * explicitly.
 */
package com.bellebex.wifi_hotspot_helper.data;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

public class MeiParmeter implements Serializable {
    private String type = "";
    private Calibration calibration;
    private EventWarn event;
    private String order;
    private List<Parameter> params;

    public MeiParmeter() {
    }

    public MeiParmeter(String type) {
        this.type = type;
    }

    /**
     * Four constructors take (String, X), so a call passing a literal null as the second argument
     * is ambiguous and will not compile without a cast.
     */
    public MeiParmeter(String type, Calibration calibration) {
        this.type = type;
        this.calibration = calibration;
    }

    public MeiParmeter(String type, EventWarn event) {
        this.type = type;
        this.event = event;
    }

    public MeiParmeter( String type,String order) {
        this.type = type;
        this.order = order;
    }



    public MeiParmeter(String type, List<Parameter> params) {
        this.type = type;
        this.params = params;
    }

    public Calibration getCalibration() {
        return calibration;
    }

    public void setCalibration(Calibration calibration) {
        this.calibration = calibration;
    }

    public EventWarn getEvent() {
        return event;
    }

    public void setEvent(EventWarn event) {
        this.event = event;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Parameter> getParams() {
        return params;
    }

    public void setParams(List<Parameter> params) {
        this.params = params;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * Joins each Parameter's JSON with commas, then passes the StringBuilder to value(). org.json
     * writes it as a quoted, escaped string, so params comes out as a string and not as an array
     * as in toJsonString.
     */
    public String toJsonString1() {
        String reString = "";
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.object();
            jsonStringer.key("type");
            jsonStringer.value(type);
            StringBuilder t = new StringBuilder("");
            // params must be non-null. A for-each over null throws a NullPointerException, which
            // the JSONException catch does not handle.
            for (Parameter to : params) {
                if (t.length() == 0) {
                    t.append(to.toJsonString());
                } else {
                    t.append("," + to.toJsonString());
                }
            }
            jsonStringer.key("params");
            jsonStringer.value(t);
            jsonStringer.endObject();
            reString = jsonStringer.toString();
        } catch (JSONException e) {
        }
        return reString;
    }

    /**
     * 拼接成json
     */
    public String toJsonString() {
        StringBuilder t = null;
        // For an empty list, t stays null and an empty array is written.
        for (Parameter to : params) {
            if (t == null) {
                t = new StringBuilder(to.toJsonString());
            } else {
                t.append("," + to.toJsonString());
            }
        }
        // With type "set" and two parameters that render as {"a":1} and {"b":2}, this yields
        // {"type":"set","params":[{"a":1},{"b":2}]}. Each element's text is inserted as it is.
        return String.format("{\"type\":\"%s\",\"params\":[%s]}", type, t == null ? "" : t);
    }

    public String toJsonOrderString() {
        // order is placed unquoted, so it must already be valid JSON. For example, order "[1,2]"
        // with type "t" gives {"type":"t","order":[1,2]}, and a null order gives "order":null.
        return String.format("{\"type\":\"%s\",\"order\":%s}", type, order);
    }
}
