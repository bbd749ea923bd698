/*
 * Holds one recognition response with these parts, each behind a getter and setter: an image URL,
 * an info string, a RectangleBean region, a result string, a float score and an int status. Java
 * serialization of an instance also needs a non-null rectangle to be Serializable.
 */
package com.rensanix.labeltrace.model;

import java.io.Serializable;

public class RecogResp implements Serializable {

    private String imgUrl;
    private String infor;
    /**
     * Null until setRectangle is called.
     */
    private RectangleBean rectangle;
    private String result;
    private float score;
    private int status;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getInfor() {
        return infor;
    }

    public RectangleBean getRectangle() {
        return rectangle;
    }

    public String getResult() {
        return result;
    }

    public float getScore() {
        return score;
    }

    public int getStatus() {
        return status;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setInfor(String infor) {
        this.infor = infor;
    }

    public void setRectangle(RectangleBean rectangle) {
        this.rectangle = rectangle;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
