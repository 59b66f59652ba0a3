package com.velvilix.roadwaystravel.operator.adapter.offlineAdapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;

import java.util.List;

/**
 * Today's trips offered for offline ticketing: a row per trip.
 */
public class OfflineTripsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final List<OpTripDto> trips;

    public OfflineTripsAdapter(Activity activity, List<OpTripDto> trips) {
        this.activity = activity;
        this.trips = trips;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OpTripDto trip = trips.get(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(trip.getRoute());
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(trip.getDate() + "  " + trip.getDepartureTime() + "  " + trip.getBusType());
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }
}
