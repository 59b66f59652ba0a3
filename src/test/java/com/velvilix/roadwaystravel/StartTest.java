/*
 * Launches the app as a device id through AppTestBase and checks the first screen. A known device
 * shows its user, its operator and today's trips. An unknown device gets the not-registered
 * message and is handed to RegistrationActivity.
 */
package com.velvilix.roadwaystravel;

import com.velvilix.roadwaystravel.operator.activities.startup.RegistrationActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void knownDeviceSeesItsUserOperatorAndTodaysTrips() {
        launch("dev-single");
        assertEquals("Hari Sharma", header(R.id.tVOpName));
        assertEquals("Dhaulagiri Yatayat", header(R.id.tVHeaderOpName));
        List<String> trips = texts(R.id.rVOpTrips);
        // texts() yields every text line in the list, and each trip gives a route line and a
        // departure line, so 8 means four trips.
        assertEquals(8, trips.size());
        assertEquals(List.of("Kathmandu - Pokhara", "Departure: 7:00 AM   Bus: Ba 2 Kha 1234"), trips.subList(0, 2));
        launch("dev-others");
        assertEquals("Sagarmatha Travels", header(R.id.tVHeaderOpName));
        assertEquals("Kathmandu - Jiri", texts(R.id.rVOpTrips).get(0));
    }

    @Test
    public void unknownDeviceIsSentToRegistration() {
        launch("dev-unknown");
        assertTrue(dialogTexts().contains("This device (dev-unknown) is not registered. Please register it first."));
        clickInDialog("Go To Registration");
        assertEquals(RegistrationActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
