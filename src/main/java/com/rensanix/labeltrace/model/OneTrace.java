/*
 * Carries one trace entry as plain fields behind getters and setters: a bar code, channel,
 * enterprise, package date, a list of product strings, a time and a transaction hash. TraceData
 * keeps these entries in its list.
 */
package com.rensanix.labeltrace.model;

import java.util.List;

public class OneTrace {
    private String bar_code;
    private String channel_type;
    private String enterprise_name;
    private String package_date;
    /**
     * Held by reference: getProduct returns the same list passed to setProduct, so a change made
     * through either caller shows up here.
     */
    private List<String> product;
    /**
     * Kept as a string and never parsed here, so its format is whatever was set.
     */
    private String time;
    private String tx_hash;

    public String getBar_code() {
        return bar_code;
    }

    public String getChannel_type() {
        return channel_type;
    }

    public String getEnterprise_name() {
        return enterprise_name;
    }

    public String getPackage_date() {
        return package_date;
    }

    public List<String> getProduct() {
        return product;
    }

    public String getTime() {
        return time;
    }

    public String getTx_hash() {
        return tx_hash;
    }

    public void setBar_code(String bar_code) {
        this.bar_code = bar_code;
    }

    public void setChannel_type(String channel_type) {
        this.channel_type = channel_type;
    }

    public void setEnterprise_name(String enterprise_name) {
        this.enterprise_name = enterprise_name;
    }

    public void setPackage_date(String package_date) {
        this.package_date = package_date;
    }

    public void setProduct(List<String> product) {
        this.product = product;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTx_hash(String tx_hash) {
        this.tx_hash = tx_hash;
    }
}
