/*
 * Groups a trace query's payload: a TraceInfo with a name, package enterprise and query count,
 * plus a label id, a user id and a list of OneTrace entries. TraceMessageResp holds one of these
 * as its data.
 */
package com.rensanix.labeltrace.model;

import java.util.List;

public class TraceData {
    private TraceInfo info;
    public TraceInfo getInfo() {
        return info;
    }
    public void setInfo(TraceInfo info) {
        this.info = info;
    }

    /**
     * A non-static inner class, so each TraceInfo is bound to an enclosing TraceData, and outside
     * code must create one as data.new TraceInfo().
     */
    public class TraceInfo{
        private String name;
        private String package_ent;
        private int query_count;

        public String getName() {
            return name;
        }

        public String getPackage_ent() {
            return package_ent;
        }

        public int getQuery_count() {
            return query_count;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPackage_ent(String package_ent) {
            this.package_ent = package_ent;
        }

        public void setQuery_count(int query_count) {
            this.query_count = query_count;
        }
    }

    private String labelid;
    public String getLabelid() {
        return labelid;
    }
    public void setLabelid(String labelid) {
        this.labelid = labelid;
    }


    private String userid;
    public String getUserid() {
        return userid;
    }
    public void setUserid(String userid) {
        this.userid = userid;
    }


    /**
     * Returned by reference, and null until setList runs.
     */
    private List<OneTrace> list;
    public List<OneTrace> getList() {
        return list;
    }
    public void setList(List<OneTrace> list) {
        this.list = list;
    }

}
