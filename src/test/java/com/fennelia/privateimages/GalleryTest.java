/*
 * Drives the gallery activity under Robolectric through its password dialogs, the camera round
 * trip and locking on return. Results are checked through the grid's cell count and the files in
 * the external files directory. The grid has one cell more than there are stored photos: 1 means
 * none and 2 means one photo. On an empty gallery, the delete button of the only cell starts the
 * camera. openGallery stores the settings password before starting, so only the gallery password
 * dialog appears.
 */
package com.fennelia.privateimages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.fennelia.db.DictionaryOpenHelper;
import com.fennelia.privateimages.dialogs.FirstPasswordRequestDialog;
import com.fennelia.privateimages.dialogs.GalleryPassword;
import com.fennelia.util.PasswordEncryption;
import com.jalnovia.showcaseview.ShowcaseView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class GalleryTest extends AppTestBase {

    /**
     * Covers the first-run path end to end: settings password rules, storage, then the gallery
     * dialog with its level choice.
     */
    @Test
    public void firstRunStoresTheSettingsPasswordThenAsksTheGalleryPasswordWithItsLevel() throws Exception {
        SafePicActivity activity = Robolectric.setupActivity(SafePicActivity.class);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof FirstPasswordRequestDialog);
        EditText field1 = first.findViewById(R.id.password_first_field);
        EditText field2 = first.findViewById(R.id.password_second_field);
        View ok = first.findViewById(R.id.password_button_ok);

        // A weak entry gets the warning colour and keeps the confirmation field disabled, and
        // clearing it disables OK. OK is enabled only once the confirmation matches "Abcdef1!"
        // exactly; "Abcdef1" leaves it disabled.
        field1.setText("abc");
        assertEquals(activity.getColor(R.color.color_price_very_expensive), field1.getCurrentTextColor());
        assertFalse(field2.isEnabled());
        field1.setText("");
        assertFalse(ok.isEnabled());
        field1.setText("Abcdef1!");
        assertEquals(activity.getColor(R.color.color_price_average), field1.getCurrentTextColor());
        field2.setText("Abcdef1");
        assertFalse(ok.isEnabled());
        field2.setText("Abcdef1!");
        assertTrue(ok.isEnabled());
        ok.performClick();

        // Comparing with a fresh encrypt call works only because encrypt gives the same output for
        // the same input; the second check confirms that the plain text is not what is stored.
        String stored = new DictionaryOpenHelper(activity).getValue("settings.password");
        assertEquals(PasswordEncryption.encrypt("Abcdef1!"), stored);
        assertNotEquals("Abcdef1!", stored);
        Dialog gallery = ShadowDialog.getLatestDialog();
        assertTrue(gallery instanceof GalleryPassword);
        // Only the first-run gallery dialog shows the level choice, and it has no cancel button.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.password_security_group).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.btn_cancel).getVisibility());

        ((RadioButton) gallery.findViewById(R.id.secLevel_LOW)).setChecked(true);
        enterGalleryPassword("secret");
        assertEquals(SecurityLevel.LOW, activity.getImageProcessor().getSecurityLevel());
        // One cell means an empty gallery opened under LOW.
        assertEquals(1, activity.gridView.getAdapter().getCount());
    }

    /**
     * Cancelling the first-run dialog finishes the activity instead of leaving it without a
     * password.
     */
    @Test
    public void cancellingTheFirstPasswordFinishesTheApp() {
        SafePicActivity activity = Robolectric.setupActivity(SafePicActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.password_button_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterRunsAskOnlyTheGalleryPasswordOfTwoCharactersOrMore() throws Exception {
        // With a settings password already stored, the gallery dialog comes alone and without the
        // level choice.
        storeSettingsPassword();
        Robolectric.setupActivity(SafePicActivity.class);
        Dialog gallery = ShadowDialog.getLatestDialog();
        assertTrue(gallery instanceof GalleryPassword);
        assertEquals(View.GONE, gallery.findViewById(R.id.password_security_group).getVisibility());
        EditText password = gallery.findViewById(R.id.password);
        // OK needs two characters: "a" leaves it disabled and "ab" enables it.
        password.setText("a");
        assertFalse(gallery.findViewById(R.id.btn_ok).isEnabled());
        password.setText("ab");
        assertTrue(gallery.findViewById(R.id.btn_ok).isEnabled());
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        ((CheckBox) gallery.findViewById(R.id.password_show_text)).setChecked(true);
        assertNull(password.getTransformationMethod());
    }

    @Test
    public void aGivenLevelIsStoredAndANullOneReadsItBack() throws Exception {
        SafePicActivity activity = openGallery(SafePicActivity.class, null, "secret").get();
        assertEquals(SecurityLevel.LOW, activity.getImageProcessor().getSecurityLevel());
        // HIGH is stored by the first call, and the null level of the second call reads it back.
        activity.changePassword("secret", SecurityLevel.HIGH);
        activity.changePassword("secret", null);
        assertEquals(SecurityLevel.HIGH, activity.getImageProcessor().getSecurityLevel());
    }

    @Test
    public void takesAPhotoIntoTheGallery() throws Exception {
        SafePicActivity activity = openGallery(SafePicActivity.class, null, "secret").get();
        assertEquals(1, activity.gridView.getAdapter().getCount());

        // The only cell of an empty gallery starts the camera, whose EXTRA_OUTPUT names the file
        // the test writes as the photo.
        activity.gridView.getChildAt(0).findViewById(R.id.delbutton).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writePhoto(photo, Color.RED);
        // A RESULT_OK result starts the encryption in the background; the test waits until a
        // second cell appears.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idleUntil(() -> activity.gridView.getAdapter().getCount() == 2);

        File dir = activity.getExternalFilesDir(null);
        // The camera file ends in ".TEMP". For "x.TEMP", encryption leaves "x.enc" and "x.thumb"
        // and deletes the temporary file.
        String base = photo.getName().replace(".TEMP", "");
        assertTrue(new File(dir, base + ".enc").exists());
        assertTrue(new File(dir, base + ".thumb").exists());
        assertFalse(photo.exists());
    }

    @Test
    public void aPhotoThatCannotBeEncryptedIsKept() throws Exception {
        SafePicActivity activity = openGallery(SafePicActivity.class, null, "secret").get();
        // At HIGH, encryption of this photo fails through the returned future, and the source file
        // must survive the failure.
        activity.changePassword("secret", SecurityLevel.HIGH);
        File photo = writePhoto(activity.getImageProcessor().createPhotoFile(), 0);
        assertThrows(ExecutionException.class, () -> activity.getImageProcessor().encryptImageAndGetThumbnail(photo).get());
        assertTrue(photo.exists());
    }

    @Test
    public void anotherPasswordShowsNoneOfTheOtherGallerysImages() throws Exception {
        SafePicActivity activity = openGallery(SafePicActivity.class, null, "secret").get();
        storePhoto(activity);
        // Another password opens an empty gallery of 1 cell; going back to "secret" shows its
        // photo again.
        enterGalleryPasswordAgain(activity, "other");
        assertEquals(1, activity.gridView.getAdapter().getCount());
        enterGalleryPasswordAgain(activity, "secret");
        assertEquals(2, activity.gridView.getAdapter().getCount());
    }

    @Test
    public void aPhotoTakenWhileTheActivityWasRecreatedIsEncryptedAfterThePassword() throws Exception {
        ActivityController<SafePicActivity> controller = openGallery(SafePicActivity.class, null, "secret");
        controller.get().gridView.getChildAt(0).findViewById(R.id.delbutton).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The photo file is written before recreation, as a camera running in another process
        // would write it.
        String path = controller.get().getImageProcessor().getLastImageCreatedPath();
        writePhoto(new File(path), 0);

        SafePicActivity recreated = controller.recreate().get();
        // The output path has to survive recreation through the saved instance state.
        assertEquals(path, recreated.getImageProcessor().getLastImageCreatedPath());
        // The result arrives before any password is entered, so the photo waits; entering the
        // password then encrypts it.
        shadowOf(recreated).receiveResult(camera.intent, Activity.RESULT_OK, null);
        enterGalleryPassword("secret");
        idleUntil(() -> recreated.gridView.getAdapter().getCount() == 2);
    }

    @Test
    public void theAddHintShowsTheFirstTimeOnlyAndTappingAddHidesIt() throws Exception {
        SafePicActivity activity = openGallery(SafePicActivity.class, null, "secret").get();
        // The hint appears the first time without its button; tapping add hides it, and the flag
        // is then already recorded.
        ShowcaseView hint = findShowcase((ViewGroup) activity.getWindow().getDecorView());
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(View.GONE, hint.findViewById(R.id.showcase_button).getVisibility());

        activity.gridView.getChildAt(0).findViewById(R.id.delbutton).performClick();
        assertEquals(View.GONE, hint.getVisibility());
        assertFalse(activity.displayShowcaseAdd());
    }

    /**
     * Searches only the direct children of the decor view.
     */
    private static ShowcaseView findShowcase(ViewGroup decor) {
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ShowcaseView) {
                return (ShowcaseView) decor.getChildAt(i);
            }
        }
        throw new AssertionError("no add hint");
    }

    @Test
    public void comingBackAfterLeavingLocksButTheAppsOwnIntentsDoNot() throws Exception {
        ActivityController<SafePicActivity> controller = openGallery(SafePicActivity.class, null, "secret");
        SafePicActivity activity = controller.get();
        storePhoto(activity);

        // With the flag set, a full stop and restart keeps the two cells shown.
        activity.setOnIntent();
        controller.pause().stop().restart().resume();
        assertEquals(2, activity.gridView.getAdapter().getCount());

        Dialog before = ShadowDialog.getLatestDialog();
        // Without the flag, the same cycle empties the grid and shows a new password dialog; the
        // right password shows the photo again.
        controller.pause().stop().restart().resume();
        assertEquals(0, activity.gridView.getAdapter().getCount());
        assertNotSame(before, ShadowDialog.getLatestDialog());
        enterGalleryPassword("secret");
        assertEquals(2, activity.gridView.getAdapter().getCount());
    }
}
