/*
 * Checks the settings drawer of the gallery activity: opening it with the home button, the
 * settings password that enables its rows, what each row starts, and the free image limit with the
 * purchase. Each test opens a gallery through openGallery. It then uses openDrawer, which answers
 * or cancels the settings dialog, and clickRow, which refuses disabled rows. Row positions follow
 * the adapter's order: 0 switches gallery, 1 imports, 2 changes the settings password, 3 buys and
 * 4 shows the licenses.
 */
package com.fennelia.privateimages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fennelia.billing.AppStoreBilling;
import com.fennelia.privateimages.dialogs.FirstPasswordRequestDialog;
import com.fennelia.privateimages.dialogs.GalleryPassword;
import com.fennelia.privateimages.dialogs.SettingsDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class DrawerTest extends AppTestBase {

    /**
     * Billing ownership is set through a static call and would otherwise carry into the next test.
     */
    @After
    public void unpaid() {
        AppStoreBilling.setOwned(false);
    }

    /**
     * A null settings password presses cancel instead of entering one.
     */
    private static ListView openDrawer(SafePicActivity activity, String settingsPassword) {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        ListView drawer = (ListView) activity.findViewById(R.id.drawer);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SettingsDialog);
        if (settingsPassword == null) {
            dialog.findViewById(R.id.btnPasswordCancel).performClick();
        } else {
            ((EditText) dialog.findViewById(R.id.password)).setText(settingsPassword);
            dialog.findViewById(R.id.btnPasswordOK).performClick();
        }
        idle();
        return drawer;
    }

    private static void clickRow(ListView drawer, int row) {
        // Asserting that the row is enabled keeps a disabled row from passing as a click that did
        // nothing.
        assertTrue(drawer.getAdapter().isEnabled(row));
        shadowOf(drawer).performItemClick(row);
        idle();
    }

    @Test
    public void theRightSettingsPasswordEnablesTheRowsAndCancelDisablesThemAndCloses() throws Exception {
        SafePicActivity activity = openGallery(SafePicActivity.class, null, "secret").get();
        ListView drawer = openDrawer(activity, SETTINGS_PASSWORD);
        // Five rows appear while the purchase is not owned.
        assertEquals(5, drawer.getAdapter().getCount());
        assertTrue(drawer.getAdapter().isEnabled(0));
        activity.closeDrawer();

        // Cancelling the settings dialog both disables the rows and hides the drawer.
        drawer = openDrawer(activity, null);
        assertFalse(drawer.getAdapter().isEnabled(0));
        assertEquals(View.GONE, drawer.getVisibility());
    }

    @Test
    public void aWrongSettingsPasswordSaysGoodByeAndFinishes() throws Exception {
        SafePicActivity activity = openGallery(SafePicActivity.class, null, "secret").get();
        ListView drawer = openDrawer(activity, "wrong");
        assertFalse(drawer.getAdapter().isEnabled(0));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // A wrong settings password is answered with an alert whose OK button finishes the
        // activity.
        assertEquals("Wrong password! Good Bye.", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rowsSwitchTheGalleryChangeTheSettingsPasswordAndShowTheLicenses() throws Exception {
        SafePicActivity activity = openGallery(SafePicActivity.class, null, "secret").get();
        ListView drawer = openDrawer(activity, SETTINGS_PASSWORD);
        clickRow(drawer, 0);
        Dialog gallery = ShadowDialog.getLatestDialog();
        assertTrue(gallery instanceof GalleryPassword);
        // The switch-gallery row asks for the password without the security-level choice, unlike
        // the first run.
        assertEquals(View.GONE, gallery.findViewById(R.id.password_security_group).getVisibility());
        gallery.dismiss();

        drawer = openDrawer(activity, SETTINGS_PASSWORD);
        clickRow(drawer, 2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FirstPasswordRequestDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // No reopening is needed, because row 4 is still enabled on the same drawer.
        clickRow(drawer, 4);
        Dialog licenses = ShadowDialog.getLatestDialog();
        assertTrue(licenses.isShowing());
        assertEquals(activity.getString(de.psdev.licensesdialog.R.string.notices_title),
                shadowOf(licenses).getTitle().toString());
    }

    @Test
    public void importsAnImageFromTheDevicesGallery() throws Exception {
        SafePicActivity activity = openGallery(SafePicActivity.class, null, "secret").get();
        ListView drawer = openDrawer(activity, SETTINGS_PASSWORD);
        clickRow(drawer, 1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // The picked image is served through SharedImagesProvider as a content URI, as another app
        // would hand it over.
        Uri image = SharedImagesProvider.share(writePhoto(new File(activity.getCacheDir(), "beach.jpg"), 0));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        // Two cells: the add cell plus the imported image.
        idleUntil(() -> activity.gridView.getAdapter().getCount() == 2);

        // The file behind this URI was never written, so the import adds nothing and the grid
        // keeps two cells.
        Uri gone = SharedImagesProvider.share(new File(activity.getCacheDir(), "gone.jpg"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(gone));
        assertEquals(2, activity.gridView.getAdapter().getCount());
    }

    @Test
    public void withoutThePurchaseTheFreeLimitHoldsAndBuyingIsUnpaidHere() throws Exception {
        SafePicActivity activity = openGallery(SafePicActivity.class, null, "secret").get();
        // Ten encrypted files fill the free limit before any add.
        for (int i = 0; i < SafePicActivity.FREE_IMAGES; i++) {
            assertTrue(new File(activity.getExternalFilesDir(null), i + ".enc").createNewFile());
        }
        ListView drawer = openDrawer(activity, SETTINGS_PASSWORD);
        // The purchase starts but is not owned here, so all five rows stay.
        clickRow(drawer, 3);
        assertEquals(5, drawer.getAdapter().getCount());

        // The first cell's button starts the camera when adding is allowed; here the limit blocks
        // it and shows the offer instead.
        activity.gridView.getChildAt(0).findViewById(R.id.delbutton).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.free_limit_reached), shadowOf(offer).getMessage().toString());

        // Owning the purchase before pressing the offer's buy button makes the recheck in
        // buyUnlimitedImages remove the buy row. Licenses then moves up to position 3, and adding
        // is allowed.
        AppStoreBilling.setOwned(true);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(4, drawer.getAdapter().getCount());
        assertEquals(activity.getString(R.string.menu_licenses), drawer.getAdapter().getItem(3));
        activity.gridView.getChildAt(0).findViewById(R.id.delbutton).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
