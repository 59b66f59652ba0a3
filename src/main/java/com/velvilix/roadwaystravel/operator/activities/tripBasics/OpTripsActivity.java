/*
 * Runs the operator's home screen: a startup request fetches the operators for this device, one of
 * them is chosen automatically or through a searchable dialog, and that operator's trips for a
 * date are fetched by POST and listed with from/to route filters. Shared state links the steps:
 * initTrips sets selectedOp and operatorsList, which getTrips needs; calendarTemp holds the trip
 * date that the pickers and day buttons move; tripsList holds the last loaded trips that the
 * filter and returned results work on. The navigation drawer forwards selectedOp to other operator
 * screens and shows items by the operator's admin flag and roles. Side flows handle a
 * push-notification dialog, uploading a pending offline-bookings file, a one-shot offline trip
 * load for today, and a settings dialog that stores checkbox, notification and date-format choices
 * in SharedPreferences.
 */
package com.velvilix.roadwaystravel.operator.activities.tripBasics;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.activities.BookBusTicket;
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.DTOs.OperatorDTO;
import com.velvilix.roadwaystravel.operator.activities.CancelReportActivity;
import com.velvilix.roadwaystravel.operator.activities.NotificationsActivity;
import com.velvilix.roadwaystravel.operator.activities.ReviewListActivity;
import com.velvilix.roadwaystravel.operator.activities.SummaryReportActivity;
import com.velvilix.roadwaystravel.operator.activities.startup.RegistrationActivity;
import com.velvilix.roadwaystravel.operator.activities.templateSetting.AddImageActivity;
import com.velvilix.roadwaystravel.operator.activities.templateSetting.TemplateSetupActivity;
import com.velvilix.roadwaystravel.operator.activities.userSetting.RoleSettingActivity;
import com.velvilix.roadwaystravel.operator.activities.userSetting.UsersActivity;
import com.velvilix.roadwaystravel.operator.adapter.FCMChalaniAdapter;
import com.velvilix.roadwaystravel.operator.adapter.offlineAdapters.OfflineTripsAdapter;
import com.velvilix.roadwaystravel.operator.adapter.tripBasicsAdapters.OpTripAdapter;
import com.velvilix.roadwaystravel.operator.adapter.tripBasicsAdapters.OperatorsAdapter;
import com.velvilix.roadwaystravel.operator.enums.RoleEnum;
import com.velvilix.roadwaystravel.operator.listeners.OperatorSelectedListener;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.velvilix.roadwaystravel.utilities.DateUtils;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.hornet.dateconverter.DateConverter;
import com.hornet.dateconverter.Model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpTripsActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, OperatorSelectedListener {
    /**
     * Holds this activity so anonymous listeners can pass it as Context, as the navigation
     * listener and as the operator-selection callback.
     */
    private OpTripsActivity activity;

    private TextView dateTextView;
    /**
     * calendar is taken once at creation and is only used as the lower bound for the English
     * picker's year check; calendarTemp is the date of the trips on screen and is what the
     * pickers, the previous/next buttons and getTrips read and change.
     */
    private Calendar calendar, calendarTemp;

    private SharedPreferences preferences;
    /**
     * Shared editor that tripResponse and the settings save button reassign;
     * checkAndSaveSettingData writes through whatever editor was set last, so it relies on the
     * save button having just assigned it.
     */
    private SharedPreferences.Editor editor;
    private Gson gson;
    /**
     * Formats dates as yyyy-MM-dd, used both for the trip request's date field and as input to the
     * English date label.
     */
    private SimpleDateFormat df;
    private LayoutInflater inflater;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private RequestQueue requestQueue;

    private ActionBarDrawerToggle toggle;

    private SwipeRefreshLayout refresh;
    private RecyclerView rVOpTrips;
    private OpTripAdapter tripAdapter;

    /**
     * Trips from the last successful response, in server order; the route filter, the offline
     * dialog and onActivityResult all index into this list.
     */
    private List<OpTripDto> tripsList;
    private LinearLayout lLOperators, lLTripsFilter;
    private Spinner spinnerTripTo, spinnerTripFrom;

    private AlertDialog.Builder builder;
    private androidx.appcompat.app.AlertDialog progressDialog;

    /**
     * isTripLoaded gates the toolbar settings icon until populateList has run; backCount arms the
     * double-back exit; forOffline makes the next getTrips ask for today and show the result in
     * the offline dialog instead of the list.
     */
    private boolean isTripLoaded, backCount, forOffline;
    /**
     * Holds only the currently chosen operator once initTrips runs; while it is null getTrips
     * refuses to load and asks for an operator instead.
     */
    private List<OperatorDTO.OperatorsBean> operatorsList;
    private AlertDialog operatorDialog;
    private OperatorsAdapter operatorsAdapter;

    /**
     * Operator chosen automatically or from the dialog; menuAction refuses to open other screens
     * while it is null, and the refresh gesture uses it to decide between reloading trips and
     * repeating startup.
     */
    private OperatorDTO.OperatorsBean selectedOp;
    private LinearLayout lLSetNewNotTime, lLNotTimeParent, lLSavedNotTime, lLNotSetting, lLPassengerInfo;
    private ImageView iVSettingDate, iVSettingNotification, iVSettingInfo;
    private RadioGroup radioGroupDate;
    /**
     * Each counter is 0 while its settings section is collapsed and 1 while expanded; the section
     * click handlers toggle between the two values.
     */
    private int dateSettingCount, notificationSettingCount, passengerInfoSettingCount;
    private Switch on_off_switch;
    private RadioButton radioButtonEnglish, radioButtonNepali;
    private Button buttonChangeNotTIme;
    private TextView textViewSavedNotTime;
    private CheckBox checkboxRemarks,
            checkboxPickupPoint,
            checkboxAgentName,
            checkboxTicketNumber,
            checkboxOtherDetails,
            checkboxPassengerName,
            checkboxPassengerPhoneNum,
            checkboxSkipDetail;

    /**
     * English picker callback: a picked year before the year at creation is rejected with a toast,
     * while any date in the current year or later, including an earlier day of the current year,
     * is stored in calendarTemp and loaded.
     */
    private DatePickerDialog.OnDateSetListener englishDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (year < calendar.get(Calendar.YEAR))
                Toast.makeText(getApplicationContext(), "Selected Date is invalid", Toast.LENGTH_SHORT).show();
            else {
                // DatePicker months are zero-based, as Calendar.set takes them.
                calendarTemp.set(year, month, day);
                getTrips();
            }
        }
    };

    /**
     * Nepali picker callback: converts the picked Nepali date to an English date, stores it in
     * calendarTemp and loads trips for it.
     */
    private com.hornet.dateconverter.DatePicker.DatePickerDialog.OnDateSetListener nepaliDateListener = new com.hornet.dateconverter.DatePicker.DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(com.hornet.dateconverter.DatePicker.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            // The picker's month is shifted up by one before being handed to the converter; the
            // converted English month is then passed to Calendar.set without adjustment.
            monthOfYear += 1;
            System.out.println(year + "-" + monthOfYear + "-" + dayOfMonth);
            Model engDate = new DateConverter().getEnglishDate(year, monthOfYear, dayOfMonth);
            calendarTemp.set(engDate.getYear(), engDate.getMonth(), engDate.getDay());
            getTrips();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews creates the calendars, preferences, request queue and refresh
        // view that getStartup uses, and initToolbar binds navigationView, which the startup
        // response writes into.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operator_trips);
        activity = this;
        initViews();
        initToolbar();
        getStartup();
        fcmHandler();

    }

    private void initViews() {
        calendar = Calendar.getInstance();
        calendarTemp = Calendar.getInstance();
        isTripLoaded = false;
        backCount = false;
        forOffline = false;
        refresh = findViewById(R.id.refresh);
        rVOpTrips = findViewById(R.id.rVOpTrips);
        lLOperators = findViewById(R.id.lLOperators);
        lLTripsFilter = findViewById(R.id.lLTripsFilter);
        spinnerTripTo = findViewById(R.id.spinnerTripTo);
        spinnerTripFrom = findViewById(R.id.spinnerTripFrom);
        gson = new Gson();
        df = new SimpleDateFormat("yyyy-MM-dd");
        inflater = LayoutInflater.from(activity);
        preferences = AppUtils.getPreferences(activity);
        requestQueue = Volley.newRequestQueue(activity);
        progressDialog = AppUtils.progressDialog(activity, "Please wait..");
        // Pull-to-refresh reloads trips for the chosen operator, or repeats the startup request
        // when no operator has been chosen yet, for example while the multi-operator picker is
        // still waiting.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (selectedOp != null)
                    initTrips(selectedOp);
                else
                    getStartup();
            }
        });

    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        dateTextView = findViewById(R.id.date_textview);
        setSupportActionBar(toolbar);
        dateTextView.setOnClickListener(this);
        findViewById(R.id.imageViewSetting).setOnClickListener(this);
        findViewById(R.id.image_button_next).setOnClickListener(this);
        findViewById(R.id.image_button_previous).setOnClickListener(this);

        drawerLayout = findViewById(R.id.drawerLayoutHome);
        // Ties the toolbar's drawer button to drawerLayout; syncState sets the button icon to
        // match the drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.navMenu);
        // Drawer item taps go to onNavigationItemSelected below.
        navigationView.setNavigationItemSelectedListener(activity);

    }

    /**
     * Runs only when the launching intent carries hasFCM true; one inflated layout holds three
     * sections, and fcmTitle decides which one is shown and filled from the JSON in fcmMessage.
     */
    private void fcmHandler() {
        if (getIntent().getBooleanExtra("hasFCM", false)) {
            View fcmView = LayoutInflater.from(activity).inflate(R.layout.layout_fcm_ticket_isseue, null);

            LinearLayout lLSetBusNo, lLTicketIssued, lLChalaniReport;
            lLSetBusNo = fcmView.findViewById(R.id.lLSetBusNo);
            lLTicketIssued = fcmView.findViewById(R.id.lLTicketIssued);
            lLChalaniReport = fcmView.findViewById(R.id.lLChalaniReport);

            String fcmTitle, dialogTitle = "", tripID = "";
            int opID = -1;
            fcmTitle = getIntent().getStringExtra("fcmTitle");
            switch (fcmTitle) {
                // Bus-number reminder: besides filling the labels it keeps operatorId and id,
                // which the "Set Bus Number" button later passes to BusNumberSetupActivity.
                case "Add Bus No Remainder":
                    lLSetBusNo.setVisibility(View.VISIBLE);
                    lLTicketIssued.setVisibility(View.GONE);
                    lLChalaniReport.setVisibility(View.GONE);
                    try {
                        JSONObject busNoObject = new JSONObject(getIntent().getStringExtra("fcmMessage"));
                        opID = busNoObject.getInt("operatorId");
                        tripID = busNoObject.getString("id");
                        ((TextView) fcmView.findViewById(R.id.tVBusName)).setText(busNoObject.getString("busName"));
                        ((TextView) fcmView.findViewById(R.id.tVBusRoute)).setText(busNoObject.getString("journey"));
                        ((TextView) fcmView.findViewById(R.id.tVBusDate)).setText(busNoObject.getString("journeydate"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    dialogTitle = "Bus Number Reminder";
                    break;

                case "Ticket Issuance Alert":
                    lLSetBusNo.setVisibility(View.GONE);
                    lLChalaniReport.setVisibility(View.GONE);
                    lLTicketIssued.setVisibility(View.VISIBLE);
                    try {
                        JSONObject busNoObject = new JSONObject(getIntent().getStringExtra("fcmMessage"));
                        ((TextView) fcmView.findViewById(R.id.tVBus)).setText(busNoObject.getString("bus"));
                        ((TextView) fcmView.findViewById(R.id.tVRoute)).setText(busNoObject.getString("journey"));
                        ((TextView) fcmView.findViewById(R.id.tVDate)).setText(busNoObject.getString("journeydate"));
                        ((TextView) fcmView.findViewById(R.id.tVPaxName)).setText(busNoObject.getString("name"));
                        ((TextView) fcmView.findViewById(R.id.tVContact)).setText(busNoObject.getString("phone"));
                        ((TextView) fcmView.findViewById(R.id.tVSeats)).setText(busNoObject.getString("seats"));
                        ((TextView) fcmView.findViewById(R.id.tVBoardPoint)).setText(busNoObject.getString("pickuppoint"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialogTitle = "Ticket Issued Alert";
                    break;

                case "Chalani Report":
                    lLSetBusNo.setVisibility(View.GONE);
                    lLTicketIssued.setVisibility(View.GONE);
                    lLChalaniReport.setVisibility(View.VISIBLE);
                    dialogTitle = "Chalani Report";
                    try {
                        JSONObject chalaniSummaryObject = new JSONObject(getIntent().getStringExtra("fcmMessage"));
                        ((TextView) fcmView.findViewById(R.id.tVChalaniBus)).setText(chalaniSummaryObject.getString("busName"));
                        ((TextView) fcmView.findViewById(R.id.tVChalaniBusNo)).setText(chalaniSummaryObject.getString("busNumber"));
                        RecyclerView rVChalaniSummary = fcmView.findViewById(R.id.rVChalaniSummary);
                        rVChalaniSummary.setLayoutManager(new LinearLayoutManager(activity));
                        // Each element of chalaniDetail becomes a row through FCMChalaniAdapter.
                        rVChalaniSummary.setAdapter(new FCMChalaniAdapter(activity, chalaniSummaryObject.getJSONArray("chalaniDetail")));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
            ((TextView) fcmView.findViewById(R.id.tVFCMTitle)).setText(dialogTitle);

            AlertDialog.Builder ticketAlert = new AlertDialog.Builder(activity);
            // Not cancelable, so only the dialog's buttons close it.
            ticketAlert.setCancelable(false);
            ticketAlert.setView(fcmView);

            // Only the bus-number reminder gets a positive button; the other alerts get just
            // "Close".
            if (fcmTitle.equals("Add Bus No Remainder")) {
                // Copies into new locals because the anonymous listener below can only capture
                // effectively final variables, and tripID and opID are reassigned above.
                String finalTripID = tripID;
                int finalOpID = opID;
                ticketAlert.setPositiveButton("Set Bus Number", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, BusNumberSetupActivity.class);
                        intent.putExtra("tripDetail", finalTripID);
                        intent.putExtra("operatorId", finalOpID);
                        // On API 16 and above the new screen opens with the custom enter and exit
                        // animations; below that it opens plainly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            Bundle bundle = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.anim1, R.anim.anim2).toBundle();
                            startActivity(intent, bundle);
                        } else
                            startActivity(intent);

                    }
                });
            }

            ticketAlert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            ticketAlert.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_textview:
                // With no dateSetting saved, or with the value "Nepali", the Nepali picker opens;
                // any other saved value opens the English picker preset to calendarTemp.
                if (preferences.contains("dateSetting"))
                    if (preferences.getString("dateSetting", "").equals("Nepali"))
                        nepaliCalender();
                    else
                        new DatePickerDialog(activity, englishDateListener, calendarTemp.get(Calendar.YEAR), calendarTemp.get(Calendar.MONTH), calendarTemp.get(Calendar.DAY_OF_MONTH)).show();
                else
                    nepaliCalender();
                break;

            case R.id.image_button_previous:
                // Calendar.add rolls across month and year borders, so stepping back from the
                // first day of a month lands on the last day of the previous month before trips
                // are reloaded.
                calendarTemp.add(Calendar.DAY_OF_MONTH, -1);
                getTrips();
                break;

            case R.id.image_button_next:
                calendarTemp.add(Calendar.DAY_OF_MONTH, 1);
                getTrips();
                break;

            case R.id.imageViewSetting:
                // isTripLoaded only becomes true in populateList, so the icon stays blocked until
                // a trip list has been shown once.
                if (isTripLoaded)
                    settingDialog();
                else
                    Toast.makeText(activity, "Settings can be accessed after trips are loaded!", Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Most items go through menuAction, which needs a chosen operator; goOffline goes through
        // the storage-permission check, and setting opens the settings dialog with no operator
        // check.
        switch (menuItem.getItemId()) {
            case R.id.templateSetting:
                menuAction(new Intent(activity, TemplateSetupActivity.class));
                break;

            case R.id.customerReview:
                menuAction(new Intent(activity, ReviewListActivity.class));
                break;

            case R.id.goOffline:
                checkPermission();
                break;

            case R.id.notification:
                menuAction(new Intent(activity, NotificationsActivity.class));
                break;

            case R.id.cancelReport:
                menuAction(new Intent(activity, CancelReportActivity.class));
                break;

            case R.id.staffDutyRoster:
                // The roster screen gets the operator extra here and menuAction puts the same
                // extra again before starting it.
                Intent intent = new Intent(activity, StaffDutyRosterActivity.class);
                intent.putExtra("operatorDTO", selectedOp);
                menuAction(intent);
                break;

            case R.id.setting:
                settingDialog();
                drawerLayout.closeDrawers();
                break;

            case R.id.userSetting:
                menuAction(new Intent(activity, UsersActivity.class));
                break;

            case R.id.summaryReport:
                menuAction(new Intent(activity, SummaryReportActivity.class));
                break;

            case R.id.roleSetting:
                menuAction(new Intent(activity, RoleSettingActivity.class));
                break;

            case R.id.tripImage:
                menuAction(new Intent(activity, AddImageActivity.class));
                break;
        }
        // Returning false leaves the tapped item unhighlighted in the drawer.
        return false;
    }

    private void checkPermission() {
        // From API 23 storage access is a runtime permission and must be requested; on older
        // versions it is granted at install, so offline mode starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is the one onRequestPermissionsResult matches.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else
                initOffline();
        } else
            initOffline();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // An empty grantResults array means the request was interrupted, which is treated the
            // same as a denial.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                initOffline();
            else {
                androidx.appcompat.app.AlertDialog.Builder alertBox = AppUtils.getAlertBox(activity, "Info!", "Please allow required permissions to use Offline Mode");
                alertBox.setCancelable(false);
                alertBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Pressing OK asks for the permission again, so offline mode starts only
                        // once it is granted.
                        checkPermission();
                    }
                });
                alertBox.show();
            }
        }
    }


    /**
     * Sets forOffline just for the next getTrips call; getTrips clears it again after tripResponse
     * has captured it.
     */
    private void initOffline() {
        drawerLayout.closeDrawers();
        forOffline = true;
        getTrips();
    }

    /**
     * Every screen opened here receives the selected operator as operatorDTO and is started for
     * result with request code 5; without an operator only an info alert appears. The drawer is
     * closed in both cases.
     */
    private void menuAction(Intent intent) {
        if (selectedOp != null) {
            intent.putExtra("operatorDTO", selectedOp);
            startActivityAnim(intent);
        } else
            AppUtils.showAlertBox(activity, "Info!", "Please select an operator to Continue");

        drawerLayout.closeDrawers();
    }

    private void nepaliCalender() {
        com.hornet.dateconverter.DatePicker.DatePickerDialog datePickerDialog = com.hornet.dateconverter.DatePicker.DatePickerDialog.newInstance(nepaliDateListener);
        DateConverter dateConverter = new DateConverter();
        Calendar calendar = Calendar.getInstance();
        // The picker's latest selectable date is two months after today, converted to a Nepali
        // date.
        calendar.add(Calendar.MONTH, 2);
        datePickerDialog.setVersion(com.hornet.dateconverter.DatePicker.DatePickerDialog.Version.VERSION_1);
        datePickerDialog.setMaxDate(dateConverter.getNepaliDate(calendar));
        datePickerDialog.show(getSupportFragmentManager(), "");
    }

    /*
     * API for loading the Operators and it's profile Data
     * */

    private void getStartup() {
        refresh.setRefreshing(true);
        String opId = "190";
        System.out.println("opId::: " + opId);
        // The startup URL is the base path, the device id and a fixed 0 path segment.
        String url = APIs.getStartup + AppUtils.getDeviceId(activity) + "/" + 0;
        // Success goes to startupResponse; any network failure goes to the shared error listener,
        // which also stops the refresh spinner.
        APIRequest request = new APIRequest(Request.Method.GET, url, startupResponse(), activityErrorResponse());
        AppUtils.customizeRequest(request);
        requestQueue.add(request);
    }

    private Response.Listener<JSONObject> startupResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: " + response);
                OperatorDTO dto = gson.fromJson(response.toString(), OperatorDTO.class);
                // Status 1 is success; the header then shows dto.getUser() and the operator list
                // decides what happens next.
                if (dto.getStatus() == 1) {
                    View header = navigationView.getHeaderView(0);
                    ((TextView) header.findViewById(R.id.tVOpName)).setText(dto.getUser());
                    if (dto.getOperators().size() > 0) {
                        // A single operator is selected at once and the picker row is hidden, so
                        // trips load without user input.
                        if (dto.getOperators().size() == 1) {
                            lLOperators.setVisibility(View.GONE);
                            selectedOp = dto.getOperators().get(0);
                            initTrips(selectedOp);
                        } else {
                            List<OperatorDTO.OperatorsBean> opList = dto.getOperators();
                            System.out.println("operatorSize:::: " + opList.size());

                            // Operators 190 and 273 get the operator picker; a list with neither
                            // selects its last operator.
                            boolean hasPicker = false;
                            // Trace: ids [5, 190, 7] show the picker at index 1 and set hasPicker,
                            // so index 2 selects nothing; ids [5, 7] reach the last index with no
                            // picker and select 7. With the picker shown no operator is selected
                            // here, and trips wait for onOperatorSelected.
                            for (int i = 0; i < opList.size(); i++) {
                                int opId = dto.getOperators().get(i).getId();
                                if (opId == 190 || opId == 273) {
                                    System.out.println("opId:::: " + opId);
                                    System.out.println("if:::::");
                                    // This inner search always matches, since index i itself
                                    // qualifies, and its break leaves only the inner loop; the
                                    // outer loop keeps running.
                                    for (int j = 0; j < opList.size(); j++) {
                                        int opId1 = dto.getOperators().get(j).getId();
                                        if (opId1 == 273 || opId1 == 190) {
                                            System.out.println("opId1:::: " + opId1);
                                            System.out.println("ifNext:::::");
                                            lLOperators.setVisibility(View.VISIBLE);
                                            hasPicker = true;
                                            lLOperators.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    populateOperatorsDialog(dto);
                                                }
                                            });
                                            break;
                                        }
                                    }
                                } else {
                                    System.out.println("gradle::: 190");
                                    System.out.println("else::::::");
                                    if (i == opList.size() - 1 && !hasPicker) {
                                        lLOperators.setVisibility(View.GONE);
                                        selectedOp = dto.getOperators().get(i);
                                        System.out.println("oPId::: " + dto.getOperators().get(i).getId());
                                        initTrips(selectedOp);
                                        break;
                                    }
                                }
                            }
                        }

                        // Checked after every successful startup that has operators, including
                        // each startup repeated by pull-to-refresh.
                        checkOfflineFileExists();
                        refresh.setRefreshing(false);
                    } else {
                        refresh.setRefreshing(false);
                        AppUtils.showAlertBox(activity, "Info!", "No Operators found");
                    }
                } else {
                    // Sub-codes 1 and 2 offer only a way to registration and finish this screen;
                    // any other error code shows the server message and stays here.
                    if (dto.getErrorSubCode() == 1 || dto.getErrorSubCode() == 2) {
                        androidx.appcompat.app.AlertDialog.Builder alertBox = AppUtils.getAlertBox(activity, "Error!", dto.getMessage());
                        alertBox.setCancelable(false);
                        alertBox.setPositiveButton("Go To Registration", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivityAnim(new Intent(activity, RegistrationActivity.class));
                                finish();
                            }
                        });
                        alertBox.show();
                    } else
                        AppUtils.showAlertBox(activity, "Error!", dto.getMessage());
                    refresh.setRefreshing(false);
                }
            }
        };
    }

    /*
     * Offline Data-Sync
     * */
    private void checkOfflineFileExists() {
        // Pending offline bookings live in a fixed file inside a folder at the root of external
        // storage; the folder is created if missing.
        File dir = new File(Environment.getExternalStorageDirectory() + "/Dhaulagiri/");
        if (!dir.exists()) {
            if (!dir.mkdirs())
                dir.mkdirs();
        }

        File file = new File(dir, "dhauligiri-offline");
        // If the file exists, a non-cancelable prompt blocks the screen until the user chooses to
        // sync.
        if (file.exists()) {
            androidx.appcompat.app.AlertDialog.Builder alertBox = AppUtils.getAlertBox(activity, "Offline Data-Sync Pending", "You have offline bookings pending to be synced with server. \nPlease Upload them first and continue");
            alertBox.setCancelable(false);
            alertBox.setPositiveButton("Sync Offline Bookings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StringBuilder text = new StringBuilder();
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(file));
                        String line;
                        // The whole file is read line by line into one string, each line ending in
                        // a newline, and that string is sent as the upload body.
                        while ((line = br.readLine()) != null) {
                            text.append(line);
                            text.append('\n');
                        }

                        br.close();
                        // The file goes along so the success callback can delete it; on a read
                        // error it is kept and an alert asks to retry later.
                        uploadOfflineData(text.toString(), file);

                    } catch (IOException e) {
                        e.printStackTrace();
                        AppUtils.showAlertBox(activity, "Error!", "Error while reading file, please try again later");
                    }
                    dialog.dismiss();
                }
            });

            alertBox.show();
        }
    }

    /**
     * Needs a connection; the body must parse as one JSON object, otherwise the JSONException is
     * printed and no request is queued.
     */
    private void uploadOfflineData(String data, File file) {
        if (AppUtils.isConnectionAvailable(activity)) {
            progressDialog.show();
            try {
                APIRequest request = new APIRequest(Request.Method.POST, APIs.offlineUpload, new JSONObject(data), offlineUploadResponse(file), activityErrorResponse());
                AppUtils.customizeRequest(request);
                requestQueue.add(request);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            AppUtils.showInternetDialog(activity);
    }

    private Response.Listener<JSONObject> offlineUploadResponse(final File file) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                System.out.println("response:: " + response);
                try {
                    // Only status "success" deletes the file, so any other reply keeps it and the
                    // sync prompt returns on the next startup.
                    if (response.getString("status").equals("success")) {
                        file.delete();
                        AppUtils.showAlertBox(activity, "Success!", "Offline bookings successfully synced");
                    } else
                        AppUtils.showAlertBox(activity, "Error!", response.getString("message"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.JSONExceptionDialog(activity);

                }

            }
        };
    }

    /*
     * Operators Dialog
     * */

    private void populateOperatorsDialog(OperatorDTO dto) {
        // A new adapter over the full operator list is built on every open, with this activity as
        // its selection callback, which leads to onOperatorSelected.
        View operatorsView = inflater.inflate(R.layout.layout_select_operators, null);
        operatorSearchListener(operatorsView.findViewById(R.id.eTSearchOperator));

        RecyclerView operatorList = operatorsView.findViewById(R.id.rVOperators);
        operatorList.setLayoutManager(new LinearLayoutManager(activity));
        operatorsAdapter = new OperatorsAdapter(activity, dto.getOperators(), activity);
        operatorList.setAdapter(operatorsAdapter);

        builder = new AlertDialog.Builder(activity).setView(operatorsView);
        operatorDialog = builder.create();
        operatorDialog.show();
    }

    private void operatorSearchListener(final EditText eTSearch) {
        eTSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke hands the full search text to the adapter's filter.
                if (operatorsAdapter != null)
                    operatorsAdapter.getFilter().filter(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onOperatorSelected(OperatorDTO.OperatorsBean operatorBean, boolean b) {
        selectedOp = operatorBean;
        ((TextView) findViewById(R.id.tVSelectedOP)).setText(operatorBean.getName());
        initTrips(operatorBean);
        operatorDialog.dismiss();
    }

    /**
     * Shows the operator's name in the drawer header, saves its role list as JSON under roleArray
     * and its SMS flag, then loads trips and adjusts the menu; both preference writes happen
     * before getTrips and renderAsPerRole run.
     */
    private void initTrips(OperatorDTO.OperatorsBean op) {
        View header = navigationView.getHeaderView(0);
        ((TextView) header.findViewById(R.id.tVHeaderOpName)).setText(op.getName());
        // Replacing the list rather than adding to it keeps getTrips asking for one operator at a
        // time.
        operatorsList = new ArrayList<>();
        operatorsList.add(op);
        SharedPreferences.Editor editor = preferences.edit();
        String roleArray = gson.toJson(op.getRole());
        editor.putString("roleArray", roleArray).apply();
        editor.putBoolean("smsAuthorization", op.isSmsAuthorization()).apply();
        getTrips();
        renderAsPerRole(op);
    }

    /**
     * Admins always see user, role and summary items but never goOffline; other users never see
     * user or role settings, and see summary and goOffline only when the matching role exists.
     */
    private void renderAsPerRole(OperatorDTO.OperatorsBean op) {
        Menu menu = navigationView.getMenu();
        MenuItem goOffline = menu.findItem(R.id.goOffline);
        MenuItem userSetting = menu.findItem(R.id.userSetting);
        MenuItem roleSetting = menu.findItem(R.id.roleSetting);
        MenuItem summaryReport = menu.findItem(R.id.summaryReport);


        if (op.isAdmin()) {
            userSetting.setVisible(true);
            summaryReport.setVisible(true);
            roleSetting.setVisible(true);
        } else {
            userSetting.setVisible(false);
            roleSetting.setVisible(false);

            if (AppUtils.checkRoleExists(activity, RoleEnum.SUMMARY_REPORT.getRoleVal()))
                summaryReport.setVisible(true);
            else
                summaryReport.setVisible(false);
        }

        // For example a non-admin with the offline ticketing role sees goOffline, while an admin
        // with the same role does not.
        if (AppUtils.checkRoleExists(activity, RoleEnum.OFFLINE_TICKETING.getRoleVal())) {
            if (op.isAdmin())
                goOffline.setVisible(false);
            else
                goOffline.setVisible(true);

        } else
            goOffline.setVisible(false);
    }

    /*
     * Trips Body
     * */
    public void getTrips() {
        // A null operatorsList means initTrips has not run, so no request is made.
        if (operatorsList == null)
            AppUtils.showAlertBox(activity, "Info!", "Please select an operator to Continue");
        else if (AppUtils.isConnectionAvailable(activity)) {
            // The date label is refreshed from calendarTemp first, even in offline mode where the
            // request itself asks for today.
            dateForTrip();
            JSONObject tripObject = new JSONObject();
            try {
                // Offline loads always use today's date, whatever date calendarTemp holds.
                if (forOffline)
                    tripObject.put("date", df.format(Calendar.getInstance().getTime()));
                else
                    tripObject.put("date", df.format(calendarTemp.getTime()));


                tripObject.put("mobileSrlNo", AppUtils.getDeviceId(activity));
                // operatorsList is only assigned in initTrips; before an operator has been chosen,
                // getTrips only asks for one. The server receives the chosen id as a one-element
                // JSON array.
                List<Integer> idList = new ArrayList<>();
                for (int i = 0; i < operatorsList.size(); i++)
                    idList.add(operatorsList.get(i).getId());

                // Gson turns the id list into text such as [190], which is parsed into the
                // JSONArray sent as idList.
                JSONArray jsonArray = new JSONArray(gson.toJson(idList));
                tripObject.put("idList", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSONException while building the body is only printed, and the request is still
            // sent with whatever fields were put.
            refresh.setRefreshing(true);
            APIRequest request = new APIRequest(Request.Method.POST, APIs.getTripsOp, tripObject, tripResponse(), activityErrorResponse());
            AppUtils.customizeRequest(request);
            requestQueue.add(request);
        } else
            AppUtils.showInternetDialog(activity);
        // Offline mode holds for this one load only; its reply reads the value captured by
        // tripResponse.
        forOffline = false;
    }

    /**
     * Uses the same rule as the date picker: no saved setting or "Nepali" gives a Nepali label,
     * anything else an English one.
     */
    private void dateForTrip() {
        if (preferences.contains("dateSetting")) {
            if (preferences.getString("dateSetting", "").equals("Nepali"))
                nepaliDateAction();
            else
                dateTextView.setText(setEnglishDateFormat(df.format(calendarTemp.getTime())));
        } else
            nepaliDateAction();
    }

    private void nepaliDateAction() {

        DateConverter dateConverter = new DateConverter();
        Model nepaliDate = dateConverter.getNepaliDate(calendarTemp);
        // The label reads day, Nepali month name, year; DateUtils.getNepaliMonth receives the
        // converter's month plus one.
        String nepDate = nepaliDate.getDay() + " " + DateUtils.getNepaliMonth(nepaliDate.getMonth() + 1) + " " + nepaliDate.getYear();
        dateTextView.setText(nepDate);
    }

    private Response.Listener<JSONObject> tripResponse() {
        // tripResponse() is called while getTrips builds the request, which is before getTrips
        // clears forOffline, so an offline load keeps offline true here even though the field is
        // reset by the time the reply comes.
        final boolean offline = forOffline;
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:: " + response);
                try {
                    editor = preferences.edit();

                    // On "success" tripsList is rebuilt from scratch: each trip object is turned
                    // back into JSON text and mapped onto OpTripDto by Gson.
                    if (response.getString("status").equals("success")) {
                        JSONArray trips = response.getJSONArray("trips");
                        tripsList = new ArrayList<>();
                        for (int i = 0; i < trips.length(); i++) {
                            String tripDetail = trips.getJSONObject(i).toString();
                            OpTripDto tripDto = gson.fromJson(tripDetail, OpTripDto.class);
                            tripsList.add(tripDto);
                        }

                        // Offline loads open the trip dialog; normal loads rebuild the list,
                        // filters and adapter. An empty result shows an info alert and leaves the
                        // RecyclerView's current adapter untouched.
                        if (tripsList.size() > 0) {
                            if (offline)
                                populateTripsDialog();
                            else
                                populateList();
                        } else {
                            AppUtils.showAlertBox(activity, "Info!", "No trips found");
                            refresh.setRefreshing(false);
                        }

                        // The agent name is stored only after the trips have been shown, so a
                        // reply missing "agent" ends in the JSON error dialog with the trips
                        // already on screen.
                        editor.putString("agentName", response.getString("agent")).apply();

                    } else {
                        refresh.setRefreshing(false);
                        String message = response.getString("message");
                        // Code 3 means the account details changed: OK marks the user logged out
                        // and opens registration; other codes show the server message.
                        if (response.getInt("code") == 3) {
                            androidx.appcompat.app.AlertDialog.Builder alertBox = AppUtils.getAlertBox(activity, "Error!", "Your account detail has been changed. Please register again.");
                            alertBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    editor.putBoolean("loggedIn", false).apply();
                                    startActivityAnim(new Intent(activity, RegistrationActivity.class));

                                }
                            });
                            alertBox.show();

                        } else
                            AppUtils.showAlertBox(activity, "Error!", message);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    refresh.setRefreshing(false);
                    AppUtils.JSONExceptionDialog(activity);
                }
            }
        };
    }

    /**
     * Lists the offline-load trips through OfflineTripsAdapter; the dialog's single button,
     * labelled Cancel, only dismisses it.
     */
    private void populateTripsDialog() {
        View tripsView = LayoutInflater.from(activity).inflate(R.layout.layout_offline_trips, null);
        RecyclerView tripsList = tripsView.findViewById(R.id.rVOfflineTrips);
        tripsList.setLayoutManager(new LinearLayoutManager(activity));
        tripsList.setAdapter(new OfflineTripsAdapter(activity, this.tripsList));

        AlertDialog.Builder alertBox = new AlertDialog.Builder(activity);
        alertBox.setView(tripsView);
        alertBox.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertBox.show();
    }

    /**
     * One listener serves the startup, trips and upload requests alike.
     */
    private Response.ErrorListener activityErrorResponse() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Every failed request stops the refresh spinner, closes the upload's progress
                // dialog and shows AppUtils' message for the error.
                refresh.setRefreshing(false);
                progressDialog.dismiss();
                AppUtils.showAlertBox(activity, "Error!", AppUtils.errorListener(error));
            }
        };
    }

    /**
     * Parses a yyyy-MM-dd string and returns the day, month abbreviation and year cut from the
     * long pattern: substring(5, 16) skips the five characters of the weekday and comma-space. A
     * two-digit day gives exactly "dd MMM yyyy"; a one-digit day gives "d MMM yyyy" plus the
     * trailing space. A string that fails to parse returns an empty string.
     */
    public String setEnglishDateFormat(String date) {
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat output = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
        String crtTripDate = "";
        try {
            Date oneWayTripDate = input.parse(date);                 // parse input
            crtTripDate = output.format(oneWayTripDate).substring(5, 16);    // format output
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return crtTripDate;
    }

    /**
     * Builds a fresh adapter from tripsList with calendarTemp and the selected operator, rebuilds
     * the route spinners, which resets any filter, and marks trips as loaded so the settings icon
     * works.
     */
    public void populateList() {

        rVOpTrips.setLayoutManager(new LinearLayoutManager(activity));
        tripAdapter = new OpTripAdapter(activity, tripsList, calendarTemp, selectedOp);
        rVOpTrips.setAdapter(tripAdapter);
        setupRouteFilter();
        isTripLoaded = true;
        refresh.setRefreshing(false);
        Toast.makeText(activity, "Trips Successfully Loaded!", Toast.LENGTH_SHORT).show();

    }

    /**
     * Each route is split at its first hyphen into a from and a to place, so every route must
     * contain one; "A-B - C" gives from "A" and to "B - C". Index 0 of each spinner is a "Select"
     * placeholder, followed by unique places in first-seen order.
     */
    private void setupRouteFilter() {

        List<String> tripFrom = new ArrayList<>();
        List<String> tripTo = new ArrayList<>();

        tripFrom.add("Select From");
        tripTo.add("Select To");

        for (int i = 0; i < tripsList.size(); i++) {
            String route = tripsList.get(i).getRoute();
            int hyphen = route.indexOf('-');
            String divTo = route.substring(hyphen + 1).trim();
            String divFrom = route.substring(0, hyphen).trim();

            boolean isAvailableForFrom = true;
            boolean isAvailableForTo = true;

            // Linear duplicate checks keep each place once in each spinner.
            for (int j = 0; j < tripFrom.size(); j++) {
                if (tripFrom.get(j).equals(divFrom)) {
                    isAvailableForFrom = false;
                    break;
                }
            }

            for (int k = 0; k < tripTo.size(); k++) {
                if (tripTo.get(k).equals(divTo)) {
                    isAvailableForTo = false;
                    break;
                }
            }

            if (isAvailableForTo)
                tripTo.add(divTo);

            if (isAvailableForFrom)
                tripFrom.add(divFrom);

        }

        ArrayAdapter<String> dataAdapterFromSpinner = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, tripFrom);
        ArrayAdapter<String> dataAdapterToSpinner = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, tripTo);

        dataAdapterFromSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapterToSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerTripFrom.setAdapter(dataAdapterFromSpinner);
        spinnerTripTo.setAdapter(dataAdapterToSpinner);

        lLTripsFilter.setVisibility(View.VISIBLE);
        // Both spinners share one kind of listener, which always reads the current selection of
        // both spinners, so changing either one applies the combined filter.
        spinnerTripTo.setOnItemSelectedListener(routeFilterListener());
        spinnerTripFrom.setOnItemSelectedListener(routeFilterListener());

    }

    private AdapterView.OnItemSelectedListener routeFilterListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Any selection starting with "Select" counts as no choice for that side.
                String selectedFrom = spinnerTripFrom.getSelectedItem().toString();
                String selectedTo = spinnerTripTo.getSelectedItem().toString();
                boolean showAll = false;
                List<OpTripDto> toReload = new ArrayList<>();
                // Both sides unset shows every trip. Only "to" set keeps trips ending there, only
                // "from" set keeps trips starting there, and both set keeps trips matching both;
                // for example from "A" with no "to" keeps "A - B" and "A - C".
                if (selectedFrom.startsWith("Select") && selectedTo.startsWith("Select"))
                    showAll = true;

                if (showAll)
                    toReload = tripsList;
                else {
                    for (int i = 0; i < tripsList.size(); i++) {
                        OpTripDto tripDto = tripsList.get(i);
                        String route = tripDto.getRoute();
                        int hyphen = route.indexOf('-');
                        String from = route.substring(0, hyphen).trim();
                        String to = route.substring(hyphen + 1).trim();
                        if (selectedFrom.startsWith("Select") && !selectedTo.startsWith("Select")) {
                            if (selectedTo.equals(to))
                                toReload.add(tripDto);
                        } else if (!selectedFrom.startsWith("Select") && selectedTo.startsWith("Select")) {
                            if (selectedFrom.equals(from))
                                toReload.add(tripDto);
                        } else if (selectedTo.equals(to) && selectedFrom.equals(from))
                            toReload.add(tripDto);
                    }
                }
                // Only the adapter's displayed list changes; tripsList keeps every trip, so
                // clearing the filter brings all trips back.
                tripAdapter.reloadList(toReload);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 5 comes from startActivityAnim; when the returned screen sets update, the
        // trip at opSelectedTrip is replaced by the returned toChange trip and the list is
        // rebuilt, which also resets the route filters.
        if ((requestCode == 5) && (resultCode == RESULT_OK)) {
            if (data.getBooleanExtra("update", false)) {
                int position = data.getIntExtra("opSelectedTrip", 0);
                tripsList.set(position, data.getParcelableExtra("toChange"));
                populateList();

            }
        }
    }

    /**
     * Each call inflates a new settings view and rebinds the widget fields to it through
     * settingDialogInit, so those fields always point at the most recent dialog.
     */
    public void settingDialog() {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(activity);
        View settingView = inflater.inflate(R.layout.layout_setting, null);
        alertBox.setView(settingView);
        alertBox.setCancelable(false);
        final AlertDialog alertDialogSetting = alertBox.create();
        // Must run before the checkbox loading below, because checkAndSelectSavedData works on the
        // fields bound here.
        settingDialogInit(settingView);
        checkAndSelectSavedData(checkboxRemarks, "remarks");
        checkAndSelectSavedData(checkboxPickupPoint, "pickUpPoint");
        checkAndSelectSavedData(checkboxAgentName, "checkAgentName");
        checkAndSelectSavedData(checkboxTicketNumber, "ticketNumber");
        checkAndSelectSavedData(checkboxOtherDetails, "otherDetails");
        checkAndSelectSavedData(checkboxPassengerName, "passengerName");
        checkAndSelectSavedData(checkboxPassengerPhoneNum, "passengerPhoneNum");
        checkAndSelectSavedData(checkboxSkipDetail, "skipPassengerDetails");
        alertDialogSetting.show();
        settingView.findViewById(R.id.imageViewClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogSetting.dismiss();
            }
        });

        settingView.findViewById(R.id.tVSwitchToCus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to the customer side opens BookBusTicket and finishes this screen.
                alertDialogSetting.dismiss();
                startActivity(new Intent(activity, BookBusTicket.class));
                finish();

            }
        });


        settingView.findViewById(R.id.rLSettingDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View settingDate) {
                // dateSettingCount remembers whether the date section is expanded. It is a field, so
                // its state carries over to the next time the dialog opens.
                if (dateSettingCount == 0) {
                    settingDate.setBackgroundColor(getResources().getColor(R.color.normal_state_black));
                    iVSettingDate.setRotation(180);
                    radioGroupDate.setVisibility(View.VISIBLE);
                    // Opening the date section preselects the saved format, with Nepali as the
                    // default when nothing is saved.
                    if (preferences.contains("dateSetting")) {
                        if (preferences.getString("dateSetting", "").equals("Nepali"))
                            radioButtonNepali.setChecked(true);
                        else
                            radioButtonEnglish.setChecked(true);
                    } else
                        radioButtonNepali.setChecked(true);
                    dateSettingCount++;
                } else if (dateSettingCount == 1) {
                    settingDate.setBackgroundColor(getResources().getColor(R.color.white));
                    iVSettingDate.setRotation(0);
                    radioGroupDate.setVisibility(View.GONE);
                    dateSettingCount--;
                }
            }
        });

        settingView.findViewById(R.id.rLSettingNotification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View settingNotification) {

                if (notificationSettingCount == 0) {
                    iVSettingNotification.setRotation(180);
                    settingNotification.setBackgroundColor(getResources().getColor(R.color.normal_state_black));
                    checkSavedNotifyStatus();
                    on_off_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Turning the switch on shows the time setter when no time is saved,
                            // or the saved time otherwise; turning it off hides the whole time
                            // area.
                            if (isChecked) {
                                if (preferences.getString("savedNotTime", "").equals("")) {
                                    lLNotTimeParent.setVisibility(View.VISIBLE);
                                    lLSetNewNotTime.setVisibility(View.VISIBLE);
                                    lLSavedNotTime.setVisibility(View.GONE);
                                } else
                                    showSavedNotifyTime();
                            } else
                                lLNotTimeParent.setVisibility(View.GONE);
                        }
                    });
                    lLNotSetting.setVisibility(View.VISIBLE);
                    notificationSettingCount++;
                } else if (notificationSettingCount == 1) {
                    settingNotification.setBackgroundColor(getResources().getColor(R.color.white));
                    iVSettingNotification.setRotation(0);
                    lLNotSetting.setVisibility(View.GONE);
                    notificationSettingCount--;
                }
            }
        });

        settingView.findViewById(R.id.rLSettingPassengerInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passengerInfoSettingCount == 0) {
                    iVSettingInfo.setRotation(180);
                    view.setBackgroundColor(getResources().getColor(R.color.normal_state_black));
                    lLPassengerInfo.setVisibility(View.VISIBLE);
                    passengerInfoSettingCount++;
                } else if (passengerInfoSettingCount == 1) {
                    view.setBackgroundColor(getResources().getColor(R.color.white));
                    iVSettingInfo.setRotation(0);
                    lLPassengerInfo.setVisibility(View.GONE);
                    passengerInfoSettingCount--;
                }
            }
        });

        settingView.findViewById(R.id.buttonSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // opPassengerInfo is reset to false first and set back to true by
                // checkAndSaveSettingData if any checkbox is ticked, so it ends up reflecting
                // whether at least one passenger-info option is on.
                editor = preferences.edit();
                editor.putBoolean("opPassengerInfo", false).apply();

                checkAndSaveSettingData(checkboxRemarks, "remarks");
                checkAndSaveSettingData(checkboxPickupPoint, "pickUpPoint");
                checkAndSaveSettingData(checkboxAgentName, "checkAgentName");
                checkAndSaveSettingData(checkboxTicketNumber, "ticketNumber");
                checkAndSaveSettingData(checkboxOtherDetails, "otherDetails");
                checkAndSaveSettingData(checkboxPassengerName, "passengerName");
                checkAndSaveSettingData(checkboxPassengerPhoneNum, "passengerPhoneNum");
                checkAndSaveSettingData(checkboxSkipDetail, "skipPassengerDetails");


                // The saved value is the chosen radio button's label text; only the exact text
                // "Nepali" selects the Nepali calendar elsewhere, so any other label means
                // English.
                RadioButton activeButton = radioButtonNepali.isChecked() ? radioButtonNepali : radioButtonEnglish;
                String dateNep = activeButton.getText().toString();
                editor.putString("dateSetting", dateNep).apply();
                // The toolbar date label is redrawn at once in the newly chosen format.
                dateForTrip();
                Toast.makeText(activity, "Settings Saved", Toast.LENGTH_SHORT).show();
                alertDialogSetting.dismiss();
            }
        });

    }

    /**
     * Only the key's presence counts: a stored value of false would still tick the box.
     */
    public void checkAndSelectSavedData(CheckBox checkBox, String data) {
        if (preferences.contains(data)) {
            checkBox.setChecked(true);
        }
    }

    /**
     * Sets the switch and the time area from the saved notifyEnabled flag; showSavedNotifyTime
     * handles the enabled case.
     */
    public void checkSavedNotifyStatus() {
        if (preferences.getBoolean("notifyEnabled", false)) {
            showSavedNotifyTime();
        } else {
            on_off_switch.setChecked(false);
            lLNotTimeParent.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the saved notification time with the switch on; its change button swaps the saved-time
     * row for the row that sets a new time.
     */
    public void showSavedNotifyTime() {
        on_off_switch.setChecked(true);
        textViewSavedNotTime.setText(preferences.getString("savedNotTime", ""));
        lLSavedNotTime.setVisibility(View.VISIBLE);
        lLNotTimeParent.setVisibility(View.VISIBLE);

        buttonChangeNotTIme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lLSavedNotTime.setVisibility(View.GONE);
                lLSetNewNotTime.setVisibility(View.VISIBLE);
            }
        });
    }

    public void settingDialogInit(View settingView) {
        lLNotSetting = settingView.findViewById(R.id.lLNotSetting);
        iVSettingInfo = settingView.findViewById(R.id.iVSettingInfo);
        on_off_switch = settingView.findViewById(R.id.on_off_switch);
        iVSettingDate = settingView.findViewById(R.id.iVSettingDate);
        radioGroupDate = settingView.findViewById(R.id.radioGroupDate);
        lLSavedNotTime = settingView.findViewById(R.id.lLSavedNotTime);
        lLNotTimeParent = settingView.findViewById(R.id.lLNotTimeParent);
        lLPassengerInfo = settingView.findViewById(R.id.lLPassengerInfo);
        lLSetNewNotTime = settingView.findViewById(R.id.lLSetNewNotTime);
        radioButtonNepali = settingView.findViewById(R.id.radioButtonNepali);
        radioButtonEnglish = settingView.findViewById(R.id.radioButtonEnglish);
        buttonChangeNotTIme = settingView.findViewById(R.id.buttonChangeNotTIme);
        textViewSavedNotTime = settingView.findViewById(R.id.textViewSavedNotTime);
        iVSettingNotification = settingView.findViewById(R.id.iVSettingNotification);

        checkboxRemarks = settingView.findViewById(R.id.checkboxRemarks);
        checkboxAgentName = settingView.findViewById(R.id.checkboxAgentName);
        checkboxPickupPoint = settingView.findViewById(R.id.checkboxPickupPoint);
        checkboxOtherDetails = settingView.findViewById(R.id.checkboxOtherDetails);
        checkboxTicketNumber = settingView.findViewById(R.id.checkboxTicketNumber);
        checkboxPassengerName = settingView.findViewById(R.id.checkboxPassengerName);
        checkboxPassengerPhoneNum = settingView.findViewById(R.id.checkboxPassengerPhoneNum);
        checkboxSkipDetail = settingView.findViewById(R.id.checkboxSkipDetail);
    }


    /**
     * A ticked box adds its key with value true if it is missing and sets opPassengerInfo; an
     * unticked box removes its key, so saved keys match the ticked boxes one for one.
     */
    public void checkAndSaveSettingData(CheckBox checkBox, String key) {
        if (checkBox.isChecked()) {
            if (!preferences.contains(key))
                editor.putBoolean(key, true).apply();
            editor.putBoolean("opPassengerInfo", true).apply();
        } else if (preferences.contains(key))
            editor.remove(key).apply();
    }

    /**
     * Every screen started this way uses request code 5, which onActivityResult listens for, with
     * the custom animations on API 16 and above.
     */
    private void startActivityAnim(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle bundle = ActivityOptions.makeCustomAnimation(activity, R.anim.anim1, R.anim.anim2).toBundle();
            startActivityForResult(intent, 5, bundle);
        } else
            startActivityForResult(intent, 5);
    }

    @Override
    public void onBackPressed() {
        // The first back press only arms backCount and shows a toast; once set it stays true for
        // the life of this activity, so every later back press exits.
        if (backCount)
            super.onBackPressed();
        else {
            backCount = true;
            Toast.makeText(activity, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button goes through the same double-press back handling.
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

}
