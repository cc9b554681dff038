/*
 * Launches the home screen from the launcher intent and saves a picture of it. Opens the settings
 * screen through the settings button and saves that too. Follows the set-wallpaper button to the
 * service class it names, creates that service, runs its engine as the host would, and prints
 * which background it shows. Pictures are drawn by the native graphics mode at the screen size set
 * in the qualifiers.
 */
package livewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import livewallpaper.screens.HomeActivity;
import livewallpaper.screens.SetupActivity;

/**
 * Starts the app as Android does, with Robolectric as the host; run only when asked (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Lets three seconds of delayed main-thread work run before the picture is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        save(home, "target/home.png");

        home.findViewById(R.id.themeR).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click only records the started intent; building the activity from that intent is
        // what opens the settings screen here.
        SetupActivity settings = Robolectric.buildActivity(SetupActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save(settings, "target/settings.png");

        // The wallpaper host: the service that the set-wallpaper button offers, its engine, shown.
        home.findViewById(R.id.setT).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ComponentName chosen = shadowOf(app).getNextStartedActivity()
                .getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        WallpaperService service = (WallpaperService) Robolectric.buildService(
                Class.forName(chosen.getClassName()).asSubclass(WallpaperService.class)).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        // Reads the service's pozadina field by name; its value is printed and also used to build
        // the asset path gfx/<value>.jpg.
        String background = ReflectionHelpers.getField(service, "pozadina");
        // Everything after the last dot is the simple class name; with no dot, lastIndexOf gives
        // -1 and the whole name is kept.
        System.out.println("Running wallpaper: " + chosen.getClassName().substring(chosen.getClassName().lastIndexOf('.') + 1)
                + ", background " + background + " (assets/gfx/" + background + ".jpg)");
    }

    private static void save(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Draws the whole window at its laid-out size. A zero width or height makes createBitmap
        // throw, and the target directory must exist for the stream to open.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path);
    }
}
