package com.velvilix.roadwaystravel.operator.adapter.tripBasicsAdapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.DTOs.OperatorDTO;

import java.util.Calendar;
import java.util.List;

/**
 * The day's trips: route, departure and bus. A tap shows the trip's tickets.
 */
public class OpTripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final Calendar calendar;
    private List<OpTripDto> trips;

    public OpTripAdapter(Activity activity, List<OpTripDto> trips, Calendar calendar, OperatorDTO.OperatorsBean operator) {
        this.activity = activity;
        this.trips = trips;
        this.calendar = calendar;
    }

    public void reloadList(List<OpTripDto> trips) {
        this.trips = trips;
        notifyDataSetChanged();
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
        final OpTripDto trip = trips.get(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(trip.getRoute());
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText("Departure: " + trip.getDepartureTime() + "   Bus: " + trip.getBusNo());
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
        ListView ticketList = new ListView(activity);
        ticketList.setAdapter(new ReportsAdapter(activity, trip.getTickets(), trip, calendar));
        new AlertDialog.Builder(activity)
                .setTitle(trip.getRoute() + " (" + trip.getTickets().size() + " tickets)")
                .setView(ticketList)
                .setPositiveButton("Close", null)
                .show();
    }
}
