/*
 * Builds an alert dialog from the strings that newInstance stores in the arguments, so the text
 * survives fragment recreation. When the fragment attaches, it takes a ConfirmListener from its
 * parent fragment or, failing that, its target fragment. The positive button's handler reads that
 * listener at click time, and onDetach clears it, so a click after detaching notifies nobody.
 */
package com.brivirel.ringtones.categories;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public final class ConfirmDialogFragment extends DialogFragment {

    /**
     * This is null when neither the parent nor the target implements ConfirmListener, and
     * PositiveClickListener checks for that.
     */
    ConfirmListener listener;

    public static ConfirmDialogFragment newInstance(String title, String message,
                                                    String positive, String negative) {

        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("positive", positive);
        // The neutral text is always null here, so dialogs made by newInstance have no neutral
        // button.
        bundle.putString("neutral", null);
        bundle.putString("negative", negative);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        String positive = getArguments().getString("positive");
        String neutral = getArguments().getString("neutral");
        String negative = getArguments().getString("negative");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title).setMessage(message);

        builder.setPositiveButton(positive, new PositiveClickListener(this));
        if (neutral != null) {
            builder.setNeutralButton(neutral, new NeutralClickListener(this));
        }

        if (negative != null) {
            builder.setNegativeButton(negative, new NegativeClickListener(this));
        } else {
            // Without a custom negative label, a system Cancel button is still shown, and with no
            // listener it only dismisses the dialog.
            builder.setNegativeButton(android.R.string.cancel, null);
        }

        return builder.create();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment wins when both it and the target implement the interface.
        if (getParentFragment() instanceof ConfirmListener) {
            listener = (ConfirmListener) getParentFragment();
        } else if (getTargetFragment() instanceof ConfirmListener) {
            listener = (ConfirmListener) getTargetFragment();
        }
    }

    @Override
    public final void onDetach() {
        listener = null;
        super.onDetach();
    }
}
