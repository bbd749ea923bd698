/*
 * Holds one response as plain fields behind getters and setters: an int antiFakeState, an info
 * string, a score, a status, and the x and y of four corners named top-left, top-right,
 * bottom-left and bottom-right. Nothing checks that the corners form a quadrilateral or lie in any
 * range.
 */
package com.rensanix.labeltrace.model;

public class RmbRecogResp {

    /**
     * An int, so an unset value reads 0 and can't be told apart from an explicit 0.
     */
    private int antiFakeState;
    private String info;
    /**
     * The eight corner coordinates are separate ints rather than point objects, so a caller reads
     * them in pairs. To trace the outline in order, go top-left, top-right, bottom-right, then
     * bottom-left.
     */
    private int pointBottomLeftX;
    private int pointBottomLeftY;
    private int pointBottomRightX;
    private int pointBottomRightY;
    private int pointTopLeftX;
    private int pointTopLeftY;
    private int pointTopRightX;
    private int pointTopRightY;
    /**
     * Also 0.0 when never set.
     */
    private float score;
    private int status;

    public int getAntiFakeState() {
        return antiFakeState;
    }

    public String getInfo() {
        return info;
    }

    public int getPointBottomLeftX() {
        return pointBottomLeftX;
    }

    public int getPointBottomLeftY() {
        return pointBottomLeftY;
    }

    public int getPointBottomRightX() {
        return pointBottomRightX;
    }

    public int getPointBottomRightY() {
        return pointBottomRightY;
    }

    public int getPointTopLeftX() {
        return pointTopLeftX;
    }

    public int getPointTopLeftY() {
        return pointTopLeftY;
    }

    public int getPointTopRightX() {
        return pointTopRightX;
    }

    public int getPointTopRightY() {
        return pointTopRightY;
    }

    public float getScore() {
        return score;
    }

    public int getStatus() {
        return status;
    }

    public void setAntiFakeState(int antiFakeState) {
        this.antiFakeState = antiFakeState;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setPointBottomLeftX(int pointBottomLeftX) {
        this.pointBottomLeftX = pointBottomLeftX;
    }

    public void setPointBottomLeftY(int pointBottomLeftY) {
        this.pointBottomLeftY = pointBottomLeftY;
    }

    public void setPointBottomRightX(int pointBottomRightX) {
        this.pointBottomRightX = pointBottomRightX;
    }

    public void setPointBottomRightY(int pointBottomRightY) {
        this.pointBottomRightY = pointBottomRightY;
    }

    public void setPointTopLeftX(int pointTopLeftX) {
        this.pointTopLeftX = pointTopLeftX;
    }

    public void setPointTopLeftY(int pointTopLeftY) {
        this.pointTopLeftY = pointTopLeftY;
    }

    public void setPointTopRightX(int pointTopRightX) {
        this.pointTopRightX = pointTopRightX;
    }

    public void setPointTopRightY(int pointTopRightY) {
        this.pointTopRightY = pointTopRightY;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
