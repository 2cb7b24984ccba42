/*
 * Imports images shared into the app. handleSendImages collects content URIs from the incoming
 * intent and looks up each one's file path in the media store. It copies that file to a fresh file
 * from the activity's ImageProcessor and hands the copy to an asynchronous encrypt task. The
 * activity learns the image count before its verifyCanAddPictures check runs, and nothing is
 * imported if that check fails.
 */
package com.fennelia.privateimages;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ImageImportUtil {

	private final SafePicActivity safePicActivity;

	public ImageImportUtil(SafePicActivity safePicActivity) {
		this.safePicActivity = safePicActivity;
	}

    public final void handleSendImages(Intent intent)  throws ExecutionException, InterruptedException {
        List<Uri> imagesUri = new ArrayList<Uri>();
        // ACTION_SEND carries one URI in EXTRA_STREAM, and a null action carries it as the intent
        // data. Any other action is read as a list under EXTRA_STREAM.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            imagesUri.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
        } else if (intent.getAction() == null){
        	imagesUri.add(intent.getData());
        } else {
            ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            imagesUri.addAll(imageUris);
        }
        safePicActivity.setImagesToEncrypt(imagesUri.size());
        if (safePicActivity.verifyCanAddPictures()) {
            for (Uri imageUri : imagesUri) {
                ContentResolver cr = safePicActivity.getContentResolver();
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cur = cr.query(imageUri, projection, null, null, null);
                if (cur != null) {
                    String photoFileName = cur.moveToFirst() ? cur.getString(0) : null;
                    cur.close();
                    if (photoFileName == null) {
                        // The provider has no row or no path for this image: it is left out.
                        continue;
                    }
                    File copyFile = new File(photoFileName);
                    // createPhotoFile also records this file as the processor's last created file.
                    // The encrypt task reads it and then deletes it once both encrypted outputs
                    // are written.
                    File f = safePicActivity.getImageProcessor().createPhotoFile();
                    try {
						copy(new FileInputStream(copyFile), f );
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
                    safePicActivity.getImageProcessor().encryptImageAndGetThumbnail(f);
                }
            }
        }
    }


    /**
     * Closes both streams when done, even on failure, so the caller hands over ownership of the
     * input stream.
     */
    private static void copy(FileInputStream in, File dst) throws IOException
    {
            OutputStream out = new FileOutputStream(dst);

            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop.
                while ((len = in.read(buf)) > 0){
                        out.write(buf, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
    }
}
