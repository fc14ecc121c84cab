/*
 * Drives the launch screen under Robolectric and checks how it hands over to the main screen:
 * after its countdown, at once on a tap, not at all when left early, and that the main screen
 * copes with a connectivity broadcast when there is no mobile network info. Each test builds
 * LaunchActivity and reads started intents through waitForStartedActivity or the application's
 * shadow. The countdown test passes its intent to openMainScreen, which checks the main screen and
 * writes both screenshots. Reading a started intent consumes it, so each read sees only starts
 * made since the previous read.
 */
package com.bratara.adas_dms_controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.bratara.adas_dms_controller.controls.LineItem;
import com.bratara.adas_dms_controller.ui.LaunchActivity;
import com.bratara.adas_dms_controller.ui.MainScreenActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The controller's start as the host runs it: MyApplication from the manifest, LaunchActivity with
 * its countdown, then MainScreenActivity with the settings rows. Writes a screenshot of each screen
 * reached to target/screenshots (run alone: mvn -B test -Dtest=ControllerStartTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ControllerStartTest {

    @Test
    public void countdownOpensTheMainScreen() throws Exception {
        // The activity is only created here, not started, so the watcher below is attached before
        // any tick and records every text the view shows.
        try (ActivityController<LaunchActivity> launch =
                Robolectric.buildActivity(LaunchActivity.class).create()) {
            TextView tvTime = launch.get().findViewById(R.id.tv_time);
            // The assertion below expects exactly the three texts for 3, 2 and 1 in that order, so
            // a missing, extra or repeated tick fails the test.
            List<String> shown = new ArrayList<>();
            tvTime.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    shown.add(s.toString());
                }
            });
            launch.start().resume().visible();
            // the countdown ticks once a second on the Timer's thread, then jumps
            Intent next = waitForStartedActivity(6000);
            assertNotNull("no jump after 3 s", next);
            assertEquals(MainScreenActivity.class.getName(), next.getComponent().getClassName());
            // The launch screen must finish itself when it jumps.
            assertTrue(launch.get().isFinishing());
            LaunchActivity a = launch.get();
            assertEquals(Arrays.asList(a.getString(R.string.second_to_jump, 3),
                    a.getString(R.string.second_to_jump, 2), a.getString(R.string.second_to_jump, 1)), shown);
            // Taken after the jump; the watcher recorded no text after the tick for 1, so that is
            // the text in the picture.
            Screenshots.write(a, "01_launch.png");
            openMainScreen(next, "02_main_screen.png");
        }
    }

    @Test
    public void tapOpensTheMainScreenAtOnce() throws Exception {
        try (ActivityController<LaunchActivity> launch =
                Robolectric.buildActivity(LaunchActivity.class).create()) {
            launch.get().findViewById(R.id.tv_time).performClick();
            // Read once without polling, because the tap's start must already be recorded.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(MainScreenActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(launch.get().isFinishing());
            // the timer is cancelled: no second jump when the countdown would have ended
            assertNull(waitForStartedActivity(3500));
        }
    }

    @Test
    public void leavingBeforeTheCountdownEndsOpensNoMainScreen() throws Exception {
        try (ActivityController<LaunchActivity> launch =
                Robolectric.buildActivity(LaunchActivity.class).create().start().resume().visible()) {
            // Back destroys the launch screen before the countdown ends
            launch.pause().stop().destroy();
            assertNull("main screen opened after the launch screen was left", waitForStartedActivity(4000));
        }
    }

    @Test
    public void mainScreenTakesANetworkChangeOnAPhoneWithoutCellularRadio() throws Exception {
        try (ActivityController<LaunchActivity> launch =
                Robolectric.buildActivity(LaunchActivity.class).create()) {
            launch.get().findViewById(R.id.tv_time).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            try (ActivityController<MainScreenActivity> main =
                    Robolectric.buildActivity(MainScreenActivity.class, next).setup()) {
                ConnectivityManager cm = (ConnectivityManager) main.get().getSystemService(Context.CONNECTIVITY_SERVICE);
                // With the mobile entry removed, a lookup of the mobile type returns null, as on a
                // phone without a cellular radio.
                shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
                main.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                        .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)));
                // The broadcast reaches receivers only when the main looper runs, so it must be
                // idled before the check.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(View.VISIBLE, main.get().findViewById(R.id.rlPanelConn).getVisibility());
            }
        }
    }

    /**
     * Polls every 50 ms until a start is recorded or the deadline passes, and returns null on
     * timeout; 6000 ms gives at most about 120 rounds. Each round idles the main looper first, so
     * work posted from the countdown's thread runs before the read.
     */
    private static Intent waitForStartedActivity(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Intent intent = null;
        while (intent == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }

    private static void openMainScreen(Intent intent, String png) throws Exception {
        // setup runs create, start, resume and visible, and the idle after it runs what the screen
        // posted while starting.
        try (ActivityController<MainScreenActivity> main =
                Robolectric.buildActivity(MainScreenActivity.class, intent).setup()) {
            MainScreenActivity activity = main.get();
            shadowOf(Looper.getMainLooper()).idle();
            // the connect panel and the settings rows with their titles
            assertEquals(View.VISIBLE, activity.findViewById(R.id.rlPanelConn).getVisibility());
            LineItem tracker = activity.findViewById(R.id.setting_but_tracker);
            TextView title = tracker.findViewById(R.id.title);
            assertEquals(activity.getString(R.string.setting_tracker), title.getText().toString());
            LineItem selector = activity.findViewById(R.id.setting_but_eventselector);
            assertEquals(activity.getString(R.string.setting_eventselector),
                    ((TextView) selector.findViewById(R.id.title)).getText().toString());
            Screenshots.write(activity, png);
        }
    }
}
