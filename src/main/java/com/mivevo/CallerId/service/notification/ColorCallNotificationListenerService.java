/*
 * Builds and posts the call-related notifications through NotificationManagerCompat. Each instance
 * first registers four channels on Android O and later, and each public method then builds one
 * notification on one of those channels. The incoming and ongoing notifications share
 * CALL_NOTIFICATION_ID, so posting the ongoing one replaces the ringing heads-up, and
 * cancelCallNotification removes whichever of them is showing. Missed calls keep a running count
 * in Preference under a single ID, while reminders are keyed by the hash of the number. Taps and
 * buttons are sent as PendingIntents to the call screen, the dialer or
 * CallNotificationActionReceiver.
 */
package com.mivevo.CallerId.service.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.mivevo.CallerId.extra.Constants;
import com.mivevo.CallerId.main.ParentCallActivity;
import com.mivevo.CallerId.main.model.CallModel;
import com.mivevo.CallerId.main.model.NotificationModel;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.CallerId.utils.Utility;
import com.mivevo.iosdialpad.activites.MainActivity;
import com.mivevo.iosdialpad.model.ContactHistoryBean;
import com.mivevo.iosdialpad.utils.PhoneBookUtils;
import com.mitra.icall.dialer.callscreen.R;

/**
 * Posts the call notifications: the incoming-call heads-up, the ongoing call and missed calls.
 * A plain helper created with new, not a bound service.
 */
public class ColorCallNotificationListenerService {

    /**
     * Once a channel exists on a device, its importance and sound stay fixed there, so changing
     * the settings in the constructor takes effect only under a new ID.
     */
    public static final String INCOMING_CHANNEL = "incoming_call_channel";
    public static final String ONGOING_CHANNEL = "ongoing_call_channel";
    public static final String MISSED_CHANNEL = "missed_call_channel";
    public static final String REMINDER_CHANNEL = "call_reminder_channel";
    /**
     * Shared by the incoming and ongoing notifications, so posting one replaces the other.
     */
    public static final int CALL_NOTIFICATION_ID = 1010;
    /**
     * A single missed-call notification is reposted with the growing count instead of stacking new
     * ones.
     */
    public static final int MISSED_NOTIFICATION_ID = 1011;

    private final Context context;

