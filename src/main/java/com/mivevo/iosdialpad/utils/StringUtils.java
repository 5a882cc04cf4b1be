/*
 * Holds the app's English UI text as public static String fields, grouped by screen or purpose:
 * dialogs, phone number types, call log, clearing, contact actions, empty-list messages, sharing
 * and call options, and date and time words. The fields are not final, so any class can reassign
 * one and every later reader sees the new value.
 */
package com.mivevo.iosdialpad.utils;

public class StringUtils {
    public static String ALL = "ALL";
    public static String APP_TITLE = "Phonebook";
    public static String CANCEL = "Cancel";
    public static String OK = "OK";
    public static String COPY_TO_CLIPBOARD = "Copy to clipboard";
    public static String TEXT_COPIED = "Text copied";

    public static String TYPE_MOBILE = "Mobile";
    public static String TYPE_HOME = "Home";
    public static String TYPE_WORK = "Work";
    public static String TYPE_OTHER = "Other";

    public static String INCOMING_CALL = "Incoming call";
    public static String OUTGOING_CALL = "Outgoing call";
    public static String MISSED_CALL = "Missed call";
    /**
     * "MISSED" is upper-case and separate from MISSED_CALL, so comparisons must use the right one.
     */
    public static String MISSED = "MISSED";
    public static String SEND_MESSAGE = "Send message";
    public static String VIEW_FULL_HISTORY = "View full call history";

    public static String CLEAR_FREQUENT = "Clear frequents";
    public static String CLEAR_FREQUENT_MSG = "You will clear the frequently";
    public static String CLEAR_HISTORY_TITLE = "Clear call history";
    public static String CLEAR_HISTORY_MSG = "This will delete all calls from your history";

    public static String EDIT_CONTACT = "Edit contact";
    public static String DELETE_CONTACT = "Delete contact";
    public static String DELETE_CONTACT_MSG = "This contact will be deleted";
    public static String ADD_NEW = "Create new contact";

    public static String EMPTY_MISSED_CALL_MSG = "You have no missed calls";
    public static String EMPTY_CALL_LOG_MSG = "Your call log is empty";
    /**
     * The *_ACTION values are upper-case, unlike their matching *_MSG texts.
     */
    public static String EMPTY_CALL_LOG_ACTION = "MAKE A CALL";
    public static String EMPTY_FAV_CONTACT_MSG = "No Favourites";
    public static String EMPTY_FAV_CONTACT_ACTION = "ADD A FAVOURITE";
    public static String EMPTY_ALL_CONTACT_MSG = "You don't have any contact yet";
    public static String EMPTY_ALL_CONTACT_ACTION = "ADD A CONTACT";
    public static String HISTORY = "History";
    public static String CALL_HISTORY = "Call history";
    public static String CALLS_LIST = "Calls list";
    public static String CALL_DETAILS = "Call details";

    public static String SHARE_APP = "Share App";
    public static String SHARE_CONTACT = "Share contact";
    public static String MESSAGE = "Send SMS";
    public static String EDIT_NUMBER_BEFORE_CALL = "Edit number before call";
    public static String FAVOURITE_CONTACT = "Save as Favourite";
    public static String SELECT_LANGUAGE = "Select Language";
    public static String EMPTY = "Empty";
    public static String SEARCH = "Search";


    public static String DAY_TODAY = "Today";
    public static String DAY_YESTERDAY = "Yesterday";
    public static String DAY_MONDAY = "Monday";
    public static String DAY_TUESDAY = "Tuesday";
    public static String DAY_WEDNESDAY = "Wednesday";
    public static String DAY_THURSDAY = "Thursday";
    public static String DAY_FRIDAY = "Friday";
    public static String DAY_SATURDAY = "Saturday";
    public static String DAY_SUNDAY = "Sunday";
    public static String DAY_OLDER = "Older";

    /**
     * Fixed English text, not taken from the device locale's AM/PM markers.
     */
    public static String TIME_AM = "AM";
    public static String TIME_PM = "PM";

    /**
     * Full English month names in calendar order, January to December.
     */
    public static String MONTH_JAN = "January";
    public static String MONTH_FEB = "February";
    public static String MONTH_MAR = "March";
    public static String MONTH_APR = "April";
    public static String MONTH_MAY = "May";
    public static String MONTH_JUN = "June";
    public static String MONTH_JUL = "July";
    public static String MONTH_AUG = "August";
    public static String MONTH_SEP = "September";
    public static String MONTH_OCT = "October";
    public static String MONTH_NOV = "November";
    public static String MONTH_DEC = "December";

    /**
     * Only TIME_DAYS is a full word, and none of these units carries a space, so callers must add
     * their own separators.
     */
    public static String TIME_AGO = "ago";
    public static String TIME_HR = "hr";
    public static String TIME_MIN = "min";
    public static String TIME_SEC = "sec";
    public static String TIME_DAYS = "days";
}
