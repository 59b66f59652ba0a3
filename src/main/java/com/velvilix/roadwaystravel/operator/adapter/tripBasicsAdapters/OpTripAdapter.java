/*
 * Lists a day's trips as two-line rows and opens a dialog of a trip's tickets when its row is
 * tapped. The trips list can be swapped with reloadList, which redraws every row. The Calendar
 * given at construction goes unchanged into each ReportsAdapter built for the ticket dialog.
 */
package com.velvilix.roadwaystravel.operator.adapter.tripBasicsAdapters;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.DTOs.OperatorDTO;
import com.velvilix.roadwaystravel.operator.adapter.TwoLineRowAdapter;

import java.util.Calendar;
import java.util.List;

/**
 * The day's trips: route, departure and bus. A tap shows the trip's tickets.
 */
public class OpTripAdapter extends TwoLineRowAdapter {
    /**
     * Kept only to pass on to ReportsAdapter.
     */
    private final Calendar calendar;
    private List<OpTripDto> trips;

    public OpTripAdapter(Activity activity, List<OpTripDto> trips, Calendar calendar, OperatorDTO.OperatorsBean operator) {
        super(activity);
        this.trips = trips;
        this.calendar = calendar;
    }

    /**
     * Replaces the whole list and rebinds every row; no per-item change animations are run.
     */
    public void reloadList(List<OpTripDto> trips) {
        this.trips = trips;
        notifyDataSetChanged();
    }

    @Override
    protected String[] lines(int position) {
        OpTripDto trip = trips.get(position);
        // For example, departure 07:30 and bus BA 1 KHA 2345 give "Departure: 07:30   Bus: BA 1
        // KHA 2345".
        return new String[]{trip.getRoute(), "Departure: " + trip.getDepartureTime() + "   Bus: " + trip.getBusNo()};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The base class sets the two lines first; this override only adds the tap handling.
        super.onBindViewHolder(holder, position);
        // The trip is captured at bind time. Rows are recycled, so the listener is set again on
        // every bind to point at the current trip.
        final OpTripDto trip = trips.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTickets(trip);
            }
        });
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    private void showTickets(OpTripDto trip) {
        // A ListView built in code becomes the dialog's body, filled by ReportsAdapter from the
        // trip's tickets.
        ListView ticketList = new ListView(activity);
        ticketList.setAdapter(new ReportsAdapter(activity, trip.getTickets(), trip, calendar));
        // The title counts the tickets, for example "Kathmandu-Pokhara (3 tickets)". Close
        // dismisses the dialog without further action.
        new AlertDialog.Builder(activity)
                .setTitle(trip.getRoute() + " (" + trip.getTickets().size() + " tickets)")
                .setView(ticketList)
                .setPositiveButton("Close", null)
                .show();
    }
}
