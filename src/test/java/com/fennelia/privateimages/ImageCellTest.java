/*
 * Tests the actions of a gallery cell (confirmed delete, full-screen view, captions) and the
 * import activity that receives shared images. Outcomes are judged by the files left in the
 * external files directory and by the grid's count. Each stored photo leaves a .enc and a .thumb
 * file, so one photo lists as 2 files and shows as 2 cells together with the extra one.
 */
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ImageCellTest extends AppTestBase {

    /**
     * Lists every file in the directory, not only the .enc ones.
     */
    private static File[] stored(SafePicActivity activity) {
        return activity.getExternalFilesDir(null).listFiles();
    }

    @Test
    public void deleteAsksThenConfirmRemovesBothFilesAndTheCell() throws Exception {
        SafePicActivity activity = openGallery(SafePicActivity.class, null, "secret").get();
        storePhoto(activity);
        View delete = activity.gridView.getChildAt(0).findViewById(R.id.delbutton);

        delete.performClick();
        // The negative button keeps both files and both cells.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, stored(activity).length);
        assertEquals(2, activity.gridView.getAdapter().getCount());

        delete.performClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.areyousure), shadowOf(sure).getMessage().toString());
        // Confirming removes both of the photo's files and leaves only the extra cell.
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, stored(activity).length);
        assertEquals(1, activity.gridView.getAdapter().getCount());
    }

    @Test
    public void tappingAThumbnailShowsThePhotoFullScreen() throws Exception {
        SafePicActivity activity = openGallery(SafePicActivity.class, null, "secret").get();
        storePhoto(activity);
        // Tapping a thumbnail starts FullScreenImage; its "data" extra is a file path.
        activity.gridView.getChildAt(0).findViewById(R.id.icon).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenImage.class.getName(), intent.getComponent().getClassName());

        FullScreenImage full = Robolectric.buildActivity(FullScreenImage.class, intent).setup().get();
        ImageViewTouch photo = (ImageViewTouch) full.findViewById(R.id.photo);
        // The shown image is scaled to the display height minus 10 pixels.
        assertEquals(full.getResources().getDisplayMetrics().heightPixels - 10,
                photo.getDrawable().getIntrinsicHeight());

        // Starting again after the file named in "data" has been deleted must still complete setup
        // without throwing.
        assertTrue(new File(intent.getStringExtra("data")).delete());
        Robolectric.buildActivity(FullScreenImage.class, intent).setup();
    }

    @Test
    public void aCaptionIsSavedWhenItLosesFocusAndShownAgain() throws Exception {
        SafePicActivity activity = openGallery(SafePicActivity.class, null, "secret").get();
        for (String name : new String[] {"a.TEMP", "b.TEMP"}) {
            File photo = writePhoto(new File(activity.getExternalFilesDir(null), name), 0);
            // Waiting on each future stores both photos; the grid is not rebuilt by this path, so
            // the password is entered again to reload it.
            activity.getImageProcessor().encryptImageAndGetThumbnail(photo).get();
        }
        enterGalleryPasswordAgain(activity, "secret");
        EditText caption = (EditText) activity.gridView.getChildAt(0).findViewById(R.id.title);
        caption.requestFocus();
        caption.setText("At the beach");
        // Calling the listener with hasFocus false is what triggers the save.
        caption.getOnFocusChangeListener().onFocusChange(caption, false);

        enterGalleryPasswordAgain(activity, "secret");
        EditText shown = (EditText) activity.gridView.getChildAt(0).findViewById(R.id.title);
        assertEquals("At the beach", shown.getText().toString());

        activity.gridView.getChildAt(0).findViewById(R.id.delbutton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the delete, the grid reuses the same caption view for the remaining photo, which
        // has no caption, so the text shows empty.
        assertSame(shown, activity.gridView.getChildAt(0).findViewById(R.id.title));
        assertEquals("", shown.getText().toString());
    }

    @Test
    public void sharedImagesAreEncryptedAfterTheGalleryPassword() throws Exception {
        File cache = Robolectric.setupActivity(android.app.Activity.class).getCacheDir();
        ArrayList<Uri> images = new ArrayList<>(Arrays.asList(
                SharedImagesProvider.share(writePhoto(new File(cache, "one.jpg"), Color.RED)),
                SharedImagesProvider.share(writePhoto(new File(cache, "two.jpg"), Color.GREEN)),
                SharedImagesProvider.share(new File(cache, "gone.jpg"))));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);

        storeSettingsPassword();
        ActivityController<ImportImages> controller = Robolectric.buildActivity(ImportImages.class, share).setup();
        ImportImages activity = controller.get();
        View progress = activity.findViewById(R.id.progress);
        android.app.Dialog gallery = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) gallery.findViewById(R.id.password)).setText("secret");
        gallery.findViewById(R.id.btn_ok).performClick();
        // Progress is visible while the shared images are being encrypted.
        assertEquals(View.VISIBLE, progress.getVisibility());

        idleUntil(() -> progress.getVisibility() == View.GONE);
        // Three cells are the two readable images plus the extra cell; the stored file is named
        // after the shared file, as "two.enc" is.
        assertEquals(3, activity.gridView.getAdapter().getCount());
        assertTrue(new File(activity.getExternalFilesDir(null), "two.enc").exists());

        // Leaving and returning locks the gallery. Under "other" the gallery is empty, and the
        // progress stays hidden because the import does not run again.
        controller.pause().stop().restart().resume();
        enterGalleryPassword("other");
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(1, activity.gridView.getAdapter().getCount());
    }

    @Test
    public void aShareOverTheFreeLimitIsRefusedAndTheGalleryShows() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // FREE_IMAGES empty .enc files fill the limit, so the one shared image gives 10 + 1 > 10
        // and is refused.
        for (int i = 0; i < SafePicActivity.FREE_IMAGES; i++) {
            assertTrue(new File(dir, i + ".enc").createNewFile());
        }
        Uri image = SharedImagesProvider.share(writePhoto(new File(dir, "shared.jpg"), 0));
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image);

        ImportImages activity = openGallery(ImportImages.class, share, "secret").get();
        assertEquals(activity.getString(R.string.free_limit_reached),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        // After the refusal, no encryption is shown as running, and the gallery opens with only
        // the extra cell.
        assertEquals(1, activity.gridView.getAdapter().getCount());
    }
}
