package com.fennelia.privateimages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ImageCellTest extends AppTestBase {

    private static File[] stored(SafePicActivity activity) {
        return activity.getExternalFilesDir(null).listFiles();
    }

    @Test
    public void deleteAsksThenConfirmRemovesBothFilesAndTheCell() throws Exception {
        SafePicActivity activity = openGallery(SafePicActivity.class, null, "secret").get();
        storePhoto(activity);
        View delete = activity.gridView.getChildAt(0).findViewById(R.id.delbutton);

        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, stored(activity).length);
        assertEquals(2, activity.gridView.getAdapter().getCount());

        delete.performClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.areyousure), shadowOf(sure).getMessage().toString());
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, stored(activity).length);
        assertEquals(1, activity.gridView.getAdapter().getCount());
    }

    @Test
    public void tappingAThumbnailShowsThePhotoFullScreen() throws Exception {
        SafePicActivity activity = openGallery(SafePicActivity.class, null, "secret").get();
        storePhoto(activity);
        activity.gridView.getChildAt(0).findViewById(R.id.icon).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenImage.class.getName(), intent.getComponent().getClassName());

        FullScreenImage full = Robolectric.buildActivity(FullScreenImage.class, intent).setup().get();
        ImageViewTouch photo = (ImageViewTouch) full.findViewById(R.id.photo);
        assertEquals(full.getResources().getDisplayMetrics().heightPixels - 10,
                photo.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void aCaptionIsSavedWhenItLosesFocusAndShownAgain() throws Exception {
        SafePicActivity activity = openGallery(SafePicActivity.class, null, "secret").get();
        storePhoto(activity);
        EditText caption = (EditText) activity.gridView.getChildAt(0).findViewById(R.id.title);
        caption.requestFocus();
        caption.setText("At the beach");
        caption.getOnFocusChangeListener().onFocusChange(caption, false);

        enterGalleryPasswordAgain(activity, "secret");
        EditText shown = (EditText) activity.gridView.getChildAt(0).findViewById(R.id.title);
        assertEquals("At the beach", shown.getText().toString());
    }

    @Test
    public void sharedImagesAreEncryptedAfterTheGalleryPassword() throws Exception {
        File cache = Robolectric.setupActivity(android.app.Activity.class).getCacheDir();
        ArrayList<Uri> images = new ArrayList<>(Arrays.asList(
                SharedImagesProvider.share(writePhoto(new File(cache, "one.jpg"), Color.RED)),
                SharedImagesProvider.share(writePhoto(new File(cache, "two.jpg"), Color.GREEN))));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);

        storeSettingsPassword();
        ImportImages activity = Robolectric.buildActivity(ImportImages.class, share).setup().get();
        View progress = activity.findViewById(2131230779);
        android.app.Dialog gallery = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) gallery.findViewById(R.id.password)).setText("secret");
        gallery.findViewById(R.id.btn_ok).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());

        idleUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(3, activity.gridView.getAdapter().getCount());
        assertTrue(new File(activity.getExternalFilesDir(null), "two.enc").exists());
    }
}
