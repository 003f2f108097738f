// Stand-in for ActionBarSherlock's bundled NineOldAndroids (AnimatorSet): wraps android.animation.AnimatorSet.
package com.actionbarsherlock.internal.nineoldandroids.animation;

public final class AnimatorSet extends Animator {
    public AnimatorSet() {
        super(new android.animation.AnimatorSet());
    }

    public void playTogether(Animator... items) {
        android.animation.Animator[] animators = new android.animation.Animator[items.length];
        for (int i = 0; i < items.length; i++) {
            animators[i] = items[i].mAnimator;
        }
        ((android.animation.AnimatorSet) mAnimator).playTogether(animators);
    }

    @Override
    public AnimatorSet setDuration(long duration) {
        mAnimator.setDuration(duration);
        return this;
    }
}
