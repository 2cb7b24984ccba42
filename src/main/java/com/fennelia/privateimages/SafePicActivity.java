/*
 * Runs the encrypted-image gallery screen. On creation it asks for a settings password if none is
 * stored, then for a gallery password. changePassword applies a password and security level to the
 * ImageProcessor and rebuilds the grid adapter for them. Camera and picker results come back
 * through onActivityResult: a photo goes to the processor, or waits in a flag until changePassword
 * runs. The onIntent flag is set before each of the app's own activity starts, and tells onRestart
 * whether to keep the gallery or empty the grid and ask for the password again. The free limit
 * counts ".enc" files in the external files directory plus imagesToEncrypt, which doneProcessing
 * decrements as each encryption finishes.
 */
package com.fennelia.privateimages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.fennelia.billing.AppStoreBilling;
import com.fennelia.db.DictionaryOpenHelper;
import com.fennelia.privateimages.dialogs.FirstPasswordRequestDialog;
import com.fennelia.privateimages.dialogs.GalleryPassword;
import com.fennelia.privateimages.dialogs.SettingsDialog;

import de.psdev.licensesdialog.LicensesDialog;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The gallery: asks the passwords, shows the images of the current gallery password and holds the
 * settings drawer.
 */
public class SafePicActivity extends ImageAwareActivity {

    /** How many images the free version keeps. */
    static final int FREE_IMAGES = 10;

    /**
     * onActivityResult tells camera and picker results apart only by these codes, so the two
     * values must differ.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_PICK_IMAGE = 2;
    /**
     * LAST_IMAGE_CREATED is a Bundle key; the other keys name entries in the DictionaryOpenHelper
     * store, and the tests write "settings.password" directly under the same name.
     */
    private static final String LAST_IMAGE_CREATED = "lastImageCreated";
    private static final String SETTINGS_PASSWORD = "settings.password";
    private static final String SECURITY_LEVEL = "gallery.securityLevel";
    private static final String SHOWCASE_ADD_SHOWN = "showcase.add.shown";

    ViewGroupExampleAdapter imageViewAdapter;
    GridView gridView;
    private ListView drawer;
    private MenuBarAdapter menuBarAdapter;
    private ImageProcessor imageProcessor;
    private DictionaryOpenHelper dictionary;
    /**
     * Images queued for encryption whose .enc file may not exist yet; verifyCanAddPictures adds
     * this to the file count so pending images count against the free limit.
     */
    private int imagesToEncrypt = 0;
    private boolean allowedSettings = false;
    /**
     * Consumed by onRestart: true means the stop came from the app's own camera or picker intent,
     * and the flag is cleared on the first restart that sees it.
     */
    private boolean onIntent = false;
    /**
     * Set when a camera result arrives while the processor has no password; changePassword clears
     * it and encrypts the photo once a password is known.
     */
    private boolean photoWaitsForPassword = false;
    /**
     * Only ever changes from false to true, in checkUnlimitedImages, so the buy row is removed at
     * most once.
     */
    private boolean unlimitedImages = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        dictionary = new DictionaryOpenHelper(this);
        imageProcessor = new ImageProcessor(this);
        if (savedInstanceState != null) {
            // Restores the camera's output path so that a photo result arriving after recreation
            // can still be encrypted from that file.
            imageProcessor.setLastImageCreatedPath(savedInstanceState.getString(LAST_IMAGE_CREATED));
        }
        gridView = (GridView) findViewById(R.id.gridview);
        drawer = (ListView) findViewById(R.id.drawer);
        menuBarAdapter = new MenuBarAdapter(this);
        drawer.setAdapter(menuBarAdapter);
        drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is switched on as a string resource id in onMenuRow, so each drawer
                // row's id must be the resource id of its label.
                onMenuRow((int) id);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        checkUnlimitedImages();

