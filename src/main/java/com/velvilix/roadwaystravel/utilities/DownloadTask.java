/*
 * Downloads one file over HTTP into the public Downloads folder. The constructor toasts at once
 * and starts a thread that runs download(). Download() copies the response to a file named from
 * the URL's last path segment, then posts a result toast back to the main thread.
 */
package com.velvilix.roadwaystravel.utilities;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a ticket PDF into the device's Downloads folder. The constructor starts the download
 * on a background thread; a toast tells where the file went, or that it failed.
 */
public class DownloadTask {
    private final Context context;
    private final String url;

    public DownloadTask(Context context, String url) {
        this.context = context;
        this.url = url;
        // Toast needs a Looper on the calling thread, so construct this on the main thread.
        Toast.makeText(context, "Downloading ticket...", Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network and file work stays off the main thread.
                download();
            }
        }).start();
    }

    private void download() {
        String message;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // getResponseCode opens the connection. Any status other than 200 is turned into an
            // IOException and ends in the failure toast.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("Server answered " + connection.getResponseCode());
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The result of mkdirs is ignored; a folder that already exists is fine.
            dir.mkdirs();
            // For example, a URL ending in "/ticket/pdf/123" saves "ticket-123.pdf". Downloading
            // the same id again overwrites that file.
            File file = new File(dir, "ticket-" + url.substring(url.lastIndexOf('/') + 1) + ".pdf");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8 KiB chunks until read returns -1 at end of stream. Both streams
                // close when the block ends.
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
            }
            message = "Ticket saved to " + file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            // Every I/O failure, including a bad status, gets this same message.
            message = "Ticket download failed, please try again later";
        }
        final String result = message;
        // Posted to the main looper so the toast is shown from the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            }
        });
    }
}
