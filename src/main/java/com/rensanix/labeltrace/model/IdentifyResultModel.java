/*
 * Holds one identification result as plain fields behind getters and setters. Nothing is checked
 * or defaulted beyond Java's zero and null, and the class is Serializable so an instance can go
 * through Java serialization as a whole.
 */
package com.rensanix.labeltrace.model;

import java.io.Serializable;

public class IdentifyResultModel implements Serializable {
    /**
     * Unlike the other fields, this name starts with a capital letter, while its accessors are
     * getDesc and setDesc; anything that reads field names directly sees "Desc".
     */
    private String Desc;
    private int fibreSilkCount;
    private String gravure;
    private String msg;
    private String qrCode;
    private float score;
    private String sta;
    private int status;

    public String getDesc() {
        return Desc;
    }

    public int getFibreSilkCount() {
        return fibreSilkCount;
    }

    public String getGravure() {
        return gravure;
    }

    public String getMsg() {
        return msg;
    }

    public String getQrCode() {
        return qrCode;
    }

    public float getScore() {
        return score;
    }

    public String getSta() {
        return sta;
    }

    public int getStatus() {
        return status;
    }

    public void setDesc(String desc) {
        // Needs no this because the capitalised field name differs from the lower-case parameter.
        Desc = desc;
    }

    public void setFibreSilkCount(int fibreSilkCount) {
        this.fibreSilkCount = fibreSilkCount;
    }

    public void setGravure(String gravure) {
        this.gravure = gravure;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setSta(String sta) {
        this.sta = sta;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
