package zzgallerydebug;

import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.os.Looper;
import com.google.android.material.appbar.AppBarLayout;
import com.mitra.icall.dialer.callscreen.R;
import com.mivevo.iosdialpad.activites.WallpaperActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalDebugTest {
    @Test
    public void t() {
        long t0 = System.currentTimeMillis();
        WallpaperActivity wa = Robolectric.buildActivity(WallpaperActivity.class, new Intent(RuntimeEnvironment.getApplication(), WallpaperActivity.class)).setup().get();
        System.out.println("setup ms " + (System.currentTimeMillis() - t0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("idle ms " + (System.currentTimeMillis() - t0));
        AppBarLayout abl = wa.findViewById(R.id.appBarLayout);
        System.out.println("range " + abl.getTotalScrollRange() + " h " + abl.getHeight() + " collH " + wa.collapsingView.getMeasuredHeight() + " laidout " + abl.isLaidOut());
        abl.setExpanded(false, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("top " + abl.getTop() + " vis " + wa.collapsingView.getVisibility() + " alpha " + wa.expandingView.getAlpha());
        System.out.println("end ms " + (System.currentTimeMillis() - t0));
    }
}
