/*
 * Inflates a layout with two buttons and passes their clicks to one ButtonListhen, calling
 * clieckLeft or clieckRight according to the id of the clicked view. Clicks that arrive before
 * setListen has been given a listener are dropped.
 */
package com.bratara.adas_dms_controller.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bratara.adas_dms_controller.R;

public class Button2Layout extends RelativeLayout implements View.OnClickListener {
    private Button butLeft;
    private Button butRight;
    private ButtonListhen listen;
    private Context context;

    /**
     * Passes null attributes on to the two-argument constructor, which does the inflation, so this
     * view is built the same way from code or from XML.
     */
    public Button2Layout(Context context) {
        this(context, null);
    }

    public Button2Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.buttonlayout, this);

        butLeft = findViewById(R.id.but_left);
        butRight = findViewById(R.id.but_right);

        butLeft.setOnClickListener(this);
        butRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only one listener is held, and setListen replaces it; passing null silences both
        // buttons. Ids other than the two buttons match no case and do nothing.
        if (listen != null) {
            switch (view.getId()) {
                case R.id.but_left:
                    listen.clieckLeft();
                    break;
                case R.id.but_right:
                    listen.clieckRight();
                    break;
            }
        }

    }

    public void setListen(ButtonListhen listen) {
        this.listen = listen;
    }

    public interface ButtonListhen {
        void clieckLeft();

        void clieckRight();
    }
}
