/*
 * Builds, shows and wires up every dialog and bottom sheet the dialer uses, as stateless static
 * helpers. The dialogs cover device-specific autostart and permission prompts, alert and
 * text-input dialogs, quick-reply and reminder pickers, conference management, audio-route
 * selection, SIM and phone-account choice, a video-call app picker and a sort chooser. Each method
 * creates its own dialog, shows it, then looks up its views or buttons and attaches click
 * listeners. The user's choice goes back through a callback: GetStringInterface for text,
 * GetPositionListener for an index, StringInterface for a sort item, or a View.OnClickListener
 * that is called with a null view. No state is shared between calls.
 */
package com.mivevo.iosdialpad.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;
import android.telephony.SubscriptionInfo;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.mivevo.CallerId.utils.Constant;
import com.mivevo.CallerId.utils.Helper;
import com.mivevo.VideoCropClip.DimenUtil;
import com.mivevo.iosdialpad.services.StringInterface;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.mitra.icall.dialer.callscreen.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class DialogUtils {

    // Show Dialog for Gionee Devices For ROM Access
    public static void gioneeTroublePerm(Activity activity) {
        // Cancelable, so back or an outside tap closes the dialog without running any action.
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.gionee_device_autostart_dialog, false)
                .cancelable(true)
                .build();

        // A transparent window background leaves only the custom layout's own background visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        // The button is looked up after show(). A missing id in the layout would make this null
        // and crash at setOnClickListener.
        TextView grantNow = (TextView) dialog.findViewById(R.id.grant_permission_now);

        grantNow.setOnClickListener(v -> {
            // Hands a fixed package and activity name to Helper.autoStart, then closes the prompt
            // whatever that call does.
            Helper.autoStart(activity, "com.gionee.softmanager", "com.gionee.softmanager.MainActivity");
            dialog.dismiss();
        });
    }

    public static boolean isAppInstalled(Context ctx, String pkg) {
        // With flags 0, getApplicationInfo either returns or throws NameNotFoundException. The
        // exception is the only path to false.
        try {
            ctx.getPackageManager().getApplicationInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    // Alert Dialog
    public static void openAlertDialog(Activity activity, String msg, String positiveBtnText, String negativeBtnText, View.OnClickListener buttonClickListener) {
        // The AlertDialogCustom theme is applied through a ContextThemeWrapper, so only this
        // dialog is styled and the activity theme is untouched.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom));
        builder.setMessage(msg);
        builder.setCancelable(true);
        // The listener is called with a null View after the dialog is cancelled, so it must not
        // read its argument.
        builder.setPositiveButton(positiveBtnText, (dialog, id) -> {
            dialog.cancel();
            buttonClickListener.onClick(null);
        });
        // A null negative label leaves the dialog with a single button.
        if (negativeBtnText != null) {
            builder.setNegativeButton(negativeBtnText, (dialog, id) -> dialog.cancel());
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // AlertDialog buttons only exist once the dialog is shown, so styling must come after
        // show(). The same null check guards the negative button, because getButton would return
        // null for a button that was never added.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorAccent, null));

        if (negativeBtnText != null) {
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.colorAccent, null));
        }
    }

    // Manage Conference Dialog
    @SuppressLint("InflateParams")
    public static void openConferenceDialog(Activity activity, List<Call> calls, View.OnClickListener buttonClickListener) {
        // Inflating with a null parent is why InflateParams is suppressed. The layout's root
        // layout params are dropped and the sheet supplies its own.
        View view = activity.getLayoutInflater().inflate(R.layout.fragment_bottom_sheet_conference, null, false);
        BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.SheetDialog);
        dialog.setContentView(view);
        ImageView imageClose = dialog.findViewById(R.id.image_close);
        LinearLayout loutConference = dialog.findViewById(R.id.lout_conference_call);
        // If either view is missing from the layout, the sheet is never shown and
        // buttonClickListener is never called.
        if (imageClose != null && loutConference != null) {
            imageClose.setOnClickListener(v -> dialog.dismiss());
            // Clears any placeholder rows from the layout before adding one row per call in list
            // order.
            loutConference.removeAllViews();
            for (int i = 0; i < calls.size(); i++) {
                Call call = calls.get(i);
                View view1 = activity.getLayoutInflater().inflate(R.layout.item_manage_conference, null);
                loutConference.addView(view1);
                CircleImageView image = view1.findViewById(R.id.image_caller);
                MaterialTextView name = view1.findViewById(R.id.text_contact_name_or_number);
                ImageView splitCall = view1.findViewById(R.id.image_split_call);
                ImageView endCall = view1.findViewById(R.id.image_end_call);

                // The split icon appears only when telecom reports that this call can leave the
                // conference. The listener is attached either way but cannot be tapped while the
                // icon is GONE.
                if (call.getDetails().can(Call.Details.CAPABILITY_SEPARATE_FROM_CONFERENCE)) {
                    splitCall.setVisibility(View.VISIBLE);
                } else {
                    splitCall.setVisibility(View.GONE);
                }
                splitCall.setOnClickListener(v -> {
                    // Both row actions dismiss the sheet, which also runs the dismiss listener
                    // below.
                    call.splitFromConference();
                    dialog.dismiss();
                });
                endCall.setOnClickListener(v -> {
                    call.disconnect();
                    dialog.dismiss();
                });

                // Contact lookup runs off the UI thread, one thread per row. The results are
                // applied back on the UI thread through runOnUiThread.
                new Thread(() -> {
                    // A call without a handle skips the lookup entirely, so its row keeps the
                    // layout's default text and image.
                    String number = call.getDetails().getHandle() == null ? null : call.getDetails().getHandle().getSchemeSpecificPart();
                    if (number != null) {
                        String imgPath = PhoneBookUtils.getDisplayImage(activity, number);
                        String displayName = PhoneBookUtils.searchDisplayName(activity, number);
                        activity.runOnUiThread(() -> {
                            // Falls back to the raw number when no contact name is found. A null
                            // image path gives the default avatar, while a found path is loaded as
                            // a circle crop.
                            if (displayName != null) {
                                name.setText(displayName);
                            } else {
                                name.setText(number);
                            }
                            if (imgPath != null) {
                                Glide.with(activity).load(imgPath).circleCrop().into(image);
                            } else {
                                image.setImageResource(R.drawable.contdefault);
                            }
                        });
                    }
                }).start();
            }
            // Fires on every kind of dismissal: the close icon, a split, an end-call tap, or a
            // swipe or back press. The caller is therefore told once, whichever way the sheet
            // closed.
            dialog.setOnDismissListener(dialogInterface -> {
                buttonClickListener.onClick(null);
            });
            dialog.show();
        }
    }

    // Input Alert Dialog
    public static void openInputAlertDialog(Activity activity, String header, String positiveBtnText, String negativeBtnText, GetStringInterface listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom));
        builder.setMessage(header);
        // Not cancelable, so only the two buttons can close this dialog.
        builder.setCancelable(false);

        // The input is built in code and wrapped in a FrameLayout so that its margins have a
        // parent to apply against.
        EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint("Message");
        input.setHintTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.gray, null));
        input.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.black, null));
        FrameLayout container = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Example: Constant.dpToPx(20) gives the left and right margins, and 10 and 4 dp give the
        // top and bottom.
        params.setMargins(Constant.dpToPx(20), Constant.dpToPx(10), Constant.dpToPx(20), Constant.dpToPx(4));
        input.setLayoutParams(params);
        container.addView(input);
        builder.setView(container);

        // The click is set after show(), so a rejected entry keeps the dialog open with its error.
        builder.setPositiveButton(positiveBtnText, null);

        if (negativeBtnText != null) {
            builder.setNegativeButton(negativeBtnText, (dialog, id) -> {
                dialog.dismiss();
            });
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Replacing the button's listener after show() overrides AlertDialog's automatic dismiss.
        // The dialog closes only when the entry is accepted.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String text = input.getText().toString();
            // Rejects empty and whitespace-only input; for example "   " has a trimmed length of 0
            // and shows the error. Accepted text is passed untrimmed, so "  hi " arrives as "  hi
            // ".
            if (!TextUtils.isEmpty(text) && TextUtils.getTrimmedLength(text) != 0) {
                // The dialog is dismissed before the listener runs, so the listener may open
                // another dialog.
                alertDialog.dismiss();
                listener.onString(text);
            } else {
                input.setError("Please enter message");
            }
        });
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorAccent, null));

        if (negativeBtnText != null) {
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.colorAccent, null));
        }
    }

    // Quick Reply Msg Dialog
    @SuppressLint({"InflateParams"})
    public static void openMsgDialog(Activity activity, String[] msgList, GetPositionListener getPositionListener) {
        View view = activity.getLayoutInflater().inflate(R.layout.incoming_msg_bottom_sheet, null, false);
        BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.SheetDialog);
        dialog.setContentView(view);
        ListView listView = dialog.findViewById(R.id.listView);
        TextView txtCustomizeSms = dialog.findViewById(R.id.txtCustomizeSms);
        TextView txtIgnoreCancel = dialog.findViewById(R.id.txtIgnoreCancel);

        // All three views must exist or nothing is shown.
        if (listView != null && txtCustomizeSms != null && txtIgnoreCancel != null) {
            // A raw ArrayAdapter puts each message into itemTextView inside the
            // custom_msg_list_view row layout.
            listView.setAdapter(new ArrayAdapter(activity, R.layout.custom_msg_list_view, R.id.itemTextView, msgList));
            listView.setOnItemClickListener((parent, view1, position, id) -> {
                dialog.dismiss();
                // The position is the index into msgList, so it is always 0 or more.
                getPositionListener.onPosition(position);
            });

            txtCustomizeSms.setOnClickListener(v -> {
                dialog.dismiss();
                // -100 is the value for a custom message, and callers must tell it apart from a
                // list index.
                getPositionListener.onPosition(-100);
            });

            // Cancel closes the sheet without any callback.
            txtIgnoreCancel.setOnClickListener(v -> {
                dialog.dismiss();
            });

            dialog.show();
        }
    }

    // Block Contact Dialog
    public static void openNumberInputDialog(Activity activity, String title, GetStringInterface ifc) {
        View layout = activity.getLayoutInflater().inflate(R.layout.number_input_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom));
        builder.setMessage(title);
        builder.setCancelable(true);
        // The view is set on the created dialog rather than on the builder. The block and cancel
        // buttons come from the layout, not from AlertDialog, so no positive or negative button
        // exists.
        AlertDialog alertDialog = builder.create();

        alertDialog.setView(layout);
        alertDialog.show();

        // The error is set on the TextInputLayout so it shows under the field rather than inside
        // it.
        TextInputLayout inputLayoutNumber = layout.findViewById(R.id.edt_input_number);
        TextInputEditText inputNumber = layout.findViewById(R.id.edt_number);

        MaterialButton blockButton = layout.findViewById(R.id.block);
        MaterialButton cancelButton = layout.findViewById(R.id.cancel);

        blockButton.setOnClickListener(v -> {
            String number = inputNumber.getEditableText().toString();
            // The whole text must match Patterns.PHONE. A mismatch keeps the dialog open with an
            // error, and only a match is passed on.
            if (Patterns.PHONE.matcher(number).matches()) {
                alertDialog.dismiss();
                ifc.onString(number);
            } else {
                inputLayoutNumber.setError("Please enter valid mobile number");
            }
        });
        // Cancel and back both close the dialog without calling ifc.
        cancelButton.setOnClickListener(v -> alertDialog.dismiss());
    }

    // Phone Account Option Dialog
    @SuppressLint({"InflateParams"})
    public static void openOptionDialog(Activity activity, String header, ArrayList<String> list, GetPositionListener listener) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.dialog_phone_account_choose, false)
                .cancelable(true).build();
        // The window background is cleared and the dialog shown before its views are looked up.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        TextView labelHeader = (TextView) dialog.findViewById(R.id.label_header);
        LinearLayout optionLayout = (LinearLayout) dialog.findViewById(R.id.layout_option);

        // A null header hides the label instead of showing empty text.
        if (header != null) {
            labelHeader.setText(header);
        } else {
            labelHeader.setVisibility(View.GONE);
        }
        // Rows are rebuilt from list, so each item's position matches its index in list.
        optionLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View v = activity.getLayoutInflater().inflate(R.layout.item_phone_account_list, null);
            optionLayout.addView(v);
            MaterialTextView textView = v.findViewById(R.id.textView);
            textView.setText(list.get(i));
            // Copies the loop index into a final local so each row's lambda reports its own
            // position.
            final int pos = i;
            v.setOnClickListener(v1 -> {
                // Here the callback runs before dismiss, the reverse of the bottom-sheet pickers.
                listener.onPosition(pos);
                dialog.dismiss();
            });
        }
    }

    // Reminder Msg Dialog
    @SuppressLint({"InflateParams"})
    public static void openReminderDialog(Activity activity, String[] reminderList, GetPositionListener getPositionListener) {
        View view = activity.getLayoutInflater().inflate(R.layout.incoming_reminder_bottom_sheet, null, false);
        BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.SheetDialog);
        dialog.setContentView(view);
        ListView listView = dialog.findViewById(R.id.listView);
        TextView txtCustomizeSms = dialog.findViewById(R.id.txtCustomizeSms);
        TextView txtIgnoreCancel = dialog.findViewById(R.id.txtIgnoreCancel);

        // Same structure as the quick-reply sheet. A row tap reports its index in reminderList and
        // the customize entry reports -100.
        if (listView != null && txtCustomizeSms != null && txtIgnoreCancel != null) {
            listView.setAdapter(new ArrayAdapter(activity, R.layout.custom_msg_list_view, R.id.itemTextView, reminderList));
            listView.setOnItemClickListener((parent, view1, position, id) -> {
                dialog.dismiss();
                getPositionListener.onPosition(position);
            });

            txtCustomizeSms.setOnClickListener(v -> {
                dialog.dismiss();
                getPositionListener.onPosition(-100);
            });

            // Cancel gives no callback.
            txtIgnoreCancel.setOnClickListener(v -> {
                dialog.dismiss();
            });

            dialog.show();
        }
    }

    // Sim Option
    @SuppressLint({"InflateParams"})
    public static void openSimDialog(Context context, GetPositionListener listener) {
        // Takes a plain Context, so the inflater is fetched from the system service rather than
        // from an activity.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(R.layout.dialog_sim, false)
                .cancelable(true).build();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        LinearLayout optionLayout = (LinearLayout) dialog.findViewById(R.id.layout_option);
        optionLayout.removeAllViews();
        // An empty SIM list still shows the dialog, with no rows to pick.
        List<SubscriptionInfo> list = PhoneBookUtils.getSimList(context);

        for (int i = 0; i < list.size(); i++) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.sim_list, null);
            optionLayout.addView(v);
            TextView textView = v.findViewById(R.id.text_phone_account);
            AppCompatImageView imageView = v.findViewById(R.id.image_phone_account);
            // Each row shows the subscription's display name and the icon bitmap the system draws
            // for it.
            textView.setText(list.get(i).getDisplayName());
            imageView.setImageBitmap(list.get(i).createIconBitmap(context));
            final int pos = i;
            v.setOnClickListener(v1 -> {
                // Reports the index into getSimList's order, so the caller must use the same order
                // to map it back to a subscription.
                listener.onPosition(pos);
                dialog.dismiss();
            });
        }
    }

    // Speaker Option
    @SuppressLint("SetTextI18n")
    public static void openSpeakerOption(Activity activity, Collection<BluetoothDevice> btDevices, boolean hasWiredHeadset, InCallService service, int audioRoute, BluetoothDevice device) {
        View view = activity.getLayoutInflater().inflate(R.layout.speaker_option_dialog, null, false);
        BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.SheetDialog);
        dialog.setContentView(view);
        LinearLayout loutSpeaker = dialog.findViewById(R.id.lout_speakers);
        TextView tvBluetooth = dialog.findViewById(R.id.tv_bluetooth);
        TextView tvSpeaker = dialog.findViewById(R.id.tv_speaker);
        TextView tvEar = dialog.findViewById(R.id.tv_ear);
        // If any of the four views is missing, nothing is shown.
        if (loutSpeaker != null && tvBluetooth != null && tvSpeaker != null && tvEar != null) {
            // With a wired headset present, the earpiece row is relabelled. Its action stays the
            // combined wired-or-earpiece route either way.
            if (hasWiredHeadset) {
                tvEar.setText("Wired Headset");
            }
            // Each row routes audio through the InCallService and then dismisses the sheet.
            tvBluetooth.setOnClickListener(v -> {
                service.setAudioRoute(CallAudioState.ROUTE_BLUETOOTH);
                dialog.dismiss();
            });
            tvSpeaker.setOnClickListener(v -> {
                service.setAudioRoute(CallAudioState.ROUTE_SPEAKER);
                dialog.dismiss();
            });
            tvEar.setOnClickListener(v -> {
                service.setAudioRoute(CallAudioState.ROUTE_WIRED_OR_EARPIECE);
                dialog.dismiss();
            });

            // The row for the current route is coloured simple_blue and the others onlyBlack. A
            // route value matching none of the three checks leaves the layout's colours unchanged.
            if (audioRoute == CallAudioState.ROUTE_BLUETOOTH) {
                tvBluetooth.setTextColor(activity.getResources().getColor(R.color.simple_blue, null));
                tvSpeaker.setTextColor(activity.getResources().getColor(R.color.onlyBlack, null));
                tvEar.setTextColor(activity.getResources().getColor(R.color.onlyBlack, null));
            }
            if (audioRoute == CallAudioState.ROUTE_SPEAKER) {
                tvBluetooth.setTextColor(activity.getResources().getColor(R.color.onlyBlack, null));
                tvSpeaker.setTextColor(activity.getResources().getColor(R.color.simple_blue, null));
                tvEar.setTextColor(activity.getResources().getColor(R.color.onlyBlack, null));
            }
            // Earpiece, wired headset and the combined value all highlight the same ear row.
            if (audioRoute == CallAudioState.ROUTE_EARPIECE || audioRoute == CallAudioState.ROUTE_WIRED_HEADSET || audioRoute == CallAudioState.ROUTE_WIRED_OR_EARPIECE) {
                tvBluetooth.setTextColor(activity.getResources().getColor(R.color.onlyBlack, null));
                tvSpeaker.setTextColor(activity.getResources().getColor(R.color.onlyBlack, null));
                tvEar.setTextColor(activity.getResources().getColor(R.color.simple_blue, null));
            }
            loutSpeaker.removeAllViews();
            // Any non-null collection, even an empty one, replaces the generic Bluetooth row with
            // one row per device. Null restores the generic row.
            if (btDevices != null) {
                tvBluetooth.setVisibility(View.GONE);
                loutSpeaker.setVisibility(View.VISIBLE);
                for (BluetoothDevice bluetoothDevice : btDevices) {
                    View view1 = activity.getLayoutInflater().inflate(R.layout.item_speaker_option, null);
                    loutSpeaker.addView(view1);
                    ImageView icon = view1.findViewById(R.id.iv_icon);
                    TextView name = view1.findViewById(R.id.tv_name);
                    name.setText(bluetoothDevice.getName());

                    // Only the device passed in as currently active is highlighted.
                    if (device != null && device.equals(bluetoothDevice)) {
                        name.setTextColor(activity.getResources().getColor(R.color.simple_blue, null));
                        icon.setColorFilter(activity.getResources().getColor(R.color.simple_blue, null));
                    } else {
                        name.setTextColor(activity.getResources().getColor(R.color.onlyBlack, null));
                        icon.setColorFilter(activity.getResources().getColor(R.color.onlyBlack, null));
                    }
                    view1.setOnClickListener(v -> {
                        // requestBluetoothAudio exists only from API 28. Below that a device tap
                        // just closes the sheet.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            service.requestBluetoothAudio(bluetoothDevice);
                        }
                        dialog.dismiss();
                    });
                }
            } else {
                loutSpeaker.setVisibility(View.GONE);
                tvBluetooth.setVisibility(View.VISIBLE);
            }
            dialog.show();
        }
    }

    // Video Call Dialog
    @SuppressLint("InflateParams")
    public static void openVideoCallDialog(Activity activity, GetStringInterface ifc) {
        // Installed apps are counted first, both to skip the sheet when none is present and to
        // split the screen width between them.
        int appInstalledCount = 0;
        for (String app : Constant.videoCallList) {
            if (isAppInstalled(activity, app)) {
                appInstalledCount++;
            }
        }
        // With no supported app installed, a toast is shown and no sheet is created.
        if (appInstalledCount == 0) {
            Toast.makeText(activity, activity.getString(R.string.no_app_video_call), Toast.LENGTH_SHORT).show();
            return;
        }
        View view = activity.getLayoutInflater().inflate(R.layout.video_call_dialog, null, false);
        BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.SheetDialog);
        dialog.setContentView(view);
        LinearLayout loutVideoCall = dialog.findViewById(R.id.lout_video_call);
        if (loutVideoCall != null) {
            loutVideoCall.removeAllViews();
            for (String packageName : Constant.videoCallList) {
                if (isAppInstalled(activity, packageName)) {
                    // If package info cannot be read, that app gets no row, while the width share
                    // still uses the earlier count.
                    try {
                        PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
                        int width = DimenUtil.getScreenWidth();
                        View view1 = activity.getLayoutInflater().inflate(R.layout.item_video_call, null);
                        // Each row gets an equal share of the screen width. For example, 1080 px
                        // with 3 installed apps gives 360 px per row.
                        loutVideoCall.addView(view1, new ViewGroup.LayoutParams(width / appInstalledCount, ViewGroup.LayoutParams.WRAP_CONTENT));
                        ImageView photos = view1.findViewById(R.id.imageView);
                        TextView title = view1.findViewById(R.id.tv_title);
                        // If the icon or label fails to load, the row keeps its layout defaults
                        // and stays clickable.
                        try {
                            photos.setImageDrawable(packageInfo.applicationInfo.loadIcon(activity.getPackageManager()));
                            title.setText(packageInfo.applicationInfo.loadLabel(activity.getPackageManager()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        photos.setOnClickListener(v -> {
                            // The package name itself is what the caller receives.
                            ifc.onString(packageName);
                            dialog.dismiss();
                        });
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            dialog.show();
        }
    }

    // Show Dialog for Oppo Devices For ROM Access
    public static void oppoTroublePerm(Activity activity) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.oppo_device_autostart_dialog, false)
                .cancelable(true)
                .build();

        // The window background is cleared and the dialog shown before the grant button is looked
        // up.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        TextView grantNow = (TextView) dialog.findViewById(R.id.grant_permission_now);

        grantNow.setOnClickListener(v -> {
            // Opens the settings screen through Helper.openOppoSetting, then closes the prompt.
            Helper.openOppoSetting(activity);
            dialog.dismiss();
        });
    }

    // Show Permission Dialog
    @SuppressLint("SetTextI18n")
    public static void permissionDialog(Activity activity) {
        // Not cancelable, so the user must pick Settings or Deny. The window background is set to
        // white to match the builder's background colour.
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.permission_dialog, false)
                .backgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.white, null))
                .cancelable(false)
                .build();

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.show();

        // The action buttons are added after show() and then coloured and given listeners.
        dialog.setActionButton(DialogAction.POSITIVE, "Settings");
        dialog.setActionButton(DialogAction.NEGATIVE, "Deny");

        dialog.getActionButton(DialogAction.POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorAccent));
        dialog.getActionButton(DialogAction.NEGATIVE).setTextColor(activity.getResources().getColor(R.color.colorAccent));

        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(v -> {
            // Opens this app's details page in system settings. Request code 1010 lets the
            // activity recognise the return in onActivityResult.
            Intent p = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            p.setData(Uri.fromParts("package", activity.getPackageName(), null));
            dialog.dismiss();
            activity.startActivityForResult(p, 1010);
        });

        // Deny finishes the activity rather than only closing the dialog.
        dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(v -> {
            dialog.dismiss();
            activity.finish();
        });
    }

    public static void sortDialog(Activity activity, String[] sortCriteria, String currentItem, StringInterface stringCallback) {
        // Uses the framework AlertDialog, not the AppCompat one, with the MyDialogTheme style.
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(activity, R.style.MyDialogTheme);
        // The colour int is masked to its low 24 bits and formatted as six hex digits. For
        // example, an opaque 0xFF000000 becomes "#000000" for the HTML font tag.
        alertDialogBuilder.setTitle(Html.fromHtml("<font color='" + String.format("#%06x", ContextCompat.getColor(activity, R.color.black) & 0xffffff) + "'>Announcement Count</font>"));

        List<String> list = new ArrayList<String>(Arrays.asList(sortCriteria));
        // indexOf returns -1 when currentItem is not in the list, which leaves no item
        // pre-checked.
        int selected = list.indexOf(currentItem);

        // which is an index in sortCriteria's order, and list has the same order, so
        // list.get(which) returns the tapped string.
        alertDialogBuilder.setSingleChoiceItems(new ArrayAdapter(activity, R.layout.sort_dialog, sortCriteria), selected, (dialog, which) -> {
            stringCallback.string(list.get(which));
            dialog.dismiss();
        });

        android.app.AlertDialog alert = alertDialogBuilder.create();
        // An outside tap closes the dialog without calling stringCallback.
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    // Show Dialog for Vivo Devices For ROM Access
    public static void vivoTroublePerm(Activity activity) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.vivo_device_autostart_dialog, false)
                .cancelable(true)
                .build();

        // The window background is cleared and the dialog shown before the text view is looked up.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        TextView autoStart = (TextView) dialog.findViewById(R.id.auto_start_permission);

        // Two string resources are joined with a space and parsed as HTML. The result is stored as
        // spannable text so any markup in them renders.
        autoStart.setText(Html.fromHtml(activity.getString(R.string.allow_auto_start_vivo) + " " + activity.getString(R.string.auto_start_vivo)),
                TextView.BufferType.SPANNABLE);

        autoStart.setOnClickListener(v -> {
            // The whole text view acts as the button: a tap hands a fixed package and activity to
            // Helper.autoStart and then dismisses.
            Helper.autoStart(activity, "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
            dialog.dismiss();
        });
    }

    // Show Dialog for Xiaomi Devices For ROM Access
    public static void xiaomiTroublePerm(Activity activity) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.xaomi_device_permission_dialog, false)
                .cancelable(true)
                .build();

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        // All three rows are looked up after show(). Each one dismisses the dialog after its
        // action.
        TextView showOnLock = (TextView) dialog.findViewById(R.id.show_on_lock_screen);
        TextView autoStart = (TextView) dialog.findViewById(R.id.auto_start_permission);
        TextView displayPopup = (TextView) dialog.findViewById(R.id.display_popup_window_permission);

        showOnLock.setOnClickListener(v -> {
            Helper.showOnLock(activity);
            dialog.dismiss();
        });
        autoStart.setOnClickListener(v -> {
            Helper.autoStart(activity, "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            dialog.dismiss();
        });
        displayPopup.setOnClickListener(v -> {
            // The popup-window row calls the same Helper.showOnLock as the lock-screen row.
            Helper.showOnLock(activity);
            dialog.dismiss();
        });
    }

    public static void openAlertDialog(Activity activity, String titleMsg, String msg, String positiveBtnText, String negativeBtnText, View.OnClickListener buttonClickListener) {
        // Same as the shorter openAlertDialog overload, with a title added above the message.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom));
        builder.setTitle(titleMsg);
        builder.setMessage(msg);
        builder.setCancelable(true);
        // The listener still receives a null View, so it must not read its argument.
        builder.setPositiveButton(positiveBtnText, (dialog, id) -> {
            dialog.cancel();
            buttonClickListener.onClick(null);
        });
        if (negativeBtnText != null) {
            builder.setNegativeButton(negativeBtnText, (dialog, id) -> dialog.cancel());
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Buttons are styled only after show(), when getButton can return them.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorAccent, null));

        if (negativeBtnText != null) {
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.colorAccent, null));
        }
    }

    /**
     * Receives a single string result: the accepted message text, the validated number, or the
     * chosen app's package name.
     */
    public interface GetStringInterface {
        void onString(String msg);
    }

    /**
     * Receives a row index, or -100 for the customize entry in the quick-reply and reminder
     * sheets.
     */
    public interface GetPositionListener {
        void onPosition(int position);
    }

}
