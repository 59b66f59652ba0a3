/*
 * Serves as the base screen for many activities. It builds a padded vertical layout in code and
 * adds one TextView per intent extra.
 */
package com.velvilix.roadwaystravel.utilities;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that shows, under its title, what its caller handed it: one line per extra.
 */
public class HandedDataActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        Bundle extras = getIntent().getExtras();
        // With no extras, the screen is just the empty padded layout.
        if (extras != null)
            for (String key : extras.keySet()) {
                TextView textView = new TextView(this);
                // Each line reads "key: value", with the value turned into a string; a null value
                // prints "null". Lines follow the Bundle's key-set order.
                textView.setText(key + ": " + extras.get(key));
                layout.addView(textView);
            }
        setContentView(layout);
    }
}
