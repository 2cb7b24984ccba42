package com.fennelia.privateimages;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;

import com.fennelia.db.DictionaryOpenHelper;
import com.fennelia.privateimages.dialogs.GalleryPassword;
import com.fennelia.util.PasswordEncryption;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** What the app's tests share: a stored settings password, real photos and waiting for the encryption. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String SETTINGS_PASSWORD = "Settings#1";

    static void storeSettingsPassword() throws Exception {
        new DictionaryOpenHelper(RuntimeEnvironment.getApplication())
                .setValue("settings.password", PasswordEncryption.encrypt(SETTINGS_PASSWORD));
    }

    /** Starts the launcher activity after the first run and opens the gallery of this password. */
    static <T extends SafePicActivity> ActivityController<T> openGallery(Class<T> type, android.content.Intent intent,
                                                                         String password) throws Exception {
        storeSettingsPassword();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        enterGalleryPassword(password);
        return controller;
    }

    static void enterGalleryPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    /** The gallery password asked again, as the drawer's "switch gallery" does. */
    static void enterGalleryPasswordAgain(SafePicActivity activity, String password) {
        new GalleryPassword(activity, false).show();
        enterGalleryPassword(password);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Encrypts one photo into the open gallery, the way the camera's result does. */
    static void storePhoto(SafePicActivity activity) throws Exception {
        int cells = activity.gridView.getAdapter().getCount();
        writePhoto(activity.getImageProcessor().createPhotoFile(), 0);
        activity.setImagesToEncrypt(1);
        activity.getImageProcessor().encryptImageAndGetThumbnail();
        idleUntil(() -> activity.gridView.getAdapter().getCount() == cells + 1);
    }

    /** A real JPEG, as a camera or another app leaves it. */
    static File writePhoto(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color == 0 ? Color.BLUE : color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
