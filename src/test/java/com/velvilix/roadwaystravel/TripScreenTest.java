/*
 * Drives the operator trip screen through AppTestBase helpers against the test server's data:
 * choosing and searching operators, stepping or picking days in either calendar, filtering by
 * route, pull to refresh, the settings dialog and what it stores, server failures and exiting. A
 * test that needs some state seeds it first, in server.data or in the preferences, and then acts.
 * After acting on a view or listener directly, it calls AppStart.settle() before reading the
 * screen. dev-single has one operator whose trips load at launch, while dev-multi needs an
 * operator chosen first.
 */
package com.velvilix.roadwaystravel;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NoConnectionError;
import com.velvilix.roadwaystravel.customer.activities.BookBusTicket;
import com.velvilix.roadwaystravel.operator.activities.startup.RegistrationActivity;
import com.velvilix.roadwaystravel.utilities.AppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TripScreenTest extends AppTestBase {

    /**
     * Reads the date label from the window's view tree and trims it, so it can be compared with
     * exact strings such as "1 Baisakh 2083" or a "d MMM yyyy" format.
     */
    private String label() {
        return text(activity.getWindow().getDecorView(), R.id.date_textview).trim();
    }

    private RecyclerView trips() {
        return activity.findViewById(R.id.rVOpTrips);
    }

    /**
     * This is the preferences store the app itself uses, so a test can seed settings before launch
     * and check what Save wrote.
     */
    private SharedPreferences preferences() {
        return AppUtils.getPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void operatorPickerSearchesByNameAndLoadsTheChosenOperator() {
        launch("dev-multi");
        click(R.id.image_button_next);
        // With several operators and none chosen yet, the next-day arrow only prompts instead of
        // loading trips.
        assertTrue(dialogTexts().contains("Please select an operator to Continue"));
        click(R.id.image_button_previous);
        click(R.id.lLOperators);
        RecyclerView operators = dialogView().findViewById(R.id.rVOperators);
        assertEquals(List.of("Dhaulagiri Yatayat", "Mountain Express", "Sagarmatha Travels"), AppStart.texts(operators));
        ((EditText) dialogView().findViewById(R.id.eTSearchOperator)).setText("mount");
        AppStart.settle();
        assertEquals(List.of("Mountain Express"), AppStart.texts(operators));
        // Choosing a row must set the header name, dismiss the picker and load that operator's
        // trips all at once.
        clickRow(operators, 0);
        assertEquals("Mountain Express", text(activity.getWindow().getDecorView(), R.id.tVSelectedOP));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Pokhara - Jomsom", texts(R.id.rVOpTrips).get(0));
    }

    @Test
    public void previousAndNextLoadThatDaysTrips() {
        launch("dev-single");
        // From today, one press shows tomorrow, and a second press shows the day after, which has
        // no trips.
        click(R.id.image_button_next);
        assertEquals("Kathmandu - Janakpur", texts(R.id.rVOpTrips).get(0));
        click(R.id.image_button_next);
        assertTrue(dialogTexts().contains("No trips found"));
        // Three presses back from two days ahead land on yesterday, so the arrows reach past days.
        for (int i = 0; i < 3; i++)
            click(R.id.image_button_previous);
        assertEquals("Kathmandu - Butwal", texts(R.id.rVOpTrips).get(0));
    }

    @Test
    public void nepaliPickerLoadsThePickedDayLabelledInEitherCalendar() {
        launch("dev-single");
        click(R.id.date_textview);
        ((NumberPicker) dialogView().findViewWithTag("year")).setValue(2083);
        ((NumberPicker) dialogView().findViewWithTag("month")).setValue(1);
        ((NumberPicker) dialogView().findViewWithTag("day")).setValue(1);
        clickInDialog("OK");
        // With no calendar setting stored, the Nepali picker is used and the label takes BS form.
        assertEquals("1 Baisakh 2083", label());
        assertTrue(dialogTexts().contains("No trips found"));
        click(R.id.imageViewSetting);
        clickInDialog("Calendar");
        clickInDialog("English");
        clickInDialog("Save");
        // The same day is relabelled in Gregorian form: 1 Baisakh 2083 is 14 Apr 2026.
        assertEquals("14 Apr 2026", label());
    }

    private void pick(int year, int month, int day) {
        click(R.id.date_textview);
        // The platform dialog appears only when the calendar setting is English, as the caller
        // seeds before launch.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate counts months from 0, so pick(y, 0, 1) means 1 January.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
    }

    @Test
    public void gregorianPickerRejectsAnEarlierYearAndLoadsThePickedDay() {
        preferences().edit().putString("dateSetting", "English").apply();
        launch("dev-single");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow's year minus one keeps this date in the past even across a new year. The picker
        // rejects it, although the arrows can reach yesterday.
        pick(tomorrow.get(Calendar.YEAR) - 1, 0, 1);
        assertEquals("Selected Date is invalid", toast());
        pick(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        // The label takes the d MMM yyyy form, and the trips match those the next-day arrow shows.
        assertEquals(new SimpleDateFormat("d MMM yyyy").format(tomorrow.getTime()), label());
        assertEquals("Kathmandu - Janakpur", texts(R.id.rVOpTrips).get(0));
    }

    /**
     * Position 0 of each spinner is the "Select" placeholder and means no filter. Each call
     * replaces both choices, so filters never build up between calls, and only rows laid out as
     * children are read.
     */
    private List<String> routes(int from, int to) {
        ((Spinner) activity.findViewById(R.id.spinnerTripFrom)).setSelection(from);
        ((Spinner) activity.findViewById(R.id.spinnerTripTo)).setSelection(to);
        AppStart.settle();
        List<String> routes = new ArrayList<>();
        for (int i = 0; i < trips().getChildCount(); i++)
            routes.add(((TextView) trips().getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        return routes;
    }

    private List<String> items(int spinner) {
        List<String> items = new ArrayList<>();
        Spinner view = activity.findViewById(spinner);
        for (int i = 0; i < view.getCount(); i++)
            items.add(view.getItemAtPosition(i).toString());
        return items;
    }

    @Test
    public void routeFilterListsEachStopOnceAndNarrowsTheTrips() {
        launch("dev-single");
        // Kathmandu begins three of the four trips but is listed only once.
        assertEquals(List.of("Select From", "Kathmandu", "Pokhara"), items(R.id.spinnerTripFrom));
        assertEquals(List.of("Select To", "Pokhara", "Chitwan", "Kathmandu"), items(R.id.spinnerTripTo));
        assertEquals(List.of("Kathmandu - Pokhara", "Kathmandu - Chitwan", "Kathmandu - Pokhara"), routes(1, 0));
        assertEquals(List.of("Pokhara - Kathmandu"), routes(0, 3));
        // From 1 (Kathmandu) with To 1 (Pokhara) keeps only the two trips that match both.
        assertEquals(List.of("Kathmandu - Pokhara", "Kathmandu - Pokhara"), routes(1, 1));
        assertEquals(4, routes(0, 0).size());
    }

    @Test
    public void pullToRefreshRepeatsTheStartupOrReloadsTheChosenOperatorsTrips() {
        launch("dev-multi");
        // The listener is read from SwipeRefreshLayout's private mListener field so a refresh can
        // be fired without a swipe. This depends on that field name.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(activity.findViewById(R.id.refresh), "mListener");
        // Before any operator is chosen, a refresh repeats the startup call, so the edited user
        // must reach the header.
        server.find("devices", "id", "dev-multi").addProperty("user", "Sita T.");
        pull.onRefresh();
        AppStart.settle();
        assertEquals("Sita T.", header(R.id.tVOpName));
        chooseOperator(1);
        // Once an operator is chosen, a refresh reloads only its trips and picks up the edited
        // route of T200.
        server.find("trips", "id", "T200").addProperty("route", "Pokhara - Muktinath");
        pull.onRefresh();
        AppStart.settle();
        assertEquals("Pokhara - Muktinath", texts(R.id.rVOpTrips).get(0));
    }

    @Test
    public void settingsSavePassengerInfoAndCalendarAndShowThemAgain() {
        launch("dev-multi");
        click(R.id.imageViewSetting);
        // On dev-multi, settings stay closed until an operator's trips are loaded.
        assertEquals("Settings can be accessed after trips are loaded!", toast());
        chooseOperator(0);
        click(R.id.imageViewSetting);
        clickInDialog("Calendar");
        clickInDialog("English");
        clickInDialog("Passenger Info");
        clickInDialog("Remarks");
        clickInDialog("Agent name");
        clickInDialog("Save");
        assertEquals("English", preferences().getString("dateSetting", ""));
        assertTrue(preferences().getBoolean("opPassengerInfo", false));
        // Unticked fields are left out of the preferences entirely rather than stored as false.
        assertEquals(List.of(true, true, false), List.of(preferences().contains("remarks"), preferences().contains("checkAgentName"), preferences().contains("pickUpPoint")));
        // The English setting is saved and no day has been moved, so the label shows today in d
        // MMM yyyy form.
        assertEquals(new SimpleDateFormat("d MMM yyyy").format(Calendar.getInstance().getTime()), label());
        click(R.id.imageViewSetting);
        CheckBox remarks = dialogView().findViewById(R.id.checkboxRemarks), agent = dialogView().findViewById(R.id.checkboxAgentName);
        assertTrue(remarks.isChecked() && agent.isChecked());
        remarks.setChecked(false);
        agent.setChecked(false);
        clickInDialog("Save");
        // With no field ticked, opPassengerInfo is saved as false and remarks is removed.
        assertFalse(preferences().getBoolean("opPassengerInfo", true) || preferences().contains("remarks"));
    }

    @Test
    public void settingsSectionsToggleShowTheNotificationTimeCloseAndSwitchToCustomer() {
        // dev-single loads its trips at launch, so settings open without choosing an operator.
        launch("dev-single");
        click(R.id.imageViewSetting);
        View settings = dialogView();
        clickInDialog("Calendar");
        assertEquals(View.VISIBLE, settings.findViewById(R.id.radioGroupDate).getVisibility());
        clickInDialog("Calendar");
        assertEquals(View.GONE, settings.findViewById(R.id.radioGroupDate).getVisibility());
        clickInDialog("Notification");
        ((Switch) settings.findViewById(R.id.on_off_switch)).setChecked(true);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.lLSetNewNotTime).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.lLSavedNotTime).getVisibility());
        clickInDialog("Notification");
        assertEquals(View.GONE, settings.findViewById(R.id.lLNotSetting).getVisibility());
        settings.findViewById(R.id.imageViewClose).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // These values are seeded while the activity is open and still appear, so the dialog reads
        // them each time it opens.
        preferences().edit().putBoolean("notifyEnabled", true).putString("savedNotTime", "7:30 AM").apply();
        click(R.id.imageViewSetting);
        clickInDialog("Notification");
        assertTrue(dialogTexts().contains("7:30 AM"));
        clickInDialog("Switch to customer");
        assertEquals(BookBusTicket.class.getName(), started().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startupWithoutOperatorsSaysSo() {
        launch("dev-empty");
        assertTrue(dialogTexts().contains("No Operators found"));
    }

    @Test
    public void tripsCode3ClearsLoginAndOpensRegistration() {
        launch("dev-single");
        // remove(0) assumes dev-single is the first device in the data. The trip request then
        // fails with code 3, and the app shows its own text rather than the server's message.
        server.data.getAsJsonArray("devices").remove(0);
        click(R.id.image_button_next);
        assertTrue(dialogTexts().contains("Your account detail has been changed. Please register again."));
        clickInDialog("OK");
        assertFalse(preferences().getBoolean("loggedIn", true));
        assertEquals(RegistrationActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void otherFailuresShowTheServersMessageAppUtilsMessageOrTheInternetDialog() {
        launch("dev-single");
        // Dropping the device's first operator makes the request fail with code 2, and the
        // server's message naming operator 190 is shown as sent.
        server.find("devices", "id", "dev-single").getAsJsonArray("operators").remove(0);
        click(R.id.image_button_next);
        assertTrue(dialogTexts().contains("This device is not assigned to operator 190"));
        server.stop();
        click(R.id.image_button_next);
        // The expected text comes from AppUtils.errorListener for a NoConnectionError, so the
        // wording is not pinned here.
        assertTrue(dialogTexts().contains(AppUtils.errorListener(new NoConnectionError())));
        // With no active network, the app shows its own internet message instead.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.image_button_next);
        assertTrue(dialogTexts().contains("Please check your internet connection and try again."));
    }

    @Test
    public void backOrHomeExitsOnTheSecondPress() {
        launch("dev-single");
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", toast());
        assertFalse(activity.isFinishing());
        // The home item counts as the second press after BACK, so it finishes the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void isPreviousDateCountsOnlyDaysBeforeToday() {
        Calendar day = Calendar.getInstance();
        assertFalse(AppUtils.isPreviousDate(day));
        day.add(Calendar.DAY_OF_MONTH, -1);
        assertTrue(AppUtils.isPreviousDate(day));
        day.add(Calendar.DAY_OF_MONTH, 2);
        assertFalse(AppUtils.isPreviousDate(day));
        // A year before tomorrow is a previous date even though its day of month is later than
        // today's, so the year takes part in the comparison.
        day.add(Calendar.YEAR, -1);
        assertTrue(AppUtils.isPreviousDate(day));
    }
}
