/*
 * One ticket as received, with strings for its id, passenger, seat, amount, remark, booker, pickup
 * point and issue date, plus a boolean flag. Only the passenger, remark and bookedBy fields have
 * setters, so those three can be changed after the ticket arrives. Every other value stays as the
 * reply gave it. Being Serializable lets a ticket ride inside OpTripDto's parcelled list.
 */
package com.velvilix.roadwaystravel.operator.DTOs;

import java.io.Serializable;

/**
 * One ticket of a trip, as listed in the trips reply.
 */
public class ReportDTO implements Serializable {
    private String ticketId;
    private String passenger;
    private String seat;
    private String totalAmt;
    private String remark;
    private String bookedBy;
    private String pickupPoint;
    private String issuedDate;
    private boolean esewaFlg;

    public String getTicketId() {
        return ticketId;
    }

    public String getPassenger() {
        return passenger;
    }

    /**
     * Changes only this object; nothing here sends the new value anywhere.
     */
    public void setPassenger(String passenger) {
        this.passenger = passenger;
    }

    public String getSeat() {
        return seat;
    }

    public String getTotalAmt() {
        return totalAmt;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBookedBy() {
        return bookedBy;
    }

    public void setBookedBy(String bookedBy) {
        this.bookedBy = bookedBy;
    }

    public String getPickupPoint() {
        return pickupPoint;
    }

    public String getIssuedDate() {
        return issuedDate;
    }

    public boolean isEsewaFlg() {
        return esewaFlg;
    }

    @Override
    public String toString() {
        // For example, ticket "T1", seat "A3" and passenger "Ram" read "Ticket T1, seat A3, Ram".
        return "Ticket " + ticketId + ", seat " + seat + ", " + passenger;
    }
}
