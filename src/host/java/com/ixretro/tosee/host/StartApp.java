/*
 * Launches the app inside a Robolectric test and saves a picture of its first screen. start finds
 * the package's launcher activity, adds any requested boolean extras and drives the activity
 * through its lifecycle. It then advances the main looper in 100 ms steps for the configured time.
 * screenshot paints every window root, which rootViews reads by reflection, onto one bitmap and
 * writes it as a PNG.
 */
package com.ixretro.tosee.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its Android host: the application, then the launcher
 * activity of the manifest, the main looper run for start.seconds (default 4, past the push start
 * at 2 s), and a picture of the screen with its dialogs in target/start-screen.png.
 * start.extras names boolean intent extras set to true, comma-separated (e.g. MAIN_SHOW_DIALOG).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(launch, 0);
        // Takes the first launcher the package manager resolves; with none in the manifest, get(0)
        // throws IndexOutOfBoundsException.
        String launcher = launchers.get(0).activityInfo.name;
        launch.setClassName(context, launcher);
        // An unset property gives "", which splits to one empty string that the trim check skips;
        // "A, B" sets extras A and B to true.
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            if (!extra.trim().isEmpty()) {
                launch.putExtra(extra.trim(), true);
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher);
        // setup() takes the activity through create, start, resume and visible, so everything
        // BaseActivity.onCreate shows already exists when the waiting begins.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        long seconds = Long.parseLong(System.getProperty("start.seconds", "4"));
        // Each step moves the looper's clock 100 ms and also sleeps 100 ms of real time, so other
        // threads get real time to work; the default 4 seconds gives 40 steps.
        for (long i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        File out = new File(System.getProperty("start.png", "target/start-screen.png"));
        screenshot(activity, out);
        System.out.println("started " + launcher + ", screen in " + out.getAbsolutePath());
    }

    /** Draws the activity's window and every window above it (dialogs, popups) in order. */
    private static void screenshot(Activity activity, File out) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Sized from the activity's decor view; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : rootViews()) {
            // Skips windows that are hidden or not yet laid out.
            if (root.getVisibility() != View.VISIBLE || root.getWidth() == 0) {
                continue;
            }
            int[] location = new int[2];
            root.getLocationOnScreen(location);
            // For a window other than the activity's own that asks for a dim, everything painted
            // so far gets a black layer at alpha 0x80 (128 of 255).
            if (root != decor && root.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) root.getLayoutParams()).dimAmount > 0) {
                canvas.drawColor(Color.argb(0x80, 0, 0, 0));
            }
            // save and restore keep each root's translation from adding to the next one's.
            canvas.save();
            canvas.translate(location[0], location[1]);
            root.draw(canvas);
            canvas.restore();
        }
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<View> rootViews() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        // Copies the list so windows opened or closed during drawing do not change the loop.
        return new ArrayList<>((List<View>) views.get(instance));
    }
}
