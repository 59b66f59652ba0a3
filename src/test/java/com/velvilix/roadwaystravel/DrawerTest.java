/*
 * Checks the home screen's navigation drawer and what arrives with launch. After an operator is
 * chosen, each drawer item should start its screen, and the items shown should follow the
 * operator's roles. Going offline should ask for storage, pending offline bookings should sync or
 * show the server's rejection, and push extras should open alert dialogs. A screen that returns an
 * updated trip should replace that trip's row. Tests edit the server's data through server.find
 * before launching, and read started intents from the activity's shadow.
 */
package com.velvilix.roadwaystravel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.activities.CancelReportActivity;
import com.velvilix.roadwaystravel.operator.activities.NotificationsActivity;
import com.velvilix.roadwaystravel.operator.activities.ReviewListActivity;
import com.velvilix.roadwaystravel.operator.activities.SummaryReportActivity;
import com.velvilix.roadwaystravel.operator.activities.templateSetting.AddImageActivity;
import com.velvilix.roadwaystravel.operator.activities.templateSetting.TemplateSetupActivity;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.BusNumberSetupActivity;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.StaffDutyRosterActivity;
import com.velvilix.roadwaystravel.operator.activities.userSetting.RoleSettingActivity;
import com.velvilix.roadwaystravel.operator.activities.userSetting.UsersActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppTestBase {

    /**
     * Takes the next started intent and builds its activity. It settles that activity's requests
     * and returns its visible texts.
     */
    private List<String> opened() {
        Intent intent = started();
        Activity screen = Robolectric.buildActivity(AppStart.activityClass(intent), intent).setup().get();
        AppStart.settle();
        return AppStart.texts(screen.getWindow().getDecorView());
    }

    @Test
    public void eachItemOpensItsScreenWithTheChosenOperator() {
        // Map.of gives no iteration order, so the loop below must not depend on which item is
        // opened first.
        Map<Integer, Class<?>> screens = Map.of(R.id.templateSetting, TemplateSetupActivity.class, R.id.customerReview, ReviewListActivity.class,
                R.id.notification, NotificationsActivity.class, R.id.cancelReport, CancelReportActivity.class, R.id.staffDutyRoster, StaffDutyRosterActivity.class,
                R.id.userSetting, UsersActivity.class, R.id.summaryReport, SummaryReportActivity.class, R.id.roleSetting, RoleSettingActivity.class,
                R.id.tripImage, AddImageActivity.class);
        launch("dev-multi");
        navigate(R.id.cancelReport);
        // On dev-multi, before any operator is chosen, a drawer item shows a prompt dialog and
        // starts no activity.
        assertTrue(dialogTexts().contains("Please select an operator to Continue"));
        assertNull(started());
        chooseOperator(0);
        Menu menu = ((NavigationView) activity.findViewById(R.id.navMenu)).getMenu();
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            navigate(screen.getKey());
            // peek leaves the intent queued, so opened() can still take it on the next line.
            assertEquals(screen.getValue().getName(), shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
            // Each screen is expected to show exactly two texts: the chosen operator line and the
            // drawer item's title.
            assertEquals(List.of("operatorDTO: Dhaulagiri Yatayat", menu.findItem(screen.getKey()).getTitle().toString()), opened());
        }
        // The setting item opens a dialog rather than starting an activity.
        navigate(R.id.setting);
        assertTrue(dialogTexts().contains("Switch to customer"));
    }

    private List<Boolean> itemsShownFor(int operator) {
        // Chooses the operator at this row, then reads the visibility of four items in a fixed
        // order: user setting, role setting, summary report and go offline.
        chooseOperator(operator);
        Menu menu = ((NavigationView) activity.findViewById(R.id.navMenu)).getMenu();
        return List.of(menu.findItem(R.id.userSetting).isVisible(), menu.findItem(R.id.roleSetting).isVisible(),
                menu.findItem(R.id.summaryReport).isVisible(), menu.findItem(R.id.goOffline).isVisible());
    }

    @Test
    public void itemsFollowTheOperatorsRoles() {
        // Operator 305's role array is changed before launch, so the app reads the changed roles.
        // After remove(0) takes out its first role, the test launches again so the later change is
        // read.
        server.find("operators", "id", "305").getAsJsonArray("role").add(2);
        launch("dev-multi");
        assertEquals(List.of(true, true, true, false), itemsShownFor(0));
        assertEquals(List.of(false, false, true, true), itemsShownFor(1));
        assertEquals(List.of(false, false, true, false), itemsShownFor(2));
        server.find("operators", "id", "305").getAsJsonArray("role").remove(0);
        launch("dev-multi");
        assertEquals(List.of(false, false, false, false), itemsShownFor(2));
    }

    @Test
    public void goOfflineAsksForStorageThenShowsTodaysTrips() {
        launch("dev-multi");
        chooseOperator(1);
        click(R.id.image_button_next);
        navigate(R.id.goOffline);
        // These are the permissions that the goOffline item asked for.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // The shadow does not answer permission requests itself, so a denial is delivered by hand
        // with request code 1.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(dialogTexts().contains("Please allow required permissions to use Offline Mode"));
        // The permission is granted before OK is pressed, so the step after OK runs with it
        // granted and lists today's offline trips.
        shadowOf(activity.getApplication()).grantPermissions(asked);
        clickInDialog("OK");
        // Only the first entry of the offline trips list is checked.
        assertEquals(List.of("Pokhara - Jomsom"), AppStart.texts(dialogView().findViewById(R.id.rVOfflineTrips)).subList(0, 1));
        clickInDialog("Cancel");
        click(R.id.image_button_previous);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pendingOfflineBookingsSyncOrShowTheServersRejection() throws IOException {
        // The offline file is written to external storage before launch, so the app finds a
        // pending booking at start.
        File file = new File(Environment.getExternalStorageDirectory() + "/Dhaulagiri/", "dhauligiri-offline");
        file.getParentFile().mkdirs();
        String booking = "{\"bookings\": [{\"tripId\": \"T100\", \"seat\": \"%s\", \"passengerName\": \"Dev Raj\", \"phoneNo\": \"9841555555\", \"totalAmt\": \"1200\", \"pickupPoint\": \"Kalanki\"}]}";
        // The first run books seat A1, which the server rejects as not free. The later runs book
        // D7.
        Files.writeString(file.toPath(), String.format(booking, "A1"));
        launch("dev-single");
        assertTrue(dialogTexts().contains("Offline Data-Sync Pending"));
        clickInDialog("Sync Offline Bookings");
        assertTrue(dialogTexts().contains("Booking 1: seat A1 on trip T100 is not free"));
        Files.writeString(file.toPath(), String.format(booking, "D7"));
        launch("dev-single");
        // Stopping the server after launch makes the sync request fail. The check below is that no
        // dialog showing Please wait.. is left open afterwards.
        server.stop();
        clickInDialog("Sync Offline Bookings");
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog.isShowing() && AppStart.texts(dialog.getWindow().getDecorView()).contains("Please wait..")));
        // startServer replaces server with a new one on the same port. The final relaunch and the
        // ticket count use that new server.
        startServer();
        launch("dev-single");
        clickInDialog("Sync Offline Bookings");
        assertTrue(dialogTexts().contains("Offline bookings successfully synced"));
        assertFalse(file.exists());
        // After a successful sync, trip T100 is expected to hold 4 tickets and the offline file to
        // be gone.
        assertEquals(4, server.find("trips", "id", "T100").getAsJsonArray("tickets").size());
    }

    private void push(String title, String message) {
        Bundle extras = new Bundle();
        // Push data arrives as launch extras: hasFCM marks it, and fcmTitle and fcmMessage carry
        // the alert's title and its JSON body.
        extras.putBoolean("hasFCM", true);
        extras.putString("fcmTitle", title);
        extras.putString("fcmMessage", message);
        launch("dev-single", extras);
    }

    @Test
    public void busNumberReminderOpensTheBusNumberScreen() {
        push("Add Bus No Remainder", "{\"operatorId\": 190, \"id\": \"T105\", \"busName\": \"Janakpur Express\", \"journey\": \"Kathmandu - Janakpur\", \"journeydate\": \"2026-12-17\"}");
        assertTrue(dialogTexts().containsAll(List.of("Bus Number Reminder", "Janakpur Express", "Kathmandu - Janakpur", "2026-12-17", "Close")));
        clickInDialog("Set Bus Number");
        assertTrue(opened().containsAll(List.of("Set Bus Number", "tripDetail: T105", "operatorId: 190")));
    }

    @Test
    public void ticketIssuanceAndChalaniReportShowTheirDetailsUntilClosed() {
        push("Ticket Issuance Alert", "{\"bus\": \"Ba 2 Kha 1234\", \"journey\": \"Kathmandu - Pokhara\", \"journeydate\": \"2026-12-16\", \"name\": \"Bikash Rai\", \"phone\": \"9841000001\", \"seats\": \"A1\", \"pickuppoint\": \"Kalanki\"}");
        assertTrue(dialogTexts().containsAll(List.of("Ticket Issued Alert", "Ba 2 Kha 1234", "Kathmandu - Pokhara", "2026-12-16", "Bikash Rai", "9841000001", "A1", "Kalanki")));
        clickInDialog("Close");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        push("Chalani Report", "{\"busName\": \"Dhaulagiri Deluxe\", \"busNumber\": \"Ba 2 Kha 1234\", \"chalaniDetail\": [{\"counter\": \"Kalanki\", \"seats\": 12, \"amount\": 14400}, {\"counter\": \"Balaju\", \"seats\": 3, \"amount\": 3600}]}");
        assertTrue(dialogTexts().containsAll(List.of("Chalani Report", "Dhaulagiri Deluxe", "Ba 2 Kha 1234", "Kalanki", "Seats: 12   Amount: 14400", "Balaju")));
        clickInDialog("Close");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aScreenReturningAnUpdatedTripReplacesItInTheList() {
        launch("dev-single");
        navigate(R.id.cancelReport);
        // The OpTripDto is parsed from JSON, so only route, departure time and bus number are set.
        OpTripDto trip = new Gson().fromJson(JsonParser.parseString("{\"route\": \"Kathmandu - Dharan\", \"departureTime\": \"9:00 AM\", \"busNo\": \"Ko 1 Kha 7777\"}"), OpTripDto.class);
        Intent data = new Intent().putExtra("update", true).putExtra("opSelectedTrip", 1).putExtra("toChange", trip);
        // receiveResult answers the intent that the cancelReport item started, with update true,
        // position 1 and the new trip. Each trip row adds two texts, so row 1 appears at text
        // indexes 2 and 3 on the next assert.
        shadowOf(activity).receiveResult(started(), Activity.RESULT_OK, data);
        AppStart.settle();
        assertEquals(List.of("Kathmandu - Dharan", "Departure: 9:00 AM   Bus: Ko 1 Kha 7777"), texts(R.id.rVOpTrips).subList(2, 4));
    }
}
