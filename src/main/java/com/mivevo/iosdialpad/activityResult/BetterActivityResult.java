/*
 * Wraps one ActivityResultLauncher, registered at construction with deliver as its callback, and
 * holds at most one pending callback. launch stores the callback and then starts the launcher.
 * deliver hands the result to whichever callback was stored last and clears it.
 */
package com.mivevo.iosdialpad.activityResult;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Activity Result API launcher whose callback is given at launch time instead of at registration.
 * Must be created before the caller is started, e.g. in a field initialiser.
 */
public class BetterActivityResult<Input, Result> {

    private final ActivityResultLauncher<Input> launcher;
    private OnActivityResult<Result> onActivityResult;

    private BetterActivityResult(ActivityResultCaller caller, ActivityResultContract<Input, Result> contract) {
        // The launcher's own callback is fixed here, so behaviour that differs per launch comes
        // only from the onActivityResult field.
        this.launcher = caller.registerForActivityResult(contract, this::deliver);
    }

    public static BetterActivityResult<Intent, ActivityResult> registerActivityForResult(ActivityResultCaller caller) {
        return new BetterActivityResult<>(caller, new ActivityResultContracts.StartActivityForResult());
    }

    public void launch(Input input, OnActivityResult<Result> onActivityResult) {
        this.onActivityResult = onActivityResult;
        launcher.launch(input);
    }

    private void deliver(Result result) {
        OnActivityResult<Result> callback = onActivityResult;
        // Cleared before the call so that a callback which launches again keeps its new callback.
        // A result that arrives with no stored callback is dropped.
        onActivityResult = null;
        if (callback != null) {
            callback.onActivityResult(result);
        }
    }

    public interface OnActivityResult<O> {
        void onActivityResult(O result);
    }
}
