/*
 * Shows a per-contact preview of the incoming-call screen, made from the launching intent's
 * extras, the contact's photo and the stored button images. The background is either a zoomed
 * video (when VideoPath contains ".mp4") or a still image. The activity can also end in one of
 * three ways: it removes the contact's saved theme, returns result code 902 so the caller can pick
 * a theme, or sends the user through gallery pick and crop to PreviewSetActivity. onPause,
 * onResume and onDestroy pass the player lifecycle along, and onResume rebuilds the background
 * each time the activity comes back to the front.
 */
package com.mivevo.iosdialpad.activites;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.mivevo.CallerId.utils.Constant;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.VideoCropClip.PurePlayerViewX.PurePlayerView;
import com.mivevo.iosdialpad.utils.PhoneBookUtils;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mitra.icall.dialer.callscreen.R;
import com.ncorti.slidetoact.SlideToActView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

/**
 * View fields are null until initViews runs, so a failure early in onCreate leaves them null, and
 * the lifecycle methods check for that.
 */
public class IndividualPreviewActivity extends AppCompatActivity {
   public ImageView acceptImage,declineImage, backImage,themeBackground;
   public String contactNumber,contactName;
   public TextView numberText, nameText;
   public PurePlayerView videoPlayer;
   public CircleImageView userImage;
   public AppCompatButton changeThemeButton, removeThemeButton;
   public String videoPath;
   public SlideToActView slideToAnswer;
   public Preference preference;
   public LinearLayout buttonLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_preview);
        // XOR toggles each flag instead of setting it. If LAYOUT_STABLE and LAYOUT_FULLSCREEN are
        // both clear they become set and content draws behind the system bars; if one is already
        // set, it is cleared.
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() ^ View.SYSTEM_UI_FLAG_LAYOUT_STABLE ^ View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        try {
          videoPath = getIntent().getStringExtra("VideoPath");
          contactNumber = getIntent().getStringExtra("ContNumber");
          contactName = getIntent().getStringExtra("ContName");
            // This must run before any view or preference access below, because it fills every
            // view field and creates the Preference instance.
            initViews();


            numberText.setText(contactNumber);

                nameText.setText(contactName);

            String pImage = PhoneBookUtils.getDisplayImage(IndividualPreviewActivity.this,
                    contactNumber);
            // A non-null photo string is loaded by Glide and cropped to a circle; if that load
            // fails, the error drawable shows the same default avatar used for null.
            if (pImage != null) {
                Glide.with(getApplicationContext())
                        .load(pImage).circleCrop()
                        .error(R.drawable.contdefault)
                        .into(userImage);
            } else {
                userImage.setImageResource(R.drawable.contdefault);
            }


            // When nothing is stored, both become "default".
            String green = preference.getString(Constant.cgreen,"default");
            String red = preference.getString(Constant.cred,"default");

            // The check is a substring test, so any stored value containing "default" (including
            // the fallback) shows the slider, and any other value shows the two image buttons.
            if(green.contains("default")){

                slideToAnswer.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);


            }else {
                slideToAnswer.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
            }

            slideToAnswer.setOnSlideToActAnimationEventListener(new SlideToActView.OnSlideToActAnimationEventListener() {
                @Override
                public void onSlideCompleteAnimationStarted(@NonNull SlideToActView view, float threshold) {

                }

                @Override
                public void onSlideCompleteAnimationEnded(@NonNull SlideToActView view) {
                    // The preview never acts on a completed slide, so the slider is reset to its
                    // start and can be tried again.
                    slideToAnswer.resetSlider();
                }

                @Override
                public void onSlideResetAnimationStarted(@NonNull SlideToActView view) {

                }

                @Override
                public void onSlideResetAnimationEnded(@NonNull SlideToActView view) {

                }
            });

            // AnswerLeft defaults to true, which puts the green image in the accept view and the
            // red one in the decline view; false swaps them. If a value is the "default" fallback,
            // Uri.parse gives a URI that Glide is asked to load, but its view is inside the hidden
            // button layout.
            if(preference.getBoolean("AnswerLeft",true)){
                Glide.with(getApplicationContext()).load(Uri.parse(green)).into(acceptImage);
                Glide.with(getApplicationContext()).load(Uri.parse(red)).into(declineImage);


            }else{
                Glide.with(getApplicationContext()).load(Uri.parse(red)).into(acceptImage);
                Glide.with(getApplicationContext()).load(Uri.parse(green)).into(declineImage);


            }

            // The ".mp4" test looks anywhere in the string. For example, ".../clip.mp4" plays as
            // video, while any "android.resource" value always shows the bundled wp_0 drawable,
            // whichever resource it names. If the VideoPath extra is null, contains throws and the
            // outer catch skips the remaining setup, including every click listener.
            if (videoPath.contains(".mp4")) {
                videoPlayer.setVideoPath(videoPath,false);
                videoPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                videoPlayer.onStart();
            } else {
                videoPlayer.setVisibility(View.GONE);
                if (videoPath.contains("android.resource")) {
                    themeBackground.setImageResource(R.drawable.wp_0);
                } else {
                    themeBackground.setImageURI(Uri.parse(videoPath));
                }
            }

            changeThemeButton.setOnClickListener(view -> {
                changeThemeIndividual();

            });

            removeThemeButton.setOnClickListener(view -> {
                try {

                    // The per-contact theme is stored in the "VideoSave" preferences under the raw
                    // contact number, so removing that key clears only this contact's theme.
                    SharedPreferences sharedPreferences = getSharedPreferences("VideoSave",  MODE_PRIVATE);
                    SharedPreferences.Editor editor =sharedPreferences.edit();
                    editor.remove(contactNumber);
                    editor.apply();
                    editor.commit();

                    SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
                    pDialog.setTitleText("Color Theme!");
                    pDialog.setContentText("Your Theme Remove Successfully!");
                    pDialog.setCancelable(false);
                    pDialog.show();

                    // The success dialog is not cancelable, so this 1000 ms timer is what closes
                    // it. The dismiss listener below is registered before the delayed task runs on
                    // the main thread, so finish() still fires.
                    new Handler().postDelayed(() -> {
                        if (pDialog.isShowing()) pDialog.dismiss();
                    }, 1000);

                    pDialog.setOnDismissListener(dialogInterface -> {
                        finish();
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });

            backImage.setOnClickListener(view -> {


                onBackPressed();

            });

        }
        catch(Exception e ) {
            e.printStackTrace();
        }


    }


    /**
     * Shows a bottom sheet with three choices: bundled themes, a photo from the gallery, or
     * cancel. Exceptions thrown while building it are swallowed, so no sheet appears.
     */
    private void changeThemeIndividual() {
        try {
          View sheetView = getLayoutInflater().inflate(R.layout.change_theme_bottom_sheet, null);
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this,R.style.SheetDialog);
            bottomSheetDialog.setContentView(sheetView);

            LinearLayout loutTheme = bottomSheetDialog.findViewById(R.id.loutTheme);
            LinearLayout loutDiyPhoto = bottomSheetDialog.findViewById(R.id.loutDiyPhoto);

            TextView txtIgnoreCancel= bottomSheetDialog.findViewById(R.id.txtIgnoreCancel);


            loutTheme.setOnClickListener(view -> {

                  // Result code 902 plus the contact number tells the caller to open its theme
                  // list for this contact; the preview closes right away.
                  Intent intent = new Intent();
                  intent.putExtra("ContactNumber",contactNumber);
                  setResult(902,intent);
                  finish();


            });

            loutDiyPhoto.setOnClickListener(view -> galleryImage());

            txtIgnoreCancel.setOnClickListener(view -> {
                bottomSheetDialog.dismiss();
            });
            bottomSheetDialog.show();
        }catch (Exception e){

        }
    }



    public void galleryImage() {

            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // Request code 40 must match the check in onActivityResult, which starts cropping for
            // the picked image.
            startActivityForResult(intent, 40);




    }


    public void initViews() {

        videoPlayer = findViewById(R.id.videoWallpaper);
        changeThemeButton = findViewById(R.id.btnChangeTheme);
        removeThemeButton = findViewById(R.id.btnRemoveTheme);
        numberText = findViewById(R.id.numberTV);
        userImage = findViewById(R.id.user_img);
        nameText = findViewById(R.id.nameTV);
        backImage = findViewById(R.id.ivBack);
        themeBackground = findViewById(R.id.themeBG);
        acceptImage = findViewById(R.id.accept);
        declineImage = findViewById(R.id.decline);
        slideToAnswer = findViewById(R.id.slide_to_answer);
        buttonLayout = findViewById(R.id.linearbtn);
        preference = new Preference(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Image picked from the gallery
            if (requestCode == 40) {
                if (resultCode == RESULT_OK) {
                    // If data is null this throws, and the empty catch below ignores it, so
                    // nothing happens.
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        // Results set from here on do not reach the caller, because the crop step
                        // forwards its result through PreviewSetActivity.
                        setResult(RESULT_OK);
                        // The crop output goes to a new temp file in internal storage, and a
                        // fresh file is made on every pick. Cropping uses the picked URI, so an
                        // item without a file path (photo picker, cloud) is cropped too. The 9:16
                        // ratio gives a portrait image.
                        final Uri resultUri = Uri.fromFile(File.createTempFile("fromCustom", ".jpg", getFilesDir()));
                        CropImage.activity(data.getData())
                                .setAspectRatio(9, 16)
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .setOutputUri(resultUri)
                                .start(IndividualPreviewActivity.this);
                    } else {
                        setResult(RESULT_CANCELED);
                        Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                    }
                }
            }

//Crop Image Handler...
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // When the crop is cancelled or fails (result code not RESULT_OK), this handler
                // does nothing and the preview stays open.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);

                if (resultCode == RESULT_OK) {

                     // Get cropped image URI
                    Uri resultUri = result.getUri();

                    Log.i("uriCropVVV", " 1 : " + resultUri.getPath());

                    // Hands the cropped file to PreviewSetActivity as a custom .jpg theme for this
                    // contact. This preview then closes, so back does not return here; the
                    // caller's result comes when PreviewSetActivity closes.
                    Intent intent = new Intent(IndividualPreviewActivity.this, PreviewSetActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    // The cropped file is passed both as a plain path and as a Uri, with "custom"
                    // true and ".jpg" as the extension.
                    intent.putExtra("ImageCropPath", resultUri.getPath());
                    intent.putExtra("ImageCropUri", resultUri);
                    intent.putExtra("ext", ".jpg");
                    intent.putExtra("custom", true);
                    intent.putExtra("ContactNumber",contactNumber);
                    startActivity(intent);
                    finish();
                }
            }
        }
        catch(Exception e) {

        }
    }

    /**
     * Moves the view down by 5.2 times its own height over 800 ms, speeding up as it goes, with no
     * horizontal motion.
     */
    private Animation SlideToDown() {
        Animation outtoDown = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, +5.2f
        );
        outtoDown.setDuration(800);
        outtoDown.setInterpolator(new AccelerateInterpolator());
        return outtoDown;
    }

    /**
     * Slides the view left by exactly its own width over 800 ms with acceleration, which takes a
     * full-width view fully off screen.
     */
    private Animation outToLeftAnimation() {
        Animation outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        outtoLeft.setDuration(800);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player may be null if onCreate failed before initViews, so each lifecycle hook
        // checks it first.
        if (videoPlayer != null) {
            videoPlayer.onDestroy();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.onPause();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null) {

            // onResume also runs right after onCreate, so on first display the video path is set a
            // second time, here after the player's onResume. For non-video themes the player is
            // hidden and the background image is loaded again on every resume.
            if (videoPath.contains(".mp4")) {
                videoPlayer.onResume();
                videoPlayer.setVideoPath(videoPath,false);
                videoPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            } else {
                videoPlayer.setVisibility(View.GONE);
                if (videoPath.contains("android.resource")) {
                    themeBackground.setImageResource(R.drawable.wp_0);
                } else {
                    themeBackground.setImageURI(Uri.parse(videoPath));
                }
            }

        }
    }
}
