/*
 * Shows each trip of a list as one two-line row. The base adapter does the inflating and binding.
 */
package com.velvilix.roadwaystravel.operator.adapter.offlineAdapters;

import android.app.Activity;

import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.adapter.TwoLineRowAdapter;

import java.util.List;

/**
 * Today's trips offered for offline ticketing: a row per trip.
 */
public class OfflineTripsAdapter extends TwoLineRowAdapter {
    private final List<OpTripDto> trips;

    public OfflineTripsAdapter(Activity activity, List<OpTripDto> trips) {
        super(activity);
        this.trips = trips;
    }

    @Override
    protected String[] lines(int position) {
        OpTripDto trip = trips.get(position);
        // For example, date 2081-01-05, departure 07:30 and bus type Deluxe give "2081-01-05
        // 07:30  Deluxe", with two spaces between parts.
        return new String[]{trip.getRoute(), trip.getDate() + "  " + trip.getDepartureTime() + "  " + trip.getBusType()};
    }

    @Override
    public int getItemCount() {
        // The row count follows the list given at construction.
        return trips.size();
    }
}
