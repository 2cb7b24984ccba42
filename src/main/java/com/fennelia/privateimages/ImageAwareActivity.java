/*
 * Base class for activities that use an ImageProcessor; imageProcessed receives the encrypted
 * thumbnail file once background encryption finishes.
 */
package com.fennelia.privateimages;

import com.actionbarsherlock.app.SherlockActivity;

import java.io.File;

public abstract class ImageAwareActivity extends SherlockActivity {

	public abstract void imageProcessed(File imageThumb);
}
