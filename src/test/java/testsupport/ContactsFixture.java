package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The contacts the contacts/detail tests work on, in the provider stand-ins: Alice (two numbers and
 * an email), Bob (starred), Carl, Dave; with loaders run inline and the app's permissions granted.
 */
public final class ContactsFixture {

    public static long alice, bob, carl, dave;

    private ContactsFixture() {
    }

    public static void setUp() {
        // Work on the io scheduler runs on the calling thread, so idle() sees the loaders'
        // results. tearDown undoes this.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        SystemProviders.register();
        // Granted up front, so no screen stops to ask for a permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                "com.android.alarm.permission.SET_ALARM");
        alice = SystemProviders.addContact("Alice Brown", false, "+1 555-0101", "555 0102");
        SystemProviders.addEmail(alice, "alice@example.com");
        bob = SystemProviders.addContact("Bob Stone", true, "555-0200");
        carl = SystemProviders.addContact("Carl Young", false, "555-0300");
        dave = SystemProviders.addContact("Dave Hill", false, "555-0400");
    }

    public static void tearDown() {
        // Without this reset, the inline scheduler would carry into later tests.
        RxJavaPlugins.reset();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the list search filters on its own thread. */
    public static void waitUntil(BooleanSupplier condition) {
        // Gives up after 300 rounds of 10 ms, about 3 s, and then fails the assert.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                // The sleep gives the search thread time to finish between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
