/*
 * Maps a Nepali month number to its name, using a fixed array indexed from zero.
 */
package com.velvilix.roadwaystravel.utilities;

public class DateUtils {
    private static final String[] NEPALI_MONTHS = {"Baisakh", "Jestha", "Asar", "Shrawan", "Bhadra", "Ashwin",
            "Kartik", "Mangsir", "Poush", "Magh", "Falgun", "Chaitra"};

    /**
     * The name of a Nepali (Bikram Sambat) month, counted from 1 for Baisakh to 12 for Chaitra.
     */
    public static String getNepaliMonth(int month) {
        // A month outside 1 to 12 throws ArrayIndexOutOfBoundsException.
        return NEPALI_MONTHS[month - 1];
    }
}
