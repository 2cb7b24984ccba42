/*
 * Imports images shared into the app through ACTION_SEND or ACTION_SEND_MULTIPLE once the password
 * is known. currentPassword copies each shared image into the app's external files directory and
 * hands the copy to the image processor to encrypt, waiting for each one before the next. A shared
 * count of images still to encrypt ties the steps together. It is set to the number of shared
 * URIs, lowered for every image that is skipped, and lowered again by doneProcessing. Whichever
 * step brings it to zero shows the gallery.
 */
package com.fennelia.privateimages;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ImportImages extends SafePicActivity {

    private Intent intent;

    private AlertDialog processingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so currentPassword can read the share later; it is cleared there once consumed.
        this.intent = getIntent();
    }

    @Override
    final void currentPassword(String password, SecurityLevel securityLevel) {
        // Set before any image below is handed to the processor.
        getImageProcessor().setCurrentPassword(password, securityLevel);
        findViewById(R.id.progress).setVisibility(View.VISIBLE);

        // A new adapter reports zero cells until reload runs, so the grid stays empty while the
        // import is in progress.
        imageViewAdapter = new ViewGroupExampleAdapter(this);
        gridView.setAdapter(imageViewAdapter);

        // Get intent, action and MIME type
        if (intent != null) {
            final String action = intent.getAction();
            final String type = intent.getType();

            // Starting at zero means a launch that is not a share falls straight through to the
            // gallery check at the end.
            setImagesToEncrypt(0);
            if ((Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) && type != null) {
                if (type.startsWith("image/")) {
                    try {
                        List<Uri> imageUris = new ArrayList<>();
                        // The local copy keeps the share readable after the field and the
                        // activity's intent are cleared just below.
                        Intent intent = this.intent;
                        // The share is imported once: a later password entry, after the lock,
                        // only shows that password's gallery.
                        this.intent = null;
                        setIntent(null);

                        if (Intent.ACTION_SEND.equals(intent.getAction())) {
                            // A single share carries one Uri in EXTRA_STREAM, while a multiple
                            // share carries a list under the same key.
                            imageUris.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
                        } else {
                            imageUris.addAll(intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
                        }
                        // For example, with three shared images of which one has no path, the
                        // count goes 3, then 2 at the skip, and the two processed images bring it
                        // to 0 through doneProcessing.
                        setImagesToEncrypt(imageUris.size());

                        if (verifyCanAddPictures()) {
                            for (Uri imageUri : imageUris) {
                                // Only the file name is taken from the DATA path; the bytes are
                                // read through the Uri itself.
                                final String[] filePathColumn = {MediaStore.Images.Media.DATA};
                                // Get the cursor
                                Cursor cursor = getContentResolver().query(imageUri,
                                        filePathColumn, null, null, null);
                                if (cursor != null) {
                                    // An empty cursor makes moveToFirst false and yields null,
                                    // which takes the skip path.
                                    String imgDecodableString = cursor.moveToFirst() ? cursor.getString(0) : null;
                                    cursor.close();
                                    if (imgDecodableString == null) {
                                        // No row or no path for this image: it is left out and
                                        // not waited for.
                                        setImagesToEncrypt(getImagesToEncrypt() - 1);
                                        continue;
                                    }

                                    final File fileToEncrypt = new File(imgDecodableString);

                                    // The copy keeps the source's file name inside the app's
                                    // external files directory.
                                    final File cryptedFile = new File(getExternalFilesDir(null), fileToEncrypt.getName());
                                    try {
                                        ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(imageUri, "r");
                                        if (descriptor == null) {
                                            // A null descriptor is turned into the same exception
                                            // as other open failures.
                                            throw new FileNotFoundException(imageUri.toString());
                                        }
                                        // AutoCloseInputStream closes the descriptor when copy
                                        // closes the stream.
                                        copy(new ParcelFileDescriptor.AutoCloseInputStream(descriptor), cryptedFile);
                                    } catch (IOException e) {
                                        // A failed copy stops the whole loop with an unchecked
                                        // exception.
                                        throw new RuntimeException(e);
                                    }
                                    // get() blocks until this image is encrypted, so images are
                                    // processed one after another.
                                    getImageProcessor().encryptImageAndGetThumbnail(cryptedFile).get();
                                } else {
                                    // A null cursor means this image is skipped.
                                    setImagesToEncrypt(getImagesToEncrypt() - 1);
                                }
                            }
                        } else {
                            // The free limit refused the share: no image is waited for.
                            setImagesToEncrypt(0);
                        }
                    } catch (ExecutionException e) {
                        throw new RuntimeException(e);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        // With no image left to wait for, the gallery shows now.
        if (getImagesToEncrypt() == 0) {
            super.currentPassword(password, securityLevel);
            findViewById(R.id.progress).setVisibility(View.GONE);
        }
    }

    @Override
    protected final void doneProcessing() {
        // Each call lowers the pending count by one; the grid is rebuilt only on the call that
        // reaches zero.
        setImagesToEncrypt(getImagesToEncrypt() - 1);

        if (getImagesToEncrypt() == 0) {
            // The view changes are posted to the UI thread so this works whatever thread calls it.
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // A fresh adapter plus reload re-reads every .thumb file, so newly encrypted
                    // images appear, and reload lifts the zero-count state.
                    imageViewAdapter = new ViewGroupExampleAdapter(ImportImages.this);
                    gridView.setAdapter(imageViewAdapter);
                    imageViewAdapter.reload();
                    imageViewAdapter.notifyDataSetChanged();
                    findViewById(R.id.progress).setVisibility(View.GONE);
                }
            });
            if (processingDialog != null) {
                processingDialog.dismiss();
            }
        }
    }

    /**
     * Copies in 1 KB chunks until read reports end of stream, then closes both streams, also when
     * reading or writing fails.
     */
    private static void copy(FileInputStream in, File dst) throws IOException {
        OutputStream out = new FileOutputStream(dst);

        try {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
