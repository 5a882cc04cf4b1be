package testsupport;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.reflect.Field;
import java.util.Collection;

/**
 * Robolectric runs the test classes in one process and never destroys the activities a test leaves
 * open, so AppCompat still holds their delegates; a night-mode change would then recreate those
 * stale activities of earlier tests. Tests that change the night mode forget them first.
 */
public final class NightModeIsolation {
    private NightModeIsolation() {}

    public static void forgetActivitiesOfEarlierTests() throws Exception {
        // The field is private to AppCompat and looked up by name, so an AppCompat without it
        // fails here with NoSuchFieldException.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }
}
