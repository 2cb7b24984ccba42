/*
 * Opens FullScreenImage for a row when it has a preview path. It passes the .enc path, the current
 * password and the security-level name as extras that FullScreenImage reads back.
 */
package com.fennelia.privateimages;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class PreviewClickListener implements View.OnClickListener {
	final CustomViewGroup customViewGroup;

	PreviewClickListener(CustomViewGroup customViewGroup) {
		this.customViewGroup = customViewGroup;
	}

	@Override
	public final void onClick(View v) {
		if (customViewGroup.previewFileName != null && !customViewGroup.previewFileName.isEmpty() ){
			 Intent intent = new Intent(v.getContext(), FullScreenImage.class);
			 intent.putExtra("data", customViewGroup.previewFileName.replace(".thumb", ".enc"));
			 intent.putExtra("password", ((SafePicActivity)customViewGroup.getContext()).getImageProcessor().getCurrentPassword());
			 // Throws if no security level has been set on the ImageProcessor.
			 intent.putExtra("securityLevel", ((SafePicActivity)customViewGroup.getContext()).getImageProcessor().getSecurityLevel().name());
             ((SafePicActivity)customViewGroup.getContext()).setOnIntent();
			 ((Activity)customViewGroup.getContext()).startActivity(intent);
		}
	}
}
