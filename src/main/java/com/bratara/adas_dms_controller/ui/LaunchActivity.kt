/*
 * Splash screen that counts down and then opens MainScreenActivity. A Timer ticks every second
 * after a one-second delay: it posts the count text to the main thread and decrements timeIndex.
 * The jump runs when the count reaches zero or when the countdown text is tapped. jumped lets only
 * the first of these jump, and onDestroy sets it so a late tick cannot start a screen.
 */
package com.bratara.adas_dms_controller.ui

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bratara.adas_dms_controller.R

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LaunchActivity : AppCompatActivity() {
    val tvTime: TextView by lazy { findViewById<TextView>(R.id.tv_time) }
    /**
     * Ticks at 1 s, 2 s and 3 s show 3, 2 and 1; after the third tick it reaches 0 and the jump
     * runs.
     */
    var timeIndex = 3
    val timer: Timer by lazy { Timer() }
    private val jumped = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)
        initStatusBar()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs on a background thread, so the text is set on the main thread,
                // with the count taken before the decrement below.
                val text = String.format(resources.getString(R.string.second_to_jump), timeIndex)
                GlobalScope.launch(Dispatchers.Main) {
                    tvTime.text = text
                }
                // Only the timer thread writes this after scheduling.
                timeIndex--
                if (timeIndex <= 0) {
                    // Runs on the timer thread; the click path runs on the main thread.
                    jump2MainPage()
                }
            }
        }, 1000, 1000)
        tvTime.setOnClickListener {
            jump2MainPage()
        }
    }

    fun jump2MainPage() {
        // Cancelling before the guard stops further ticks whichever caller gets here; cancelling
        // again has no effect.
        timer.cancel()
        // compareAndSet admits only the first caller across the timer and main threads.
        if (!jumped.compareAndSet(false, true)) {
            return
        }
        finish()
        startActivity(Intent(this, MainScreenActivity::class.java))
    }

    override fun onDestroy() {
        // Set before cancel, so a tick already running returns at the guard instead of starting
        // the main screen.
        jumped.set(true)
        timer.cancel()
        super.onDestroy()
    }

    fun initStatusBar() {
        val win = window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucent flags are cleared so statusBarColor takes effect together with
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            win.statusBarColor = Color.TRANSPARENT
            // LAYOUT_FULLSCREEN draws content under the transparent bar; LIGHT_STATUS_BAR asks for
            // dark icons, which only takes effect from API 23.
            win.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
    }

}
