/*
 * Wraps a response as a string code plus a TraceData payload, with only getters and setters.
 */
package com.rensanix.labeltrace.model;

public class TraceMessageResp {


    private String code;

    private TraceData data;

    public String getCode() {
        return code;
    }

    public TraceData getData() {
        return data;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(TraceData data) {
        this.data = data;
    }


}
