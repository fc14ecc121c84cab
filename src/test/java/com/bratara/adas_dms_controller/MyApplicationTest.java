/*
 * Checks that the application Robolectric creates from the manifest is MyApplication, that its
 * static context is the application context, and that the parameter store is ready once onCreate
 * has run. The last part writes a two-byte value under one id and requires exactly those two bytes
 * back when the same id is read.
 */
package com.bratara.adas_dms_controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bratara.eep2idhelper.EEP2DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MyApplication.onCreate, run by the host from the manifest, leaves the parameter store usable. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void databaseUsableAfterOnCreate() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertSame(RuntimeEnvironment.getApplication().getApplicationContext(), MyApplication.getAppContext());
        EEP2DBHelper db = EEP2DBHelper.getEep2DBHelper();
        db.updateEEP2(0x3005, new byte[]{0, 120});
        assertArrayEquals(new byte[]{0, 120}, db.getBytesFrom(0x3005));
    }
}
