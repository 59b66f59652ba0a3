/*
 * Screen that lists the extras its caller put in the intent.
 */
package com.velvilix.roadwaystravel.operator.activities;

import com.velvilix.roadwaystravel.utilities.HandedDataActivity;

public class SummaryReportActivity extends HandedDataActivity {
}
