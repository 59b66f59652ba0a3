package com.velvilix.roadwaystravel.utilities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that shows, under its title, what its caller handed it: one line per extra.
 */
public class HandedDataActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder();
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            for (String key : extras.keySet())
                text.append(key).append(": ").append(extras.get(key)).append('\n');
        TextView textView = new TextView(this);
        textView.setPadding(32, 32, 32, 32);
        textView.setText(text);
        setContentView(textView);
    }
}
