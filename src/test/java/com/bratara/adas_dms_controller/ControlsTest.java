/*
 * Checks two of the app's own controls under Robolectric: ProgressDialog's text and bar, and how
 * DropDownListAdapter refills a reused row. Each test builds its control directly, on a plain
 * activity or on the application context, and reads back the views the control inflated.
 */
package com.bratara.adas_dms_controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratara.adas_dms_controller.Adapter.DropDownListAdapter;
import com.bratara.adas_dms_controller.controls.ProgressDialog;
import com.bratara.adas_dms_controller.data.DropDownInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The controller's own controls: the progress dialog and the multi-select list's rows. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    @Test
    public void progressDialogTakesItsValueBeforeAndAfterItOpens() {
        // A bare Activity is enough to own the dialog; setup brings it to resumed so that the
        // dialog can be shown.
        try (ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup()) {
            ProgressDialog dialog = new ProgressDialog(screen.get());
            // The value set before show is replaced by the one set after it, so the checks prove
            // the open dialog takes later updates: 45 gives the text 45% and a bar at 45.
            dialog.setProgress(10);
            dialog.show();
            dialog.setProgress(45);
            assertEquals("45%", ((TextView) dialog.findViewById(R.id.tvText)).getText().toString());
            assertEquals(45, ((ProgressBar) dialog.findViewById(R.id.progressBar)).getProgress());
            dialog.dismiss();
        }
    }

    @Test
    public void rowOfAHiddenItemKeepsNothingOfTheItemItShowedBefore() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<DropDownInfo> items = new ArrayList<>(Arrays.asList(
                new DropDownInfo(1, "ADAS", true, true, true), new DropDownInfo(2, "DMS", false, true, false)));
        DropDownListAdapter adapter = new DropDownListAdapter(context, items);
        // Empty callbacks, there only so that the adapter has a listener when the row is clicked.
        adapter.setListen(new DropDownListAdapter.MultiSelectDropDownListen() {
            @Override
            public void selectInfo(DropDownInfo dropDownInfo) {
            }

            @Override
            public void selectAll(boolean isChecked) {
            }
        });
        FrameLayout list = new FrameLayout(context);
        // The row built for item 0 is passed back as the convert view for item 1, as a list would
        // recycle it, so item 1's row must show its own empty text and an unchecked box.
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        CheckBox cb = row.findViewById(R.id.cb);
        assertEquals("", cb.getText().toString());
        assertFalse(cb.isChecked());
        // The click on the reused row must act on item 1, so item 0 still reports isChecks true
        // afterwards.
        row.findViewById(R.id.layout_container).performClick();
        assertTrue("the item shown before was toggled", items.get(0).isChecks());
    }
}
