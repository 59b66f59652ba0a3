/*
 * Screen that lists the extras its caller put in the intent.
 */
package com.velvilix.roadwaystravel.operator.activities.userSetting;

import com.velvilix.roadwaystravel.utilities.HandedDataActivity;

public class RoleSettingActivity extends HandedDataActivity {
}
