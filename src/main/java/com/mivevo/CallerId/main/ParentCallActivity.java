/*
 * Drives the in-call screen for telecom calls. Bus events for the call list, call state,
 * conference merge and audio route all end in setCallUi, which reads CallManager's call list and,
 * on the UI thread, sends each call by state to the incoming or outgoing controller, the hold
 * panel, the caller details and the notification. Contact, SIM and photo lookups run on worker
 * threads and post their results back. A proximity wake lock follows the audio route, and on each
 * resume the background is chosen again from preferences. When no call remains, the activity
 * finishes.
 */
package com.mivevo.CallerId.main;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.PhoneAccount;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.mivevo.CallerId.application.ICallApplication;
import com.mivevo.CallerId.extra.Constants;
import com.mivevo.CallerId.main.incoming_call.IncomingCallController;
import com.mivevo.CallerId.main.model.CallModel;
import com.mivevo.CallerId.main.model.CallObject;
import com.mivevo.CallerId.main.model.NotificationModel;
import com.mivevo.CallerId.main.outgoing_call.OutgoingCallController;
import com.mivevo.CallerId.service.CallService;
import com.mivevo.CallerId.service.ScreenReceiver;
import com.mivevo.CallerId.service.notification.ColorCallNotificationListenerService;
import com.mivevo.CallerId.service.telephonic.ContactsHandler;
import com.mivevo.CallerId.utils.CallManager;
import com.mivevo.iosdialpad.model.ContactBean;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.CallerId.utils.Utility;
import com.mivevo.VideoCropClip.PurePlayerViewX.PurePlayerView;
import com.mivevo.iosdialpad.utils.DialogUtils;
import com.mivevo.iosdialpad.utils.ImageCache;
import com.mivevo.iosdialpad.utils.PhoneBookUtils;
import com.google.android.material.textview.MaterialTextView;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.mitra.icall.dialer.callscreen.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.InputStream;
import java.util.List;

public class ParentCallActivity extends AppCompatActivity {

    /**
     * Caller photo. It is loaded through Glide when the contact has an image and falls back to the
     * default contact drawable otherwise.
     */
    private CircleImageView user_img;

    /**
     * image_phone_account shows the icon of the SIM the call uses, btnConferenceInfo is visible
     * only while a conference is shown, and themeBG holds the static background when no video is
     * played.
     */
    private ImageView image_phone_account, btnConferenceInfo, themeBG;

    /**
     * Video background. If it is null, both onResume and initActivity leave the background
     * untouched.
     */
    private PurePlayerView videoWallpaper;
    /**
     * Shows the other call's name in the hold panel; the same view is handed to the outgoing
     * controller.
     */
    private MaterialTextView swapContactName;

    /**
     * Sim Information Details
     */
    private Drawable simImage;
    /**
     * Last SIM label and icon found by updateUserDetail. They are written on a worker thread and
     * read on the UI thread, and a later lookup that finds no account keeps the previous values.
     */
    private String simName;

    private TextView tv_contactName, tv_contactNumber;
    /**
     * Shows the running call duration while active, or a fixed state text for other states (see
     * onStateChangeOfCall).
     */
    private Chronometer chronometer;

    private Group groupHoldDetails;

    /**
     * Created lazily by startProximitySensor and set back to null by removeProximitySensor, so
     * every start after a removal builds a new lock.
     */
    private PowerManager.WakeLock mProximityWakeLock;

    /**
     * Created in findByID, so initActivity and the incoming controller need onCreate to have run
     * first.
     */
    private Preference preference;

    private IncomingCallController incomingCallController;
    private OutgoingCallController outgoingCallController;

    private ScreenReceiver mReceiver;

