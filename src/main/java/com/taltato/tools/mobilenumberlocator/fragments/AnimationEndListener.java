/*
 * When an animation ends, it sets searchVisible on the owning FabHideRunnable's fragment and
 * rebuilds the activity menu to reflect that flag. Start and repeat events are ignored.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
    final FabHideRunnable owner;

    AnimationEndListener(FabHideRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.fragment.searchVisible = true;
        owner.fragment.invalidateActivityMenu();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
