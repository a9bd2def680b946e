package com.mellador.common.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    // One statutory holiday a line, "yyyy-MM-dd".
    private static final String HOLIDAYS_FILE = "holidays.txt";

    // The device clock as "yyyy-MM-dd HH:mm:ss".
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
    }

    /**
     * Looks the day of a "yyyy-MM-dd HH:mm:ss" date up in the shipped holiday list. An unreadable
     * list means no holiday.
     */
    public static boolean isHoliday(String date) {
        String day = date.split(" ")[0];
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                AppContext.getContext().getAssets().open(HOLIDAYS_FILE), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (day.equals(line.trim())) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
