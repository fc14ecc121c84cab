/*
 * Builds a shared screen shell with a header bar and a content slot. onCreate sets the base
 * layout, inflates the subclass layout from getResourcesID into frame_content, shows or hides the
 * back arrow per showReturnButton and writes getHeadTitle into the title. Both setContentView
 * overrides recolor the status bar with getStatusBarColor and clear fullscreen, so that styling
 * follows every content change.
 */
package com.bratara.adas_dms_controller.ui

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils

import com.bratara.adas_dms_controller.R

/**
 * A simple activity which only has a title bar.
 * For all non-ui activities,  inherent  this class.
 */
abstract class BaseSimpleActivity : AppCompatActivity() {

    //跳转页面后，关闭当前页面
    open fun doFinish(){
        finish()
    }

    abstract fun getHeadTitle(): String

    /**
     * Layout inflated into frame_content; its root must be a RelativeLayout or the cast in
     * initAllComponent throws ClassCastException.
     */
    abstract fun getResourcesID(): Int

    /**
     * Returning false makes the arrow INVISIBLE, not GONE, so it keeps its space and the header
     * layout does not shift.
     */
    open fun showReturnButton(): Boolean {
        return true
    }

    protected fun changeTitle(title: String){
        val tvTitle: TextView = findViewById(R.id.tvTitle)
        tvTitle.text = title
    }

    fun showHeader( isShow: Boolean){
        if (isShow){
            findViewById<View>(R.id.header_bar).visibility = View.VISIBLE
        }else{
            findViewById<View>(R.id.header_bar).visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        // Must follow setContentView, because frame_content, iv_left and tvTitle only exist once
        // the base layout is set.
        initAllComponent()
    }

    private fun initAllComponent() {
        // With a null parent the root's own layout attributes are not applied; addView then gives
        // it the container's default params.
        val view = View.inflate(this, getResourcesID(), null) as RelativeLayout
        val container = findViewById<FrameLayout>(R.id.frame_content)
        container.addView(view)
        if (showReturnButton()) {
            findViewById<ImageView>(R.id.iv_left).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_left).visibility = View.INVISIBLE
        }
        // doFinish is open, so subclasses can change what the back arrow does.
        findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            doFinish()
        }

        changeTitle(getHeadTitle())
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        setStatusBar(getStatusBarColor())
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        setStatusBar(getStatusBarColor())
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }


    //判断颜色是浅色或者深色
    private fun isLightColor(color: Int): Boolean {
        // Luminance runs from 0 to 1, so white (1.0) counts as light and black (0.0) as dark.
        return ColorUtils.calculateLuminance(color) >= 0.5
    }

    open fun getStatusBarColor(): Int {
        return resources.getColor(R.color.colorMain)
    }

    //更改状态栏颜色
    open fun setStatusBar(color: Int) {
        // Below API 23 the status bar is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0以上给状态栏添加变色效果
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.statusBarColor = color //设置颜色
            // Assigning replaces all other systemUiVisibility flags; a light bar gets dark icons,
            // otherwise the value 0 restores light icons.
            if (isLightColor(color)) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                window.decorView.systemUiVisibility = View.VISIBLE
            }
        }
    }


}
