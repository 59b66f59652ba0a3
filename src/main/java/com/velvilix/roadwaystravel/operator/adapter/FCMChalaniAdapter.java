/*
 * Turns a JSON array of counter entries into two-line rows. The base class inflates and binds each
 * row and asks lines() for its text.
 */
package com.velvilix.roadwaystravel.operator.adapter;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The rows of a "Chalani Report" push message: a row per counter with its seats and amount.
 */
public class FCMChalaniAdapter extends TwoLineRowAdapter {
    private final JSONArray chalaniDetail;

    public FCMChalaniAdapter(Activity activity, JSONArray chalaniDetail) {
        super(activity);
        this.chalaniDetail = chalaniDetail;
    }

    @Override
    protected String[] lines(int position) {
        // The entry is looked up again each time its row is bound.
        JSONObject entry = chalaniDetail.optJSONObject(position);
        // For example, seats 4 and amount 2000 give the detail line "Seats: 4   Amount: 2000".
        return new String[]{entry.optString("counter"), "Seats: " + entry.optString("seats") + "   Amount: " + entry.optString("amount")};
    }

    @Override
    public int getItemCount() {
        // The row count follows the array length.
        return chalaniDetail.length();
    }
}