    public ColorCallNotificationListenerService(Context context) {
        this.context = context;
        // Channels exist only from Android O; below that, the channel IDs given to the builders
        // are ignored. Creating a channel that already exists does not reset the user's settings
        // for it, so this runs on every construction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // Telecom plays the ringtone, so the incoming channel stays silent.
            NotificationChannel incoming = new NotificationChannel(INCOMING_CHANNEL,
                    context.getString(R.string.incall_incoming), NotificationManager.IMPORTANCE_HIGH);
            incoming.setSound(null, null);
            manager.createNotificationChannel(incoming);
            manager.createNotificationChannel(new NotificationChannel(ONGOING_CHANNEL,
                    context.getString(R.string.incall_ongoing), NotificationManager.IMPORTANCE_LOW));
            manager.createNotificationChannel(new NotificationChannel(MISSED_CHANNEL,
                    context.getString(R.string.incall_missed_call), NotificationManager.IMPORTANCE_DEFAULT));
            manager.createNotificationChannel(new NotificationChannel(REMINDER_CHANNEL,
                    context.getString(R.string.incall_reminders), NotificationManager.IMPORTANCE_HIGH));
        }
    }

    private PendingIntent callScreenIntent(String number) {
        Intent intent = new Intent(context, ParentCallActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("fromNotification", true)
                .putExtra("incomingNumber", number);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all call-screen PendingIntents one and the
        // same, so each call replaces its extras and the newest number wins for both the incoming
        // and the ongoing notification.
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Opens the dialer, which calls the number at once. */
    private Intent callBackIntent(String number) {
        // Returns a plain Intent so each caller can wrap it with its own request code and keep the
        // missed-call and reminder entries apart.
        return new Intent(context, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("placeCall", true)
                .putExtra("reminderNumber", number);
    }

    private PendingIntent actionIntent(String tag) {
        // Answer, Decline and Hang up differ only in the action, and the action counts toward
        // PendingIntent identity, so each tag gets its own PendingIntent despite the shared
        // request code 0.
        Intent intent = new Intent(context, CallNotificationActionReceiver.class).setAction(tag);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The heads-up for a ringing call: caller, Answer and Decline, and a full-screen intent to the
     * call screen.
     */
    public void createIncomingNotification(InNotificationModel model) {
        String number = model.phoneNumberOfCall;
        // The name wins when present; otherwise the number is used, and a null or empty number
        // falls back to incall_unknown. For example, no name and "555" gives "555", and no name
        // and "" gives the unknown string.
        String title = model.nameFromCall != null ? model.nameFromCall
                : (number == null || number.isEmpty()) ? context.getString(R.string.incall_unknown) : number;
        // The same PendingIntent serves as the tap target and as the full-screen intent, which the
        // system may launch directly while the device is locked.
        PendingIntent screen = callScreenIntent(number);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, INCOMING_CHANNEL)
                .setSmallIcon(android.R.drawable.sym_action_call)
                .setContentTitle(title)
                .setContentText(context.getString(R.string.incall_incoming))
                .setLargeIcon(model.imageOfUserCall)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true)
                .setContentIntent(screen)
                .setFullScreenIntent(screen, true)
                .addAction(0, context.getString(R.string.incall_decline), actionIntent(Constants.declineTag))
                .addAction(0, context.getString(R.string.incall_answer), actionIntent(Constants.acceptTag));
        // Ongoing, so the user cannot swipe it away while the call rings; it stays until replaced
        // or cancelled.
        NotificationManagerCompat.from(context).notify(CALL_NOTIFICATION_ID, builder.build());
    }

    /**
     * The notification of a dialing, active or held call; replaces the incoming one.
     */
    public void updateNotification(NotificationModel item, CallModel callModel, boolean isConference) {
        // A conference has no single number, so the call screen is opened with a null
        // incomingNumber.
        String number = isConference ? null : Utility.numberFromCall(callModel.getCall());
        // setOnlyAlertOnce keeps repeated updates during the call from re-alerting. Hang up sends
        // the same declineTag broadcast as Decline.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ONGOING_CHANNEL)
                .setSmallIcon(android.R.drawable.sym_action_call)
                .setContentTitle(item.titleName)
                .setContentText(item.desc)
                .setLargeIcon(item.bitmap)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(callScreenIntent(number))
                .addAction(0, context.getString(R.string.incall_hang_up), actionIntent(Constants.declineTag));
        NotificationManagerCompat.from(context).notify(CALL_NOTIFICATION_ID, builder.build());
    }

    /**
     * Removes whichever of the incoming or ongoing notification is showing, since both use this
     * ID.
     */
    public void cancelCallNotification() {
        NotificationManagerCompat.from(context).cancel(CALL_NOTIFICATION_ID);
    }

    /**
     * Counts the missed calls since Recents was last opened; the tap opens Recents, Call back
     * dials the number.
     */
    public void createMissedCall(ContactHistoryBean bean) {
        Preference preference = new Preference(context);
        // The count is read, incremented and written back before building, so the title and badge
        // show the new total. For example, a stored 2 becomes 3 and selects the plural title
        // incall_missed_calls with 3 as its argument.
        int count = preference.getInteger("missed_count") + 1;
        preference.setInteger("missed_count", count);
        String name = bean.getDisplayName();
        // A display name of exactly "Unknown" is replaced by the raw number.
        String who = "Unknown".equals(name) ? bean.getPhoneNumber() : name;
        Intent recents = new Intent(context, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("checkAddCall", true);
        // Request codes 1 and 2 keep the tap and Call back PendingIntents apart, because both
        // target MainActivity without an action and extras do not make PendingIntents distinct.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MISSED_CHANNEL)
                .setSmallIcon(android.R.drawable.sym_action_call)
                .setContentTitle(count > 1 ? context.getString(R.string.incall_missed_calls, count)
                        : context.getString(R.string.incall_missed_call))
                .setContentText(who)
                .setNumber(count)
                .setCategory(NotificationCompat.CATEGORY_MISSED_CALL)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 1, recents,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .addAction(0, context.getString(R.string.incall_call_back), PendingIntent.getActivity(context, 2,
                        callBackIntent(bean.getPhoneNumber()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        NotificationManagerCompat.from(context).notify(MISSED_NOTIFICATION_ID, builder.build());
    }

    /**
     * The reminder set on the ringing panel: one per number, whose tap has the dialer call it.
     */
    public void createReminder(String number) {
        // The phonebook name is preferred in the title; the raw number is used when the lookup
        // returns null.
        String name = PhoneBookUtils.searchDisplayName(context, number);
        // Requires a non-null number. Using number.hashCode() as both the request code and the
        // notification ID gives one reminder per number, so a second reminder for the same number
        // replaces the first along with its PendingIntent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, REMINDER_CHANNEL)
                .setSmallIcon(android.R.drawable.sym_action_call)
                .setContentTitle(context.getString(R.string.incall_call_back_who, name != null ? name : number))
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, number.hashCode(), callBackIntent(number),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        NotificationManagerCompat.from(context).notify(number.hashCode(), builder.build());
    }

    /**
     * Static so callers can clear the missed-call notification without constructing an instance,
     * which would also register the channels.
     */
    public static void removeMissedNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(MISSED_NOTIFICATION_ID);
    }
}