        // No stored settings password marks the first run: the settings password dialog comes
        // first, and its Runnable then opens the gallery dialog with true, which shows the
        // security-level choice.
        if (getSettingsPassword() == null) {
            new FirstPasswordRequestDialog(this, new Runnable() {
                @Override
                public void run() {
                    new GalleryPassword(SafePicActivity.this, true).show();
                }
            }).show();
        } else {
            new GalleryPassword(this, false).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(LAST_IMAGE_CREATED, imageProcessor.getLastImageCreatedPath());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from one of the app's own intents keeps the gallery open; clearing the flag
        // makes the next ordinary restart lock again.
        if (onIntent) {
            onIntent = false;
        } else {
            // The user left the app: the gallery locks until its password is given again.
            imageViewAdapter = new ViewGroupExampleAdapter(this);
            gridView.setAdapter(imageViewAdapter);
            new GalleryPassword(this, false).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from either request are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (imageProcessor.getCurrentPassword() != null) {
                imageProcessor.encryptImageAndGetThumbnail();
            } else {
                // The activity was recreated while the camera ran: the photo waits for the password.
                photoWaitsForPassword = true;
            }
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            try {
                // Any failure while importing the picked image is rethrown as an unchecked
                // exception.
                new ImageImportUtil(this).handleSendImages(data);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button toggles the drawer; opening it first resets allowedSettings, which
            // also redraws the rows, and then shows SettingsDialog.
            if (drawer.getVisibility() == View.VISIBLE) {
                closeDrawer();
            } else {
                drawer.setVisibility(View.VISIBLE);
                setAllowedSettings(false);
                new SettingsDialog(this).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onMenuRow(int row) {
        // Ids that match none of these labels do nothing.
        switch (row) {
            case R.string.menu_switch_gallery:
                closeDrawer();
                new GalleryPassword(this, false).show();
                break;
            case R.string.menu_import:
                // Marked before starting the picker so that coming back from it does not lock the
                // gallery.
                setOnIntent();
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        REQUEST_PICK_IMAGE);
                break;
            case R.string.menu_change_password:
                // A null Runnable means nothing follows the dialog, unlike the first run, where
                // the gallery password comes next.
                new FirstPasswordRequestDialog(this, null).show();
                break;
            case R.string.menu_buy_unlimited:
                buyUnlimitedImages();
                break;
            case R.string.menu_licenses:
                new LicensesDialog(this, Licenses.getAllNotices(), false, false).show();
                break;
        }
    }

    private void buyUnlimitedImages() {
        AppStoreBilling.startUnlimitedImagesPurchase(this);
        checkUnlimitedImages();
    }

    private void checkUnlimitedImages() {
        if (!unlimitedImages && AppStoreBilling.isUnlimitedImagesOwned()) {
            unlimitedImages = true;
            menuBarAdapter.removeBuyUnlimitedImages();
        }
    }

    /**
     * A null level keeps the stored one, and a missing stored level defaults to LOW. For example,
     * ("s", HIGH) stores HIGH; a later ("s", null) reads HIGH back and applies it.
     */
    public final void changePassword(String password, SecurityLevel securityLevel) {
        if (securityLevel != null) {
            dictionary.setValue(SECURITY_LEVEL, securityLevel.name());
        }
        String storedLevel = dictionary.getValue(SECURITY_LEVEL);
        currentPassword(password, storedLevel == null ? SecurityLevel.LOW : SecurityLevel.valueOf(storedLevel));
        // Runs after currentPassword so that the waiting photo is encrypted under the password
        // just given.
        if (photoWaitsForPassword) {
            photoWaitsForPassword = false;
            imageProcessor.encryptImageAndGetThumbnail();
        }
    }

    void currentPassword(String password, SecurityLevel securityLevel) {
        imageProcessor.setCurrentPassword(password, securityLevel);
        // Each call builds a new adapter for the current password, so the grid shows only that
        // password's images; reload fills it before the change is announced.
        imageViewAdapter = new ViewGroupExampleAdapter(this);
        gridView.setAdapter(imageViewAdapter);
        imageViewAdapter.reload();
        imageViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void imageProcessed(File imageThumb) {
        doneProcessing();
    }

    /**
     * Called once per finished image. storePhoto, for example, sets the count to 1, and this
     * brings it back to 0. The grid is then rebuilt with the same password and level so that the
     * new thumbnail appears.
     */
    protected void doneProcessing() {
        setImagesToEncrypt(getImagesToEncrypt() - 1);
        currentPassword(imageProcessor.getCurrentPassword(), imageProcessor.getSecurityLevel());
    }

    final boolean verifyCanAddPictures() {
        // Every .enc file in the directory is counted, whichever password it belongs to.
        String[] stored = getExternalFilesDir(null).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".enc");
            }
        });
        // With 10 stored and 1 pending, 10 + 1 = 11 > FREE_IMAGES, so adding is refused; 9 + 1 =
        // 10 is still allowed.
        if (unlimitedImages || stored.length + imagesToEncrypt <= FREE_IMAGES) {
            return true;
        }
        // The dialog offers the purchase, but this call returns false at once, whatever the user
        // then picks.
        getDialogBuilder()
                .setMessage(R.string.free_limit_reached)
                .setPositiveButton(R.string.menu_buy_unlimited, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buyUnlimitedImages();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        return false;
    }

    final void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes into the file that the processor creates; the same path is later saved
        // in onSaveInstanceState and used for encryption.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageProcessor.createPhotoFile()));
        // Set before the camera starts, so that onRestart on return keeps the gallery open.
        setOnIntent();
        startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
    }

    final boolean displayShowcaseAdd() {
        // A one-shot flag kept in the dictionary: the first call ever records it and returns true,
        // and every later call, in this or any later launch, returns false.
        if (dictionary.getValue(SHOWCASE_ADD_SHOWN) != null) {
            return false;
        }
        dictionary.setValue(SHOWCASE_ADD_SHOWN, "true");
        return true;
    }

    public final ImageProcessor getImageProcessor() {
        return imageProcessor;
    }

    public final AlertDialog.Builder getDialogBuilder() {
        return new AlertDialog.Builder(this);
    }

    /** The next stop is this app's own intent, not the user leaving: it does not lock. */
    public final void setOnIntent() {
        onIntent = true;
    }

    public final void setImagesToEncrypt(int imagesToEncrypt) {
        this.imagesToEncrypt = imagesToEncrypt;
    }

    public final int getImagesToEncrypt() {
        return imagesToEncrypt;
    }

    public final String getSettingsPassword() {
        return dictionary.getValue(SETTINGS_PASSWORD);
    }

    /**
     * The adapter is notified so that the drawer rows are redrawn with the new value.
     */
    public final void setAllowedSettings(boolean allowedSettings) {
        this.allowedSettings = allowedSettings;
        menuBarAdapter.notifyDataSetChanged();
    }

    public final boolean getAllowedSettings() {
        return allowedSettings;
    }

    public final void closeDrawer() {
        drawer.setVisibility(View.GONE);
    }
}
