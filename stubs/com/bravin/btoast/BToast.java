package com.bravin.btoast;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Stand-in for the BToast library (not served by any registry): only the members the controller
 * calls. Shows a centred android.widget.Toast marked by its style; safe to call from any thread.
 * DURATION_SHORT lasts Config's short duration (ms), DURATION_LONG Toast.LENGTH_LONG.
 */
public class BToast {
    public static final int DURATION_SHORT = 0;
    public static final int DURATION_LONG = 1;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final String mark;
    private String text = "";
    private int duration = Config.getInstance().duration;

    private BToast(Context context, String mark) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.mark = mark;
    }

    public static BToast success(Context context) {
        return new BToast(context, "\u2714 ");
    }

    public static BToast error(Context context) {
        return new BToast(context, "\u2716 ");
    }

    public static BToast info(Context context) {
        return new BToast(context, "\u2139 ");
    }

    public BToast text(String text) {
        this.text = text;
        return this;
    }

    public BToast duration(int duration) {
        this.duration = duration;
        return this;
    }

    public void show() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(context, mark + text,
                        duration == DURATION_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (duration != DURATION_LONG) {
                    MAIN.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast.cancel();
                        }
                    }, Config.getInstance().shortDurationMillis);
                }
            }
        });
    }

    /** Defaults for every toast, set once by the application. */
    public static class Config {
        private static final Config INSTANCE = new Config();
        private int duration = DURATION_SHORT;
        private int shortDurationMillis = 2000;
        private int pendingDuration = DURATION_SHORT;
        private int pendingShortDurationMillis = 2000;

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

        public void apply(Application application) {
            duration = pendingDuration;
            shortDurationMillis = pendingShortDurationMillis;
        }
    }
}
