/*
 * Checks how FlashLight drives the torch through the shadow camera service. A camera without a
 * flash and one with a flash are registered, blink toggles the flash camera's torch on a fixed
 * period, and stopBlinking switches it off for good. torchAfter advances the main looper by the
 * given time before reading the torch, so the blink schedule is watched one step at a time.
 */
package com.mivevo.CallerId.main.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlashLightTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);

    /**
     * Registers a camera whose FLASH_INFO_AVAILABLE flag is set as given.
     */
    private void addCamera(String id, boolean flash) {
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(chars).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf(cameras).addCamera(id, chars);
    }

    private boolean torchAfter(String id, int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return shadowOf(cameras).getTorchMode(id);
    }

    @Test
    public void ringingBlinkUsesTheFlashCameraUntilStoppedThenLeavesTorchOff() {
        addCamera("0", false);
        addCamera("1", true);
        FlashLight flashLight = FlashLight.get(app);

        // With an 800 ms period and -1 as the second argument, the torch goes on at once and flips
        // every 800 ms: on at 0, off at 800, on at 1600, and so on until stopped.
        flashLight.blink(800, -1);
        assertTrue(torchAfter("1", 0));
        // Each check advances time by a further 800 ms, so these four reads fall at 800, 1600,
        // 2400 and 3200 ms.
        assertFalse(torchAfter("1", 800));
        assertTrue(torchAfter("1", 800));
        assertFalse(torchAfter("1", 800));
        assertTrue(torchAfter("1", 800));

        // Stopping turns the torch off at once, without waiting for the next toggle.
        flashLight.stopBlinking();
        assertFalse(torchAfter("1", 0));
        // The torch stays off for three more periods, 2400 ms, so no queued toggle runs after the
        // stop.
        assertFalse(torchAfter("1", 2400));
    }

    @Test
    public void withoutAFlashBlinkDoesNothing() {
        addCamera("0", false);
        FlashLight.get(app).blink(800, 1);
        FlashLight.get(app).stopBlinking();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }
}
