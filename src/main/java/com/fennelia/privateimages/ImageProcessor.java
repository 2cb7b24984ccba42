/*
 * Encrypts and decrypts the app's images with a cipher built from a stored password. Each
 * encrypted image is written as Base64 text to the activity's external files directory.
 * setCurrentPassword must run first, since getCipher builds every cipher from the password and
 * level it stores. To encrypt, a caller takes a temporary file from createPhotoFile, fills it and
 * starts EncryptTask. The task writes a scaled .enc image and a quarter-size .thumb image, deletes
 * the temporary file and passes the thumbnail file to the activity's imageProcessed.
 */
package com.fennelia.privateimages;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ImageProcessor  {


	private String currentPassword;
    private SecurityLevel securityLevel;
    /**
     * Set by createPhotoFile or setLastImageCreatedPath, and read by the no-argument
     * encryptImageAndGetThumbnail.
     */
    private File lastImageFileCreated;
    private final ImageAwareActivity activity;

    public ImageProcessor(ImageAwareActivity activity) {
        this.activity = activity;
    }

    /**
     * Encrypts whichever file was last recorded, so createPhotoFile or setLastImageCreatedPath
     * must have run before.
     */
    public final void encryptImageAndGetThumbnail() {
            new EncryptTask().execute(lastImageFileCreated);
    }

    /**
     * Keeps the aspect ratio: a 3000 by 4000 photo scaled to height 1910 gets width 3000 * 1910 /
     * 4000 = 1432.
     */
    public static Bitmap scaleDownBitmap(Bitmap photo, int newHeight) {
        int w= (int) ((double) (photo.getWidth() * newHeight) / photo.getHeight());
        return Bitmap.createScaledBitmap(photo, w, newHeight, true);
    }

    /**
     * Reads the file through a Base64 decoder and then the cipher, mirroring the
     * cipher-then-Base64 order that encrypt writes. Returns null when the cipher cannot be set up,
     * the file is missing or the bytes do not decode to an image.
     */
    public final Bitmap decrypt(File imagePath){
        Base64InputStream base64InputStream = null;
        CipherInputStream in = null;
        Bitmap bitmap = null;
        try {
            Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
            base64InputStream = new Base64InputStream(new FileInputStream(imagePath), Base64.DEFAULT);
            in = new CipherInputStream(base64InputStream, cipher);
            bitmap = BitmapFactory.decodeStream(in);

        } catch (NoSuchAlgorithmException e) {

        } catch (NoSuchPaddingException e) {

        } catch (InvalidKeyException e) {

        } catch (InvalidAlgorithmParameterException e) {

        } catch (FileNotFoundException e) {

        } catch (InvalidKeySpecException e) {

        } finally {
            try {
                if ( in != null) {
                    in.close();
                }
                if ( base64InputStream != null ) {
                    base64InputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * A null level makes the switch throw NullPointerException, and a level that matches no case
     * returns null.
     */
    private Cipher getCipher(int mode) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, InvalidKeySpecException {
        Cipher pbeCipher = null;
        switch (securityLevel) {
            case LOW: {
                // The padded password's first 16 bytes serve as both AES key and IV
                byte[] keyBytes = (currentPassword + "1234567890987654321123").substring(0,16).getBytes();
                SecretKey key = new SecretKeySpec(keyBytes,"AES");
                IvParameterSpec IV = new IvParameterSpec(keyBytes);
                pbeCipher = Cipher
                        .getInstance("AES/CFB8/NoPadding");
                pbeCipher.init(mode, key, IV);
                break;
            }
            case HIGH: {
                // The key spec holds only the password, while the salt and the 65535 iteration
                // count come in through the parameter spec at init.
                PBEKeySpec pbeKeySpec = new PBEKeySpec(currentPassword.toCharArray());
                SecretKeyFactory keyFact = SecretKeyFactory.getInstance("PBCQohuQJA076Ddo992UnhNDE-GGL-SY");
                SecretKey theKey = keyFact.generateSecret(pbeKeySpec);
                pbeCipher = Cipher.getInstance("PBCQohuQJA076Ddo992UnhNDE-GGL-SY");
                PBEParameterSpec parms = new PBEParameterSpec(SALT, 65535);
                pbeCipher.init(mode, theKey, parms);
                break;
            }

        }
        return pbeCipher;
    }

    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0
    };

    @SuppressLint("SimpleDateFormat")
    public final File createPhotoFile() {
        // Names have one-second resolution and end in .TEMP, which EncryptTask later swaps for
        // .enc and .thumb.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + ".TEMP";
        lastImageFileCreated = new File(activity.getExternalFilesDir(null), imageFileName);
        return lastImageFileCreated;
    }

    public final String getLastImageCreatedPath() {
      return (lastImageFileCreated == null ? null : lastImageFileCreated.getAbsolutePath());
    }

    public final void setLastImageCreatedPath(String lastImageCreatedName) {
        // Null or empty names are ignored, so a missing saved value keeps the current file.
        if (lastImageCreatedName != null && !lastImageCreatedName.isEmpty()) {
        	this.lastImageFileCreated = new File(lastImageCreatedName);
        }
    }

    /**
     * Works on a background thread and delivers the thumbnail file to the activity on the UI
     * thread through onPostExecute.
     */
    private final class EncryptTask extends AsyncTask<File, Integer,File> {

		@Override
		protected void onPostExecute(File result) {
			activity.imageProcessed(result);
		}

		@Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected File doInBackground(File... params) {
        	File lastImageFileCreated = params[0];
        	String lastImageExtension;
			try {
				// For files from createPhotoFile this yields ".TEMP", and the replace calls below
				// depend on that exact suffix to name the outputs.
				lastImageExtension = "." + MimeTypeMap.getFileExtensionFromUrl(lastImageFileCreated.toURI().toURL().toString());
			} catch (MalformedURLException e1) {
				throw new RuntimeException(e1);
			}
            try {
                FileInputStream imageStream = new FileInputStream(lastImageFileCreated);
                Bitmap imageBitmap = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // First scales to ten pixels under the screen height, then caps the longer side at
                // 4096. A 5000-wide result gets ratio 5000 / 4096 ≈ 1.22 and becomes 4096 wide,
                // with its height divided by the same ratio.
                imageBitmap = scaleDownBitmap(imageBitmap,activity.getResources().getDisplayMetrics().heightPixels - 10);
                Integer maxSize = Math.max(imageBitmap.getHeight(), imageBitmap.getWidth());
                if ( maxSize > 4096 ){
                    Double ratio = (double) maxSize / 4096;
                    imageBitmap = Bitmap.createScaledBitmap(imageBitmap, (int) (imageBitmap.getWidth() / ratio), (int) (imageBitmap.getHeight() / ratio), true);
                }
                // The full image is stored at JPEG quality 50, and the thumbnail, a quarter of its
                // width and height, is stored at quality 100.
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);

                byte[] bitmapdata = bos.toByteArray();
                encrypt(new ByteArrayInputStream(bitmapdata), lastImageFileCreated.getName().replace(lastImageExtension,".enc"));
                Bitmap imageBitmapThumb = Bitmap.createScaledBitmap(imageBitmap, imageBitmap.getWidth() / 4, imageBitmap.getHeight() / 4, true);
                ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
                imageBitmapThumb.compress(Bitmap.CompressFormat.JPEG, 100, bos1);
                File toReturn = encrypt(new ByteArrayInputStream(bos1.toByteArray()), lastImageFileCreated.getName().replace(lastImageExtension,".thumb"));
                // The temporary copy is removed only after both encrypted files are written, so it
                // stays in place if either write throws.
                lastImageFileCreated.delete();
                return toReturn;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        private File encrypt(ByteArrayInputStream bs, String imageFileName) {
            return encrypt(bs, new File(activity.getExternalFilesDir(null), imageFileName));
        }

        private File encrypt(ByteArrayInputStream bs, File file){
            try {
                // For a ByteArrayInputStream, available is the count of unread bytes, so one read
                // takes the whole image.
                byte[] data = new byte[bs.available()];
                bs.read(data);

                Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
                FileOutputStream os = new FileOutputStream(file, false);
                Base64OutputStream bos = new Base64OutputStream(os, Base64.DEFAULT);
                CipherOutputStream out = new CipherOutputStream(bos, cipher);
                out.write(data);
                out.flush();
                // Closing the cipher stream writes its final bytes and closes the Base64 and file
                // streams, which finishes the Base64 output.
                out.close();
            } catch (IOException e) {
               throw new RuntimeException(e);
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (NoSuchPaddingException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeyException e) {
                throw new RuntimeException(e);
            } catch (InvalidAlgorithmParameterException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeySpecException e) {
                throw new RuntimeException(e);
            }
            return file;
        }

    }


    public final String getCurrentPassword() {
        return currentPassword;
    }

    /**
     * Only stores the values, and each later encrypt or decrypt builds a new cipher from them.
     */
    public final void setCurrentPassword(String currentPassword,SecurityLevel securityLevel) {
        this.currentPassword = currentPassword;
        this.securityLevel = securityLevel;
    }

    public final SecurityLevel getSecurityLevel() {
        return securityLevel;
    }

    /**
     * Does the same work as the no-argument form but for a given file. The returned AsyncTask lets
     * the caller wait for the thumbnail file with get.
     */
    public final AsyncTask<File, Integer, File> encryptImageAndGetThumbnail(File imageFile) {
       return new EncryptTask().execute(imageFile);
    }
}
