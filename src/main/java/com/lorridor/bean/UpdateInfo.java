package com.lorridor.bean;

import java.io.Serializable;

/**
 * The update date label (day, week, time) shown on top of a list.
 */
public class UpdateInfo implements Serializable {
    private String day;
    private String time;
    private String week;

    public String getDay() {
        return day;
    }

    public String getTime() {
        return time;
    }

    public String getWeek() {
        return week;
    }
}
