/*
 * Models a flight lookup result. It has an outer envelope of code, message and a list of DataBean
 * flight records, and each record holds the flight details as plain strings. There is no logic
 * beyond getters and setters, so callers interpret codes, flags, times and time zones themselves.
 */
package com.elrevex.enterprisehouse100.reception.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class FlightNoBean extends BaseBean {
    /**
     * Flight records from the response. It stays null until setData is called or the field is
     * filled in some other way.
     */
    private List<DataBean> data;
    /**
     * Status code, stored as a String rather than a number.
     */
    private String code;
    /**
     * Message that goes with the status code.
     */
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One flight record. Every field is a String, including the times, time zones and flags, so no
     * parsing or validation happens here.
     */
    public static class DataBean extends BaseBean {

        /**
         * Field names mix lowercase, snake_case and capitalized forms. The accessors follow each
         * field's name, for example FlightNo maps to getFlightNo.
         */
        private String fcategory;
        private String org_timezone;
        private String dst_timezone;
        private String FlightNo;
        private String FlightCompany;
        private String FlightDepcode;
        private String FlightArrcode;
        /**
         * Planned and actual dates are kept in separate fields and are never compared or converted
         * in this class.
         */
        private String FlightDeptimePlanDate;
        private String FlightArrtimePlanDate;
        private String FlightDeptimeDate;
        private String FlightArrtimeDate;
        private String FlightState;
        private String FlightHTerminal;
        private String FlightTerminal;
        /**
         * Code-share flight number and the related flag, kept as raw strings.
         */
        private String ShareFlightNo;
        /**
         * StopFlag, ShareFlag, VirtualFlag and LegFlag hold values exactly as received. Nothing
         * here maps them to booleans.
         */
        private String StopFlag;
        private String ShareFlag;
        private String VirtualFlag;
        private String LegFlag;
        /**
         * FlightDep and FlightArr sit alongside the separate airport and code fields, and all of
         * them are independent strings.
         */
        private String FlightDep;
        private String FlightArr;
        private String FlightDepAirport;
        private String FlightArrAirport;

        public String getFcategory() {
            return fcategory;
        }

        public void setFcategory(String fcategory) {
            this.fcategory = fcategory;
        }

        public String getOrg_timezone() {
            return org_timezone;
        }

        public void setOrg_timezone(String org_timezone) {
            this.org_timezone = org_timezone;
        }

        public String getDst_timezone() {
            return dst_timezone;
        }

        public void setDst_timezone(String dst_timezone) {
            this.dst_timezone = dst_timezone;
        }

        public String getFlightNo() {
            return FlightNo;
        }

        public void setFlightNo(String FlightNo) {
            this.FlightNo = FlightNo;
        }

        public String getFlightCompany() {
            return FlightCompany;
        }

        public void setFlightCompany(String FlightCompany) {
            this.FlightCompany = FlightCompany;
        }

        public String getFlightDepcode() {
            return FlightDepcode;
        }

        public void setFlightDepcode(String FlightDepcode) {
            this.FlightDepcode = FlightDepcode;
        }

        public String getFlightArrcode() {
            return FlightArrcode;
        }

        public void setFlightArrcode(String FlightArrcode) {
            this.FlightArrcode = FlightArrcode;
        }

        public String getFlightDeptimePlanDate() {
            return FlightDeptimePlanDate;
        }

        public void setFlightDeptimePlanDate(String FlightDeptimePlanDate) {
            this.FlightDeptimePlanDate = FlightDeptimePlanDate;
        }

        public String getFlightArrtimePlanDate() {
            return FlightArrtimePlanDate;
        }

        public void setFlightArrtimePlanDate(String FlightArrtimePlanDate) {
            this.FlightArrtimePlanDate = FlightArrtimePlanDate;
        }

        public String getFlightDeptimeDate() {
            return FlightDeptimeDate;
        }

        public void setFlightDeptimeDate(String FlightDeptimeDate) {
            this.FlightDeptimeDate = FlightDeptimeDate;
        }

        public String getFlightArrtimeDate() {
            return FlightArrtimeDate;
        }

        public void setFlightArrtimeDate(String FlightArrtimeDate) {
            this.FlightArrtimeDate = FlightArrtimeDate;
        }

        public String getFlightState() {
            return FlightState;
        }

        public void setFlightState(String FlightState) {
            this.FlightState = FlightState;
        }

        public String getFlightHTerminal() {
            return FlightHTerminal;
        }

        public void setFlightHTerminal(String FlightHTerminal) {
            this.FlightHTerminal = FlightHTerminal;
        }

        public String getFlightTerminal() {
            return FlightTerminal;
        }

        public void setFlightTerminal(String FlightTerminal) {
            this.FlightTerminal = FlightTerminal;
        }

        public String getShareFlightNo() {
            return ShareFlightNo;
        }

        public void setShareFlightNo(String ShareFlightNo) {
            this.ShareFlightNo = ShareFlightNo;
        }

        public String getStopFlag() {
            return StopFlag;
        }

        public void setStopFlag(String StopFlag) {
            this.StopFlag = StopFlag;
        }

        public String getShareFlag() {
            return ShareFlag;
        }

        public void setShareFlag(String ShareFlag) {
            this.ShareFlag = ShareFlag;
        }

        public String getVirtualFlag() {
            return VirtualFlag;
        }

        public void setVirtualFlag(String VirtualFlag) {
            this.VirtualFlag = VirtualFlag;
        }

        public String getLegFlag() {
            return LegFlag;
        }

        public void setLegFlag(String LegFlag) {
            this.LegFlag = LegFlag;
        }

        public String getFlightDep() {
            return FlightDep;
        }

        public void setFlightDep(String FlightDep) {
            this.FlightDep = FlightDep;
        }

        public String getFlightArr() {
            return FlightArr;
        }

        public void setFlightArr(String FlightArr) {
            this.FlightArr = FlightArr;
        }

        public String getFlightDepAirport() {
            return FlightDepAirport;
        }

        public void setFlightDepAirport(String FlightDepAirport) {
            this.FlightDepAirport = FlightDepAirport;
        }

        public String getFlightArrAirport() {
            return FlightArrAirport;
        }

        public void setFlightArrAirport(String FlightArrAirport) {
            this.FlightArrAirport = FlightArrAirport;
        }
    }
}
