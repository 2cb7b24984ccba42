/*
 * Positive-button handler for the delete confirmation. It deletes the row's encrypted full image
 * and thumbnail from storage, then removes the row from the adapter and refreshes the list.
 */
package com.fennelia.privateimages;

import android.content.DialogInterface;

import java.io.File;

final class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {
	final DeleteClickListener outer;

	ConfirmDeleteClickListener(DeleteClickListener deleteClickListener) {
		outer = deleteClickListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		CustomViewGroup customViewGroup = outer.customViewGroup;
		// The full image uses the thumbnail's path with .thumb replaced by .enc, matching the
		// names EncryptTask writes.
		String encFileName = customViewGroup.previewFileName.replace(".thumb", ".enc");
        new File(encFileName).delete();
        new File(customViewGroup.previewFileName).delete();
        customViewGroup.adapter.remove(customViewGroup.position);
        customViewGroup.adapter.notifyDataSetChanged();
	}
}
