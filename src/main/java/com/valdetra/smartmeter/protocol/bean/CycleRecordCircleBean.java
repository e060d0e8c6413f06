/*
 * Holds one lap's values in plain form: every field has a getter and a setter except id, which can
 * only be set. The start time is stored as six separate integers rather than one timestamp, so
 * comparing or formatting laps means joining them first. No value is checked or converted here, so
 * each holds exactly what was set.
 */
package com.valdetra.smartmeter.protocol.bean;

/**
 * One lap of a ride (meter command 72): its serial number, start time, distance in km, time in
 * seconds, average and maximum speed in km/h and calories. Saved in the ride's RecordCircleFile.
 */
public class CycleRecordCircleBean {

    /**
     * Nothing in this class reads id back, since it has no getter.
     */
    int id;
    int serialNo;
    int year;
    int month;
    int day;
    int hour;
    int minute;
    int second;
    /**
     * Distance and speeds are floats in km and km/h, while tripTime is whole seconds. For example,
     * 12.5 km in 1800 s works out to 12.5 / 1800 × 3600 = 25 km/h. avgSpeed is only stored here
     * and is never computed from the other two.
     */
    float tripDist;
    int tripTime;
    float avgSpeed;
    float maxSpeed;
    float calorie;

    public void setId(int id) {
        this.id = id;
    }

    public int getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public float getTripDist() {
        return tripDist;
    }

    public void setTripDist(float tripDist) {
        this.tripDist = tripDist;
    }

    public int getTripTime() {
        return tripTime;
    }

    public void setTripTime(int tripTime) {
        this.tripTime = tripTime;
    }

    public float getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(float avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public float getCalorie() {
        return calorie;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }
}
