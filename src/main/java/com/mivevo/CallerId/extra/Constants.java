/*
 * Holds the shared string keys used for broadcasts, preference entries, intent extras and
 * call-screen action tags, plus a few numeric settings. An instance also captures a Calendar at
 * construction. Its getDate, getTIme and getPath methods format that single moment and build a
 * per-day folder for recordings on external storage. Because the calendar is read only at
 * construction, every call on one instance reports the same moment.
 */
package com.mivevo.CallerId.extra;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Calendar;

public class Constants {

    public static final String CallAudioRouteChangedBroadcast = "CallAudioRouteChanged";
    public static final String PhoneInMuteBroadcast = "PhoneInMuteBroadcast";
    public static final String CallDisconnected = "CallDisconnected";
    public static final String InternetStatusChanged = "InternetStatusChanged";
    public static final String ENABLE_Color = "enable_colo";
    public static final String LED_FLASH = "led_flash";
    public static final String VOCIE_RECOGITION = "voice_recog";
    /**
     * Resolved once when the class loads, from the external storage root plus a hidden .color
     * folder.
     */
    public final static String THEME_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.color";
    public final static String THEME_KEY = "theme";
    public static final String THEME_TYPE = "theme_type";
    public static final int Speech_Recognizer_Not_Avilable = 1404;

    /**
     * Mutable static value, unlike the final keys, so a change made anywhere is seen by every
     * caller in the process.
     */
    public static int rateCnt = 3;

    // color call speaker
    public static final String PREF_CA_SPEAK_NAME = "speak_name";
    public static final String PREF_CA_SPEAK_UNKNOWN = "speak_unknown";
    public static final String PREF_CA_SPEAK_COUNT = "speak_count";
    public static final String PREF_CA_TXT_BEFORE = "txt_before";
    public static final String PREF_CA_TXT_AFTER = "txt_after";
    public static final String PREF_CA_SPEECH_RATE = "speech_rate";
    public static final String PREF_CA_SPEECH_PITCH = "speech_pitch";
    public static final String PREF_CA_SPEAK_VIBRATE = "speak_in_vibrate";
    public static final String PREF_CA_SPEAK_SILENT = "speak_in_silent";


    // update call state data
    public static final String UPDATE_CALL_STATE = "update_call_state";
    public static final String UPDATE_CALL_SIZE = "update_call_size";
    public static final String UPDATE_CALL_LIST = "update_call_list";

    public static final String UPDATE_CALL_TO_CONFERENCE = "update_call_to_conference";
    public static final String UPDATE_DETAIL_CHANGED = "update_detail_changed";
    public static String UPDATE_CANCEL = "update_cancel";

    public static final String PREF_FC_RINGTONE = "PREF_FC_RINGTONE";
    public static final String PREF_FC_NUMBER = "PREF_FC_NUMBER";
    public static final String PREF_FC_NAME = "PREF_FC_NAME";
    public static final String PREF_FC_IMAGE = "PREF_FC_IMAGE";
    public static final String UPDATE_SENSORS = "UPDATE_SENSORS";


    // missed call notification
    public static final String EXTRA_NOTIFICATION_PHONE_NUMBER = "android.telecom.extra.NOTIFICATION_PHONE_NUMBER";
    public static final String ACTION_SHOW_MISSED_CALLS_NOTIFICATION = "android.telecom.action.SHOW_MISSED_CALLS_NOTIFICATION";
    public static final String ACTION_UPDATE_MISSED_CALL_NOTIFICATIONS = "com.mivevo.CallerId.service.UPDATE_MISSED_CALL_NOTIFICATIONS";

    // put call on speaker.
    public static String PUT_CALL_ON_SPEAKER_TASK = "PUT_CALL_ON_SPEAKER_TASK";
    public static String PUT_CALL_ON_UMUTE_TASK = "PUT_CALL_ON_UMUTE_TASK";
    public static final String CALL_AUDIO_STATE = "CallAudioState";
    public static final String CALLER_NAME = "caller_name_should_speak";


    public static final String blockTag = "blockTag";
    public static final String autoReplyTag = "autoReply";
    public static final String acceptTag = "acceptTag";
    public static final String declineTag = "declineTag";
    public static final String muteTag = "muteTag";
    public static final String speakerTag = "speakerTag";
    public static final String whoTag = "whoTag";


    /**
     * Set once in the constructor and never refreshed afterwards, so every getter on this instance
     * reflects the moment it was created.
     */
    public Calendar calendar;

    public Constants() {
        calendar = Calendar.getInstance();
    }


    /**
     * Joins day, month and year with underscores and no zero padding. Calendar months start at
     * zero, hence the +1, so day 5 of the third month gives 5_3_ followed by the year.
     */
    public String getDate() {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String date = String.valueOf(day) + "_" + String.valueOf(month) + "_" + String.valueOf(year);

        Log.d("Inside Service", "Date " + date);

        return date;

    }

    /**
     * Builds the external storage path My Records/ followed by the date folder. The parent is
     * created before the dated child because mkdir makes only one directory level.
     */
    public String getPath() {

        String date = getDate();

        File rootPath = new File(Environment.getExternalStorageDirectory(), "/My Records/");
        File conCallPath = new File(Environment.getExternalStorageDirectory(), "/My Records/" + date + "/");

        String path = "";

        if (!rootPath.exists()) {

            rootPath.mkdir();

        }

        if (!conCallPath.exists()) {

            conCallPath.mkdir();

        }

        path = conCallPath.getAbsolutePath();

        Log.d("Inside Service", "Path " + path);

        return path;

    }

    /**
     * Uses the 12-hour HOUR field, which runs 0 to 11, with no padding. So 14:05:09 gives 2:5:9 PM
     * and noon gives 0:0:0 PM.
     */
    public String getTIme() {
        int second = calendar.get(Calendar.SECOND);
        int minute = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR);
        int am_pm = calendar.get(Calendar.AM_PM);

        String AM_PM = "";

        if (am_pm == Calendar.PM) {
            AM_PM = "PM";
        } else if (am_pm == Calendar.AM) {
            AM_PM = "AM";
        }

        String time = String.valueOf(hour) + ":" + String.valueOf(minute) + ":" + String.valueOf(second) + " " + AM_PM;

        Log.d("Inside Service", "Date " + time);

        return time;
    }
}
