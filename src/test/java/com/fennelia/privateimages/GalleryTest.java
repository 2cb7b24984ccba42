package com.fennelia.privateimages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.fennelia.privateimages.dialogs.FirstPasswordRequestDialog;
import com.fennelia.privateimages.dialogs.GalleryPassword;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class GalleryTest extends AppTestBase {

    @Test
    public void takesAPhotoIntoTheGallery() throws Exception {
        SafePicActivity activity = openGallery(SafePicActivity.class, null, "secret").get();
        assertEquals(1, activity.gridView.getAdapter().getCount());

        activity.gridView.getChildAt(0).findViewById(R.id.delbutton).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writePhoto(photo, Color.RED);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idleUntil(() -> activity.gridView.getAdapter().getCount() == 2);

        File dir = activity.getExternalFilesDir(null);
        String base = photo.getName().replace(".TEMP", "");
        assertTrue(new File(dir, base + ".enc").exists());
        assertTrue(new File(dir, base + ".thumb").exists());
        assertFalse(photo.exists());
    }
}
