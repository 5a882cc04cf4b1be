package testsupport;

import android.app.Activity;
import android.content.Context;

import com.mivevo.googlead.InterstitialAdManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Puts an interstitial manager on the app that records when a screen asks for its ad. */
public final class AdOrder {

    private AdOrder() {
    }

    /**
     * Element 0 becomes whether the screen was already finishing when it asked for the ad; it stays
     * true if no ad is asked for. The ad's callback runs at once.
     */
    public static boolean[] recordFinishingAtAd() {
        Context app = RuntimeEnvironment.getApplication();
        // Starts as true, so a screen that never asks for an ad counts as finishing.
        boolean[] finishingAtAd = {true};
        // Replaces the app's interstitialAdManager field by reflection; that field name must stay
        // as it is.
        ReflectionHelpers.setField(app, "interstitialAdManager", new InterstitialAdManager(app) {
            @Override
            public void showSingleAdIfAvailable(Activity activity, Runnable onAdDone) {
                finishingAtAd[0] = activity.isFinishing();
                // Runs the callback at once, so the screen goes on as if the ad had closed.
                onAdDone.run();
            }
        });
        return finishingAtAd;
    }
}
