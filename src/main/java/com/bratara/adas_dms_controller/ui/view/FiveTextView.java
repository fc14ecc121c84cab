/*
 * A text view that always reports itself as focused; all three constructors simply pass their
 * arguments to the AppCompat base class.
 */
package com.bratara.adas_dms_controller.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FiveTextView extends AppCompatTextView {
    public FiveTextView(Context context) {
        super(context);
    }

    public FiveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FiveTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Returning true regardless of real input focus makes TextView behaviour that checks focus,
     * such as marquee scrolling, act as if this view were focused.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

}
