/*
 * Starts the app's launcher activity under Robolectric, logs in with the user name and password
 * given as system properties, and then keeps the app running for a fixed time. While it runs, it
 * answers any choice dialog and swaps in each activity the current one starts. At the end it
 * prints the visible texts of the screen it reached and draws that screen to a PNG. settle pumps
 * the paused main looper, and answerChoice and collectRows pick a row from the latest dialog.
 * printTexts walks the view tree for both the screen and the chosen row.
 */
package com.jalrolix.dmscore.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The start of the app in its host, Robolectric (not run by `mvn -B test`):
 * <pre>mvn -o test -Dtest=StartApp -Duser=NAME -Dpassword=PASSWORD</pre>
 * It builds the launcher activity named in the manifest, types the user name and password into
 * the login form, presses login, lets the app run until it settles (starting each activity the
 * app starts, as the phone would), prints the texts of the screen it reached and writes a PNG of
 * that screen to target/start-screen.png. The server stand-in must be running (see README).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Asks the package manager which activities answer MAIN/LAUNCHER in this package, which is
        // the same lookup a phone's home screen makes.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Only the first match is used, and an empty result throws IndexOutOfBoundsException here.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and visible, so its views
        // exist before the form is looked up.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        settle(activity, 2000);

        EditText user = activity.findViewById(com.jalrolix.kirin.R.id.edUserName);
        EditText password = activity.findViewById(com.jalrolix.kirin.R.id.edPassword);
        // Both properties default to the empty string, so a run without -Duser or -Dpassword
        // presses login with empty fields.
        user.setText(System.getProperty("user", ""));
        password.setText(System.getProperty("password", ""));
        ((Button) activity.findViewById(com.jalrolix.kirin.R.id.btLogin)).performClick();

        // The loop always runs the whole -Dsettle time, 60000 ms by default, and never stops early
        // once the app is quiet. Each round lasts at least one second.
        long end = System.currentTimeMillis() + Long.getLong("settle", 60000L);
        while (System.currentTimeMillis() < end) {
            settle(activity, 1000);
            answerChoice();
            // The shadow hands back each intent the current activity started, once. After a swap,
            // shadowOf(activity) watches the new activity, so a chain of screens is followed one
            // step per round.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                // The next activity is built from the started intent itself, so it sees the same
                // extras the app passed.
                activity = Robolectric.buildActivity(cls, next).setup().get();
                settle(activity, 5000);
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("SCREEN " + activity.getClass().getName());
        printTexts(root);
        // An exact 480 by 800 measure and layout fixes the size of the drawing whatever size the
        // window had, and the bitmap below matches it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG " + png.getAbsolutePath());
    }

    /**
     * A user with several roles or shops is asked to choose, as a user would: the row given by
     * -Dchoice (1, the first, when not given) is tapped.
     */
    private static void answerChoice() {
        // This runs every round, so a choice dialog still showing one second later gets its row
        // tapped again.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            java.util.List<View> rows = new java.util.ArrayList<>();
            collectRows(dialog.getWindow().getDecorView(), rows);
            // The index counts from the header at position 0. With three rows, -Dchoice=2 taps the
            // third row and -Dchoice=3 taps nothing.
            int choice = Integer.getInteger("choice", 1);
            // the first row is the header
            if (rows.size() > choice) {
                System.out.println("CHOSEN");
                printTexts(rows.get(choice));
                rows.get(choice).performClick();
            }
        }
    }

    /**
     * Depth-first over the view tree in child order, which keeps the rows in the order they are
     * shown on screen. It does not look inside a ShopManageRow, so rows nested in a row are never
     * collected.
     */
    private static void collectRows(View view, java.util.List<View> rows) {
        if (view instanceof com.jalrolix.dmscore.view.main.ShopManageRow) {
            rows.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectRows(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    /** Runs the main looper, giving the app's background threads time to post their results. */
    private static void settle(Activity activity, long millis) throws InterruptedException {
        // The do-while idles at least once even for 0 ms. The 50 ms sleeps give about 20 idles per
        // second of settling.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    private static void printTexts(View view) {
        // Views that are INVISIBLE or GONE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so labels and typed values are printed along
        // with plain text. Empty texts are left out.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
