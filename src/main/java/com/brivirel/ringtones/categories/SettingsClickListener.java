/*
 * Opens the system app-details screen for this package in a new task, so the user can grant the
 * storage permission there after it was denied.
 */
package com.brivirel.ringtones.categories;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

final class SettingsClickListener implements View.OnClickListener {

    final RingtonePlayerFragment fragment;

    SettingsClickListener(RingtonePlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Uri uri = Uri.fromParts("package", fragment.getContext().getPackageName(), null);
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivity(i);
    }

}
