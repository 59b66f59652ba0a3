package com.velvilix.roadwaystravel.operator.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The rows of a "Chalani Report" push message: a row per counter with its seats and amount.
 */
public class FCMChalaniAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final JSONArray chalaniDetail;

    public FCMChalaniAdapter(Activity activity, JSONArray chalaniDetail) {
        this.activity = activity;
        this.chalaniDetail = chalaniDetail;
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
        JSONObject entry = chalaniDetail.optJSONObject(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(entry.optString("counter"));
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText("Seats: " + entry.optString("seats") + "   Amount: " + entry.optString("amount"));
    }

    @Override
    public int getItemCount() {
        return chalaniDetail.length();
    }
}
