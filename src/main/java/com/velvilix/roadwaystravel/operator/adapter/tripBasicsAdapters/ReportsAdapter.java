/*
 * Backs a list of booked-ticket report rows and, for a trip whose date has not passed, opens a
 * per-ticket action menu. Each row shows a ReportDTO's fields, with the issue date converted to a
 * Nepali calendar date. From the menu the user can open the seat update screen, download a PDF,
 * build lines for a Bluetooth printer, ask the server to compose an SMS, or load passenger details
 * into an edit form. The edited values are posted back and copied into the row. All requests share
 * one Volley queue, one progress dialog and one error listener, and dialogs are kept in fields so
 * that later callbacks can dismiss them.
 */
package com.velvilix.roadwaystravel.operator.adapter.tripBasicsAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.DTOs.ReportDTO;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.UpdateSeatsActivity;
import com.velvilix.roadwaystravel.operator.enums.RoleEnum;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.velvilix.roadwaystravel.utilities.BluetoothPrinterDialog;
import com.velvilix.roadwaystravel.utilities.DateUtils;
import com.velvilix.roadwaystravel.utilities.DownloadTask;
import com.google.android.material.textfield.TextInputLayout;
import com.hornet.dateconverter.DateConverter;
import com.hornet.dateconverter.Model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportsAdapter extends BaseAdapter {

    /**
     * Date of the trip shown; a null or past date turns off the per-row action menu.
     */
    private Calendar calendar;
    private Context context;
    /**
     * Trip these rows belong to; when null, rows get the plain seat icon and no click handler is
     * attached here. It also supplies most printed header lines.
     */
    private OpTripDto tripDto;
    private LayoutInflater inflater;
    /**
     * dialog is the passenger-detail form, chalaniSettingDialog and sendSMSDialog are the latest
     * menu and SMS dialogs, and progressDialog is shared by every request; response callbacks
     * dismiss them through these fields.
     */
    private AlertDialog dialog, progressDialog,chalaniSettingDialog,sendSMSDialog;
    private SharedPreferences preferences;
    private RequestQueue requestQueue;
    /**
     * Inputs of the most recent detail form; confirmDialogInit reassigns them each time a form is
     * built, so handlers read the latest dialog's views.
     */
    private EditText eTPickUp,eTRemarks,eTicketNumber,eTAgentName, eTPassengerNum, eTPassengerName;
    private TextInputLayout iLAgent, iLTicket,iLPickUp, iLRemarks , iLPhone, iLName;
    private LinearLayout lLExtraInfo;
    /**
     * Result of one Continue click: set to true first, then cleared by any visible field that
     * fails validation.
     */
    private boolean checker;
    /**
     * Trimmed copies of the form inputs, filled by getDialogEditText before validation and reused
     * to build the update request.
     */
    private String ticketNum = "", remark = "", passengerName = "", passengerNum = "", pickUp = "", agentName = "";
    /**
     * Held by reference, so calling setters on its items and then notifyDataSetChanged redraws the
     * rows from the changed objects.
     */
    private List<ReportDTO> reportDTOList;

    /**
     * Creates one Volley queue and one progress dialog per adapter; every later request and wait
     * indicator in this class goes through them.
     */
    public ReportsAdapter(Context context, List<ReportDTO> reportDTOList, OpTripDto tripDto, Calendar calendar) {
        this.context = context;
        this.tripDto = tripDto;
        this.calendar = calendar;
        this.reportDTOList = reportDTOList;
        this.inflater = LayoutInflater.from(context);
        this.preferences = AppUtils.getPreferences(context);
        this.requestQueue = Volley.newRequestQueue(context);
        this.progressDialog = AppUtils.progressDialog(context, "Please wait..");
    }

    @Override
    public int getCount() {
        return reportDTOList.size();
    }

    /**
     * getView reads rows straight from reportDTOList, so getItem and getItemId are not used for
     * binding here.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Android may pass back a recycled row, so every text field is set on each call to overwrite
     * values left from the row it showed before.
     */
    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.row_report_layout, null);
        }
        final ReportDTO report = reportDTOList.get(pos);
        TextView tVRemarks = view.findViewById(R.id.remarks);
        tVRemarks.setText(report.getRemark());
        TextView tVPrice = view.findViewById(R.id.tVPrice);
        tVPrice.setText(report.getTotalAmt());
        TextView tVBookedBy = view.findViewById(R.id.booked_by);
        tVBookedBy.setText(report.getBookedBy());
        TextView tVPassenger = view.findViewById(R.id.passenger);
        tVPassenger.setText(report.getPassenger());
        TextView tVSeat = view.findViewById(R.id.seat_number);
        tVSeat.setText(report.getSeat());
        TextView tVIssuedDate = view.findViewById(R.id.tVIssueDate);
        tVIssuedDate.setText(formatIssueDate(report.getIssuedDate()));
        TextView tVTicket = view.findViewById(R.id.ticket_number);
        tVTicket.setText(report.getTicketId());
        TextView tVPickUpPoint = view.findViewById(R.id.boarding_point);
        tVPickUpPoint.setText(report.getPickupPoint());
        ImageView iVSeat = view.findViewById(R.id.iVSeat);
        if(tripDto != null){
            boolean editChalani;
            // Editing needs a known trip date that AppUtils does not report as previous; for
            // example a null calendar or yesterday's date leaves editChalani false.
            if(calendar != null && !AppUtils.isPreviousDate(calendar)) {
                editChalani = true;
            } else {
                editChalani = false;
            }
            // The settings icon marks rows whose icon opens the action menu; other rows show the
            // plain seat icon.
            iVSeat.setImageResource(editChalani ? R.drawable.setting : R.drawable.report_seat);
            iVSeat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tickets with the eSewa flag still show the settings icon when the date
                    // allows, but tapping it does nothing.
                    if(editChalani && !report.isEsewaFlg()) {
                        showChalaniSettingDialog(report);
                    }
                }
            });
        } else {
            iVSeat.setImageResource(R.drawable.report_seat);
        }
        return view;
    }

    /**
     * Builds a menu dialog for one ticket. Both edit entries appear only when the user holds the
     * EDIT_CHALANI role, while the download, print and SMS entries stay visible. One listener
     * handles every entry by switching on the clicked view's id.
     */
    private void showChalaniSettingDialog(final ReportDTO report) {
        View view = inflater.inflate(R.layout.layout_chalani_setting, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LinearLayout lLEditSeatDetails = view.findViewById(R.id.lLEditSeatDetails);
        LinearLayout lLEditDetails = view.findViewById(R.id.lLEditDetails);
        boolean checkRoleExists = AppUtils.checkRoleExists(context, RoleEnum.EDIT_CHALANI.getRoleVal());
        lLEditSeatDetails.setVisibility(checkRoleExists ? View.VISIBLE : View.GONE);
        lLEditDetails.setVisibility(checkRoleExists ? View.VISIBLE : View.GONE);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.lLEditDetails:
                        // The current passenger record is fetched first; paxDetailResponse then
                        // decides between an empty and a prefilled form, and closes this menu once
                        // the server reports success.
                        progressDialog.show();
                        String url = APIs.passengerDetail + report.getTicketId();
                        APIRequest request = new APIRequest(Request.Method.GET, url, paxDetailResponse(report), errorListener());
                        AppUtils.customizeRequest(request);
                        requestQueue.add(request);
                        break;

                    case R.id.lLEditSeatDetails:
                        chalaniSettingDialog.dismiss();
                        // Seat changes are made in UpdateSeatsActivity, started for result with
                        // request code 101 so the hosting Activity gets the outcome; context must
                        // be an Activity, or this cast throws.
                        Intent intentSeat = new Intent(context, UpdateSeatsActivity.class);
                        intentSeat.putExtra("tripDetail", tripDto);
                        intentSeat.putExtra("reportDTO", report);
                        ((Activity)context).startActivityForResult(intentSeat, 101);
                        break;

                    case R.id.lLDownloadPDF:
                        String pdfUrl = APIs.pdfDownload + report.getTicketId();
                        // Download is handed to DownloadTask with the ticket's PDF url, and the
                        // menu closes straight away.
                        new DownloadTask(context, pdfUrl);
                        chalaniSettingDialog.dismiss();
                        break;

                    case R.id.lLPrintTicket:
                        printDialog(report);
                        chalaniSettingDialog.dismiss();
                        break;

                    case R.id.lLSendSMS:
                        // The menu stays open here; sendSMSResponse closes both it and the SMS
                        // dialog once the server returns status 1.
                        sendSmsDialog(report);
                        break;
                }
            }
        };
        lLEditDetails.setOnClickListener(clickListener);
        lLEditSeatDetails.setOnClickListener(clickListener);
        view.findViewById(R.id.lLDownloadPDF).setOnClickListener(clickListener);
        view.findViewById(R.id.lLPrintTicket).setOnClickListener(clickListener);
        view.findViewById(R.id.lLSendSMS).setOnClickListener(clickListener);
        builder.setView(view);
        // Stored in a field so the click handlers above and the response callbacks can dismiss it
        // later.
        chalaniSettingDialog = builder.create();
        chalaniSettingDialog.show();
    }

    /**
     * Confirmation step before printing: OK goes on to setupPrintData, Cancel just closes the box,
     * and tapping outside does not dismiss it.
     */
    public void printDialog(final ReportDTO reportDTO) {
        AlertDialog.Builder alertBox = AppUtils.getAlertBox(context, "Success!", "Would you like to print a ticket?");
        alertBox.setCancelable(false);
        alertBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setupPrintData(reportDTO);
            }
        });
        alertBox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alertBox.show();
    }

    /**
     * Builds the printed ticket header in printing order, drawing trip fields from tripDto and
     * ticket fields from reportDTO. tripDto is read without a null check; the menu that leads here
     * opens only when tripDto is set.
     */
    public void setupPrintData(ReportDTO reportDTO) {
        List<String> headerList = new ArrayList<>();
        headerList.add(tripDto.getRoute());
        headerList.add("Ticket No. : " + reportDTO.getTicketId());
        headerList.add("Issued On: "+formatIssueDate(reportDTO.getIssuedDate()));
        headerList.add("================================");
        headerList.add("Journey Date: "+tripDto.getDate());
        // Computed by getArrivalTime from the departure text; for example a departure of "7:15 PM"
        // prints "6:45 PM" on this line.
        headerList.add("Arrival Time: "+getArrivalTime(tripDto.getDepartureTime()));
        headerList.add("Departure Time: "+tripDto.getDepartureTime());
        headerList.add("PickUp Point: "+reportDTO.getPickupPoint());
        headerList.add("================================");
        headerList.add("Bus Type: "+tripDto.getBusType());
        headerList.add("Bus Num: "+tripDto.getBusNo());
        headerList.add("================================");
        headerList.add("Seat No.(s): "+reportDTO.getSeat());
        headerList.add("Rate: "+tripDto.getTicketPrice());
        // The total price line is left out when the trip's multiDetail value is "true" in any
        // letter case; getMultiDetail must not return null here.
        if(!tripDto.getMultiDetail().equalsIgnoreCase("true")) {
            headerList.add("Total Price: "+reportDTO.getTotalAmt());
        }
        // The passenger, booker and remark lines from getInfoList are passed on as a separate
        // list, after the header lines.
        BluetoothPrinterDialog dialog = new BluetoothPrinterDialog(context, headerList, getInfoList(reportDTO));
        dialog.setCancelable(false);
    }

    /**
     * Parses only a time of day in the "h:mm a" pattern with the default locale. Results wrap past
     * midnight, since the date part is dropped on formatting: "12:10 AM" gives "11:40 PM". Text
     * that does not match the pattern yields "".
     */
    private String getArrivalTime(String departureTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a");
        try {
            Date date = dateFormat.parse(departureTime);
            //subtract 30 mins from departure time
            long millis = date.getTime();
            long duration30mins = 1800000;
            long finalMillis = millis - duration30mins;
            Date finalDate = new Date(finalMillis);
            return dateFormat.format(finalDate);
        } catch (ParseException e) {
            e.printStackTrace();
            System.out.println("Parse exception");
        }
        return "";
    }

    /**
     * Adds a labelled line only for non-empty fields. For example, a passenger plus a booker with
     * an empty remark gives two lines. Each of the three values must be non-null, since equals is
     * called on it.
     */
    private List<String> getInfoList(ReportDTO reportDTO) {
        List<String> informations = new ArrayList<>();
        String passenger = reportDTO.getPassenger();
        String bookedBy = reportDTO.getBookedBy();
        String remark = reportDTO.getRemark();
        if(!passenger.equals("")) {
            informations.add("Passenger: " + passenger);
        }
        if(!bookedBy.equals("")) {
            informations.add("Booked By: " + bookedBy);
        }
        if(!remark.equals("")) {
            informations.add("Remark: " + remark);
        }
        return informations;
    }

    /**
     * Reuses the shared confirm-view layout from AppUtils with its OK button relabelled. Pressing
     * OK sends the request but leaves this dialog open until the response arrives.
     */
    private void sendSmsDialog(final ReportDTO reportDTO) {
        String title = "Send mTicket SMS";
        String message = "Would you like to send sms to the ticket: " + reportDTO.getTicketId();
        View mView = AppUtils.getConfirmDialogView(context, title, message, true);
        Button btnOK = mView.findViewById(R.id.btnOK);
        btnOK.setText("Send SMS");
        AlertDialog.Builder alertBox = new AlertDialog.Builder(context);
        alertBox.setView(mView);
        sendSMSDialog = alertBox.create();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.btnOK:
                        sendMTicket(reportDTO);
                        break;

                    case R.id.btnCancel:
                        // Last case of the switch, so it needs no break.
                        sendSMSDialog.dismiss();
                }
            }
        };
        btnOK.setOnClickListener(clickListener);
        mView.findViewById(R.id.btnCancel).setOnClickListener(clickListener);
        sendSMSDialog.show();
    }

    /**
     * Unlike the two other requests, this one sets AppUtils.retryPolicy directly instead of going
     * through AppUtils.customizeRequest.
     */
    private void sendMTicket(ReportDTO reportDTO) {
        progressDialog.show();
        String url = APIs.sendSMS + reportDTO.getTicketId();
        APIRequest request = new APIRequest(Request.Method.GET, url, sendSMSResponse(), errorListener());
        request.setRetryPolicy(AppUtils.retryPolicy());
        requestQueue.add(request);
    }

    /**
     * Status 1 means the server has composed the message. The code opens the device's SMS app
     * through ACTION_VIEW on an "sms" URI for contactNo, with msgBody prefilled, and the user
     * still sends it. Any other status shows the server's message. A missing key only logs the
     * JSONException, so the progress dialog closes and nothing else is shown.
     */
    private Response.Listener<JSONObject> sendSMSResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                System.out.println("response:: " + response);
                try {
                    if(response.getInt("status") == 1) {
                        sendSMSDialog.dismiss();
                        chalaniSettingDialog.dismiss();
                        String msgBody = response.getString("msgBody");
                        String contactNo = response.getString("contactNo");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", contactNo, null));
                        intent.putExtra("sms_body", msgBody);
                        context.startActivity(intent);
                    } else {
                        String message = response.getString("message");
                        AppUtils.showErrorTitleBox(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Success here is the string "success", unlike the integer status of the SMS call.
     * detailStatus 1 means no details were entered at booking, so the user is asked first and then
     * given an empty form. 2 opens the form filled from this response. Other values are only
     * logged.
     */
    private Response.Listener<JSONObject> paxDetailResponse(final ReportDTO reportDTO) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                System.out.println("response:: " + response);
                try {
                    if (response.getString("status").equals("success")) {
                        chalaniSettingDialog.dismiss();
                        int status = response.getInt("detailStatus");
                        System.out.println("status:: " + status);
                        if(status == 1){
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("No Details To Edit!");
                            builder.setMessage("No details were input while booking.\n\nWould you like to add details to this trip?");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    addDetailsDialog(null, reportDTO);
                                }
                            });
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.show();
                        } else if(status == 2) {
                            addDetailsDialog(response, reportDTO) ;
                        } else{
                            System.out.println("inputType 2");
                        }
                    } else{
                        String message = response.getString("message");
                        AppUtils.showErrorTitleBox(context, message);
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * The form is shown only when the "opPassengerInfo" preference is on; otherwise the user is
     * told to enable detail fields in Trip Settings. A null response gives an empty form.
     */
    private void addDetailsDialog(JSONObject response, ReportDTO reportDTO){
        if(preferences.getBoolean("opPassengerInfo", false)){
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View confirmBox = confirmDialogInit();
            checkAndRenderActionType(confirmBox, response);
            dialogButtonsAction(confirmBox, reportDTO);
            builder.setView(confirmBox);
            dialog = builder.create();
            dialog.show();
        }else {
            AppUtils.showAlertBox(context, "Detail Setting", "You have not selected any detail option from Trip Settings.\n\nPlease select your desired detail input field from Trip Settings and try again.");
        }
    }

    //init view
    private View confirmDialogInit(){
        // Reuses the booking confirm layout; each call inflates a fresh copy and points all view
        // fields at it.
        View confirmBox = inflater.inflate(R.layout.layout_op_confirm_dialog, null);
        iLName = confirmBox.findViewById(R.id.iLName);
        iLPhone = confirmBox.findViewById(R.id.iLPhone);
        iLAgent = confirmBox.findViewById(R.id.iLAgent);
        iLPickUp = confirmBox.findViewById(R.id.iLPickUp);
        iLTicket = confirmBox.findViewById(R.id.iLTicket);
        iLRemarks = confirmBox.findViewById(R.id.iLRemarks);
        lLExtraInfo = confirmBox.findViewById(R.id.lLExtraInfo);
        eTPickUp = confirmBox.findViewById(R.id.eTPickUpPoint);
        eTRemarks = confirmBox.findViewById(R.id.eTRemarks);
        eTAgentName = confirmBox.findViewById(R.id.eTAgentName);
        eTicketNumber = confirmBox.findViewById(R.id.eTicketNumber);
        eTPassengerNum = confirmBox.findViewById(R.id.eTPassPhoneNum);
        eTPassengerName = confirmBox.findViewById(R.id.eTPassengerName);
        // The saved agent name is a default that checkAndRenderEditText may replace with the
        // server's "agent" value.
        eTAgentName.setText(preferences.getString("agentName", ""));
        return confirmBox;
    }

    /**
     * Hides the booking-only parts of the shared layout (spinners, prices, mid-point box) and
     * shows the passenger section. Name, phone and remark are filled through optString, which
     * gives "" for a missing key instead of throwing.
     */
    private void checkAndRenderActionType(View confirmBox, JSONObject response) {
        LinearLayout lLPassengerDetail = confirmBox.findViewById(R.id.lLPassengerDetail);
        lLPassengerDetail.setVisibility(View.VISIBLE);
        confirmBox.findViewById(R.id.tVDialogMsg).setVisibility(View.INVISIBLE);
        confirmBox.findViewById(R.id.rLSpinnerPickup).setVisibility(View.GONE);
        confirmBox.findViewById(R.id.lLPriceDetails).setVisibility(View.GONE);
        confirmBox.findViewById(R.id.rLSpinnerDrop).setVisibility(View.GONE);
        confirmBox.findViewById(R.id.cBMidPoint).setVisibility(View.GONE);
        checkAndRenderEditText("checkAgentName", iLAgent, "agent", response, eTAgentName);
        checkAndRenderEditText("pickUpPoint", iLPickUp, "pickupPoint", response, eTPickUp);
        checkAndRenderEditText("ticketNumber", iLTicket, "ticketNo", response, eTicketNumber);
        if(response != null) {
            eTPassengerName.setText(response.optString("passengerName"));
            eTPassengerNum.setText(response.optString("phoneNo"));
            eTRemarks.setText(response.optString("remark"));
        }
    }

    /**
     * A field is shown when its key exists in preferences, whatever the stored value, and showing
     * any one also shows the extra-info section. With a response, a missing responseKey makes
     * getString throw, which is logged, and the field keeps its earlier text.
     */
    private void checkAndRenderEditText(String key, TextInputLayout iLEditText, String responseKey, JSONObject responseJson, EditText editText) {
        if(preferences.contains(key)) {
            iLEditText.setVisibility(View.VISIBLE);
            lLExtraInfo.setVisibility(View.VISIBLE);
            if(responseJson != null) {
                try {
                    editText.setText(responseJson.getString(responseKey));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            iLEditText.setVisibility(View.GONE);
        }
    }

    private void dialogButtonsAction(View confirmBox, final ReportDTO reportDTO){
        confirmBox.findViewById(R.id.buttonContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset before checking so that one click's errors do not carry over; every
                // visible field is checked, so all errors appear at once.
                checker = true;
                getDialogEditText();
                passengerDetailValidation(iLName,passengerName, null);
                // Passing a non-null type turns on the mobile-number format check, only for the
                // phone field; remark and ticket number are never validated.
                passengerDetailValidation(iLPhone,passengerNum, "");
                passengerDetailValidation(iLPickUp, pickUp, null);
                passengerDetailValidation(iLAgent, agentName, null);
                System.out.println("cheker:: " + checker);
                if(checker) {
                    updateDetails(reportDTO);
                }
            }
        });
        confirmBox.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void getDialogEditText(){
        // Text is trimmed, so an input of only spaces counts as empty and fails the required
        // check.
        pickUp = eTPickUp.getText().toString().trim();
        agentName = eTAgentName.getText().toString().trim();
        remark = eTRemarks.getText().toString().trim();
        ticketNum = eTicketNumber.getText().toString().trim();
        passengerNum = eTPassengerNum.getText().toString().trim();
        passengerName = eTPassengerName.getText().toString().trim();
    }

    /**
     * Hidden fields are skipped entirely. For a visible phone field, "" sets "required!", and a
     * non-empty value is then checked by AppUtils.isMobileNumberValid; either failure clears
     * checker.
     */
    private void passengerDetailValidation(TextInputLayout iLEditText, String text, String type){
        if(iLEditText.getVisibility() == View.VISIBLE) {
            if (text.isEmpty()) {
                iLEditText.setError("required!");
                checker = false;
            } else if(type != null && !AppUtils.isMobileNumberValid(text)){
                iLEditText.setError("Not a valid mobile number!");
                checker = false;
            }
        }
    }

    //update passenger details
    private void updateDetails(ReportDTO reportDTO){
        // Every field is sent, including optional ones the form hid, which carry whatever text
        // their inputs held. detailStatus 2 is the value paxDetailResponse treats as having
        // details to prefill.
        progressDialog.show();
        JSONObject postData = new JSONObject();
        try {
            postData.put("remark", remark);
            postData.put("detailStatus", 2);
            postData.put("agent", agentName);
            postData.put("ticketNo", ticketNum);
            postData.put("pickupPoint", pickUp);
            postData.put("phoneNo", passengerNum);
            postData.put("passengerName", passengerName);
            postData.put("ticketSrlNo", reportDTO.getTicketId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // postData is passed to the response listener so the row can be updated from the values
        // actually sent.
        APIRequest request = new APIRequest(Request.Method.POST, APIs.updatePassengerDetail, postData, updateDetailResponse(reportDTO, postData), errorListener());
        AppUtils.customizeRequest(request);
        requestQueue.add(request);
    }

    /**
     * On success the user must press OK, which copies the sent values into the row's DTO. The
     * passenger column becomes "name - phone", for example "Name" and "9800000000" give "Name -
     * 9800000000". Remark and booked-by are also replaced, then notifyDataSetChanged redraws.
     * Pickup point and ticket number are not copied into the row.
     */
    private Response.Listener<JSONObject> updateDetailResponse(final ReportDTO reportDTO, final JSONObject postData) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                System.out.println("response:: " + response);
                try {
                    if (response.getString("status").equals("success")) {
                        AlertDialog.Builder alertBox = AppUtils.getAlertBox(context, "Success!", "Ticket details successfully Updated");
                        alertBox.setCancelable(false);
                        alertBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    String  finalName = postData.getString("passengerName") + " - " + postData.getString("phoneNo");
                                    reportDTO.setPassenger(finalName);
                                    reportDTO.setRemark(postData.getString("remark"));
                                    reportDTO.setBookedBy(postData.getString("agent"));
                                    notifyDataSetChanged();
                                    dialogInterface.dismiss();
                                    dialog.dismiss();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        alertBox.show();
                    }
                    else{
                        AppUtils.showAlertBox(context, "Error!", response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Shared failure path for all three requests: it logs, closes the progress dialog and lets
     * AppUtils describe the Volley error.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                AppUtils.showErrorDialog(context, error);
            }
        };
    }

    /**
     * Parses the server's issue timestamp and converts it to a Nepali date through DateConverter.
     * The month number is turned into a name by DateUtils, for example "2080-<month name>-5". A
     * parse failure or null input returns "", so the row shows a blank date.
     */
    private String formatIssueDate(String issuedDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:SS");
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateFormat.parse(issuedDate));
            Model nepaliDate = new DateConverter().getNepaliDate(cal);
            int nYear = nepaliDate.getYear();
            // Shifts the model's month number by one before passing it to
            // DateUtils.getNepaliMonth.
            int nMonth = nepaliDate.getMonth() + 1;
            int nDate = nepaliDate.getDay();
            String nMonthName = DateUtils.getNepaliMonth(nMonth);
            return nYear+"-"+nMonthName+"-"+nDate;
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
}
