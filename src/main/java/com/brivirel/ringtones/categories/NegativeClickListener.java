/*
 * Handles a custom negative label in ConfirmDialogFragment, where pressing it only dismisses the
 * dialog and informs no listener.
 */
package com.brivirel.ringtones.categories;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {

    final ConfirmDialogFragment dialog;

    NegativeClickListener(ConfirmDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        // ConfirmListener has no callback for the negative button
    }
}
