/*
 * Handles the positive button of ConfirmDialogFragment by reading the fragment's listener at click
 * time and calling onConfirm only if one was found on attach and onDetach has not yet cleared it.
 */
package com.brivirel.ringtones.categories;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {

    final ConfirmDialogFragment dialog;

    PositiveClickListener(ConfirmDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface di, int button) {
        if (dialog.listener != null) {
            dialog.listener.onConfirm();
        }
    }
}
