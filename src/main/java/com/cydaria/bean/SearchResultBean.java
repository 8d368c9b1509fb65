/*
 * Holds one row of the fusion table as ten text fields, set only by the constructor and read
 * through getters. GoogleMapUtil.parseJson builds it from a JSON array row, so numeric columns
 * such as lat, lng, radius, parking and parked stay strings and each reader must parse them
 * itself.
 */
package com.cydaria.bean;

/**
 * One row of the fusion table, every column kept as text.
 */
public class SearchResultBean {
    private String pointId;
    private String type;
    private String pointType;
    private String lat;
    private String lng;
    private String radius;
    private String pointLocations;
    private String parking;
    private String parked;
    private String bizStatus;

    /**
     * The argument order matches the table's column order, which parseJson fills by position;
     * swapping two String parameters still compiles but puts columns in the wrong fields.
     */
    public SearchResultBean(String pointId, String type, String pointType, String lat, String lng, String radius,
                            String pointLocations, String parking, String parked, String bizStatus) {
        this.pointId = pointId;
        this.type = type;
        this.pointType = pointType;
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
        this.pointLocations = pointLocations;
        this.parking = parking;
        this.parked = parked;
        this.bizStatus = bizStatus;
    }

    public String getPointId() {
        return pointId;
    }

    public String getType() {
        return type;
    }

    public String getPointType() {
        return pointType;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getRadius() {
        return radius;
    }

    public String getPointLocations() {
        return pointLocations;
    }

    public String getParking() {
        return parking;
    }

    public String getParked() {
        return parked;
    }

    public String getBizStatus() {
        return bizStatus;
    }
}
