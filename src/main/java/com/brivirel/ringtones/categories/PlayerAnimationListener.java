/*
 * Passes the end of the player's show animation to the fragment's onPlayerShown hook, so
 * subclasses can adjust their layout once the player is in place.
 */
package com.brivirel.ringtones.categories;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class PlayerAnimationListener extends AnimatorListenerAdapter {

    final RingtonePlayerFragment fragment;

    PlayerAnimationListener(RingtonePlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        fragment.onPlayerShown();
    }

}
