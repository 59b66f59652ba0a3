/*
 * Runs the app once outside a test suite. main starts a StubServer on port 8089, or falls back to
 * one already bound there. It runs this class's single JUnit test through JUnitCore, stops only a
 * server it started itself, and exits with 0 or 1. The test launches the launcher activity through
 * launch, waits with settle until the main looper stays quiet, then takes a screenshot and prints
 * the screen's texts. After that it either opens the home drawer or, when a dialog shows, can
 * press one of the dialog's buttons through click. launch, activityClass, settle, texts and click
 * are public statics that AppTestBase reuses, so changes to them affect every test.
 */
package com.velvilix.roadwaystravel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part and no more. It starts the stand-in server on this machine
 * (or uses the one already running), launches the manifest's launcher activity under Robolectric
 * as a device whose id is the property "device", lets the replies arrive, saves a screenshot to
 * target/screen.png and prints the screen's texts. With the property "press", it then presses the
 * shown dialog's button of that text and prints the screen that opens. Not a test: surefire's
 * name patterns leave it out; README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) throws IOException {
        StubServer server = null;
        try {
            // A BindException means port 8089 is already taken. The run then goes on against
            // whatever server holds the port, and server stays null so the stop call below never
            // touches a server this process does not own.
            server = new StubServer(8089, Paths.get("stubs/server/data.json"));
        } catch (BindException e) {
            System.out.println("Using the stand-in server already running on port 8089");
        }
        // JUnitCore runs the @Test method under RobolectricTestRunner as the class annotations
        // direct. Failures come back in the Result and are printed as stack traces rather than
        // thrown.
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        if (server != null)
            server.stop();
        // The exit status is 0 only when every test passed, so a calling script can check the
        // outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        // The device id defaults to dev-single when the property is unset, and no extras are
        // passed.
        Activity activity = launch(System.getProperty("device", "dev-single"), null);
        settle();
        screenshot(activity, new File("target/screen.png"));
        System.out.println("Screen: " + activity.getClass().getSimpleName() + "\n  " + String.join("\n  ", texts(activity.getWindow().getDecorView())));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog may return a dialog that was already dismissed, so isShowing is checked
        // as well as null.
        if (dialog == null || !dialog.isShowing()) {
            DrawerLayout drawer = activity.findViewById(R.id.drawerLayoutHome);
            // The false argument opens the drawer without animation, so one settle is enough
            // before the second screenshot.
            drawer.openDrawer(GravityCompat.START, false);
            settle();
            screenshot(activity, new File("target/drawer.png"));
            System.out.println("Drawer (target/drawer.png):\n  " + String.join("\n  ", texts(activity.findViewById(R.id.navMenu))));
        } else {
            System.out.println("Dialog:\n  " + String.join("\n  ", texts(dialog.getWindow().getDecorView())));
            String press = System.getProperty("press");
            // An empty press property is treated the same as an absent one.
            if (press != null && !press.isEmpty()) {
                System.out.println("Pressing '" + press + "'");
                click(dialog.getWindow().getDecorView(), press);
                settle();
                // Robolectric records a started activity but does not run it. The intent the press
                // produced is taken from the shadow and built by hand on the next line, so that
                // screen's onCreate runs only there.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    System.out.println("Nothing opened");
                    return;
                }
                Activity opened = Robolectric.buildActivity(activityClass(next), next).setup().get();
                System.out.println("Opened: " + opened.getTitle() + "\n  " + String.join("\n  ", texts(opened.getWindow().getDecorView())));
            }
        }
        System.out.println("Screenshot: target/screen.png");
    }

    /** Launches the manifest's launcher activity as the given device, with extras if not null. */
    public static Activity launch(String deviceId, Bundle extras) {
        Context context = RuntimeEnvironment.getApplication();
        // ANDROID_ID is written before the activity is built, so any code that reads
        // Settings.Secure.ANDROID_ID during setup already sees deviceId.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        // getLaunchIntentForPackage resolves the manifest's launcher activity. It returns null
        // when there is none, and the calls below would then fail.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (extras != null)
            intent.putExtras(extras);
        // setup() drives the activity through create, start, postCreate, resume and visible. The
        // returned activity is on screen, but replies to its requests may not have arrived yet, so
        // callers follow this with settle.
        return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The component's class name is loaded by reflection. The unchecked cast assumes the
            // intent targets an Activity, and a class that cannot be found becomes an
            // IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the app run until its main looper has been idle, and so no reply has arrived, for half
     * a second. The clock moves 50 ms a step, and frames only with it, so that a blinking cursor
     * can't keep the looper busy forever.
     */
    public static void settle() {
        // The choreographer stays paused after this method returns, so frames keep advancing only
        // when idleFor moves the looper clock.
        ShadowChoreographer.setPaused(true);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // quiet counts steps since the last busy one. A busy step resets quiet to 0, and the
        // loop's ++ then makes it 1. For example, if step 3 finds work, steps 4 to 12 (quiet 1 to
        // 9) must all be idle, so settling takes at least 12 steps.
        for (int quiet = 0; quiet < 10; quiet++) {
            if (!looper.isIdle())
                quiet = 0;
            looper.idleFor(Duration.ofMillis(50));
            try {
                // The real sleep gives threads other than the main looper wall-clock time to
                // finish and post back; idleFor alone only moves the virtual clock.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The texts of the shown text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, so nothing under it is listed. Text
        // views with empty text are skipped as well.
        if (root.getVisibility() != View.VISIBLE)
            return texts;
        if (root instanceof TextView && ((TextView) root).getText().length() > 0)
            texts.add(((TextView) root).getText().toString());
        // Children are walked depth first in index order, and that is the order of the returned
        // list.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
        return texts;
    }

    /** Clicks the shown view under root whose text is text: its nearest clickable parent, or its list item. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null)
            throw new AssertionError("No '" + text + "' in " + texts(root));
        // The walk climbs from the matching text view to its first clickable ancestor, because the
        // text view itself may not take clicks.
        while (!view.isClickable() && view.getParent() instanceof View) {
            // A parent that is an AdapterView means the text sits in a list row. Rows are clicked
            // through performItemClick with their position and id, so the list's item listener
            // fires instead of a plain view click.
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        // If no clickable ancestor is found, the loop stops at the topmost view reached and
        // performClick is still called on it. Its return value is ignored.
        view.performClick();
    }

    private static View find(View root, String text) {
        // This uses the same visibility rule as texts. The first match in depth-first order wins,
        // and the text must match exactly, including any line breaks.
        if (root.getVisibility() != View.VISIBLE)
            return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void screenshot(Activity activity, File file) throws IOException {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // A dialog has its own window, so it is drawn on top of the activity and centred by
            // shifting the canvas by half the size difference. For example, a 1080×1920 screen and
            // a 960×600 dialog give a shift of 60 and 660.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The parent directory must already exist, or FileOutputStream throws. For PNG the quality
        // value 100 is ignored.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
