/*
 * Serializable seat-reservation record for one session, holding reservation start and end times,
 * total and reserved seat counts, a date and an update-time string. Accessors store and return
 * values unchanged.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;
import java.util.Date;

public class SessionReservation extends BaseBean implements Serializable {
    private static final long serialVersionUID = -6889025317886141776L;

    /**
     * The fields have no access modifier, so other classes in this package can read and write them
     * directly, bypassing the setters. Nothing here checks that reservedSeats stays within
     * totalSeats.
     */
    Date date;
    int reservationEndRtime;
    int reservationStartRtime;
    int reservedSeats;
    int sessionId;
    int totalSeats;
    String updateTime;

    /**
     * Static accessor for the serialization version constant, so it returns the same value for
     * every instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public Date getDate() {
        return this.date;
    }

    public int getReservationEndRtime() {
        return this.reservationEndRtime;
    }

    public int getReservationStartRtime() {
        return this.reservationStartRtime;
    }

    public int getReservedSeats() {
        return this.reservedSeats;
    }

    public int getSessionId() {
        return this.sessionId;
    }

    public int getTotalSeats() {
        return this.totalSeats;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setReservationEndRtime(int reservationEndRtime) {
        this.reservationEndRtime = reservationEndRtime;
    }

    public void setReservationStartRtime(int reservationStartRtime) {
        this.reservationStartRtime = reservationStartRtime;
    }

    public void setReservedSeats(int reservedSeats) {
        this.reservedSeats = reservedSeats;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public void setTotalSeats(int totalSeats) {
        this.totalSeats = totalSeats;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
