/*
 * Receives the positive-button press of ConfirmDialogFragment and is implemented by its parent or
 * target fragment.
 */
package com.brivirel.ringtones.categories;

public interface ConfirmListener {

    public void onConfirm();
}
