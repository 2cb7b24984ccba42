/*
 * Opens a non-cancelable confirmation dialog before deleting a row's image. The dialog builder
 * comes from the hosting SafePicActivity, so the row's context must be that activity or the cast
 * fails.
 */
package com.fennelia.privateimages;

import android.view.View;

final class DeleteClickListener implements View.OnClickListener {
	final CustomViewGroup customViewGroup;

	DeleteClickListener(CustomViewGroup customViewGroup) {
		this.customViewGroup = customViewGroup;
	}

	@Override
	public final void onClick(View v) {
		((SafePicActivity) customViewGroup.getContext())
		.getDialogBuilder()
		.setCancelable(false)
		.setMessage(R.string.areyousure)
		.setPositiveButton(R.string.confirm, new ConfirmDeleteClickListener(this))
		.setNegativeButton(R.string.cancel, new CancelClickListener(this))
		.setIcon(android.R.drawable.ic_dialog_alert)
		.show();
	}
}
