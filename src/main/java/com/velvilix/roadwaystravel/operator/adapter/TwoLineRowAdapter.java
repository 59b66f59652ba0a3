/*
 * Base for lists whose rows use the platform two-line item. Subclasses supply the row count and
 * lines(position). This class inflates each row and puts the two strings into its text views.
 */
package com.velvilix.roadwaystravel.operator.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list whose rows are Android's two-line item: a title and a detail line.
 */
public abstract class TwoLineRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The Activity whose LayoutInflater builds the rows; subclasses also use it to build dialogs.
     */
    protected final Activity activity;

    protected TwoLineRowAdapter(Activity activity) {
        this.activity = activity;
    }

    /** The title and the detail line of the row at position. */
    protected abstract String[] lines(int position);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. The row's views
        // are found again on each bind rather than cached in the holder.
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // lines() must return at least two strings: index 0 goes to text1 as the title, index 1 to
        // text2, and any further entries are ignored.
        String[] lines = lines(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(lines[0]);
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(lines[1]);
    }
}
