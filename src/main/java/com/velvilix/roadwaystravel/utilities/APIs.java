/*
 * Collects the endpoint URLs of the service, all built on one base URL.
 */
package com.velvilix.roadwaystravel.utilities;

/**
 * The service's endpoints. The base is the stand-in server on this machine unless the system
 * property "api.base" names another.
 */
public class APIs {
    /**
     * Read once, when the class loads. Setting the property later has no effect on any endpoint
     * below, because each is concatenated at that time.
     */
    public static final String BASE_URL = System.getProperty("api.base", "http://127.0.0.1:8089/api/");

    /**
     * The constants ending in a slash take a trailing path segment appended by the caller.
     */
    public static final String getStartup = BASE_URL + "startup/";
    public static final String getTripsOp = BASE_URL + "operator/trips";
    public static final String offlineUpload = BASE_URL + "offline/upload";
    public static final String passengerDetail = BASE_URL + "ticket/detail/";
    public static final String updatePassengerDetail = BASE_URL + "ticket/detail/update";
    public static final String pdfDownload = BASE_URL + "ticket/pdf/";
    public static final String sendSMS = BASE_URL + "ticket/sms/";
}
