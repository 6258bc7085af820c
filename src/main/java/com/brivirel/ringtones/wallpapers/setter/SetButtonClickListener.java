/*
 * Acts as the snackbar action that opens the system app details screen for this package, where
 * storage permission can be granted; the new-task flag starts that screen in its own task.
 */
package com.brivirel.ringtones.wallpapers.setter;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

final class SetButtonClickListener implements View.OnClickListener {

    final WallpaperSetterFragment fragment;

    SetButtonClickListener(WallpaperSetterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {

        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", fragment.getContext().getPackageName(), null)
        );

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivity(intent);
    }
}
