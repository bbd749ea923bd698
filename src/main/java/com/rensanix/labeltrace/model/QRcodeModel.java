/*
 * Bundles one QR code record: the code text, identifiers for the box, factory, machine and
 * operators, a product name, two dates and an integer status. There are only getters and setters,
 * and no field is checked; unset values stay null, or 0 for status.
 */
package com.rensanix.labeltrace.model;

import java.util.Date;

/**
 * 二维码实体类
 */
public class QRcodeModel {

    /**
     * Dates are stored and returned by reference, so calling setTime on a returned Date also
     * changes this record.
     */
    private Date addedDate;
    private String boxId;
    /**
     * collectOperatorId and operatorID are separate fields. The accessors keep the upper-case "ID"
     * as getOperatorID and setOperatorID.
     */
    private String collectOperatorId;
    private String factoryId;
    private String factoryName;
    private Date generateDate;
    private String machineId;
    private String operatorID;
    private String productName;
    private String qrCode;
    /**
     * A primitive int, so it reads 0 when never set and can't be null.
     */
    private int status;

    public Date getAddedDate() {
        return addedDate;
    }

    public String getBoxId() {
        return boxId;
    }

    public String getCollectOperatorId() {
        return collectOperatorId;
    }

    public String getFactoryId() {
        return factoryId;
    }

    public String getFactoryName() {
        return factoryName;
    }

    public Date getGenerateDate() {
        return generateDate;
    }

    public String getMachineId() {
        return machineId;
    }

    public String getOperatorID() {
        return operatorID;
    }

    public String getProductName() {
        return productName;
    }

    public String getQrCode() {
        return qrCode;
    }

    public int getStatus() {
        return status;
    }

    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public void setCollectOperatorId(String collectOperatorId) {
        this.collectOperatorId = collectOperatorId;
    }

    public void setFactoryId(String factoryId) {
        this.factoryId = factoryId;
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    public void setGenerateDate(Date generateDate) {
        this.generateDate = generateDate;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public void setOperatorID(String operatorID) {
        this.operatorID = operatorID;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
