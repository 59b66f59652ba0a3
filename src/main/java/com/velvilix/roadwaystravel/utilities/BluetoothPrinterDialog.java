/*
 * Builds a dialog listing paired Bluetooth devices and shows it from the constructor. Picking a
 * device dismisses the dialog and sends all lines to it on a worker thread. The header and info
 * lines are copied at construction, so later changes to the caller's lists do not reach the
 * printout. Without Bluetooth permission, or with no paired devices, the dialog shows only a
 * message and Cancel. The result of a print is reported by a toast posted back to the main thread.
 */
package com.velvilix.roadwaystravel.utilities;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Shows itself with the paired Bluetooth devices and prints the ticket's lines, header first, on
 * the one chosen over an RFCOMM (serial port profile) socket.
 */
public class BluetoothPrinterDialog extends AlertDialog {
    /**
     * The service UUID that the RFCOMM socket looks up on the chosen device.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Header lines come first, then info lines, one per printed line.
     */
    private final List<String> lines = new ArrayList<>();

    public BluetoothPrinterDialog(Context context, List<String> header, List<String> info) {
        super(context);
        lines.addAll(header);
        lines.addAll(info);
        setTitle("Select Printer");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final List<BluetoothDevice> devices = new ArrayList<>();
        // Below API 31 the Bluetooth permissions are granted at install. From 31 on,
        // BLUETOOTH_CONNECT must be granted at runtime before bonded devices or their names can be
        // read.
        boolean allowed = Build.VERSION.SDK_INT < 31 || context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        // Devices are gathered only when access is granted and an enabled adapter exists.
        // Otherwise the list stays empty and one of the messages below is shown.
        if (allowed && adapter != null && adapter.isEnabled())
            devices.addAll(adapter.getBondedDevices());
        if (!allowed) {
            // Android 12 and later ask the user for Bluetooth access first.
            if (context instanceof Activity)
                ((Activity) context).requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 2);
            setMessage("Allow Bluetooth access, then print the ticket again.");
        } else if (devices.isEmpty())
            setMessage("No paired printer found. Turn Bluetooth on and pair the printer first.");
        else {
            List<String> names = new ArrayList<>();
            for (BluetoothDevice device : devices)
                names.add(device.getName() + "\n" + device.getAddress());
            ListView listView = new ListView(context);
            listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Names were built in the same order as devices, so the tapped position
                    // indexes the matching device.
                    print(devices.get(position));
                }
            });
            setView(listView);
        }
        // Cancel has no listener; it only dismisses the dialog.
        setButton(BUTTON_NEGATIVE, "Cancel", (OnClickListener) null);
        // Constructing the dialog is enough to show it; callers need not call show().
        show();
    }

    private void print(final BluetoothDevice device) {
        // Dismissed before printing starts, so a second tap cannot start another print.
        dismiss();
        final StringBuilder text = new StringBuilder();
        for (String line : lines)
            text.append(line).append('\n');
        // Three extra newlines follow the last line of text.
        text.append("\n\n\n");
        // Connecting and writing block, so they run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message = "Ticket sent to " + device.getName();
                // Try-with-resources closes the socket whether the write succeeds or throws.
                try (BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT)) {
                    socket.connect();
                    OutputStream out = socket.getOutputStream();
                    // The text is sent as UTF-8, so each non-ASCII character goes out as more than
                    // one byte.
                    out.write(text.toString().getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    message = "Could not print: " + e.getMessage();
                }
                final String result = message;
                // The toast is posted to the main looper because this worker thread has none of
                // its own.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), result, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }
}
