/*
 * Customer-side screen that lists the extras its caller put in the intent.
 */
package com.velvilix.roadwaystravel.customer.activities;

import com.velvilix.roadwaystravel.utilities.HandedDataActivity;

public class BookBusTicket extends HandedDataActivity {
}
