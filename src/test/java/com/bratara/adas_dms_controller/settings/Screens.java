package com.bratara.adas_dms_controller.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bellebex.wifi_hotspot_helper.WifiHotSpotUtil;
import com.bratara.adas_dms_controller.R;
import com.bratara.adas_dms_controller.Util.ThreadUtils;
import com.bratara.adas_dms_controller.ui.MainScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Opens the settings screens the way the app does and reads what they show, store and send. */
final class Screens {
    private Screens() {}

    /** The main screen after the app's start, with the local DB rebuilt by its hidden row. */
    static MainScreenActivity startWithFactoryDb() {
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        main.findViewById(R.id.setting_but_upinit).performClick();
        idle();
        return main;
    }

    /** Clicks a row of {@code from} and starts the activity its Intent names, with that Intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, int rowId) throws Exception {
        from.findViewById(rowId).performClick();
        return follow(from);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) throws Exception {
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(cls, next).setup().get();
        idle();
        return screen;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the parameter packets UpData hands to its worker thread, then runs the UI queue. */
    static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ThreadUtils.runOnSubThread(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        idle();
    }

    static void type(Activity a, int controlId, String text) {
        ((TextView) a.findViewById(controlId).findViewById(R.id.text_content)).setText(text);
    }

    static String shown(Activity a, int controlId) {
        return ((TextView) a.findViewById(controlId).findViewById(R.id.text_content)).getText().toString();
    }

    /** The control's own error tip, or null while it is hidden. */
    static String tip(Activity a, int controlId) {
        TextView tip = a.findViewById(controlId).findViewById(R.id.text_tip);
        return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : null;
    }

    /** The MSG extras broadcast with WifiHotSpotUtil.ACTION (what MainScreen forwards to port 54322). */
    static List<String> sent() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (WifiHotSpotUtil.Companion.getACTION().equals(i.getAction())) {
                out.add(i.getStringExtra("MSG"));
            }
        }
        return out;
    }

    static void clearSent() {
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
    }

    /** Draws the window into target/screenshots/<name>.png (needs @GraphicsMode(NATIVE)). */
    static void screenshot(Activity a, String name) throws Exception {
        idle();
        View decor = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, argb, 0, w);
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        ImageIO.write(image, "png", new File(dir, name + ".png"));
    }
}
