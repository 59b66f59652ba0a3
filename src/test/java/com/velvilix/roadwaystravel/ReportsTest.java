/*
 * Checks the menu of a ticket row in a trip: which entries it shows, and what Edit Details, Change
 * Seats, Download PDF, Print Ticket and Send SMS do against the server. Each test launches as
 * dev-single and opens a row through ticketRow or ticketMenu. It then reads the resulting dialog,
 * started intent, saved file or Bluetooth output. Preferences and server data are changed just
 * before the step they should affect.
 */
package com.velvilix.roadwaystravel;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.NoConnectionError;
import com.google.android.material.textfield.TextInputLayout;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.UpdateSeatsActivity;
import com.velvilix.roadwaystravel.utilities.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportsTest extends AppTestBase {

    private Object icon(View row) {
        // Two loads of the same drawable resource share one constant state, so comparing constant
        // states tells which icon the row shows.
        return ((ImageView) row.findViewById(R.id.iVSeat)).getDrawable().getConstantState();
    }

    private void passengerInfoOn() {
        // These three preference flags are set through AppUtils.getPreferences. apply writes to
        // storage in the background but updates the in-memory values at once.
        AppUtils.getPreferences(activity).edit().putBoolean("opPassengerInfo", true).putBoolean("checkAgentName", true).putBoolean("pickUpPoint", true).apply();
    }

    private void type(int id, String text) {
        ((EditText) dialogView().findViewById(id)).setText(text);
    }

    private CharSequence error(View form, int id) {
        // Validation errors are set on the TextInputLayout that wraps each field, not on the
        // EditText inside it.
        return ((TextInputLayout) form.findViewById(id)).getError();
    }

    @Test
    public void rowsShowTheTicketAndOnlyTodaysNonESewaTicketsOpenTheMenu() {
        launch("dev-single");
        View row = ticketRow(0, 0);
        assertEquals(List.of("TK5001", "Bikash Rai - 9841000001", "A1", "1200", "Kalanki", "Counter 1", "2082-Baisakh-1", "Window seat"), AppStart.texts(row));
        assertEquals(activity.getDrawable(R.drawable.setting).getConstantState(), icon(row));
        row.findViewById(R.id.iVSeat).performClick();
        assertTrue(dialogTexts().contains("Download PDF"));
        // Row 2 of the same trip is expected to open a menu without Download PDF.
        ticketRow(0, 2).findViewById(R.id.iVSeat).performClick();
        assertFalse(dialogTexts().contains("Download PDF"));
        // The previous button moves to another day. There, row 0 shows the report_seat icon and
        // its menu lacks Download PDF.
        click(R.id.image_button_previous);
        row = ticketRow(0, 0);
        assertEquals(activity.getDrawable(R.drawable.report_seat).getConstantState(), icon(row));
        row.findViewById(R.id.iVSeat).performClick();
        assertFalse(dialogTexts().contains("Download PDF"));
    }

    @Test
    public void editEntriesShowOnlyWithTheEditChalaniRole() {
        launch("dev-single");
        ticketRow(0, 0).findViewById(R.id.iVSeat).performClick();
        assertEquals(List.of("Edit Details", "Change Seats", "Download PDF", "Print Ticket", "Send SMS"), dialogTexts());
        // Removing operator 190's first role and launching again removes Edit Details and Change
        // Seats from the menu.
        server.find("operators", "id", "190").getAsJsonArray("role").remove(0);
        launch("dev-single");
        ticketRow(0, 0).findViewById(R.id.iVSeat).performClick();
        assertEquals(List.of("Download PDF", "Print Ticket", "Send SMS"), dialogTexts());
    }

    @Test
    public void editDetailsNeedsAnOptionOffersAnEmptyFormOrShowsTheError() {
        launch("dev-single");
        ticketMenu(0, "Edit Details");
        assertTrue(dialogTexts().contains("Detail Setting"));
        passengerInfoOn();
        // With passenger info turned on, row 1 first shows a No Details To Edit message. After OK,
        // the form opens with only the agent name filled.
        ticketMenu(1, "Edit Details");
        assertTrue(dialogTexts().contains("No Details To Edit!"));
        clickInDialog("OK");
        assertEquals(List.of("", "Hari Sharma", ""), List.of(text(dialogView(), R.id.eTPassengerName), text(dialogView(), R.id.eTAgentName), text(dialogView(), R.id.eTPickUpPoint)));
        server.stop();
        ticketMenu(0, "Edit Details");
        // The expected text comes from AppUtils.errorListener for a NoConnectionError, so it
        // matches what the app shows when the server is unreachable.
        assertTrue(dialogTexts().contains(AppUtils.errorListener(new NoConnectionError())));
    }

    @Test
    public void editDetailsValidatesPostsAndUpdatesTheRow() {
        launch("dev-single");
        passengerInfoOn();
        ticketMenu(0, "Edit Details");
        View form = dialogView();
        assertEquals(List.of("Counter 1", "Kalanki", "Bikash Rai", "Window seat"), List.of(text(form, R.id.eTAgentName), text(form, R.id.eTPickUpPoint), text(form, R.id.eTPassengerName), text(form, R.id.eTRemarks)));
        // An empty name, an empty pick-up point and a five-digit phone number should give three
        // field errors at once.
        type(R.id.eTPassengerName, "");
        type(R.id.eTPickUpPoint, "");
        type(R.id.eTPassPhoneNum, "12345");
        clickInDialog("Continue");
        assertEquals(List.of("required!", "Not a valid mobile number!", "required!"), List.of(error(form, R.id.iLName), error(form, R.id.iLPhone), error(form, R.id.iLPickUp)));
        type(R.id.eTPassengerName, "Asha Gurung");
        type(R.id.eTPassPhoneNum, "9812345678");
        type(R.id.eTPickUpPoint, "Balaju");
        type(R.id.eTRemarks, "Paid at counter");
        type(R.id.eTAgentName, "Counter 2");
        clickInDialog("Continue");
        clickInDialog("OK");
        // The row is rebuilt from the adapter to see the update. The pick-up column still shows
        // the old value, while the form on the next edit shows the new one.
        assertEquals(List.of("TK5001", "Asha Gurung - 9812345678", "A1", "1200", "Kalanki", "Counter 2", "2082-Baisakh-1", "Paid at counter"), AppStart.texts(tickets.getAdapter().getView(0, null, tickets)));
        ticketMenu(0, "Edit Details");
        form = dialogView();
        assertEquals(List.of("Balaju", "Asha Gurung", "9812345678", "Paid at counter"), List.of(text(form, R.id.eTPickUpPoint), text(form, R.id.eTPassengerName), text(form, R.id.eTPassPhoneNum), text(form, R.id.eTRemarks)));
    }

    @Test
    public void changeSeatsOpensTheSeatsScreenWithTheTripAndTicket() {
        launch("dev-single");
        ticketMenu(0, "Change Seats");
        // Change Seats starts UpdateSeatsActivity for a result. That screen is then built from the
        // intent to check it received the trip and the ticket.
        ShadowActivity.IntentForResult seats = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, seats.requestCode);
        assertEquals(UpdateSeatsActivity.class.getName(), seats.intent.getComponent().getClassName());
        String shown = AppStart.texts(Robolectric.buildActivity(UpdateSeatsActivity.class, seats.intent).setup().get().getWindow().getDecorView()).toString();
        assertTrue(shown.contains("Kathmandu - Pokhara") && shown.contains("Ticket TK5001, seat A1"));
    }

    @Test
    public void pdfIsDownloadedIntoTheDevicesStorage() throws IOException, InterruptedException {
        launch("dev-single");
        ticketMenu(0, "Download PDF");
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ticket-TK5001.pdf");
        // Waits for a toast starting with Ticket saved, for up to 50 rounds of a 100 ms sleep plus
        // a settle. The file is then read whether the toast appeared or not.
        for (int i = 0; i < 50 && !toast().startsWith("Ticket saved"); i++) {
            Thread.sleep(100);
            AppStart.settle();
        }
        // ISO-8859-1 maps every byte to one char, so the binary parts of the PDF read without
        // decoding errors.
        String content = Files.readString(pdf.toPath(), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF") && content.contains("(Ticket TK5001)"));
    }

    private String print(int tripRow) throws IOException {
        // Sets up the shadow Bluetooth adapter as enabled and connection-permitted, with one
        // bonded device named Printer, so the app can list it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("Printer");
        shadowOf(adapter).setBondedDevices(Set.of(printer));
        ticketRow(tripRow, 0).findViewById(R.id.iVSeat).performClick();
        AppStart.settle();
        clickInDialog("Print Ticket");
        assertTrue(dialogTexts().contains("Would you like to print a ticket?"));
        clickInDialog("OK");
        // The device entry's text is the name, a line break and the address, and find needs it to
        // match exactly.
        clickInDialog("Printer\n00:11:22:33:44:55");
        // Reads everything currently available on the shadow socket's output sink and decodes it
        // as UTF-8.
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        return new String(sink.readNBytes(sink.available()), StandardCharsets.UTF_8);
    }

    @Test
    public void printSendsTheTicketsLinesToThePairedPrinter() throws IOException {
        launch("dev-single");
        // The expected journey date is today's date, and the three trailing line breaks end the
        // printout.
        assertEquals(String.join("\n", "Kathmandu - Pokhara", "Ticket No. : TK5001", "Issued On: 2082-Baisakh-1", "================================",
                "Journey Date: " + java.time.LocalDate.now(), "Arrival Time: 6:30 AM", "Departure Time: 7:00 AM", "PickUp Point: Kalanki",
                "================================", "Bus Type: Deluxe", "Bus Num: Ba 2 Kha 1234", "================================", "Seat No.(s): A1",
                "Rate: 1200", "Total Price: 1200", "Passenger: Bikash Rai - 9841000001", "Booked By: Counter 1", "Remark: Window seat", "\n\n\n"), print(0));
    }

    @Test
    public void printLeavesTheTotalOffForMultiDetailTrips() throws IOException {
        launch("dev-single");
        String printed = print(1);
        // For trip row 1, the print goes from Rate straight to Passenger with no Total Price, and
        // ends after Booked By with no Remark line.
        assertTrue(printed.contains("Rate: 900\nPassenger: Anil Tamang - 9860000002\nBooked By: Counter 1\n\n\n\n"));
    }

    @Test
    public void smsOpensTheSmsAppWithTheServersMessageOrShowsItsError() {
        launch("dev-single");
        ticketMenu(0, "Send SMS");
        assertTrue(dialogTexts().contains("Would you like to send sms to the ticket: TK5001"));
        clickInDialog("Send SMS");
        Intent sms = started();
        // The SMS intent is ACTION_VIEW on an sms: URI holding the ticket's phone number, with the
        // message in the sms_body extra.
        assertEquals(List.of(Intent.ACTION_VIEW, "sms:9841000001"), List.of(sms.getAction(), sms.getDataString()));
        assertTrue(sms.getStringExtra("sms_body").startsWith("Dear Bikash Rai, ticket TK5001: Kathmandu - Pokhara on "));
        ticketMenu(1, "Send SMS");
        clickInDialog("Send SMS");
        // Row 1's ticket has no phone number, so a dialog reports this instead of an intent being
        // started.
        assertTrue(dialogTexts().contains("Ticket TK5002 has no contact number"));
    }
}