    /**
     * Kept as a field so the exact instance registered with observeForever can be removed again in
     * onDestroy.
     */
    private final Observer<Call> callListObserver = call -> setCallUi();

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeProximitySensor();
        // The call-list observer is not bound to the lifecycle. Without this removal the bus would
        // keep calling setCallUi on a destroyed activity.
        LiveEventBus.get(Constants.UPDATE_CALL_LIST, Call.class).removeObserver(callListObserver);
        if (mReceiver != null) unregisterReceiver(mReceiver);
    }

    /**
     * True while the call on screen is the conference. updateUserDetail checks it before and after
     * each lookup and shows the conference name instead of a single contact.
     */
    private boolean isInterrupted = false;

    /**
     * Binds the views and builds the controllers. It must run after setContentView and before any
     * call-UI update, because every other method dereferences these fields.
     */
    private void findByID() {
        videoWallpaper = findViewById(R.id.live_wallpaper);
        themeBG = findViewById(R.id.themeBG);

        user_img = findViewById(R.id.user_img);
        tv_contactName = findViewById(R.id.tv_contactName);
        tv_contactNumber = findViewById(R.id.tv_contactNumber);
        image_phone_account = findViewById(R.id.image_phone_account);
        chronometer = findViewById(R.id.chronometer);
        btnConferenceInfo = findViewById(R.id.btnConferenceInfo);
        swapContactName = findViewById(R.id.swapContactName);
        groupHoldDetails = findViewById(R.id.groupHoldDetails);

        preference = new Preference(this);
        incomingCallController = new IncomingCallController(this, preference);
        // The outgoing controller shares swapContactName and btnConferenceInfo with this activity,
        // so both sides write to the same views.
        outgoingCallController = new OutgoingCallController(this, swapContactName, btnConferenceInfo);
    }

    /**
     * With show false, the hold panel is hidden and cleared, and the main caller details are
     * refreshed for the given call. With show true and a non-null call, the panel's name is filled
     * from the conference flag, the phone book, or the raw number, in that order. Its phone-book
     * lookup runs on the calling thread, which is the UI thread when it comes from setCallUi.
     */
    @SuppressLint("SetTextI18n")
    private void showHoldDetail(boolean show, Call call, boolean isConferenceCall) {

        if (show) {
            groupHoldDetails.setVisibility(View.VISIBLE);
        } else {
            groupHoldDetails.setVisibility(View.GONE);
            swapContactName.setText("");
            updateUserDetail(call, isConferenceCall);
        }

        if (show && call != null) {

            // Both the telecom conference property and this activity's own conference match must
            // hold; a conference child alone gets a contact name.
            if (call.getDetails().hasProperty(Call.Details.PROPERTY_CONFERENCE) && isConferenceCall) {
                swapContactName.setText("Conference Call");
            } else {

                // A call with no handle (a withheld number) is named Unknown.
                String number = Utility.numberFromCall(call);

                if (number.isEmpty()) {
                    swapContactName.setText(R.string.incall_unknown);
                } else {

                    String name = PhoneBookUtils.searchDisplayName(ParentCallActivity.this, number);

                    if (name != null) {
                        swapContactName.setText(name);
                    } else {
                        swapContactName.setText(number);
                    }
                }
            }
        }
    }

    /**
     * Builds the notification content on a new thread, because it queries contacts and decodes
     * bitmaps. It then hands the result to the notification listener on the UI thread, and only if
     * that listener service exists.
     */
    private void updateNotification(CallService callService, Call call, boolean isConferenceCall) {

        // on calling screen
        NotificationModel item = new NotificationModel();

        new Thread(() -> {
            // Same two-part conference test as showHoldDetail; it gives the conference title with
            // an empty description and the default picture.
            if (call.getDetails().hasProperty(Call.Details.PROPERTY_CONFERENCE) && isConferenceCall) {
                item.titleName = "Conference Call";
                item.desc = "";
                item.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contdefault);

            } else {

                String number = Utility.numberFromCall(call);

                if (number.isEmpty()) {

                    // A call with no handle: a conference parent keeps the conference title, a
                    // withheld number is named Unknown, both with the default picture.
                    item.titleName = call.getDetails().hasProperty(Call.Details.PROPERTY_CONFERENCE)
                            ? "Conference Call" : getString(R.string.incall_unknown);
                    item.desc = "";
                    item.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contdefault);

                } else {

                    // For a known contact the name becomes the title and the number the
                    // description. Otherwise the number is the title and the description is empty.
                    String name = PhoneBookUtils.searchDisplayName(ParentCallActivity.this, number);

                    if (name != null) {
                        item.titleName = name;
                        item.desc = number;
                    } else {
                        item.titleName = number;
                        item.desc = "";
                    }

                    // A null id or the id "0" means no usable contact, so the default picture is
                    // used.
                    String contactId = PhoneBookUtils.getContactId(ParentCallActivity.this, number);

                    if (contactId != null && !"0".equals(contactId)) {

                        // The stream is closed by try-with-resources. Any failure, including a
                        // non-numeric id or a missing photo, drops to the default picture in the
                        // catch.
                        try (InputStream photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(
                                                               getContentResolver(),
                                                               ContentUris.withAppendedId(
                                                                       ContactsContract.Contacts.CONTENT_URI,
                                                                       Long.parseLong(contactId)))) {

                            item.bitmap = BitmapFactory.decodeStream(photo_stream);
                            // The decoded photo is cut to a circle before it is stored in the
                            // model.
                            item.bitmap = ImageCache.getCircularBitmap(item.bitmap);

                        } catch (Exception e) {
                            e.printStackTrace();
                            item.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contdefault);
                        }

                    } else {
                        item.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contdefault);
                    }
                }

            }

            // The listener update is posted to the UI thread, because the model was filled on the
            // worker thread above.
            runOnUiThread(() -> {

                if (callService.colorCallNotificationListenerService != null)
                    callService.colorCallNotificationListenerService.updateNotification(item,
                            new CallModel(call), isConferenceCall);
            });
        }).start();
    }

    /**
     * Converts the call's wall-clock connect time into the elapsed-realtime base that Chronometer
     * expects. For example, if the call connected 5000 ms ago and elapsedRealtime is 100000, the
     * base is 95000 and the chronometer shows 00:05. Without a call or its details it returns 0.
     */
    public long getBaseTime(Call call) {
        if (call != null && call.getDetails() != null) {
            long millisecond = System.currentTimeMillis() - call.getDetails().getConnectTimeMillis();
            return SystemClock.elapsedRealtime() - millisecond;
        }
        return 0;
    }

    /**
     * Picks the background. If the "alvideo" preference is set, the default comes from "videouri".
     * When the intent carries an incoming number, a path saved in the "VideoSave" preferences
     * under the contact's phone number replaces it. The path is then applied on the UI thread: a
     * video for ".mp4" paths or the bundled raw clip, the default picture for other resource
     * paths, an image URI for anything else, and the static picture when there is no path.
     */
    public void initActivity() {

        try {
            String paths;

            if (preference.getBoolean("alvideo", false)) {
                paths = preference.getString("videouri", null);
            } else {
                paths = null;
            }

            String incomingNumber = getIntent().getStringExtra("incomingNumber");

            if (incomingNumber != null) {

                try {
                    // Any lookup or preference failure is caught here and keeps the default path
                    // chosen above.
                    ContactBean callerIDContactBean = ContactsHandler.contactNameAndNumber(incomingNumber, ParentCallActivity.this);
                    String getNumber = callerIDContactBean.getPhoneNumber();
                    Log.i("ContactNumber", " : getNumber " + getNumber);

                    //change default video to new video
                    @SuppressLint("WrongConstant")
                    SharedPreferences newSharedPreferences = getSharedPreferences("VideoSave", Context.MODE_PRIVATE);
                    // Looks up by the contact's number rather than the raw incoming string, so the
                    // key matches how the video was saved.
                    String videoUri = newSharedPreferences.getString(getNumber, null);

                    //assigning values
                    if (videoUri != null) {
                        paths = videoUri;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Copied into a final local so the UI-thread lambda can capture it.
            final String path = paths;

            runOnUiThread(() -> {
                // This code will always run on the UI thread, therefore is safe to modify UI elements.
                try {

                    if (videoWallpaper == null) {
                        return;
                    }

                    if (path != null) {

                        // URI of the bundled raw clip. An exact match selects the raw-resource
                        // player path instead of the file path.
                        final String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.a5;

                        if (path.contains(".mp4") || uriPath.equals(path)) {

                            videoWallpaper.setVisibility(View.VISIBLE);

                            // The player is configured in a post, so it starts only after the view
                            // has been laid out.
                            videoWallpaper.post(() -> {

                                videoWallpaper.setResizeMode(4);
                                videoWallpaper.onStart();

                                if (uriPath.equals(path)) videoWallpaper.setRawVideoPath(path,
                                        ParentCallActivity.this);
                                else videoWallpaper.setVideoPath(path, false);
                            });

                        } else {

                            videoWallpaper.setVisibility(View.GONE);

                            // A resource path that is not the bundled clip is not shown as given;
                            // the default static picture is used instead.
                            if (path.contains("android.resource")) {
                                themeBG.setImageResource(R.drawable.wp_0);
                                return;
                            }
                            themeBG.setImageURI(Uri.parse(path));
                        }

                    } else {
                        themeBG.setImageResource(R.drawable.wp_0); // static image
                        videoWallpaper.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Order matters here. The layout comes first, then the window flags, then findByID. The first
     * setCallUi runs only when the intent was started from the notification or flagged isNew;
     * otherwise the first bus event draws the screen.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parent_call);

        // Portrait is locked on every API level except exactly API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Toggle layout-stable and layout-fullscreen system UI flags
        int flag = getWindow().getDecorView().getSystemUiVisibility() ^ View.SYSTEM_UI_FLAG_LAYOUT_STABLE ^
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // XOR toggles the two bits: if neither is set, both get set; if either is already on, that
        // bit is cleared.
        getWindow().getDecorView().setSystemUiVisibility(flag);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        try {
            // The API 27 methods are used where available, and the older window flags are added on
            // every level as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true);
                setTurnScreenOn(true);
            }
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }

        findByID();

        if (getIntent().getBooleanExtra("fromNotification", false) || getIntent().getBooleanExtra("isNew", false))
            setCallUi();

        // observeForever is not tied to the lifecycle: it is registered once here and removed in
        // onDestroy.
        LiveEventBus.get(Constants.UPDATE_CALL_LIST, Call.class).observeForever(callListObserver);

        // These observers are bound to this activity's lifecycle, unlike the call-list observer
        // registered above.
        LiveEventBus.get(Constants.UPDATE_CALL_STATE, CallObject.class)
                .observe(this, this::setCallUi);

        LiveEventBus.get(Constants.UPDATE_CALL_TO_CONFERENCE, Call.class)
                .observe(this, conferenceCall -> setCallUi());

        // The earpiece route holds the proximity lock so the screen turns off near the face;
        // speaker, wired headset and Bluetooth routes release it.
        LiveEventBus.get(Constants.CALL_AUDIO_STATE, CallAudioState.class).observe(this, state -> {

            outgoingCallController.updateAudioState(state);

            if (state.getRoute() == CallAudioState.ROUTE_EARPIECE) {
                startProximitySensor();
            } else {
                removeProximitySensor();
            }

        });

        //Screen Off Listener
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        // Screen on or off and media-button broadcasts all stop text-to-speech. The receiver is
        // unregistered in onDestroy.
        mReceiver = new ScreenReceiver(() -> {
            ICallApplication.stopTTS(getApplicationContext());
        });

        registerReceiver(mReceiver, filter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys stop text-to-speech on both press and release; super still runs, so the
        // normal volume handling still happens.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            ICallApplication.stopTTS(getApplicationContext());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            ICallApplication.stopTTS(getApplicationContext());
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The lock is released while the activity is not in front; the next audio-state event or
        // setCallUi takes it again.
        removeProximitySensor();
        try {
            if (videoWallpaper != null) {
                videoWallpaper.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only for request code 2 with the first permission granted. The speaker-route dialog
        // opens only on API 28 and above, because it uses the supported Bluetooth device list. A
        // wired headset counts as available when its bit is in the supported route mask.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CallService inCallService = ((ICallApplication) getApplicationContext()).inCallService;
                CallAudioState state = inCallService.getCallAudioState();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    DialogUtils.openSpeakerOption(ParentCallActivity.this,
                            state.getSupportedBluetoothDevices(),
                            (state.getSupportedRouteMask() & CallAudioState.ROUTE_WIRED_HEADSET) != 0,
                            inCallService,
                            state.getRoute(),
                            state.getActiveBluetoothDevice());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            if (videoWallpaper != null) {
                // Posting defers initActivity until pending view work is done, so the background
                // is rebuilt after each pause.
                videoWallpaper.post(this::initActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Stops the chronometer first, so every non-active state shows still text instead of a ticking
     * time. An active call restarts it from its connect time. States with no case, such as NEW or
     * SELECT_PHONE_ACCOUNT, leave it stopped with its previous text.
     */
    public void onStateChangeOfCall(Call call) {

        if (call == null || chronometer == null) return;

        chronometer.stop();
        switch (call.getState()) {
            case Call.STATE_ACTIVE:
                chronometer.setBase(getBaseTime(call));
                chronometer.start();
                break;

            case Call.STATE_CONNECTING:
                chronometer.setText(getResources().getString(R.string.connecting));
                break;

            case Call.STATE_DISCONNECTING:
                chronometer.setText(getResources().getString(R.string.disconnecting));
                break;

            case Call.STATE_DIALING:
                chronometer.setText(getResources().getString(R.string.dialing));
                break;

            case Call.STATE_HOLDING:
                chronometer.setText(getResources().getString(R.string.hold));
                break;

            case Call.STATE_RINGING:
                chronometer.setText(getResources().getString(R.string.ringing));
                break;

            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        removeProximitySensor();
    }

    /**
     * Can be called any number of times. Setting the lock to null makes the next
     * startProximitySensor create a fresh one.
     */
    public void removeProximitySensor() {

        try {

            if (mProximityWakeLock != null) {

                if (mProximityWakeLock.isHeld()) mProximityWakeLock.release();
                mProximityWakeLock = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the call list on a worker thread and runs setCallUi(CallObject) for each call in list
     * order. Later calls therefore overwrite shared views written by earlier ones. With a null or
     * empty list it releases the proximity lock and finishes on the UI thread.
     */
    public final void setCallUi() {
        new Thread(() -> {

            List<Call> calls = CallManager.getCallList(getApplicationContext());

            if (calls != null && !calls.isEmpty()) {

                for (Call call : calls) {
                    setCallUi(new CallObject(call, call.getState()));
                }

            } else {

                runOnUiThread(() -> {
                    removeProximitySensor();
                    finish();
                });
            }

        }).start();
    }

    /**
     * Posts to the UI thread, so it can be called from the worker threads in updateUserDetail. The
     * second line shows the SIM label, and the avatar is reset to the default picture.
     */
    @SuppressLint("SetTextI18n")
    public void setConfName() {

        runOnUiThread(() -> {
            tv_contactName.setText("Conference Call");
            tv_contactNumber.setText(simName);
            btnConferenceInfo.setVisibility(View.VISIBLE);
            user_img.setImageResource(R.drawable.contdefault);

        });
    }

    /**
     * Creates the lock once and acquires it with no timeout if it is not already held. It stays
     * held until removeProximitySensor releases it.
     */
    @SuppressLint("WakelockTimeout")
    public void startProximitySensor() {

        try {

            PowerManager powermanager = ((PowerManager) getApplicationContext().getSystemService(
                    Context.POWER_SERVICE));

            if (mProximityWakeLock == null && powermanager != null)
                mProximityWakeLock = powermanager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                        "color:Salut_ddd");

            if (mProximityWakeLock != null && !mProximityWakeLock.isHeld()) {
                mProximityWakeLock.acquire();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the chronometer at once, then fills the name, number, SIM and photo. A conference
     * goes straight to setConfName. Otherwise the lookups run on a worker thread, and
     * isInterrupted is checked four times, so a call that becomes the conference meanwhile ends up
     * showing the conference name.
     */
    @SuppressLint("SetTextI18n")
    public void updateUserDetail(Call call, boolean isConferenceCall) {

        onStateChangeOfCall(call);

        try {

            if (isConferenceCall) {

                setConfName();

            } else {

                // A call with no handle (a withheld number) skips the contact lookups and is
                // named Unknown.
                btnConferenceInfo.setVisibility(View.GONE);
                final String number = Utility.numberFromCall(call);

                // With a null number, only the chronometer and the hidden conference button
                // change.
                if (number != null) {

                    if (isInterrupted) {
                        setConfName();
                        return;
                    }

                    new Thread(() -> {

                        if (isInterrupted) {
                            setConfName();
                            return;
                        }

                        // An empty number (no handle) skips both the name and photo lookups and is
                        // later shown as Unknown.
                        final String name = number.isEmpty() ? null
                                : PhoneBookUtils.searchDisplayName(ParentCallActivity.this, number);

                        // When no account is found, the SIM fields keep the values from the
                        // previous lookup.
                        PhoneAccount simAccount = CallManager.getSimAccount(ParentCallActivity.this,
                                                          call.getDetails().getAccountHandle());

                        if (simAccount != null) {
                            simName = simAccount.getLabel().toString();
                            simImage = simAccount.getIcon() == null ? null : simAccount.getIcon().loadDrawable(ParentCallActivity.this);
                        }

                        final String imagePath = number.isEmpty() ? null
                                : PhoneBookUtils.getDisplayImage(ParentCallActivity.this, number);

                        if (isInterrupted) {
                            setConfName();
                            return;
                        }

                        runOnUiThread(() -> {

                            if (isInterrupted) {
                                setConfName();
                                return;
                            }

                            image_phone_account.setImageDrawable(simImage);

                            if (name != null) {
                                tv_contactName.setText(name);
                                // A known contact shows the SIM label and the number joined by a
                                // separator character. An unknown one shows the number, or
                                // Unknown, as the name and only the SIM label below.
                                tv_contactNumber.setText(simName + " \u2981 " + number);
                            } else {
                                tv_contactName.setText(number.isEmpty() ? getString(R.string.incall_unknown) : number);
                                tv_contactNumber.setText(simName);
                            }

                            if (imagePath != null) {

                                // Loaded with the application context and cropped to a circle.
                                Glide.with(getApplicationContext()).load(imagePath).circleCrop().into(user_img);

                            } else {
                                user_img.setImageResource(R.drawable.contdefault);
                            }

                            if (isInterrupted) {
                                setConfName();
                            }
                        });

                    }).start();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called both from the worker thread in setCallUi() and from the call-state observer. The call
     * list is read on the calling thread, and everything else runs on the UI thread. A null object
     * or an empty list releases the lock and finishes.
     */
    public void setCallUi(CallObject call_object) {

        List calls = CallManager.getCallList(getApplicationContext());

        runOnUiThread(() -> {

            if (call_object == null || calls == null || calls.size() == 0) {

                removeProximitySensor();
                finish();
                return;
            }

            try {

                //Getting call details.
                Call call_conference = CallManager.getConferenceCall(getApplicationContext());
                Call call = call_object.getCall();
                int state = call_object.getState();
                // The call counts as the conference only when it matches CallManager's conference
                // call, and isInterrupted is reset to that result for every event.
                boolean isConferenceCall = CallManager.isEqual(call_conference, call);
                isInterrupted = isConferenceCall;

                // With no held call, the hold panel is hidden and the main details are refreshed
                // for this call.
                if (CallManager.getHoldCall(calls) == null) {
                    showHoldDetail(false, call, isConferenceCall);
                }

                CallService inCallService = ((ICallApplication) getApplicationContext()).inCallService;

                //Setting speaker button functionality
                if (state != Call.STATE_RINGING) {

                    if (inCallService != null && inCallService.getCallAudioState() != null) {

                        CallAudioState audioState = inCallService.getCallAudioState();
                        outgoingCallController.updateAudioState(audioState);

                        if (inCallService.getCallAudioState().getRoute() == CallAudioState.ROUTE_EARPIECE) {
                            startProximitySensor();
                        } else {
                            removeProximitySensor();
                        }
                    }

                } else {
                    removeProximitySensor();
                }

                // Ringing shows the incoming controller. NEW and DIALING show the outgoing one and
                // refresh the details, and DIALING also refreshes the notification. CONNECTING,
                // SELECT_PHONE_ACCOUNT, PULLING_CALL and DISCONNECTING only switch controllers.
                if (state == Call.STATE_RINGING) {   //2

                    incomingCallController.show(call);
                    outgoingCallController.hide();
                    updateUserDetail(call, isConferenceCall);


                } else if (state == Call.STATE_NEW) {    //0

                    outgoingCallController.show(call, isConferenceCall);
                    incomingCallController.hide();
                    updateUserDetail(call, isConferenceCall);


                } else if (state == Call.STATE_CONNECTING) { //9


                    outgoingCallController.show(call, isConferenceCall);
                    incomingCallController.hide();


                } else if (state == Call.STATE_DIALING) { //1

                    updateNotification(inCallService, call, isConferenceCall);
                    outgoingCallController.show(call, isConferenceCall);
                    incomingCallController.hide();
                    updateUserDetail(call, isConferenceCall);


                } else if (state == Call.STATE_SELECT_PHONE_ACCOUNT) {   //8


                    outgoingCallController.show(call, isConferenceCall);
                    incomingCallController.hide();

                } else if (state == Call.STATE_PULLING_CALL) { //11


                    outgoingCallController.show(call, isConferenceCall);
                    incomingCallController.hide();


                } else if (state == Call.STATE_DISCONNECTING) { //10


                    outgoingCallController.show(call, isConferenceCall);
                    incomingCallController.hide();


                } else if (state == Call.STATE_DISCONNECTED) { //7

                    // nothing to update for a disconnected call

                } else if (state == Call.STATE_HOLDING) {   //3


                    // A held call is handled only if it is top-level (no parent). With more than
                    // one top-level call, the hold panel shows the held one; with a single call,
                    // the panel is hidden and the notification and outgoing screen are refreshed.
                    incomingCallController.hide();

                    if (call_conference == null) {  //not conference call

                        Call parent = call != null ? call.getParent() : null;
                        if (parent == null) {
                            List<Call> callListParent = CallManager.getCallWhichParentNull(calls);

                            if (callListParent.size() > 1) {

                                showHoldDetail(true, call, isConferenceCall);

                            } else {

                                updateNotification(inCallService, call, isConferenceCall);
                                showHoldDetail(false, call, isConferenceCall);
                                outgoingCallController.show(call, isConferenceCall);
                            }
                        }

                    } else {    //conference call

                        // The conference itself is on hold. When it is the only top-level call,
                        // the panel is first hidden, which refreshes the main details, then shown
                        // again with "Conference Call" if the call still reports holding.
                        if (CallManager.isEqual(call_conference, call)) {

                            List<Call> callList = CallManager.getCallWhichParentNull(calls);
                            if (callList.size() > 1) {

                                showHoldDetail(true, call, isConferenceCall);

                            } else {

                                updateNotification(inCallService, call, isConferenceCall);
                                showHoldDetail(false, call, isConferenceCall);

                                if (call != null && call.getState() == Call.STATE_HOLDING) {
                                    showHoldDetail(true, call, isConferenceCall);
                                }
                            }

                        } else {

                            Call parent = call != null ? call.getParent() : null;
                            if (parent == null) {
                                List<Call> callListParent = CallManager.getCallWhichParentNull(calls);

                                if (callListParent.size() > 1) {

                                    showHoldDetail(true, call, isConferenceCall);

                                } else {

                                    updateNotification(inCallService, call, isConferenceCall);
                                    showHoldDetail(false, call, isConferenceCall);
                                    outgoingCallController.show(call, isConferenceCall);
                                }
                            }

                        }
                    }


                } else if (state == Call.STATE_ACTIVE) {  //4


                    // While a conference exists and is active, the screen and notification show
                    // the conference whatever call triggered the event, and isInterrupted is
                    // forced true.
                    if (call_conference != null && call_conference.getState() == Call.STATE_ACTIVE) {

                        outgoingCallController.show(call_conference, true);
                        incomingCallController.hide();
                        isInterrupted = true;
                        updateUserDetail(call_conference, true);
                        updateNotification(inCallService, call_conference, true);

                    } else {

                        outgoingCallController.show(call, isConferenceCall);
                        incomingCallController.hide();
                        // The non-conference path clears isInterrupted, so the single caller's
                        // details are not replaced by the conference name.
                        isInterrupted = isConferenceCall;
                        updateUserDetail(call, isConferenceCall);
                        updateNotification(inCallService, call, isConferenceCall);
                    }
                }

                // getStateName only builds a log label; it returns null for states it
                // does not list.
                Log.d("erewtherter", "setCallUi: " + state + " --- " + getStateName(state));

            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Maps the telecom states handled in setCallUi to their constant names for logging. Any other
     * value returns null.
     */
    public String getStateName(int i) {

        String state = null;

        if (i == Call.STATE_RINGING) state = "STATE_RINGING";

        else if (i == Call.STATE_NEW) state = "STATE_NEW";

        else if (i == Call.STATE_CONNECTING) state = "STATE_CONNECTING";

        else if (i == Call.STATE_DIALING) state = "STATE_DIALING";

        else if (i == Call.STATE_SELECT_PHONE_ACCOUNT) state = "STATE_SELECT_PHONE_ACCOUNT";

        else if (i == Call.STATE_PULLING_CALL) state = "STATE_PULLING_CALL";

        else if (i == Call.STATE_DISCONNECTING) state = "STATE_DISCONNECTING";

        else if (i == Call.STATE_DISCONNECTED) state = "STATE_DISCONNECTED";

        else if (i == Call.STATE_HOLDING) state = "STATE_HOLDING";

        else if (i == Call.STATE_ACTIVE) state = "STATE_ACTIVE";

        return state;
    }
}
