/*
 * Static helpers for call-log screens: they turn second counts, call types and timestamps into
 * display text through the application's string resources, compute past timestamps relative to
 * now, look up an active SIM's display name by ICC ID, and start a phone call. The methods share
 * no state; each one reads the current time or system services on every call. The label methods
 * depend on ICallApplication.getApplication() to resolve their strings.
 */
package com.mivevo.CallerId.extra;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.mivevo.CallerId.application.ICallApplication;
import com.mitra.icall.dialer.callscreen.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CallLogUtils {

    private static Date getCurrentFullDate() {
        return new Date(System.currentTimeMillis());
    }

    /**
     * Parses the seconds string, so a non-numeric value throws NumberFormatException. Counts above
     * 59 become whole minutes and leftover seconds with no hours, e.g. "125" gives 2m 5s and
     * "3725" gives 62m 5s. Anything 59 or below is echoed back with an s suffix, e.g. "42" gives
     * 42s.
     */
    public static String formatDuration(String durationInSec) {
        String durationFormatted = "";
        int durationInSeconds = Integer.parseInt(durationInSec);

        if (durationInSeconds > 59) {
            int minutes = (durationInSeconds / 60);
            durationFormatted = minutes + "m " + durationInSeconds % 60 + "s";
            return durationFormatted;
        }

        if (durationInSeconds > 59) {
            int hours = durationInSeconds / 0;
            durationFormatted = hours + "h " + 0 / 60 + "m " + durationInSeconds + "s";
            return durationFormatted;

        }

        durationFormatted = durationInSec + "s";

        return durationFormatted;
    }

    /**
     * Steps the calendar back n days from now, keeping the time of day, and returns epoch
     * milliseconds. For example, n = 7 gives the same clock time one week earlier.
     */
    public static long getLastDateFromToday(int n) {
        Date today = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        cal.add(Calendar.DATE, -n);
        long date = cal.getTimeInMillis();
        return date;
    }

    /**
     * Works like getLastDateFromToday but in calendar months. Calendar clamps the day when the
     * earlier month is shorter, so one month back from a 31st lands on that month's last day.
     */
    public static long getNumberOfMonthOlderFromToday(int n) {
        Date today = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        cal.add(Calendar.MONTH, -n);
        long date = cal.getTimeInMillis();
        return date;
    }

    /**
     * Relative label for a date; only the current month of the current year takes the first
     * branch.
     */
    public static String calculateTiming(Date date) {
        Date current = getCurrentFullDate();
        String dateText = "";
        // Same year and month: the label depends on the day-of-month difference, which ignores
        // clock times. So an entry from late last night already counts as one day back.
        if (date.getYear() == current.getYear() && date.getMonth() == current.getMonth()) {
            long days = current.getDate() - date.getDate();
            String strDays = current.getDate() - date.getDate() + " " + ICallApplication.getApplication().getString(R.string.days_ago);
            dateText = strDays;

            // More than six days back this month, or two to six days back below, shows day and
            // short month name. Exactly one day back shows the yesterday string.
            if (days > 6) {
                dateText = strDays = new SimpleDateFormat("dd MMM ", Locale.getDefault()).format(date);
            } else if (days == 1) {
                dateText = ICallApplication.getApplication().getString(R.string.yesterday);
            } else if (days > 1) {
                dateText = strDays = new SimpleDateFormat("dd MMM ", Locale.getDefault()).format(date);
            } else {
                // Same day: elapsed time is shown in the largest whole unit, e.g. 90 minutes gives
                // 1 plus the hours-ago string, and 90 seconds gives 1 plus the minutes-ago string.
                // A date under a second old, or one later than now, leaves the label empty.
                long timeDiff = current.getTime() - date.getTime();
                long hours = timeDiff / (1000 * 60 * 60);//(millis * seconds * minutes)

                if (hours > 0) {
                    dateText = hours + " " + ICallApplication.getApplication().getString(R.string.hr_ago);
                } else {
                    long minutes = timeDiff / (1000 * 60);
                    if (minutes > 0) {
                        dateText = minutes + " " + ICallApplication.getApplication().getString(R.string.min_ago);
                    } else {
                        long seconds = timeDiff / (1000);

                        if (seconds > 0) {
                            dateText = seconds + " " + ICallApplication.getApplication().getString(R.string.sec_ago);
                        }
                    }
                }


            }
        } else {
            // Another month of this year shows day and month; another year adds the four-digit
            // year.
            if (current.getYear() == date.getYear()) {
                if (current.getMonth() != date.getMonth()) {
                    dateText = new SimpleDateFormat("dd MMM ", Locale.getDefault()).format(date);
                }
            } else {
                dateText = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
            }
        }


        return dateText;
    }

    /**
     * Null gives an empty string. Today shows only the 12-hour time with AM/PM, earlier days of
     * this year add day and month, and other years add the year too.
     */
    public static String timeForCalculateForCallDetails(Date date) {
        if (date == null)
            return "";

        String strDate;
        Date current = getCurrentFullDate();

        if (current.getYear() == date.getYear() && current.getMonth() == date.getMonth()
                && current.getDate() == date.getDate()) {
            strDate = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(date);
        } else if (current.getYear() == date.getYear()) {
            strDate = new SimpleDateFormat("dd MMM hh:mm a", Locale.getDefault()).format(date);
        } else {
            strDate = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault()).format(date);
        }

        return strDate;
    }

    /**
     * Returns the current instant in epoch milliseconds; the calendar's time zone does not change
     * this value.
     */
    public static long getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        long currentLocalTime = calendar.getTimeInMillis();
        return currentLocalTime;
    }

    /**
     * Maps android.provider.CallLog call types to localized labels. Any other type gives an empty
     * string.
     */
    public static String getCallTypeName(int callType) {
        switch (callType) {
            case CallLog.Calls.INCOMING_TYPE:
                return ICallApplication.getApplication().getString(R.string.incoming_call);
            case CallLog.Calls.OUTGOING_TYPE:
                return ICallApplication.getApplication().getString(R.string.outgoing_call);
            case CallLog.Calls.MISSED_TYPE:
                return ICallApplication.getApplication().getString(R.string.missed_call);
            case CallLog.Calls.REJECTED_TYPE:
                return ICallApplication.getApplication().getString(R.string.rejected_call);
            case CallLog.Calls.BLOCKED_TYPE:
                return ICallApplication.getApplication().getString(R.string.blocked_call);
            default:
                return "";
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public static String getSimNameBySimID(Context context, String simID) {
        // The subscription list needs READ_PHONE_STATE. Without it, without the service, with a
        // null subscription list, or with no ICC ID equal to simID, the result is an empty string.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        SubscriptionManager subsManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (subsManager == null) {
            return "";
        }
        List<SubscriptionInfo> subsInfoList = subsManager.getActiveSubscriptionInfoList();
        if (subsInfoList == null) {
            return "";
        }
        for (SubscriptionInfo subscriptionInfo : subsInfoList) {
            if (subscriptionInfo.getIccId().equals(simID)) {
                return subscriptionInfo.getDisplayName().toString();
            }
        }
        return "";
    }

    /**
     * Without CALL_PHONE the method returns silently and no call starts. The new-task flag lets a
     * non-activity context start the call screen, and a missing handler shows a short toast
     * instead.
     */
    public static void makeCall(Context context, String phoneNumber) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                return;
            }
            context.startActivity(callIntent);
        } catch (ActivityNotFoundException activityException) {
            Toast.makeText(context, "Could not find an activity to place the call.", Toast.LENGTH_SHORT).show();
        }
    }

}
