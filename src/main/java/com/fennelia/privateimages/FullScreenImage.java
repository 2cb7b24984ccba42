/*
 * Shows one encrypted image full screen. The intent extras carry the file path, the password and
 * the security level name. These configure a fresh ImageProcessor, which decrypts the file on the
 * UI thread, and the result goes into a zoomable view.
 */
package com.fennelia.privateimages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;

public class FullScreenImage extends ImageAwareActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen_photo);
        Intent oIntent = getIntent();
        final String url = oIntent.getExtras().getString("data");
        String password = oIntent.getExtras().getString("password");
		// valueOf needs the exact constant name, and an unknown name throws
		// IllegalArgumentException.
		SecurityLevel securityLevel = SecurityLevel.valueOf(oIntent.getExtras().getString("securityLevel"));
        ImageProcessor imageProcessor = new ImageProcessor(this);
        imageProcessor.setCurrentPassword(password, securityLevel);
        final Bitmap imageBitmap = imageProcessor.decrypt( new File(url) );
        ImageViewTouch imageView = (ImageViewTouch) findViewById(R.id.photo);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        // decrypt gives null when the file is missing or does not decrypt: the view stays empty.
        imageView.setImageBitmap(imageBitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

	/**
	 * Left empty because this screen only decrypts and never starts an encrypt task that would
	 * call back here.
	 */
	@Override
	public final void imageProcessed(File imageThumb) {

	}
}
