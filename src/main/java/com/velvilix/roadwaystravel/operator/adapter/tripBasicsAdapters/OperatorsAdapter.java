/*
 * Shows operator names in a RecyclerView that can be narrowed by a text search. The full list
 * never changes. The list actually shown starts as the full list and is replaced each time the
 * filter publishes its results. Tapping a name passes that operator to the listener.
 */
package com.velvilix.roadwaystravel.operator.adapter.tripBasicsAdapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.operator.DTOs.OperatorDTO;
import com.velvilix.roadwaystravel.operator.listeners.OperatorSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The operators to choose from, searchable by name. A tap hands the operator to the listener.
 */
public class OperatorsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private final Activity activity;
    /**
     * The full list that every search runs against. It is never modified here.
     */
    private final List<OperatorDTO.OperatorsBean> operators;
    private final OperatorSelectedListener listener;
    /**
     * The rows on screen. It starts as the very same list as operators and afterwards holds a new
     * match list from each filtering.
     */
    private List<OperatorDTO.OperatorsBean> shown;

    public OperatorsAdapter(Activity activity, List<OperatorDTO.OperatorsBean> operators, OperatorSelectedListener listener) {
        this.activity = activity;
        this.operators = operators;
        this.listener = listener;
        this.shown = operators;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of simple_list_item_1 is itself a TextView, which is why the bound row's
        // itemView is cast straight to TextView.
        View view = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Reads from shown, not operators, so positions refer to the filtered list.
        final OperatorDTO.OperatorsBean operator = shown.get(position);
        ((TextView) holder.itemView).setText(operator.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is always true from this adapter.
                listener.onOperatorSelected(operator, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is returned on every call. Android's Filter runs performFiltering on a
        // worker thread and publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The search is trimmed and lowercased, and names are lowercased, so matching
                // ignores case. For example, " AB " becomes "ab" and matches "Cabin Travels". An
                // empty search matches every operator, because every string contains "".
                String search = constraint.toString().trim().toLowerCase();
                List<OperatorDTO.OperatorsBean> matches = new ArrayList<>();
                for (OperatorDTO.OperatorsBean operator : operators)
                    if (operator.getName().toLowerCase().contains(search))
                        matches.add(operator);
                FilterResults results = new FilterResults();
                // A fresh list is published, so the full list itself is never altered.
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // FilterResults.values is an Object, hence the unchecked cast back to the list
                // type.
                shown = (List<OperatorDTO.OperatorsBean>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
