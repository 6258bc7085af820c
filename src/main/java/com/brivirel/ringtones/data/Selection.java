/*
 * Lists the three top-level sections with their title resources. fromIndex returns the constant at
 * a position, e.g. 1 gives RINGTONES, while 3 or more falls back to WALLPAPERS.
 */
package com.brivirel.ringtones.data;

import com.ringtonesapp.R;

public enum Selection {

    WALLPAPERS (R.string.selection_wallpapers, 0),
    RINGTONES (R.string.selection_ringtones, 1),
    GAMES (R.string.selection_games, 2);

    public final int titleRes;
    public final int index;

    Selection(int titleRes, int index) {
        this.titleRes = titleRes;
        this.index = index;
    }

    public static Selection fromIndex(int index) {
        return index < values().length? values()[index] : WALLPAPERS;
    }
}
