/*
 * Each toast's view is a white-text TextView on a rounded, coloured GradientDrawable, and show
 * posts it to the main looper, with a second post to cancel it later. Config's setters only stage
 * pending values, which take effect on apply. Each BToast copies the default duration when it is
 * built, but the cancel delay reads Config's milliseconds at display time.
 */
package com.bravin.btoast;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the BToast library (not served by any registry): only the members the controller
 * and the device library call. Shows a centred android.widget.Toast, green for success, red for
 * error, grey for info, with rounded corners; safe to call from any thread. It is hidden after
 * Config's short or long duration (ms), at most as long as Toast.LENGTH_LONG.
 */
public class BToast {
    public static final int DURATION_SHORT = 0;
    public static final int DURATION_LONG = 1;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final int color;
    private String text = "";
    private int duration = Config.getInstance().duration;
    private int radius = 8;

    private BToast(Context context, int color) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.color = color;
    }

    public static BToast success(Context context) {
        return new BToast(context, 0xFF2E7D32);
    }

    public static BToast error(Context context) {
        return new BToast(context, 0xFFC62828);
    }

    public static BToast info(Context context) {
        return new BToast(context, 0xFF616161);
    }

    public BToast text(String text) {
        this.text = text;
        return this;
    }

    public BToast duration(int duration) {
        this.duration = duration;
        return this;
    }

    /** Corner radius in dp. */
    public BToast radius(int radius) {
        this.radius = radius;
        return this;
    }

    public void show() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                float density = context.getResources().getDisplayMetrics().density;
                GradientDrawable background = new GradientDrawable();
                background.setColor(color);
                background.setCornerRadius(radius * density);
                TextView view = new TextView(context);
                view.setText(text);
                view.setTextColor(Color.WHITE);
                view.setBackground(background);
                int padding = (int) (12 * density);
                view.setPadding(padding, padding / 2, padding, padding / 2);

                final Toast toast = new Toast(context);
                toast.setView(view);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(duration == DURATION_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.show();
                Config config = Config.getInstance();
                MAIN.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                    }
                }, duration == DURATION_LONG ? config.longDurationMillis : config.shortDurationMillis);
            }
        });
    }

    /** Defaults for every toast, set once by the application (apply). */
    public static class Config {
        private static final Config INSTANCE = new Config();
        private int duration = DURATION_SHORT;
        private int shortDurationMillis = 2000;
        private int longDurationMillis = 3500;
        private int pendingDuration = DURATION_SHORT;
        private int pendingShortDurationMillis = 2000;
        private int pendingLongDurationMillis = 3500;

        public static Config getInstance() {
            return INSTANCE;
        }

        public Config setDuration(int duration) {
            pendingDuration = duration;
            return this;
        }

        public Config setShortDurationMillis(int millis) {
            pendingShortDurationMillis = millis;
            return this;
        }

        public Config setLongDurationMillis(int millis) {
            pendingLongDurationMillis = millis;
            return this;
        }

        public void apply(Application application) {
            duration = pendingDuration;
            shortDurationMillis = pendingShortDurationMillis;
            longDurationMillis = pendingLongDurationMillis;
        }
    }
}
