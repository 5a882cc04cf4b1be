package com.mivevo.CallerId.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.mivevo.CallerId.extra.Constants;
import com.mivevo.CallerId.utils.Preference;
import com.mitra.icall.dialer.callscreen.R;

/**
 * The fake incoming call's notification and ringing: a full-screen call notification that opens
 * FakeCallActivity, and the stored fake-call ringtone played in a loop until the call is taken or
 * dropped.
 */
public class NotificationHandlerService {

    public static final int FAKE_CALL_NOTIFICATION_ID = 1111;
    /**
     * At most one ringtone plays at a time; null means nothing is ringing. It is static, so every
     * caller shares it.
     */
    private static MediaPlayer ringPlayer;

    /**
     * Posts the call notification on the fake-call channel and starts the ringtone.
     */
    public static void showFakeCall(Context context, Preference preference) {
        Context app = context.getApplicationContext();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = preference.getDefaultFakeChannelID();
        // Channels exist only from API 26. Creating a channel with an existing id is allowed, so
        // this runs for every fake call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, app.getString(R.string.fake_call), NotificationManager.IMPORTANCE_HIGH);
            // The ringtone is played by startRing, so the channel itself stays silent.
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(app, FakeCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every fake call reuses request code 0. FLAG_UPDATE_CURRENT keeps one PendingIntent, and
        // FLAG_IMMUTABLE is required when targeting API 31 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(app, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(app, channelId)
                .setSmallIcon(android.R.drawable.sym_call_incoming)
                .setContentTitle(preference.getString(Constants.PREF_FC_NAME, "XYZ"))
                .setContentText(app.getString(R.string.fc_incoming_call))
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setFullScreenIntent(pendingIntent, true)
                .build();
        // The fixed id means a new fake call replaces the one shown, and removeFakeNotification
        // can cancel it by that id.
        manager.notify(FAKE_CALL_NOTIFICATION_ID, notification);
        startRing(app, preference);
    }

    /**
     * Plays PREF_FC_RINGTONE in a loop on the ringtone volume; does nothing while already ringing.
     */
    public static void startRing(Context context, Preference preference) {
        String path = preference.getString(Constants.PREF_FC_RINGTONE, null);
        // With no ringtone chosen the call is silent. A second start while ringing is ignored.
        if (ringPlayer != null || path == null) return;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
            player.setDataSource(path);
            player.setLooping(true);
            player.prepare();
            player.start();
            // Stored only after start succeeds, so a failed source leaves isRinging() false and a
            // later call can try again.
            ringPlayer = player;
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, such as a bad path or an unreadable file, the player is released and
            // the call stays silent.
            player.release();
        }
    }

    public static boolean isRinging() {
        return ringPlayer != null;
    }

    /**
     * Ends a showing fake call: stops its ringtone and removes its notification (also used when the
     * ringtone is changed, so an old call does not keep ringing the previous sound).
     */
    public static void removeFakeNotification(Context context, Preference preference) {
        // When nothing is ringing the player is left alone, but the notification is still
        // cancelled.
        if (ringPlayer != null) {
            ringPlayer.stop();
            ringPlayer.release();
            ringPlayer = null;
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(FAKE_CALL_NOTIFICATION_ID);
    }
}
