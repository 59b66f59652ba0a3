/*
 * Gives every test a common harness. Each test gets its own StubServer on port 8089, built from
 * stubs/server/data.json before the test and stopped after it. The helpers drive the app through
 * AppStart's statics, and each action that may send a request is followed by settle. activity, set
 * by launch, and tickets, set by ticketRow, are the shared state that later helpers read. Dialog
 * helpers always act on the latest dialog Robolectric recorded, shown or not.
 */
package com.velvilix.roadwaystravel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.OpTripsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.List;

import backend.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The shared helper: a fresh stand-in server for each test, and the app started and used as a
 * person would, through AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected OpTripsActivity activity;
    protected ListView tickets;

    @Before
    public void startServer() throws IOException {
        // This uses the same port as AppStart.main, so tests cannot run while another process
        // holds it; the constructor would throw BindException.
        server = new StubServer(8089, Paths.get("stubs/server/data.json"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected OpTripsActivity launch(String device, Bundle extras) {
        // The cast assumes the launcher activity is OpTripsActivity. Any other launcher would
        // cause a ClassCastException here.
        activity = (OpTripsActivity) AppStart.launch(device, extras);
        AppStart.settle();
        return activity;
    }

    protected OpTripsActivity launch(String device) {
        return launch(device, null);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        AppStart.settle();
    }

    protected void clickInDialog(String text) {
        AppStart.click(dialogView(), text);
        AppStart.settle();
    }

    protected View dialogView() {
        // This fails with a NullPointerException if no dialog has been shown yet. A dialog that
        // was already dismissed is still returned.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    protected List<String> dialogTexts() {
        return AppStart.texts(dialogView());
    }

    protected List<String> texts(int id) {
        return AppStart.texts(activity.findViewById(id));
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String header(int id) {
        return text(((NavigationView) activity.findViewById(R.id.navMenu)).getHeaderView(0), id);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Intent started() {
        // Each call takes the next started intent off the shadow's queue, so a second call returns
        // the intent after it, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected void clickRow(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so
        // position must be a row currently on screen.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppStart.settle();
    }

    protected void chooseOperator(int position) {
        click(R.id.lLOperators);
        // The operator list lives in the dialog that the lLOperators click opens, so it is looked
        // up after that click has settled.
        clickRow(dialogView().findViewById(R.id.rVOperators), position);
    }

    protected void navigate(int itemId) {
        ((NavigationView) activity.findViewById(R.id.navMenu)).getMenu().performIdentifierAction(itemId, 0);
        AppStart.settle();
    }

    /** Opens the tickets of trip row tripRow and returns ticket row ticketRow. */
    protected View ticketRow(int tripRow, int ticketRow) {
        clickRow(activity.findViewById(R.id.rVOpTrips), tripRow);
        // The ticket list is the first child of the dialog's androidx.appcompat custom panel. It
        // is kept in tickets so later tests can rebuild rows from its adapter.
        tickets = (ListView) ((ViewGroup) dialogView().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // getView with a null convertView builds a fresh, detached row, so it shows the adapter's
        // data as it is at this moment.
        return tickets.getAdapter().getView(ticketRow, null, tickets);
    }

    /** Opens the menu of a ticket of today's first trip and clicks its entry. */
    protected void ticketMenu(int ticketRow, String entry) {
        // Tapping the row's iVSeat opens the menu dialog. settle runs first so that clickInDialog
        // finds the entry in that dialog.
        ticketRow(0, ticketRow).findViewById(R.id.iVSeat).performClick();
        AppStart.settle();
        clickInDialog(entry);
    }
}
