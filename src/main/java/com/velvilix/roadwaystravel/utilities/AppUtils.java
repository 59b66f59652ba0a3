/*
 * Holds stateless helpers shared by the screens. They cover the preferences file, dialogs and
 * alert boxes, Volley request settings and error messages, network checks, role lookups, date
 * comparison and mobile-number checks. Role checks read the "roleArray" string from the same
 * private preferences file that getPreferences opens. The dialog helpers build AlertDialogs and
 * mostly show them at once, except progressDialog and getAlertBox, which return them for the
 * caller to show.
 */
package com.velvilix.roadwaystravel.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.velvilix.roadwaystravel.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class AppUtils {

    /**
     * Every caller gets the same private file, so all keys share one namespace.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("roadwaysTravel", Context.MODE_PRIVATE);
    }

    /**
     * The dialog is created but not shown. It cannot be cancelled by back or outside taps, so the
     * caller must dismiss it. The padding values are in pixels, not dp.
     */
    public static AlertDialog progressDialog(Context context, String message) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setPadding(32, 0, 0, 0);
        layout.addView(textView);
        return new AlertDialog.Builder(context).setCancelable(false).setView(layout).create();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Every request made through this gets a single 30-second attempt and bypasses Volley's cache.
     */
    public static void customizeRequest(Request<?> request) {
        request.setRetryPolicy(retryPolicy());
        request.setShouldCache(false);
    }

    public static RetryPolicy retryPolicy() {
        // Zero retries, so the backoff multiplier never comes into play.
        return new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which is treated as
        // offline.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showInternetDialog(Context context) {
        showAlertBox(context, "No Internet!", "Please check your internet connection and try again.");
    }

    public static AlertDialog.Builder getAlertBox(Context context, String title, String message) {
        // The builder is returned unshown so the caller can add its own buttons.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
    }

    public static void showAlertBox(Context context, String title, String message) {
        getAlertBox(context, title, message).setPositiveButton("OK", null).show();
    }

    public static void showErrorTitleBox(Context context, String message) {
        showAlertBox(context, "Error!", message);
    }

    public static void showErrorDialog(Context context, VolleyError error) {
        showAlertBox(context, "Error!", errorListener(error));
    }

    /**
     * The message shown to the user for a failed request.
     */
    public static String errorListener(VolleyError error) {
        // The order of tests matters. NoConnectionError is a subclass of NetworkError in Volley,
        // so it must be tested before NetworkError or it would get the generic network message.
        if (error instanceof TimeoutError)
            return "The server took too long to respond. Please try again.";
        else if (error instanceof NoConnectionError)
            return "Could not reach the server. Please check your connection and try again.";
        else if (error instanceof AuthFailureError)
            return "Authentication failed. Please register this device again.";
        else if (error instanceof ServerError)
            return "The server could not handle the request. Please try again later.";
        else if (error instanceof NetworkError)
            return "A network error occurred. Please try again.";
        else if (error instanceof ParseError)
            return "The server's reply could not be read.";
        // Any other kind of failure, including a plain VolleyError, falls through to this message.
        return "Something went wrong. Please try again.";
    }

    public static void JSONExceptionDialog(Context context) {
        showAlertBox(context, "Error!", "The server's reply could not be read.");
    }

    /**
     * Whether the chosen operator's roles, saved as the JSON array "roleArray", hold the role.
     */
    public static boolean checkRoleExists(Context context, int roleVal) {
        try {
            // With nothing saved, the default "[]" makes the answer false. Malformed JSON or a
            // non-numeric entry throws, is caught, and also yields false. For example, a saved
            // "[1,3]" with roleVal 3 returns true.
            JSONArray roles = new JSONArray(getPreferences(context).getString("roleArray", "[]"));
            for (int i = 0; i < roles.length(); i++)
                if (roles.getInt(i) == roleVal)
                    return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Whether the calendar's day is before today. The time of day does not count.
     */
    public static boolean isPreviousDate(Calendar calendar) {
        Calendar today = Calendar.getInstance();
        // Years are compared first because day-of-year restarts each year. For example, 31
        // December of last year has DAY_OF_YEAR 365, larger than today's 10, yet it still counts
        // as before today. Today itself returns false.
        if (calendar.get(Calendar.YEAR) != today.get(Calendar.YEAR))
            return calendar.get(Calendar.YEAR) < today.get(Calendar.YEAR);
        return calendar.get(Calendar.DAY_OF_YEAR) < today.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A confirm view with a title, a message, btnOK and btnCancel; btnCancel shows only when
     * showCancel is true.
     */
    public static View getConfirmDialogView(Context context, String title, String message, boolean showCancel) {
        // Inflated with no parent, so the caller places the view, for example into a dialog, and
        // wires btnOK itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_confirm_dialog, null);
        ((TextView) view.findViewById(R.id.tVConfirmTitle)).setText(title);
        ((TextView) view.findViewById(R.id.tVConfirmMessage)).setText(message);
        view.findViewById(R.id.btnCancel).setVisibility(showCancel ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * A Nepali mobile number: ten digits starting with 96, 97 or 98.
     */
    public static boolean isMobileNumberValid(String number) {
        // matches requires the whole string to fit. For example, "9812345678" passes, while
        // "+9779812345678" and "981234567" fail.
        return number.matches("9[678]\\d{8}");
    }
}
