/*
 * Sets up fake SIM cards in Robolectric. Each SIM n gets a SubscriptionInfo with id n and a
 * call-capable PhoneAccount whose handle id is n, so the account on a call (handle(1)) matches
 * subscription 1. oneSim adds a default outgoing account on top of sims(1), and lastCall reads
 * back what the app placed through TelecomManager.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Color;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.PhoneAccountBuilder;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.ArrayList;
import java.util.List;

/** SIM cards and their call-capable phone accounts (handle id = the slot number, "1", "2"). */
public final class Telephony {

    private Telephony() {
    }

    public static PhoneAccountHandle handle(int n) {
        // A new handle is made each time, but PhoneAccountHandle compares component and id, so two
        // handle(1) results are equal.
        return new PhoneAccountHandle(new ComponentName("com.android.phone", "com.android.services.telephony.TelephonyConnectionService"), String.valueOf(n));
    }

    private static TelecomManager telecom() {
        return RuntimeEnvironment.getApplication().getSystemService(TelecomManager.class);
    }

    /** SIMs named "SIM1".."SIMn" tinted red, blue, ...; none is the default outgoing account. */
    public static void sims(int count) {
        // Tints alternate by (n - 1) % 2: SIM1 red, SIM2 blue, SIM3 red again.
        int[] tints = {Color.RED, Color.BLUE};
        List<SubscriptionInfo> infos = new ArrayList<>();
        for (int n = 1; n <= count; n++) {
            // Subscription id n sits in slot n - 1, so SIM1 is id 1 in slot 0.
            infos.add(SubscriptionInfoBuilder.newBuilder().setId(n).setSimSlotIndex(n - 1).setDisplayName("SIM" + n)
                    .setIconTint(tints[(n - 1) % 2]).buildSubscriptionInfo());
            telecom().registerPhoneAccount(new PhoneAccountBuilder(handle(n), "SIM" + n)
                    .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).setIsEnabled(true).build());
        }
        // The active list is replaced as a whole, but accounts registered by an earlier call are
        // not removed here.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(infos);
    }

    /** One SIM, also the default outgoing account. */
    public static void oneSim() {
        sims(1);
        // Only the tel scheme gets a default.
        shadowOf(telecom()).setDefaultOutgoingPhoneAccount(PhoneAccount.SCHEME_TEL, handle(1));
    }

    /** The last call placed through Telecom, or null if none. */
    public static ShadowTelecomManager.OutgoingCallRecord lastCall() {
        List<ShadowTelecomManager.OutgoingCallRecord> calls = shadowOf(telecom()).getAllOutgoingCalls();
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }
}
