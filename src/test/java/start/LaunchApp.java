/*
 * Launches the app's launcher activity the way a home screen would, draws its window into a bitmap
 * and writes it as a PNG beside the build's resource apk. The providers are registered and the
 * catalogue server is started before the activity is built, so the app's first loads find them.
 * Native graphics mode and the fixed qualifiers give real drawing on a 360 by 640 dp xhdpi screen.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

import catalogue.CatalogueServer;
import testsupport.SystemProviders;

/**
 * The README's start command: starts the app as a device would, in its host Robolectric (which has
 * already created the application from the manifest), and writes what the screen shows to
 * launch-screen.png in the build directory.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        SystemProviders.register();
        // The catalogue server is started on port 8765 before the activity is built.
        CatalogueServer.start(8765);
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolving MAIN with the LAUNCHER category inside the app's package finds the activity
        // the manifest marks as its entry point.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        // Naming the class explicitly makes the intent match the activity built below.
        main.setClassName(app, launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        // Idling after setup lets posted work finish before the window is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size; at xhdpi's 2x density a 360 by 640 dp
        // screen is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(buildDirectory(), "launch-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.activityInfo.name + "; the screen is in " + png.getAbsolutePath());
    }

    /** The folder of the resource table Robolectric runs with: target/ under Maven. */
    private static File buildDirectory() throws Exception {
        Properties config = new Properties();
        // Reads the test config that the Android build generates; its android_resource_apk entry
        // names the resource apk, and that apk's folder is returned.
        try (InputStream in = LaunchApp.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        return new File(config.getProperty("android_resource_apk")).getAbsoluteFile().getParentFile();
    }
}
