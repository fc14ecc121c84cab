/*
 * An empty click handler: a tap on any view that uses it does nothing.
 */
package com.bratara.adas_dms_controller.ui

import android.view.View

object MainScreenInitSettingUiListener:View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
