/*
 * Previews a call-screen theme, a downloaded or bundled video or a still image, behind a sample
 * incoming-call layout, and saves it either as the global theme through Preference keys or for
 * chosen contacts in the "VideoSave" SharedPreferences file. onCreate reads the intent extras,
 * looks in the private app directory for a file already named videoTitle + fileExtension, and
 * either plays it or calls ProgressVideoDownload, which downloads on an RxJava io thread and
 * finishes on the main thread. Flash blinking shares one Handler and one self-reposting
 * flashRunnable: the camera2 torch above API 23, the legacy Camera otherwise, both stopped by
 * FlashOff. Applying runs through showContactDialog into applyAndFinish/DonePreview, or
 * chooseContacts and onActivityResult, with interstitial ads gating several steps.
 */
package com.mivevo.iosdialpad.activites;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.mivevo.CallerId.application.ICallApplication;
import com.mivevo.CallerId.utils.Constant;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.CallerId.utils.PreferenceUtils;
import com.mivevo.CallerId.utils.Utility;
import com.mivevo.VideoCropClip.PurePlayerViewX.PurePlayerView;
import com.mivevo.googlead.InterstitialAdManager;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.mivevo.iosdialpad.utils.BlurTransformation;
import com.mitra.icall.dialer.callscreen.R;
import com.ncorti.slidetoact.SlideToActView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreviewSetActivity extends AppCompatActivity {

    public ImageView thumbImage, themeBackground, acceptButton, declineButton;
    public LinearLayout buttonLayout, bottomLayout, backLayout;
    public ProgressBar progressBar;
    public String fontName = "Roboto-Medium.ttf";
    public Typeface typeface;
    public Context context;
    private AppCompatButton btnSetForAll;
    public PurePlayerView videoPlayer;
    public RelativeLayout videoLayout, incomingLayout;
    /**
     * videoUri is the local path or URI that is played or saved; it stays null until a local file
     * is found, a download completes, or a crop path arrives, and onBackPressed uses null to mean
     * a partial download may exist.
     */
    public String videoUri = null, videoFilePath = "", fileName;
    public String thumbPath, savedListData, fileExtension;

    private InterstitialAdManager interstitialAdManager;
    public int requestCode = 101;
    /**
     * appDir is assigned only when a "path" extra was supplied; for a cropped image it stays null,
     * which is why the per-contact save falls back to videoUri.
     */
    public File appDir, downloadFile;
    private List<File> listFiles;
    /**
     * Set only by FlashOff; once true, the API 24+ blink runnable keeps reposting itself but no
     * longer toggles the torch.
     */
    public boolean flashSuspended = false;
    public String videoTitle, videoPath, contactNumber;
    public LinearLayout reportLayout;
    private Animation slideright, slideDown;
    public Handler handler;
    public Runnable flashRunnable;
    public SlideToActView slideToAnswer;
    private LinearLayout loutProgressBar;
    private TextView txtLoadingProcess;
    private boolean getFlashOnOff;
    /**
     * torchOn mirrors the camera2 torch state (API 24+), flashOn the legacy Camera flash state
     * (API 23 and below); each toggle method checks its own flag so repeated calls do not reach
     * the camera.
     */
    public boolean torchOn, flashOn;
    private Preference mPreference;
    public Camera.Parameters cameraParameters;
    private CameraManager mCameraManager;
    private String mCameraId;
    public Boolean themeApplied;
    private boolean isCustom;
    public Camera camera = null;
    /**
     * Starts true and is cleared when the target file is already in appDir or is the bundled
     * default video, which decides between playing directly and downloading.
     */
    public Boolean needsDownload = true;
    public static int from;
    /**
     * Last whole-number percentage written by the download loop; onComplete treats only exactly
     * 100 as success.
     */
    public int downloadProgress = 0;
    /**
     * Tracks whether the back and bottom panels are meant to be showing, so taps on incomingLayout
     * alternate hide and show.
     */
    private Boolean panelsShown = true;
    private AsyncTask mMyTask;
    private AppCompatButton btnBlur;
    private int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    /**
     * Blur toggle shared by the preview (player or background image), checkBlurValue and the saved
     * "isBlur" preference.
     */
    private boolean isBlur = false;
    public int videoIndex;

    /**
     * Builds the hide animation for the bottom panel: it moves down by 5.2 times the parent height
     * over 800 ms with acceleration, so the panel leaves the screen before it ends.
     */
    private Animation SlideToDown() {
        Animation slide = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 5.2f
        );
        slide.setDuration(800);
        slide.setInterpolator(new AccelerateInterpolator());
        return slide;
    }

    /**
     * Above API 23 it builds a runnable that flips the torch and reposts itself every 400 ms,
     * giving 400 ms on and 400 ms off; it starts only when the "flash" preference is true, and
     * only removeCallbacks in FlashOff stops the reposting.
     */
    private void blinkFlash() {
        if (Build.VERSION.SDK_INT > 23) {
            flashRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!flashSuspended) {
                        if (torchOn) {
                            flashLightOff();
                        } else {
                            flashLightOn();
                        }
                    }
                    // The repost happens even while suspended, so the loop keeps ticking until
                    // FlashOff removes it from the handler.
                    handler.postDelayed(this, 400);
                }
            };
            if (getFlashOnOff) {
                startAction();
            }
        }
    }

    /**
     * Must run after setContentView; it also sets context, which the Glide calls later in onCreate
     * rely on.
     */
    private void findByID() {
        context = this;
        slideToAnswer = findViewById(R.id.slide_to_answer);
        videoPlayer = findViewById(R.id.videoView);
        videoLayout = findViewById(R.id.videoLay);
        incomingLayout = findViewById(R.id.incomingLay);
        thumbImage = findViewById(R.id.ivthumb);
        progressBar = findViewById(R.id.progressBar);
        themeBackground = findViewById(R.id.themeBG);
        acceptButton = findViewById(R.id.accept);
        declineButton = findViewById(R.id.decline);
        buttonLayout = findViewById(R.id.linearbtn);
        bottomLayout = findViewById(R.id.loutBottom);
        backLayout = findViewById(R.id.ivBack);
        btnSetForAll = findViewById(R.id.btnSetForAll);
        btnBlur = findViewById(R.id.btnBlur);
        loutProgressBar = findViewById(R.id.loutProgressBar);
        txtLoadingProcess = findViewById(R.id.txtLoadingProcess);
        reportLayout = findViewById(R.id.imgMailReport);
    }

    private void flashLightOff() {
        if (Build.VERSION.SDK_INT > 23) {
            try {
                // The torchOn guard skips a redundant camera-service call; if setTorchMode throws,
                // the exception is swallowed and torchOn keeps its old value.
                if (torchOn) {
                    mCameraManager.setTorchMode(mCameraId, false);
                    torchOn = false;
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void flashLightOn() {
        if (Build.VERSION.SDK_INT > 23) {
            try {
                if (!torchOn) {
                    mCameraManager.setTorchMode(mCameraId, true);
                    torchOn = true;
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Divides by 1024 at most twice with integer truncation, then groups digits in threes from the
     * right. Example: 5,368,709,120 bytes becomes 5,242,880 KB, then 5120 MB, and the string
     * "5120" gets a comma at offset 1, giving "5,120MB"; 900 bytes stays "900" with no suffix.
     */
    public static String formatSize(long sizeInBytes) {
        long size = sizeInBytes;
        String suffix = null;
        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }
        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
        // The first comma goes three digits from the end and then every three digits leftwards; a
        // result of three digits or fewer gets none.
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }
        if (suffix != null) {
            resultBuffer.append(suffix);
        }
        return resultBuffer.toString();
    }

    /**
     * @return : number of available blocks on the internal data partition
     */
    public static long getAvailableInternalMemorySize() {
        // The result is a block count, not bytes; the memory check in onCreate compares it only
        // with the total block count, so the units match.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks;
    }

    /**
     * Recursively collects every file under parentDir whose name ends with fileExtension, going
     * into subdirectories. parentDir must be a readable directory, since File.listFiles returns
     * null otherwise, and fileExtension must already be set.
     */
    private List<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<File>();
        Log.i("parentDir : ", " : " + parentDir.toString());
        File[] files = parentDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                inFiles.addAll(getListFiles(file));
            } else {
                if (file.getName().endsWith(fileExtension)) {
                    inFiles.add(file);
                }
            }
        }
        return inFiles;
    }

    /**
     * @return : total number of blocks on the internal data partition
     */
    public static long getTotalInternalMemorySize() {
        // Also in blocks, matching getAvailableInternalMemorySize.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long totalBlocks = stat.getBlockCountLong();
        return totalBlocks;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Hide animation for the back panel: it slides one full parent width to the left over 800 ms.
     */
    private Animation outToLeftAnimation() {
        Animation slide = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f
        );
        slide.setDuration(800);
        slide.setInterpolator(new AccelerateInterpolator());
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return slide;
    }

    private void setTypeface() {
        // Loads the font from the app assets each time; btnSetForAll must already be bound by
        // findByID.
        typeface = Typeface.createFromAsset(getAssets(), fontName);
        btnSetForAll.setTypeface(typeface);
    }

    /**
     * Offers two choices. "All contacts" pauses playback, sets "checkAllConService" and after any
     * ad calls applyAndFinish. "An individual" pauses playback, stops the flash and after any ad
     * opens the contact picker. The first choice dismisses the dialog at once; the second
     * dismisses it only inside the ad callback.
     */
    public void showContactDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_contact);
        try {
            // getWindow can return null, so the transparent background is set inside a try and a
            // failure only loses the background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        LinearLayout loutAllContacts = dialog.findViewById(R.id.loutAllContacts);
        LinearLayout loutAnIndividual = dialog.findViewById(R.id.loutAnIndividual);
        loutAllContacts.setOnClickListener(view -> {
            videoPlayer.onPause();
            mPreference.setBoolean("checkAllConService", true);
            interstitialAdManager.showSingleAdIfAvailable(this, () -> applyAndFinish());
            dialog.dismiss();
        });
        loutAnIndividual.setOnClickListener(view -> {
            videoPlayer.onPause();
            FlashOff();
            interstitialAdManager.showSingleAdIfAvailable(this, () -> {
                chooseContacts();
                dialog.dismiss();
            });
        });
        dialog.show();
    }

    /**
     * Saves the current preview as the global theme: checkBlurValue gives either a new blurred
     * copy next to the download or videoUri, and that path goes under "videouri" with the flag,
     * blur and thumbnail keys. The toast waits for the ad callback, and any exception is only
     * printed, so the keys written before it stay saved.
     */
    public void DonePreview() {
        try {
            Log.i("video : ", " : VideoUri..V1");
            // The "_blur.jpg" name is derived from fileName even for video; checkBlurValue only
            // writes that file when isBlur is on.
            String savedPath = checkBlurValue(new File(appDir, fileName.replace(".jpg", "_blur.jpg")).getAbsolutePath());
            mPreference.setString("videouri", savedPath);
            mPreference.setBoolean("alvideo", true);
            mPreference.setBoolean("isBlur", isBlur);
            mPreference.setBoolean("isColor", false);
            setResult(RESULT_OK);
            mPreference.setString("videoThumb", thumbPath);
            mPreference.setBoolean("doneClick", true);
            mPreference.setString("bgThemePath", thumbPath);
            mPreference.setBoolean("boolTheme", false);
            // Updates the label at once, before the ad, so the button already reads as the current
            // theme.
            btnSetForAll.setText(getResources().getString(R.string.Current_Theme));
            interstitialAdManager.showSingleAdIfAvailable(this, () -> {
                if (fileExtension.equals(".jpg")) {
                    Toast.makeText(PreviewSetActivity.this, "Image is set Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PreviewSetActivity.this, "Video is set Successfully", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At API 23 and below it removes the pending runnable, turns the legacy flash off and releases
     * the camera, then returns. Above 23 it suspends the blink loop, forces the torch off and
     * removes the pending runnable. Any exception on the legacy path ends the method without
     * touching the torch.
     */
    public void FlashOff() {
        try {
            if (Build.VERSION.SDK_INT <= 23) {
                // The pending runnable is removed before the camera is released so no queued
                // toggle reaches it.
                handler.removeCallbacks(flashRunnable);
                if (camera == null || cameraParameters == null) {
                    getCamera();
                }
                cameraParameters = camera.getParameters();
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParameters);
                camera.stopPreview();
                camera.release();
                return;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return;
        }
        try {
            // The suspend flag is set before the torch is forced off, so a tick already running
            // does not turn it back on.
            flashSuspended = true;
            mCameraManager.setTorchMode(mCameraId, false);
            handler.removeCallbacks(flashRunnable);
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads the bounce-jump animation with an interpolator of amplitude 0.2 and frequency 20 and
     * runs one Animation instance on both buttons; nothing animates when "CheckGIF" is false.
     */
    public void animateButtons() {
        final Animation jumpAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.bounce_jump);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        jumpAnimation.setInterpolator(interpolator);
        if (mPreference.getBoolean("CheckGIF", true)) {
            acceptButton.startAnimation(jumpAnimation);
            declineButton.startAnimation(jumpAnimation);
        }
    }

    /**
     * Applying requires the app to be the default dialer; if it is not, only the default-app
     * prompt is shown and the activity stays open.
     */
    public void applyAndFinish() {
        if (!Utility.isAppDefaultSet(PreviewSetActivity.this)) {
            Utility.openDefaultAppDialog(PreviewSetActivity.this);
        } else {
            FlashOff();
            DonePreview();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Has the same default-dialer precondition; the picker's answer comes back in onActivityResult
     * under requestCode 101 and is handled only when resultCode is RESULT_OK.
     */
    public void chooseContacts() {
        if (!Utility.isAppDefaultSet(PreviewSetActivity.this)) {
            Utility.openDefaultAppDialog(PreviewSetActivity.this);
        } else {
            FlashOff();
            // Passes videoUri to the picker under "SetVideoURI"; it may still be null if no local
            // file is ready yet.
            startActivityForResult(new Intent(PreviewSetActivity.this, ContactListActivity.class).putExtra("SetVideoURI", videoUri), requestCode);
        }
    }

    /**
     * Hides both panels, shows the progress UI, then downloads videoPath into appDir/fileName on
     * an io thread. The flatMap returns an empty Observable, so onNext never fires and onComplete
     * decides success from downloadProgress on the main thread.
     */
    public void ProgressVideoDownload() {
        bottomLayout.setVisibility(View.GONE);
        backLayout.setVisibility(View.GONE);
        loutProgressBar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        Observable.just("")
                .flatMap(new Function<String, Observable<String>>() {
                    @Override
                    public Observable<String> apply(@NonNull String s) throws Exception {
                        try {
                            final int lengthOfFile;
                            URL url = new URL(videoPath.replace(" ", "%20"));
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            connection.setRequestMethod("GET");
                            connection.setDoOutput(true);
                            connection.connect();
                            // this will be useful to display download percentage
                            // might be -1: server did not report the length
                            lengthOfFile = connection.getContentLength();
                            // download the filePath
                            downloadFile = new File(appDir, fileName);
                            try (FileOutputStream fos = new FileOutputStream(downloadFile);
                                 InputStream is = connection.getInputStream()) {
                                byte[] buffer = new byte[1024];
                                int len1 = 0;
                                long total = 0L;
                                // read returns -1 at end of stream, so the loop ends there; each
                                // pass writes only the len1 bytes actually read.
                                while ((len1 = is.read(buffer)) > 0) {
                                    total += len1;
                                    final long downloaded = total;
                                    if (lengthOfFile > 0) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // total is a long, so total * 100 cannot overflow
                                                // for large files. Example: 500,000 of 2,000,000
                                                // bytes gives 25.
                                                progressBar.setProgress((int) (downloaded * 100 / lengthOfFile));
                                                txtLoadingProcess.setText("Loading " + downloadProgress + "%");
                                            }
                                        });
                                        downloadProgress = (int) ((total * 100) / lengthOfFile);
                                    }
                                    fos.write(buffer, 0, len1);
                                    // If the activity is destroyed mid-download, the partial file
                                    // is deleted and the loop stops instead of writing into a dead
                                    // screen.
                                    if (isDestroyed()) {
                                        File file = new File(appDir, fileName);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // The exception is swallowed, so the stream still completes and
                            // onComplete judges the result by downloadProgress.
                            appDir.delete();
                        }
                        ArrayList<String> data = new ArrayList<String>();
                        return Observable.fromIterable(data);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@io.reactivex.rxjava3.annotations.NonNull String s) {
                    }

                    @Override
                    public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                        // Removes any partial file so a later visit does not find it in appDir and
                        // play it as complete.
                        File file = new File(appDir, fileName);
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    @Override
                    public void onComplete() {
                        try {
                            progressBar.setVisibility(GONE);
                            loutProgressBar.setVisibility(GONE);
                            thumbImage.setVisibility(GONE);
                            // Built from videoTitle + fileExtension, the same name as fileName, so
                            // it points at the file just written.
                            videoUri = appDir.getAbsolutePath() + "/" + videoTitle + fileExtension;
                            Log.i("NetworkCheck", " : getProgressUpdateValue : " + downloadProgress);
                            // Integer division reaches 100 only when total equals the reported
                            // length; for example 1,999,000 of 2,000,000 bytes is still 99 and
                            // counts as failure.
                            if (downloadProgress == 100) {
                                Log.i("RootFile", " : Cancel : VideoUri " + videoUri);
                                videoPlayer.setVideoPath(videoUri, isBlur);
                                videoPlayer.onStart();
                                videoPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                                setFlash();
                                animateButtons();
                                // The panels are animated back in only if both are hidden, so a
                                // second call does not replay the slide.
                                if (backLayout.getVisibility() == GONE && bottomLayout.getVisibility() == GONE) {
                                    backLayout.setVisibility(VISIBLE);
                                    bottomLayout.setVisibility(VISIBLE);
                                    backLayout.startAnimation(slideright);
                                    bottomLayout.startAnimation(slideDown);
                                    panelsShown = true;
                                }
                            } else {
                                // On failure the partial file is deleted and the alert's OK button
                                // leaves the screen through onBackPressed.
                                File file = new File(appDir, fileName);
                                if (file.exists()) {
                                    file.delete();
                                }
                                new AlertDialog.Builder(PreviewSetActivity.this)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setMessage(getResources().getString(R.string.please_check_your_internet_connection))
                                        .setPositiveButton(getResources().getString(R.string.ok_alert), (dialog, which) -> onBackPressed())
                                        .show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * When blur is on, it writes a blurred copy of the image at videoUri to filePath and returns
     * filePath. Otherwise it returns videoUri unchanged. It returns null if the output file cannot
     * be opened or written, and callers store that value as-is.
     */
    public String checkBlurValue(String filePath) {
        try {
            if (isBlur) {
                // Also repoints downloadFile at the blurred copy's location.
                downloadFile = new File(appDir, fileName.replace(".jpg", "_blur.jpg"));
                // videoUri is decoded as a plain file path, so blurring expects a local image
                // file.
                Bitmap bitmap = BlurTransformation.fastblur(BitmapFactory.decodeFile(videoUri));
                try (FileOutputStream out = new FileOutputStream(filePath)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                return filePath;
            } else {
                return videoUri;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Opens the default camera once and caches its parameters; if open fails the exception is
     * printed and camera stays null.
     */
    public void getCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                cameraParameters = camera.getParameters();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false on the first permission not granted; with a null context, a null array or an
     * empty list it returns true.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Its method called after user clicks on contact to view
     * and set video to select contacts
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the picker's own request code with RESULT_OK; any other result falls
        // through to the default-dialer handling below.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {      // contact selection
            SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences("VideoSave", MODE_PRIVATE).edit();
            // Assumes data and its extras are present whenever the picker returns RESULT_OK.
            Boolean allSelected = data.getExtras().getBoolean("CheckAllSelect");
            Log.i("AllCheck", " AllDone : " + allSelected);
            if (allSelected) {
                // Selecting everyone removes every per-contact assignment before DonePreview
                // stores the theme globally.
                sharedPreferencesEditor.clear();
                sharedPreferencesEditor.commit();
                DonePreview();
                mPreference.setBoolean("checkAllConService", true);
                finish();
            } else {
                ArrayList<String> stringArrayListExtra = (ArrayList<String>) data.getSerializableExtra("Data_V");      // contact numbers list
                // Computed once and stored as the same value for every selected number; it is null
                // if writing the blurred copy failed.
                String videoPath = checkBlurValue(new File(appDir, fileName.replace(".jpg", "_blur.jpg")).getAbsolutePath());
                Log.i("CheckContact", " : VideoUri " + videoUri);
                if (stringArrayListExtra != null) {
                    for (int i = 0; i < stringArrayListExtra.size(); i++) {
                        Log.i("GetNumber", " : " + stringArrayListExtra.get(i));
                        // Each contact number becomes a key mapping to the media path, in the same
                        // "VideoSave" file the per-contact button in onCreate writes.
                        sharedPreferencesEditor.putString(stringArrayListExtra.get(i), videoPath);
                        sharedPreferencesEditor.apply();
                        sharedPreferencesEditor.commit();         // data with contacts
                    }
                    // The result and finish happen only when the picker sent a list; with a null
                    // list the activity stays open and nothing is saved.
                    setResult(RESULT_OK);
                    interstitialAdManager.showSingleAdIfAvailable(this, () -> {
                        if (fileExtension.equals(".jpg")) {
                            Toast.makeText(PreviewSetActivity.this, "Image is set Successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PreviewSetActivity.this, "Video is set Successfully", Toast.LENGTH_SHORT).show();
                        }
                    });
                    finish();
                }
            }
        }
        // DEFAULT_APP_REQ is handled on API 28+ only. If the app is still not default and the
        // earlier attempt is not flagged as failed, the prompt is shown again. If it is now
        // default, "inCall" is enabled.
        if (Build.VERSION.SDK_INT >= 28) {
            if (requestCode == Utility.DEFAULT_APP_REQ) {
                if (!PreferenceUtils.getInstance().getBoolean("default_dailer_failed")) {
                    if (!Utility.isAppDefaultSet(PreviewSetActivity.this)) {
                        Log.i("Default_Dialog_oN", " : True");
                        mPreference.setBoolean("inCall", false);
                        Utility.showDialogForDefaultApp(this);
                    }
                }
            }
            // Checked separately from the block above so "inCall" is turned on whenever the app is
            // now the default, whatever the failure flag says.
            if (requestCode == Utility.DEFAULT_APP_REQ) {
                if (Utility.isAppDefaultSet(PreviewSetActivity.this)) {
                    Log.i("Default_Dialog_oN", " vvvvv : False");
                    mPreference.setBoolean("inCall", true);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.i("getProgressUpdateValue", " Set : " + downloadProgress);
        // A null videoUri means no local file was confirmed, so any partial download under
        // fileName is removed before leaving.
        if (videoUri == null) {
            File file = new File(appDir, fileName);
            if (file.exists()) {
                file.delete();
            }
        }
        setResult(RESULT_OK);
        FlashOff();
        videoPlayer.onDestroy();
        // The actual back navigation waits for the ad callback, after the flash and player are
        // already stopped.
        interstitialAdManager.showSingleAdIfAvailable(this, () -> {
            super.onBackPressed();
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_preview_set);
        // XOR flips the two layout flags rather than setting them: from 0 both become set, but a
        // flag already set would be cleared.
        getWindow().getDecorView().setSystemUiVisibility((getWindow().getDecorView().getSystemUiVisibility() ^ View.SYSTEM_UI_FLAG_LAYOUT_STABLE) ^ View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The application object must be ICallApplication; the ad manager it returns is used by
        // every apply and back path.
        interstitialAdManager = ((ICallApplication) getApplicationContext()).getInterstitialAdManager();
        mPreference = new Preference(this);
        findByID();
        setTypeface();
        // All setup sits in one try, so an exception at any step silently skips the rest of
        // onCreate, including later click listeners.
        try {
            videoTitle = getIntent().getStringExtra("title");
            videoPath = getIntent().getStringExtra("path");
            thumbPath = getIntent().getStringExtra("thumb");
            fileExtension = getIntent().getStringExtra("ext");
            isCustom = getIntent().getBooleanExtra("custom", false);
            videoIndex = getIntent().getIntExtra("videoIndex", 0);
            Log.d("dsfgsebtrt", " : Title : " + videoTitle);
            Log.d("dsfgsebtrt", " : Path : " + videoPath);
            Log.d("dsfgsebtrt", " : Thumb : " + thumbPath);
            Log.d("dsfgsebtrt", " : videoIndex : " + videoIndex);
            thumbImage.setVisibility(View.VISIBLE);
            getFlashOnOff = mPreference.getBoolean("flash");
            handler = new Handler();
            getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            try {
                // Above API 23 the first camera id in the list is used for the torch; if the
                // lookup fails, mCameraId stays null and torch calls throw inside their own try
                // blocks.
                if (Build.VERSION.SDK_INT > 23) {
                    mCameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
                    mCameraId = mCameraManager.getCameraIdList()[0];
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            // The "IOSDefault.jpg" thumbnail maps to a bundled drawable; any other thumbnail path
            // is loaded through Glide.
            if (thumbPath != null && thumbPath.contains("IOSDefault.jpg")) {
                thumbImage.setImageResource(R.drawable.wp_0);
                themeBackground.setImageResource(R.drawable.wp_0);
            } else {
                Glide.with(context).load(thumbPath).apply(Constant.thumbVideoPrepare).into(thumbImage);
                Glide.with(context).load(thumbPath).apply(Constant.thumbVideoPrepare).into(themeBackground);
            }
            fileName = videoTitle + fileExtension;
            // The button reads as the current theme only when "result" is true and the stored
            // "listData" equals this thumbnail path.
            themeApplied = mPreference.getBoolean("result", false);
            savedListData = mPreference.getString("listData");
            if (themeApplied && savedListData.equals(thumbPath)) {
                btnSetForAll.setText(getResources().getString(R.string.Current_Theme));
            }
            // "checkNum" marks the general mode; any other value is a single contact's number, and
            // the button becomes Apply for that contact. The extra must be present for the
            // comparison.
            contactNumber = getIntent().getStringExtra("ContactNumber");
            if (!contactNumber.equals("checkNum")) {
                btnSetForAll.setText(getResources().getString(R.string.Apply));
            }
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            // Both sides are block counts, so the alert appears only when the available count
            // reaches the total; OK opens this app's system settings page and finishes the
            // activity.
            if (getAvailableInternalMemorySize() >= getTotalInternalMemorySize()) {
                new AlertDialog.Builder(this)
                        .setTitle("Alert for Memory")
                        .setMessage("Please Clear Your Internal Memory Storage!")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:" + getPackageName()));
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .show();
            }
            // No thumbnail means a cropped image: its "ImageCropPath" path serves as both
            // thumbnail and videoUri, the video layout is hidden, and blur is offered only for
            // ".jpg".
            if (thumbPath == null) {
                thumbPath = getIntent().getStringExtra("ImageCropPath");
                Log.i("uriCropVVV", " 2 : " + thumbPath);
                videoUri = thumbPath;
                animateButtons();
                videoLayout.setVisibility(View.GONE);
                if (backLayout.getVisibility() == GONE && bottomLayout.getVisibility() == GONE) {
                    backLayout.setVisibility(VISIBLE);
                    bottomLayout.setVisibility(VISIBLE);
                    backLayout.startAnimation(slideright);
                    bottomLayout.startAnimation(slideDown);
                    panelsShown = true;
                }
                if (fileExtension.equals(".jpg")) {
                    btnBlur.setVisibility(View.VISIBLE);
                } else {
                    btnBlur.setVisibility(View.GONE);
                }
            }
            thumbImage.setVisibility(View.VISIBLE);
            if (thumbPath != null && thumbPath.contains("IOSDefault.jpg")) {
                themeBackground.setImageResource(R.drawable.wp_0);
            } else {
                Glide.with(context).load(thumbPath).apply(Constant.thumbVideoPrepare).into(themeBackground);
            }
            fileName = videoTitle + fileExtension;
            if (getAvailableInternalMemorySize() >= getTotalInternalMemorySize()) {
                new AlertDialog.Builder(this)
                        .setTitle("Alert for Memory")
                        .setMessage("Please Clear Your Internal Memory Storage!")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:" + getPackageName()));
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .show();
            }
            // A "path" extra means a network or catalogue item, kept in the private directory
            // returned by getDir.
            if (videoPath != null) {
                ContextWrapper contextWrapper = new ContextWrapper(this);
                appDir = contextWrapper.getDir(getResources().getString(R.string.app_dir), MODE_PRIVATE);
                if (!appDir.exists()) {
                    appDir.mkdir();
                }
                // Matches on the last path segment only. Example: fileName "Ocean.mp4" matches
                // ".../Ocean.mp4" in any subfolder, and the last match found wins.
                listFiles = getListFiles(appDir);
                for (int i = 0; i < listFiles.size(); i++) {
                    Log.i("get_Dir_Path : ", " : " + listFiles.get(i).getAbsolutePath());
                    String replace = listFiles.get(i).getAbsolutePath();
                    String subStringFilePath = replace.substring(replace.lastIndexOf("/") + 1);
                    if (fileName.equals(subStringFilePath)) {
                        videoFilePath = replace;
                        needsDownload = false;
                    }
                }
                // The default theme plays the bundled raw video through an android.resource URI,
                // so it never downloads.
                if (fileName.contains("IOSDefault")) {
                    videoFilePath = "android.resource://" + getPackageName() + "/" + R.raw.video_0;
                    needsDownload = false;
                }
                if (!needsDownload) {
                    videoUri = videoFilePath;
                    if (fileName.contains("IOSDefault")) {
                        // Raw resources go through setRawVideoPath; file paths go through
                        // setVideoPath, which also takes the blur flag.
                        videoPlayer.setRawVideoPath(videoUri, PreviewSetActivity.this);
                    } else {
                        videoPlayer.setVideoPath(videoUri, isBlur);
                    }
                    videoPlayer.onStart();
                    videoPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    setFlash();
                    animateButtons();
                    if (backLayout.getVisibility() == GONE && bottomLayout.getVisibility() == GONE) {
                        backLayout.setVisibility(VISIBLE);
                        bottomLayout.setVisibility(VISIBLE);
                        backLayout.startAnimation(slideright);
                        bottomLayout.startAnimation(slideDown);
                        panelsShown = true;
                    }
                    if (fileExtension.equals(".jpg")) {
                        btnBlur.setVisibility(View.VISIBLE);
                    } else {
                        btnBlur.setVisibility(View.GONE);
                    }
                } else {
                    ProgressVideoDownload();
                }
            } else {
                // Without a path there is nothing to play, so the thumbnail is hidden and the
                // background image is the preview.
                thumbImage.setVisibility(View.GONE);
            }
            String greenUri = mPreference.getString(Constant.cgreen, "default");
            String redUri = mPreference.getString(Constant.cred, "default");
            // A green-button value containing "default" shows the slide-to-answer control in place
            // of the two image buttons.
            if (greenUri.contains("default")) {
                slideToAnswer.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
            } else {
                slideToAnswer.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
            }
            slideToAnswer.setOnSlideToActAnimationEventListener(new SlideToActView.OnSlideToActAnimationEventListener() {
                @Override
                public void onSlideCompleteAnimationStarted(@NonNull SlideToActView slideToActView, float v) {

                }

                @Override
                public void onSlideCompleteAnimationEnded(@NonNull SlideToActView slideToActView) {
                    // Resets the slider after each completed slide so it can be slid again during
                    // the preview.
                    slideToAnswer.resetSlider();
                }

                @Override
                public void onSlideResetAnimationStarted(@NonNull SlideToActView slideToActView) {

                }

                @Override
                public void onSlideResetAnimationEnded(@NonNull SlideToActView slideToActView) {

                }
            });
            // "AnswerLeft" decides which view gets the green image: true puts green on
            // acceptButton, false swaps green and red.
            if (mPreference.getBoolean("AnswerLeft", true)) {
                Glide.with(context).load(Uri.parse(greenUri)).into(acceptButton);
                Glide.with(context).load(Uri.parse(redUri)).into(declineButton);
            } else {
                Glide.with(context).load(Uri.parse(redUri)).into(acceptButton);
                Glide.with(context).load(Uri.parse(greenUri)).into(declineButton);
            }
            // This replaces the earlier listener on backLayout; both call onBackPressed.
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            reportLayout.setOnClickListener(view -> {
                try {
                    PopupMenu popup = new PopupMenu(view.getContext(), view, Gravity.END);
                    //Inflating the Popup using xml file
                    popup.getMenuInflater().inflate(R.menu.menu_report, popup.getMenu());
                    //registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(item -> {
                        if (item.getItemId() == R.id.report_issue) {
                            Intent intent = new Intent(PreviewSetActivity.this, ContactUsActivity.class);
                            // Passes fileName so the report screen knows which theme the report is
                            // about.
                            intent.putExtra("fileName", fileName);
                            startActivity(intent);
                        }
                        return true;
                    });
                    popup.show();//showing popup menu
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            });
            // Each tap flips isBlur and its label. Catalogue items blur through the player; custom
            // images are blurred by setBlur on the background image view.
            btnBlur.setOnClickListener(view -> {
                isBlur = !isBlur;
                btnBlur.setText(isBlur ? "Unblur" : "Blur");
                if (!isCustom) {
                    videoPlayer.setBlur(isBlur, PreviewSetActivity.this);
                } else {
                    setBlur(isBlur);
                }
            });
            acceptButton.setOnClickListener(view -> {
            });
            declineButton.setOnClickListener(view -> {
            });
            btnSetForAll.setOnClickListener(view -> {
                try {
                    // In general mode an already applied theme whose saved thumbnail equals this
                    // one only shows a message; anything else opens the all-or-individual dialog.
                    if (contactNumber.equals("checkNum"))
                        if (themeApplied) {
                            if (savedListData.equals(thumbPath)) {
                                btnSetForAll.setText(getResources().getString(R.string.Current_Theme));
                                Toast.makeText(context, "Current Applied Theme", Toast.LENGTH_SHORT).show();
                            } else {
                                showContactDialog();
                            }
                        } else {
                            showContactDialog();
                        }
                    else {
                        btnSetForAll.setText(getResources().getString(R.string.Apply));
                        // The blurred copy goes next to the download; a custom crop (no appDir) is
                        // blurred in place.
                        String videoPath = checkBlurValue(appDir != null ? new File(appDir, fileName.replace(".jpg", "_blur.jpg")).getAbsolutePath() : videoUri);
                        SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences("VideoSave", MODE_PRIVATE).edit();
                        // Keyed by the single contact number, as in onActivityResult; the path is
                        // null if writing the blurred copy failed.
                        sharedPreferencesEditor.putString(contactNumber, videoPath);
                        sharedPreferencesEditor.apply();
                        sharedPreferencesEditor.commit();
                        if (fileExtension.equals(".jpg")) {
                            Toast.makeText(PreviewSetActivity.this, "Image is set Successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PreviewSetActivity.this, "Video is set Successfully", Toast.LENGTH_SHORT).show();
                        }
                        SharedPreferences sharedPreferencesRuntime = getSharedPreferences("VideoSave", MODE_PRIVATE);
                        Log.i("getStringCont", " ContactNumber : " + contactNumber);
                        Log.i("getStringCont", " Valuevvvvv : " + sharedPreferencesRuntime.getString(contactNumber, null));
                        // Logs every stored contact-to-path pair, so the whole "VideoSave" file
                        // can be inspected after a save.
                        for (Map.Entry<String, ?> entry : sharedPreferencesRuntime.getAll().entrySet()) {           // display all set data to the contacts
                            String KEY = entry.getKey();
                            Object VALUES = entry.getValue();
                            Log.i("D-K-SharedPreferences", " : " + KEY + " : " + VALUES.toString());
                        }
                        SweetAlertDialog alertLayout = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
                        alertLayout.setTitleText("Color Theme!");
                        alertLayout.setContentText("Your Theme Set Successfully!");
                        alertLayout.show();
                        Handler dismissHandler = new Handler();
                        // The success dialog closes after 1000 ms if still open; the dismiss
                        // listener finishes the activity whether it was closed by this timer or by
                        // the user.
                        dismissHandler.postDelayed(() -> {
                            if (alertLayout.isShowing()) {
                                alertLayout.dismiss();
                            }
                        }, 1000);
                        alertLayout.setOnDismissListener(dialog -> {
                            finish();
                        });
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            });
            // Loaded late in onCreate; each use of slideright and slideDown happens after this
            // assignment, including the tap-to-toggle path.
            slideright = AnimationUtils.loadAnimation(PreviewSetActivity.this, R.anim.slideright);
            slideDown = AnimationUtils.loadAnimation(PreviewSetActivity.this, R.anim.slidedown);
            slideright.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Once the back panel has slid in, the blur button is shown again for ".jpg"
                    // media only, since hiding the panels can leave it stale.
                    if (fileExtension.equals(".jpg")) {
                        btnBlur.setVisibility(View.VISIBLE);
                    } else {
                        btnBlur.setVisibility(View.GONE);
                    }
                }
            });
            // Tapping the screen toggles the back and bottom panels. panelsShown records whether
            // they are showing, so the hide and show animations alternate.
            incomingLayout.setOnClickListener(view -> {
                if (panelsShown) {
                    if (backLayout.getVisibility() == VISIBLE && bottomLayout.getVisibility() == VISIBLE) {
                        backLayout.setVisibility(GONE);
                        bottomLayout.setVisibility(GONE);
                        bottomLayout.startAnimation(SlideToDown());
                        backLayout.startAnimation(outToLeftAnimation());
                        panelsShown = false;
                    }
                } else if (backLayout.getVisibility() == GONE && bottomLayout.getVisibility() == GONE) {
                    backLayout.setVisibility(VISIBLE);
                    bottomLayout.setVisibility(VISIBLE);
                    backLayout.startAnimation(slideright);
                    bottomLayout.startAnimation(slideDown);
                    panelsShown = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The player is destroyed first, then FlashOff stops the blink loop and turns the light off.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoPlayer != null)
            videoPlayer.onDestroy();
        FlashOff();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a failure before findByID bound the player.
        if (videoPlayer != null)
            videoPlayer.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (videoPlayer != null) {
                // Posted to the player view's queue so it runs after the view is ready; the source
                // is set again on every resume, using the raw default video when the thumbnail is
                // "IOSDefault.jpg".
                videoPlayer.post(() -> {
                    videoPlayer.onResume();
                    if (thumbPath != null && thumbPath.contains("IOSDefault.jpg")) {
                        videoPlayer.setRawVideoPath("android.resource://" + getPackageName() + "/" + R.raw.video_0, PreviewSetActivity.this);
                    } else {
                        videoPlayer.setVideoPath(videoUri, isBlur);
                    }
                    videoPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Damped-cosine easing: f(t) = 1 - e^(-t/amplitude) * cos(frequency * t). With 0.2 and 20,
     * f(0) = 0 and f(1) is about 1 - 0.0067 * 0.41, roughly 0.997, so the motion overshoots and
     * settles near 1.
     */
    public class MyBounceInterpolator implements Interpolator {
        /**
         * These defaults are overwritten by the only constructor.
         */
        private double mAmplitude = 1;
        private double mFrequency = 10;

        public MyBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        public float getInterpolation(float time) {
            return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                    Math.cos(mFrequency * time) + 1);
        }
    }

    /**
     * Blurring decodes and processes the whole bitmap, so it runs on a new thread and only the
     * Glide load returns to the UI thread; unblurring just reloads the original file from
     * videoUri.
     */
    public void setBlur(boolean isBlur) {
        if (isBlur) {
            new Thread(() -> {
                Bitmap newBitmap = BlurTransformation.fastblur(BitmapFactory.decodeFile(videoUri));
                runOnUiThread(() -> {
                    Glide.with(themeBackground.getContext()).load(newBitmap).thumbnail(0.01f).centerCrop().into(themeBackground);
                });
            }).start();
        } else {
            Glide.with(themeBackground.getContext()).load(videoUri).thumbnail(0.01f).centerCrop().into(themeBackground);
        }
    }

    /**
     * Chooses the flash path by API level: above 23 the camera2 torch loop, otherwise a legacy
     * Camera loop toggling every 300 ms. Both start only when the "flash" preference is on.
     */
    public void setFlash() {
        try {
            if (Build.VERSION.SDK_INT > 23) {
                Log.i("PIECheck", " : PIE true");
                blinkFlash();
            } else {
                Log.i("PIECheck", " : PIE False");
                flashRunnable = new Runnable() {
                    public void run() {
                        if (flashOn) turnOffFlash();
                        else turnOnFlash();
                        handler.postDelayed(this, 300);
                    }
                };
                if (getFlashOnOff) startAction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The OK listener does nothing beyond the dialog's own dismissal.
     */
    public void showNoFlashError() {
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle("Oops!");
        alert.setMessage("Flash not available in this device...");
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.show();
    }

    /**
     * flashRunnable must already be built by blinkFlash or setFlash; a delay of 0 queues the first
     * toggle at once on the handler's thread.
     */
    public void startAction() {
        handler.postDelayed(flashRunnable, 0);
    }

    /**
     * Legacy path: opens the camera lazily, switches the flash off and stops the preview without
     * releasing the camera, so turnOnFlash can reuse it.
     */
    public void turnOffFlash() {
        try {
            if (flashOn) {
                Log.i("FlashLight", " :Flash Helper :  Off");
                if (camera == null || cameraParameters == null) {
                    getCamera();
                }
                cameraParameters = camera.getParameters();
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParameters);
                camera.stopPreview();
                flashOn = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Legacy path: sets torch mode and starts the preview, and flashOn blocks a second call from
     * opening or reconfiguring the camera again.
     */
    public void turnOnFlash() {
        try {
            if (!flashOn) {
                Log.i("FlashLight", " :Flash Helper :  On");
                if (camera == null || cameraParameters == null) {
                    getCamera();
                }
                cameraParameters = camera.getParameters();
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParameters);
                camera.startPreview();
                flashOn = true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
