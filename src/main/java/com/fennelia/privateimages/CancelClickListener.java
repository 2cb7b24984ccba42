/*
 * Negative-button handler for the delete confirmation: it only dismisses the dialog and leaves the
 * image files and the list as they are.
 */
package com.fennelia.privateimages;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final DeleteClickListener outer;

	CancelClickListener(DeleteClickListener deleteClickListener) {
		outer = deleteClickListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
