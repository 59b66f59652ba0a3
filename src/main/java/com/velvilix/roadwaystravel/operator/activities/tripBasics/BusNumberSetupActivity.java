/*
 * Screen that lists the extras its caller put in the intent.
 */
package com.velvilix.roadwaystravel.operator.activities.tripBasics;

import com.velvilix.roadwaystravel.utilities.HandedDataActivity;

public class BusNumberSetupActivity extends HandedDataActivity {
}
