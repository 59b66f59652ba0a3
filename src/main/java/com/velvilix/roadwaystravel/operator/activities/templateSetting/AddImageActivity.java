/*
 * Screen that lists the extras its caller put in the intent.
 */
package com.velvilix.roadwaystravel.operator.activities.templateSetting;

import com.velvilix.roadwaystravel.utilities.HandedDataActivity;

public class AddImageActivity extends HandedDataActivity {
}
