/*
 * Shared constants and static helpers used across the app: package names of video-calling apps,
 * action and tab codes, activity result codes, day-grouping ids and Glide request options. The
 * helpers cover connectivity, unit conversion, phone formatting, media paths, colors, dates and a
 * no-network dialog. None of the helpers keep state, but several public static fields are not
 * final, so any code can change them for all callers.
 */
package com.mivevo.CallerId.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mitra.icall.dialer.callscreen.R;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Constant  {

    public static final String WHATSAPP = "com.whatsapp";
    public static final String WHATSAPP_BUSSINESS = "com.whatsapp.w4b";
    public static final String DUO = "com.google.android.apps.tachyon";

    /**
     * Groups the three package names above so callers can check or iterate over them together.
     */
    public final static String[] videoCallList = new String[]{WHATSAPP,WHATSAPP_BUSSINESS,
                                                            DUO};

    public static final int ACTION_UPDATED = 1;
    public static final int ACTION_DELETED = 2;

    /**
     * Glide options shared by every load that uses them: a placeholder while loading, disk caching
     * of both source and transformed images, and center cropping.
     */
    public static RequestOptions thumoption = new RequestOptions().placeholder(R.drawable.trans)
            .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop();
    // Integer.MIN_VALUE keeps the original image size
    public static RequestOptions albumoption = new RequestOptions().placeholder(R.drawable.empty_place)
            .diskCacheStrategy(DiskCacheStrategy.ALL).override(Integer.MIN_VALUE);
    /**
     * Same caching and crop as thumoption, but with no placeholder drawable set.
     */
    public static RequestOptions thumbVideoPrepare = new RequestOptions().placeholder(null)
            .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop();
    public static String callFolder = "call";
    public static int rateCnt = 5;


    /**
     * Tab positions, numbered from 0 in the order listed.
     */
    public static final int TAB_CALL_LOGS = 0;
    public static final int TAB_ALL_CONTACTS = 1;
    public static final int TAB_THEME = 2;
    public static final int TAB_BLOCK = 3;

    public static final int ALL_CONTACT_RESULT = 2341;
    public static final int FAV_CONTACT_RESULT = 2343;
    public static final int EDIT_CONTACT_RESULT = 2345;
    public static final int ADD_NUMBER_RESULT = 5;
    public static final int CALL_DETAIL_RESULT = 2353;

    /**
     * Ids for grouping items by day: today, yesterday, or anything older.
     */
    public static final int ITEM_DAY_TODAY = 1;
    public static final int ITEM_DAY_YESTERDAY = 2;
    public static final int ITEM_DAY_OLDER = 3;



    public static Boolean isNotOfType(String url,String type)
    {
        // Only the url is lowercased, so type must be passed in lowercase: isNotOfType("clip.MP4",
        // "mp4") is false, but with "MP4" it is true. A null url throws.
        if (!url.toLowerCase().contains(type))
            return true;
        else
            return false;
    }


    public static boolean isOnline(Context mContext) {
        // Connected means an active network exists and reports itself connected; with no active
        // network the result is false.
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public static int dpToPx(int dp) {
        // Uses the system display density and truncates: 10 dp at density 2.75 gives 27.5,
        // returned as 27.
        int px = (int) (dp * Resources.getSystem().getDisplayMetrics().density);
        return px;
    }

    public static String formatPhoneNo(String phone) {

        // The two-argument formatNumber, here given the default locale's country, exists only from
        // API 21; older devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return PhoneNumberUtils.formatNumber(phone, Locale.getDefault().getCountry());
        } else {
            return PhoneNumberUtils.formatNumber(phone);
        }
    }

    public static String getPath(Uri uri, Activity activity) {
        String selectedImagePath;

        String [] filePathColumn= {MediaStore.Images.Media.DATA};

        // Reads the file-path column for a media Uri; an empty result gives null, and the cursor
        // is closed on both paths.
        Cursor cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
        if(cursor.moveToFirst()) {
            selectedImagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        } else {
            selectedImagePath = null;
        }

        cursor.close();
        return  selectedImagePath;
    }


    public static int getColorWrapper(Context context, int id) {
        // Context.getColor exists from API 23; earlier releases use the Resources form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    public static int JURNAL_COUNT_NUM = 20;
    public static int JURNAL_FULL_COUNT_NUM = 100;





    public static Date addDays(Date date, int days) {
        // Uses a calendar in the default time zone; negative counts move backwards, and the
        // calendar rolls over month and year boundaries.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(GregorianCalendar.DATE, days);

        return cal.getTime();
    }

    public static String cgreen = "CallGreen";
    public static String cred = "CallRed";
    public static String cthumbFolder = "btnthumb";
    public static int cfrom =0;
    public static String scall = "SelectedCall";

    public static String TAG = "AppTestingJSONData";
    public static String data = "data";


    public static String defaultVidName = "IOSDefault";

    public static void open(Context mContext) {

        // Shows a notice that cannot be cancelled by back or outside taps; its OK button only
        // dismisses it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getString(R.string.check_net));
        builder.setCancelable(false);
        builder.setPositiveButton(
                mContext.getString(R.string.ok),
                (di, which) -> { });


        final AlertDialog dialog = builder.create();

        // The positive button exists only once the dialog is shown, so its text color is set in
        // the show listener rather than before show.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog_) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mContext.getColor(R.color.design_color));
            }
        });

        dialog.show();
    }
}
