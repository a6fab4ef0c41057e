/*
 * Read-only tracking result: a company type, a state string and a list of DataEntity steps, each
 * holding a time and a text.
 */
package com.weldarix.vshop.model;

import java.util.List;

/**
 * 物流信息 (the parcel-tracking reply).
 */
public class LogisticsModel {
    private String companytype;
    private String state;
    /**
     * Not initialised, so getData returns null until the field is filled; check it before
     * iterating.
     */
    private List<DataEntity> data;

    public String getCompanytype() {
        return companytype;
    }

    public String getState() {
        return state;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String time;
        private String context;

        public String getTime() {
            return time;
        }

        public String getContext() {
            return context;
        }
    }
}
