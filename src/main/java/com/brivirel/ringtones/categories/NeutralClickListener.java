/*
 * Handles the neutral button of ConfirmDialogFragment, where pressing it only dismisses the dialog
 * and informs no listener.
 */
package com.brivirel.ringtones.categories;

import android.content.DialogInterface;

final class  NeutralClickListener implements DialogInterface.OnClickListener {

    final ConfirmDialogFragment dialog;

    NeutralClickListener(ConfirmDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface v, int button) {
        // ConfirmListener has no callback for the neutral button
    }
}
