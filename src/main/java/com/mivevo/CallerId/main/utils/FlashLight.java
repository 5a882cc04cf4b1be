/*
 * Blinks the camera torch through one instance per application context, timed by a main-thread
 * Handler. blink finds a camera with a flash, stores the period and the number of switches, and
 * runs toggle. toggle flips the torch and reposts itself every period until the count reaches
 * zero. stopBlinking removes pending toggles and turns the torch off, and a torch error zeroes the
 * count, which ends the blinking.
 */
package com.mivevo.CallerId.main.utils;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Blinks the camera torch: each blink is periodMs on, then periodMs off. Does nothing on a device
 * without a flash.
 */
public class FlashLight {

    private static FlashLight instance;

    private final Context context;
    private final CameraManager cameraManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String cameraId;
    private boolean torchOn;
    private int period;
    // Torch switches still to do; -1 = until stopBlinking().
    private int remaining;

    private final Runnable toggle = new Runnable() {
        @Override
        public void run() {
            setTorch(!torchOn);
            // The value -1 is never decremented, so the loop keeps reposting until stopBlinking
            // removes it.
            if (remaining > 0) remaining--;
            if (remaining != 0) handler.postDelayed(this, period);
        }
    };

    private FlashLight(Context context) {
        this.context = context;
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public static synchronized FlashLight get(Context context) {
        Context app = context.getApplicationContext();
        // Only the application context is kept. The instance is rebuilt only when that context
        // differs.
        if (instance == null || instance.context != app) {
            instance = new FlashLight(app);
        }
        return instance;
    }

    /**
     * Blinks times times (-1 = until stopBlinking()), replacing any blinking in progress.
     */
    public void blink(int periodMs, int times) {
        stopBlinking();
        if (times == 0 || findFlashCamera() == null) return;
        period = periodMs;
        // Each blink is two switches, on then off. For example, blink(300, 3) sets 6 switches at
        // 0, 300, …, 1500 ms, and the torch ends off because stopBlinking left it off first.
        remaining = times < 0 ? -1 : times * 2;
        toggle.run();
    }

    /**
     * Stops blinking and leaves the torch off.
     */
    public void stopBlinking() {
        handler.removeCallbacks(toggle);
        if (torchOn) setTorch(false);
    }

    private String findFlashCamera() {
        // The id is cached after the first match. With no flash camera it stays null, so every
        // blink searches again and returns early.
        if (cameraId == null && cameraManager != null) {
            try {
                for (String id : cameraManager.getCameraIdList()) {
                    if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                        cameraId = id;
                        break;
                    }
                }
            } catch (CameraAccessException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        return cameraId;
    }

    private void setTorch(boolean on) {
        try {
            cameraManager.setTorchMode(cameraId, on);
            torchOn = on;
        } catch (CameraAccessException | RuntimeException e) {
            e.printStackTrace();
            // Zeroing the count stops toggle from reposting, so blinking ends. torchOn keeps its
            // previous value.
            remaining = 0;
        }
    }
}
