/*
 * Carries one trip and its tickets between Android components as a Parcelable. The reading
 * constructor and writeToParcel must handle the fields in exactly the same order: route, date,
 * departure time, bus type, bus number, price, the multiDetail string, then the ticket list.
 * CREATOR is how the platform calls that constructor when a trip is read back from a Parcel. After
 * that the trip is read-only except through the list that getTickets returns.
 */
package com.velvilix.roadwaystravel.operator.DTOs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One trip of the trips reply, with its tickets.
 */
public class OpTripDto implements Parcelable {
    private String route;
    private String date;
    private String departureTime;
    private String busType;
    private String busNo;
    private String ticketPrice;
    private String multiDetail;
    private List<ReportDTO> tickets;

    /**
     * Reads the fields in the order writeToParcel writes them. Reordering either side without the
     * other puts each value into the wrong field.
     */
    protected OpTripDto(Parcel in) {
        route = in.readString();
        date = in.readString();
        departureTime = in.readString();
        busType = in.readString();
        busNo = in.readString();
        ticketPrice = in.readString();
        multiDetail = in.readString();
        // readList adds to an existing list, so an empty one is made first. The tickets are never
        // null after unparcelling, even when the sender's list was empty.
        tickets = new ArrayList<>();
        // Passing ReportDTO's class loader lets the Serializable ticket objects be rebuilt from
        // the Parcel.
        in.readList(tickets, ReportDTO.class.getClassLoader());
    }

    public static final Creator<OpTripDto> CREATOR = new Creator<OpTripDto>() {
        @Override
        public OpTripDto createFromParcel(Parcel in) {
            return new OpTripDto(in);
        }

        @Override
        public OpTripDto[] newArray(int size) {
            return new OpTripDto[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(route);
        dest.writeString(date);
        dest.writeString(departureTime);
        dest.writeString(busType);
        dest.writeString(busNo);
        dest.writeString(ticketPrice);
        dest.writeString(multiDetail);
        dest.writeList(tickets);
    }

    public String getRoute() {
        return route;
    }

    public String getDate() {
        return date;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getBusType() {
        return busType;
    }

    public String getBusNo() {
        return busNo;
    }

    public String getTicketPrice() {
        return ticketPrice;
    }

    public String getMultiDetail() {
        return multiDetail;
    }

    public List<ReportDTO> getTickets() {
        // Returns the live list, so changes to it change this trip.
        return tickets;
    }

    @Override
    public String toString() {
        // Null fields print as "null", for example "null, null null, bus null" for an empty trip.
        return route + ", " + date + " " + departureTime + ", bus " + busNo;
    }
}
