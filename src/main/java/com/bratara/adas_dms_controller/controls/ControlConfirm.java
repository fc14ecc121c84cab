/*
 * Shows a title next to a Switch and reports each change of the switch to a ControlListen, along
 * with the title text read at that moment. The last checked value is cached in isState by the
 * change callback, and getState returns it. The setView overloads set the title first and the
 * switch second, so a callback fired by the switch carries the new title. setstate moves the
 * switch, and the cache follows through the same callback.
 */
package com.bratara.adas_dms_controller.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bratara.adas_dms_controller.R;

//确认控制组件
public class ControlConfirm extends RelativeLayout {
    private Switch btuSwitch;
    private TextView textTitle;
    private Context context;
    /**
     * May stay null; the change callback checks for null before it calls the listener.
     */
    ControlListen listen = null;
    /**
     * Written only by the change callback, so it starts as false and then follows the switch.
     */
    private boolean isState;

    public ControlConfirm(Context context) {
        this(context, null);
    }

    public ControlConfirm(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.confirm_control, this);

        btuSwitch = findViewById(R.id.switchs);
        textTitle = findViewById(R.id.title);

        btuSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isState = b;
                // The title comes from getTitle, which reads the TextView, so the listener gets
                // whatever text is shown, whether it came from a String or a resource.
                if (listen != null) listen.switchChange(getTitle(), b);
            }
        });
    }

    public void setView(String title, boolean isCheck) {
        textTitle.setText(title);
        // setChecked runs the change callback only when the value really changes, so this line can
        // notify a listener that is already set. Setting the title first makes that notice carry
        // the new title.
        btuSwitch.setChecked(isCheck);
    }

    public void setView(int title, boolean isCheck) {
        textTitle.setText(title);
        btuSwitch.setChecked(isCheck);
    }

    public String getTitle() {
        return textTitle.getText().toString();
    }

    public void setView(int title) {
        setView(title, false);
    }

    /**
     * Leaves the switch unchecked, then sets the labels the switch uses for its off and on states.
     */
    public void setView(int title, String off, String on) {
        setView(title, false);
        btuSwitch.setTextOff(off);
        btuSwitch.setTextOn(on);
    }

    public void setView(String title) {
        setView(title, false);
    }

    public boolean getState() {
        return isState;
    }

    /**
     * Changes the switch only; isState and the listener are updated by the change callback, and
     * only if the value differs.
     */
    public void setstate(boolean isState) {
        this.btuSwitch.setChecked(isState);
    }

    public void setswitchListen(ControlListen listen) {
        this.listen = listen;
    }

    public interface ControlListen {
        public void switchChange(String title, boolean state);
    }
}
