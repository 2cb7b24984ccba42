package com.fennelia.privateimages;

import static org.junit.Assert.*;

import android.app.Dialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        SafePicActivity a = Robolectric.setupActivity(SafePicActivity.class);
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        System.out.println("DIALOG " + d.getClass());
    }
}
