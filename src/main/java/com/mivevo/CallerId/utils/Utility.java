/*
 * Static helpers for a dialer and caller-ID app. They cover several areas: asking the user to make
 * this app (or the system dialer) the default dialer, reading numbers, names and photos for
 * telecom calls and caching them on a CallModel, normalizing phone numbers with a country code
 * taken from the SIM, checking installed apps, and small UI effects. Most methods are stateless,
 * but bounceView and cancelBounce share the static animatorSet, so cancelBounce only stops the
 * most recent bounce. rotateView drives the public static count from a timer thread. Persistent
 * values go through PreferenceUtils under string keys shared between paired getters and setters.
 */
package com.mivevo.CallerId.utils;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.telecom.Call;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.mivevo.CallerId.application.ICallApplication;
import com.mivevo.CallerId.main.model.CallModel;
import com.mivevo.CallerId.service.images.UsersImageHandler;
import com.mivevo.iosdialpad.utils.PhoneBookUtils;
import com.google.android.material.snackbar.Snackbar;
import com.mitra.icall.dialer.callscreen.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Utility {
    public static int count;
    public static final String PACKAGE_NAME_GOOGLE_NOW = "com.google.android.googlequicksearchbox";
    public static final String ACTIVITY_INSTALL_OFFLINE_FILES = "com.google.android.voicesearch.greco3.languagepack.InstallActivity";
    private static Snackbar snackbar;
    private static Thread thread;
    private static AnimatorSet animatorSet;
    private static boolean isCheckingInternetInProcess;
    public static boolean isConnectedToInternet;
    public static String path;
    /**
     * Request codes passed to startActivityForResult, so the calling activity can tell the
     * default-dialer result from the system-dialer result in onActivityResult.
     */
    public static final int DEFAULT_APP_REQ = 320;
    public static final int SYSTEM_DIALER_REQ = 321;
    /**
     * Preference key that openDefaultAppDialog sets to true when building or launching the
     * default-dialer request throws.
     */
    public static final String IS_DEFAULT_PACKAGE_NOT_FOUND = "default_dailer_failed";


    /**
     * Request code used by pickContacts; the picked contact comes back to the activity's
     * onActivityResult with this code.
     */
    public static int PICK_CONTACT = 103;

    /**
     * Starts as true and only changes when checkAndUpdateVoiceRecognizerStatus runs.
     */
    public static boolean isVoiceRecogzinerAvailable = true;

    public static void checkAndUpdateVoiceRecognizerStatus(Context context) {
        String recognizer = checkIfVoiceRecognizerEnabled(context);
        // Only the two sentinel strings mark the recognizer as unavailable; any returned
        // "package/service" string counts as available.
        if (recognizer.equals("no_google_service") || recognizer.equals("no_service")) {
            isVoiceRecogzinerAvailable = false;
        } else {
            isVoiceRecogzinerAvailable = true;
        }
    }

    private static String checkIfVoiceRecognizerEnabled(Context context) {
        Intent voiceIntent = new Intent("android.speech.RecognitionService");
        // Lists every installed speech RecognitionService. A match on "google" is made against
        // ResolveInfo.toString(), not against the package name alone.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentServices(voiceIntent, 0);
        if (activities.size() == 0) {
            return "no_service";
        } else if (activities.size() == 1) {
            // With exactly one service, returns its "package/class" only when it looks like a
            // Google one, otherwise "no_google_service".
            return activities.get(0).toString().indexOf("google") != -1 ? activities.get(0).serviceInfo.packageName + "/" + activities.get(0).serviceInfo.name : "no_google_service";
        } else {
            String googleAppPlusService = "";
            // With several services, remembers the last Google-looking one but returns at once if
            // it is the Google app's GoogleRecognitionService.
            for (ResolveInfo serviceresolve : activities) {
                if (serviceresolve.toString().indexOf("google") != -1) {
                    googleAppPlusService = serviceresolve.serviceInfo.packageName + "/" + serviceresolve.serviceInfo.name;
                    if ((PACKAGE_NAME_GOOGLE_NOW + "/com.google.android.voicesearch.serviceapi.GoogleRecognitionService").equals(googleAppPlusService))
                        return PACKAGE_NAME_GOOGLE_NOW + "/com.google.android.voicesearch.serviceapi.GoogleRecognitionService";
                }
            }
            return googleAppPlusService.equals("") ? "no_google_service" : googleAppPlusService;
        }
    }

    /**
     * Stores whether the auto-reply dialog was shown, under the same "auto_rep_di" key that
     * isAutoReplyDialogShowed reads.
     */
    public static void autoReplyDialogShow(boolean isShowed) {
        PreferenceUtils.getInstance().putPreference("auto_rep_di",isShowed);
    }

    public static boolean isAutoReplyDialogShowed()
    {
        return PreferenceUtils.getInstance().getBoolean("auto_rep_di");
    }

    public static String getStringFromStringFile(Context context, String string) {
        // getIdentifier returns 0 for an unknown name, and getString then throws
        // Resources.NotFoundException, so the name must exist as a string resource.
        return context.getResources().getString(context.getResources().getIdentifier(string, "string", context.getPackageName()));
    }

    public static String createThemeName(String ThemeName) {
        // Strips every ':', '/' and '.' character; for example "a.b/c:d" becomes "abcd".
        ThemeName = ThemeName.replaceAll("[:/.]", "");
        return ThemeName;
    }


    public static Typeface getMediumAppFont(Context ctx) {
        // Unlike the normal and bold variants, this one has no fallback for a null context. Each
        // call loads a new Typeface from the asset.
        return Typeface.createFromAsset(ctx.getAssets(), "fonts/ui_medium.otf");
    }

    public static Typeface getNormalAppFont(Context ctx) {


        // A null context falls back to the application instance.
        Context context = ctx != null ? ctx : ICallApplication.getApplication();
        return Typeface.createFromAsset(context.getAssets(), "fonts/ui_normal.otf");
    }

    public static Typeface getBoldAppFont(Context ctx) {
        Context context = ctx != null ? ctx : ICallApplication.getApplication();
        return Typeface.createFromAsset(context.getAssets(), "fonts/ui_bold.otf");
    }

    public static boolean isFlashlightSupport(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static Locale getLanguageCode() {
        Locale current = Locale.getDefault();

        // Keeps the device locale only when its language is Portuguese, Spanish or Bengali; every
        // other language maps to Locale.ENGLISH.
        return (current.getLanguage().equals(new Locale("pt").getLanguage()) ||
                current.getLanguage().equals(new Locale("es").getLanguage()) ||
                current.getLanguage().equals(new Locale("bn").getLanguage())) ? current : Locale.ENGLISH;
    }


    public static List<String> convertToLowerCase(List<String> list) {
        List<String> newList = new ArrayList<>();
        // Builds a new list and leaves the input unchanged; lowercasing uses the default locale,
        // and a null element throws.
        for (int a = 0; a < list.size(); a++) {
            newList.add(list.get(a).toLowerCase());
        }
        return newList;
    }

    public static boolean checkAppIsInstalledOrNot(String packageName) {
        PackageManager pm = ICallApplication.getApplication().getPackageManager();
        boolean app_installed;
        try {
            // Exact package-name lookup: NameNotFoundException means the package is absent.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            app_installed = false;
        }
        return app_installed;
    }

    public static boolean isAppInstalled(String appName) {
        PackageManager pm = ICallApplication.getApplication().getPackageManager();
        // Unlike the exact lookup above, this matches when an installed package name merely
        // contains appName, and it logs every package it checks.
        List<ApplicationInfo> list = pm.getInstalledApplications(0);

        for (ApplicationInfo ai : list) {
            Log.d("zxdvzgv", ai.packageName + "   ---   " + appName);
            if (ai.packageName.contains(appName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean showInstallOfflineVoiceFiles(@NonNull Context context) {
        Intent intent = new Intent();
        // Targets the language-pack install activity of the Google app explicitly; NEW_TASK lets a
        // non-activity context start it.
        intent.setComponent(new ComponentName(PACKAGE_NAME_GOOGLE_NOW, ACTIVITY_INSTALL_OFFLINE_FILES));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            context.startActivity(intent);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }


    /**
     * Replaces the shared animatorSet, so a later cancelBounce only affects the bounce started
     * most recently.
     */
    public static void bounceView(final View view, final int loopCount, final long duration) {
        animatorSet = new AnimatorSet();

        List<Animator> animators = new ArrayList<>();

        // The seven keyframes are spread evenly over the duration: a jump of 70 px up, back to
        // rest, a smaller 25 px hop, then rest.
        ObjectAnimator upAnimator = ObjectAnimator.ofFloat(view, "translationY", 0, 0, -70, 0, -25, 0, 0);
        animators.add(upAnimator);


        animatorSet.playTogether(animators);


        for (Animator child : animatorSet.getChildAnimations()) {
            if (child instanceof ValueAnimator) {
                ValueAnimator keyFrame = (ValueAnimator) child;
                // A repeat count of n plays the bounce n + 1 times, restarting from the first
                // keyframe each time.
                keyFrame.setRepeatCount(loopCount);
                keyFrame.setRepeatMode(ObjectAnimator.RESTART);
            }
        }
        // The set's duration is applied to its child, so duration is the length of one pass, not
        // of all repeats.
        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    public static void cancelBounce() {
        if (animatorSet != null) {
            // Listeners are removed first so end() does not fire their end callbacks. end() then
            // jumps the view to the last keyframe, translationY 0.
            animatorSet.removeAllListeners();
            animatorSet.end();
            animatorSet.cancel();
        }

    }

    public static void setSystemDailer(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
            // Asks to hand the default-dialer role to the first system dialer found. The context
            // must be an Activity; otherwise the cast throws and is only logged.
            intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, getSystemDialer(context));
            ((Activity) context).startActivityForResult(intent, SYSTEM_DIALER_REQ);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAppDefaultSet(Context context) {
        String str = ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).getDefaultDialerPackage();
        // A null default dialer package is treated as "this app is default".
        return str == null || str.equals(context.getPackageName());
    }

    public static void openDefaultAppDialog(Context context) {
        try {

            // On Android 10 and later the dialer role is requested through RoleManager. The result
            // returns to the activity with DEFAULT_APP_REQ.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                RoleManager roleManager = (RoleManager) context.getSystemService(Context.ROLE_SERVICE);
                Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER);
                ((Activity) context).startActivityForResult(intent, DEFAULT_APP_REQ);

            } else {
                Intent intent;
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                // Below Android 10 the change request is only sent when another package is
                // currently the default.
                if (!context.getPackageName().equals(telecomManager.getDefaultDialerPackage())) {
                    intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                            .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                                    context.getPackageName());
                    ((Activity) context).startActivityForResult(intent, DEFAULT_APP_REQ);
                }

            }
        } catch (Exception e) {
            // Any failure, including a context that is not an Activity, is recorded in preferences
            // instead of being thrown.
            PreferenceUtils.getInstance().putPreference(IS_DEFAULT_PACKAGE_NOT_FOUND, true);
        }
    }

    public static void showDialogToSetSystemApp(final Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage("Click OK to change Dialer on next Pop up");
        // Not cancelable and with only one button, so the only way out is through setSystemDailer.
        dialog.setCancelable(false);
        dialog.setPositiveButton("Got it", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setSystemDailer(context);
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    public static void showDialogForDefaultApp(final Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.yourConfirmDialog);
        dialog.setMessage(R.string.allow_default);
        dialog.setCancelable(false);
        // The dialog cannot be dismissed without tapping this button, which starts the
        // default-dialer request.
        dialog.setPositiveButton(R.string.set_default, (dialogInterface, i) -> {
            openDefaultAppDialog(context);
        });
        dialog.show();
    }


    /**
     * Sets a wake-up alarm at the given time: exact where the app may, else inexact, which may come
     * much later.
     */
    public static void setAlarm(Context context, long atMillis, PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Exact-alarm permission is only checked from Android 12 (S); earlier versions always get
        // the exact alarm.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atMillis, pendingIntent);
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atMillis, pendingIntent);
        }
    }

    public static String numberFromCall(android.telecom.Call call) {

        // The call handle is a URI such as "tel:5550100"; its scheme-specific part, "5550100", is
        // the number. Returns "" when the call, its details or its handle is missing.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && call != null && call.getDetails() != null && call.getDetails().getHandle() != null) ? call.getDetails().getHandle().getSchemeSpecificPart() : "";

    }

    public static String numberFromCall(Call.Details details) {
        return (details != null && details.getHandle() != null) ? details.getHandle().getSchemeSpecificPart() : "";
    }

    public static boolean isConfranceCall(android.telecom.Call call) {
        // Any child call at all marks a conference; isConfranceCall2 instead requires exactly one
        // child.
        return call != null && call.getChildren() != null && !call.getChildren().isEmpty();
    }

    public static boolean isConfranceCall2(android.telecom.Call call) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (call != null && call.getChildren() != null && call.getChildren().size() == 1);
    }

    public static boolean canConference(android.telecom.Call call) {
        // True when the telecom framework reports at least one call this call can be merged with.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (call != null && !call.getConferenceableCalls().isEmpty());
    }

    public static String numberFromCallDetails(android.telecom.Call.Details details) {
        return (details != null && details.getHandle() != null) ? details.getHandle().getSchemeSpecificPart() : "";
    }

    public static boolean isPhoneLocked(Context context) {


        try {
            // The context parameter is not read; the application instance supplies both system
            // services.
            Application application = ICallApplication.getApplication();
            KeyguardManager myKM = (KeyguardManager) application.getSystemService(Context.KEYGUARD_SERVICE);
            // Counts as locked when the keyguard reports the device locked or the screen is not
            // interactive.
            if (myKM.isDeviceLocked()) {
                return true;
            } else {
                boolean isScreenOn;

                PowerManager powerManager = (PowerManager) application.getSystemService(Context.POWER_SERVICE);
                isScreenOn = powerManager.isInteractive();
                if (!isScreenOn) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            // Any failure is treated as locked.
            return true;
        }
    }

    public static String getAutoReplyMsg(Context context) {
        String autoRepMessageUd = PreferenceUtils.getInstance().getString("auto_reply");
        // Only a null stored value falls back to the default text; an empty stored string is
        // returned as is.
        return autoRepMessageUd == null ? context.getResources().getString(R.string.auto_reply_txt) : autoRepMessageUd;
    }

    public static int getCallCount() {
        return (PreferenceUtils.getInstance().getInt("_call_count"));
    }


    public static void updateCallCount() {
        // Read, then written back plus one, so the stored count rises by one per call.
        int count = getCallCount();
        Log.d("call_count", "updateCallCount: " + count);
        PreferenceUtils.getInstance().putPreference("_call_count", count + 1);
    }


    public static Bitmap getImageOfUserCall(CallModel callModel, Context context) {
        if (callModel != null) {
            // The fetched flag is set even when the lookup returns null, so a contact without a
            // photo is looked up only once per CallModel.
            if (callModel.getUserImg() == null && !callModel.isUserImgFetched()) {
                if (callModel.getPhnNumber() == null) {
                    // The number is filled in from the call details first, because the image
                    // lookup keys on it.
                    callModel.setPhnNumber(numberFromCall(callModel.getCallDetails()));
                }
                Bitmap iconBitmap = UsersImageHandler.userImageForPhoneNumber(callModel.getPhnNumber());
                callModel.setUserImgFetched(true);
                callModel.setUserImg(iconBitmap);
                return callModel.getUserImg();
            } else {
                return callModel.getUserImg();
            }
        }
        return null;
    }

    public static String getNameFromCall(CallModel callModel, Context context) {
        Application application = ICallApplication.getApplication();
        if (callModel != null) {
            // Order of preference: cached name, then a conference label, then a contacts lookup.
            // Without READ_CONTACTS permission the result is null.
            if (callModel.getName() != null && !callModel.getName().isEmpty()) {
                return callModel.getName();
            }
            if (callModel.getCall() != null && isConfranceCall(callModel.getCall())) {
                return ICallApplication.getApplication().getString(R.string.conference_call);
            }
            if (callModel.getPhnNumber() == null) {
                callModel.setPhnNumber(numberFromCall(callModel.getCallDetails()));
            }
            if (ContextCompat.checkSelfPermission(application, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                String name = PhoneBookUtils.searchDisplayName(application, callModel.getPhnNumber());
                // The lookup result is cached even when null. Because null and empty names are not
                // treated as cached, a later call looks the name up again.
                callModel.setName(name);
                return name;
            }

        }
        return null;
    }

    public static String getPhoneNumberOfCall(CallModel callModel, Context context) {
        if (callModel == null) {
            return "";
        } else {
            if (callModel.getPhnNumber() == null) {
                // Details are preferred to the Call itself. An empty result is cached as "", so a
                // number is derived at most once per CallModel.
                if (callModel.getCallDetails() != null) {
                    callModel.setPhnNumber(numberFromCall(callModel.getCallDetails()));
                } else {
                    callModel.setPhnNumber(numberFromCall(callModel.getCall()));
                }

            }
            return callModel.getPhnNumber();

        }

    }

    public static boolean hasWhatsappInstalled(Context context) {
        // True if either package string matches as a substring of an installed package name.
        return Utility.checkAppIsInstalledOrNot(context, Constant.WHATSAPP) || checkAppIsInstalledOrNot(context, Constant.WHATSAPP_BUSSINESS);
    }

    public static boolean checkAppIsInstalledOrNot(Context context, String uri) {
        // The context argument is not read; the package manager comes from the application
        // instance, and matching is by substring.
        PackageManager pm = ICallApplication.getApplication().getPackageManager();

        List<ApplicationInfo> list = pm.getInstalledApplications(0);
        for (ApplicationInfo ai : list) {
            if (ai.packageName.contains(uri)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPackageInstalled(Context context, String packagename) {
        try {
            // Exact lookup: any exception, not only NameNotFoundException, yields false.
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_META_DATA);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }


    public static String loadJSONFromAsset(Context context, String fileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);

            // The buffer is sized from available(), and a single read fills it before decoding the
            // bytes as UTF-8.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            // On any IOException the caller gets null, not an empty string.
            return null;
        }
        return json;

    }

    public static String getSystemDialer(Context packageContext) {
        PackageManager pm = packageContext.getPackageManager();
        Intent dialerIntent = new Intent(Intent.ACTION_DIAL);
        // Returns the first ACTION_DIAL handler whose application has FLAG_SYSTEM, or null when
        // there is none.
        List<ResolveInfo> list = pm.queryIntentActivities(dialerIntent, 0);
        for (ResolveInfo resolveInfo : list) {
            ActivityInfo info = resolveInfo.activityInfo;
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                Log.d("Dialer", "onStart: " + info.packageName);
                return info.packageName;
            }
        }
        return null;
    }

    public static void openDialer(Context context) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // Restricts the dial screen to the system dialer. Failures to start are ignored.
        intent.setPackage(Utility.getSystemDialer(context));
        try {
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    public static void resizeText(TextView textView, final int maxLines, int baseTextSizeSp) {
    }

    public static String getCountryZipCode(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.
                    getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM's ISO country code, upper-cased, is compared with the second comma-separated
            // field of each CountryCodes entry.
            String simCountry = telephonyManager.getSimCountryIso().toUpperCase();
            String[] rl = context.getResources().getStringArray(R.array.CountryCodes);
            for (int i = 0; i < rl.length; i++) {
                String[] g = rl[i].split(",");
                if (g[1].trim().equals(simCountry.trim())) {
                    // Returns the first field of the matching entry; for example, an entry "44,GB"
                    // with a SIM reporting "gb" gives "44".
                    return g[0];
                }
            }
            // No matching entry yields ""; an exception, such as a missing telephony service or an
            // entry without a comma, yields "91".
            return "";
        } catch (Exception e) {
            return "91";
        }
    }


    public static String updatePhoneNumberWithISDCode(Context context, String phoneNumber) {
        try {
            // Strips the separators '?', '-', '(', ')', ' ', '/' and '.' before looking at the
            // first character.
            String phoneNumber1 = phoneNumber.replace("?", "");
            phoneNumber1 = phoneNumber1.replace("-", "");
            phoneNumber1 = phoneNumber1.replace("(", "");
            phoneNumber1 = phoneNumber1.replace(")", "");
            phoneNumber1 = phoneNumber1.replace(" ", "");
            phoneNumber1 = phoneNumber1.replace("/", "");
            phoneNumber1 = phoneNumber1.replace(".", "");

            if (phoneNumber1.startsWith("+")) {
                // A leading '+' means the country code is already present. All non-digits,
                // including the '+', are removed; for example "+1 555-0100" becomes "15550100".
                phoneNumber1 = phoneNumber1.replaceAll("[\\D]", "");
                return phoneNumber1;
            } else if (phoneNumber1.startsWith("0")) {
                phoneNumber1 = phoneNumber1.replaceAll("[\\D]", "");

                // A trunk '0' is dropped and replaced by the SIM country code; with code "44",
                // "(020) 555-0100" becomes "0205550100" and then "44205550100".
                String cleanPhoneNumber = phoneNumber1.substring(1);


                return Utility.getCountryZipCode(context) + cleanPhoneNumber;
            } else {
                // Any other number simply gets the SIM country code prepended. The code may be ""
                // when the SIM country is not in the table.
                return Utility.getCountryZipCode(context) + phoneNumber1;
            }
        } catch (Exception e) {
            // On any exception, such as a null input, the original argument is returned unchanged.
            return phoneNumber;
        }

    }


    public static void pickContacts(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        activity.startActivityForResult(intent, PICK_CONTACT);
    }


    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getVersionName(Context context) {

        String ver = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Stays "" when the app's own package cannot be found.
            ver = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver;
    }

    public static int getVersionCode(Context context) {

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Uses the int versionCode field; returns 0 when the package cannot be found.
            int code = pInfo.versionCode;
            return code;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getResourceByName(Context context, String name, String defType) {
        // Returns 0 when no resource with that name and type exists.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    public static Date dateAfterTime(int time, int unit) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // unit is a Calendar field constant and time may be negative; for example, (3,
        // Calendar.DAY_OF_MONTH) gives the moment three days from now.
        calendar.add(unit, time);
        return calendar.getTime();
    }

    public static void showStatusBarCall(Context context) {

        WindowManager windowService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The bar spans the full width and is 25 dp tall in pixels, rounded up; at density 2.75
        // that is ceil(68.75) = 69 px.
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                (int) Math.ceil(25 * context.getResources().getDisplayMetrics().density),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View view = mLayoutInflater.inflate(R.layout.tap_to_return_call, null, false);
        FrameLayout frameLayout = view.findViewById(R.id.bar);

        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("testtttt", "click hua");
            }
        });


        // The view is added straight to the window manager, so it stays on screen until something
        // removes it through the window manager.
        windowService.addView(view, lp);

    }

    public static void openContacts(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
        context.startActivity(intent);
    }


    public static byte[] bitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 0 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;
    }

    public static boolean compareBitmap(Bitmap bmp1, Bitmap bmp2) {
        // Bitmaps of different sizes are never equal. Same-sized ones are compared pixel by pixel
        // through two width * height int arrays of ARGB values.
        if (bmp1.getWidth() == bmp2.getWidth() && bmp1.getHeight() == bmp2.getHeight()) {
            int width = bmp1.getWidth();
            int height = bmp1.getHeight();
            int[] pixels1 = new int[width * height];
            int[] pixels2 = new int[width * height];
            bmp1.getPixels(pixels1, 0, width, 0, 0, width, height);
            bmp2.getPixels(pixels2, 0, width, 0, 0, width, height);
            return Arrays.equals(pixels1, pixels2);
        }

        return false;
    }

    public static void vibrate(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A single 200 ms pulse at default strength; older versions use the duration-only
            // call.
            v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(200);
        }
    }

    /**
     * Starts a timer that first fires after 200 ms and then every 100 ms, stepping the rotation in
     * 90-degree steps. Whenever the count reaches 180 it is pulled back by 90 before the next
     * step, so it never goes past 180 at that check. The context must be an Activity, because the
     * view is rotated on its UI thread. The shared static count is reset each time this is called,
     * and the timer is cancelled once the activity is destroyed.
     */
    public static void rotateView(final Context context, final View view) {
        // The public static count is shared: calling again while an earlier timer is still running
        // resets the value that both timers step.
        count = 0;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                // TimerTask runs on the timer's own thread, so it checks the activity's state and
                // posts the rotation to the UI thread.
                if (((Activity) context).isDestroyed()) {
                    timer.cancel();
                    return;
                }
                // Traced from 0: the first tick shows 0, the second 90 and leaves count at 180;
                // every later tick pulls it back to 90 and shows 90 again.
                if (count == 180) {
                    count -= 90;
                }
                // The value is copied into a final local before posting, because count keeps
                // changing on the timer thread.
                final int rotation = count;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setRotation(rotation);
                    }
                });

                count += 90;
            }

        }, 200, 100);

    }


}
