/*
 * Runs the whole app once under Robolectric with native graphics, for looking at rather than
 * asserting. start follows the launch intent, then follows each newly started screen through
 * waitFor and open until none is started. It then clicks the main screen's tabs. settle drains the
 * main looper between steps, and show prints a screen's texts through printTexts and writes a PNG
 * of its window. The local Backend is stopped in finally even when a step throws.
 */
package com.elrevex.enterprisehouse100;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher would: `mvn -q test -Dtest=StartApp` (plain `mvn test` skips this class).
 * The backend stand-in answers on this machine; the launcher activity comes from the package manager's
 * launch intent; after the 3 s splash the screen that follows is shown, then each of the main screen's
 * four tabs. Each screen's visible texts are printed and its picture saved under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        try {
            // The launcher activity comes from the package manager rather than being named, so it
            // follows whatever the manifest declares.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = open(launch);
            show("launcher", activity);
            // The splash waits 3 s, then the next screen starts and the launcher finishes.
            while (activity.isFinishing() || waitFor(activity)) {
                Intent next = shadowOf(activity).getNextStartedActivity();
                // Permission requests are started too; they name no screen of the app.
                while (next != null && next.getComponent() == null) {
                    next = shadowOf(activity).getNextStartedActivity();
                }
                if (next == null) {
                    break;
                }
                activity = open(next);
            }
            show("main", activity);
            // Tab ids are looked up by the names rl_tab_0 to rl_tab_3; a layout without one of
            // them is skipped instead of failing.
            for (int tab = 0; tab < 4; tab++) {
                int id = activity.getResources().getIdentifier("rl_tab_" + tab, "id", activity.getPackageName());
                View tabView = activity.findViewById(id);
                if (tabView != null) {
                    tabView.performClick();
                    settle();
                    show("tab" + tab, activity);
                }
            }
        } finally {
            backend.stop();
        }
    }

    private static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets the splash delay pass and answers from the backend arrive; true when a next screen was started. */
    private static boolean waitFor(Activity activity) throws Exception {
        // Each of the 50 rounds advances the looper clock by 100 ms, 5 s of looper time in all,
        // which covers the 3 s splash. The 20 ms real sleep gives network threads time to answer.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            if (activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ten rounds of idle plus a 50 ms real sleep, about half a second, let answers from other
     * threads post back. The final idle runs what arrived during the last sleep.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + ": " + activity.getClass().getSimpleName());
        printTexts(root);
        // A view that was never laid out has width or height 0, and createBitmap refuses 0, so
        // each side is at least 1 pixel.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        // The result of mkdirs is ignored; it is false when the directory already exists.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file.getPath());
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
