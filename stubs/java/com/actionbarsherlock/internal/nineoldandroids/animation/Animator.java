// Stand-in for ActionBarSherlock's bundled NineOldAndroids (internal.nineoldandroids.animation.Animator):
// a thin wrapper over android.animation.
package com.actionbarsherlock.internal.nineoldandroids.animation;

public abstract class Animator {
    final android.animation.Animator mAnimator;

    Animator(android.animation.Animator animator) {
        mAnimator = animator;
    }

    public abstract Animator setDuration(long duration);

    public void start() {
        mAnimator.start();
    }
}
