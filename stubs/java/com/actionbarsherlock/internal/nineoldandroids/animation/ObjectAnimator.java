// Stand-in for ActionBarSherlock's bundled NineOldAndroids (ObjectAnimator): wraps android.animation.ObjectAnimator.
package com.actionbarsherlock.internal.nineoldandroids.animation;

import android.view.animation.Interpolator;

public final class ObjectAnimator extends Animator {
    private ObjectAnimator(android.animation.ObjectAnimator animator) {
        super(animator);
    }

    public static ObjectAnimator ofFloat(Object target, String propertyName, float... values) {
        return new ObjectAnimator(android.animation.ObjectAnimator.ofFloat(target, propertyName, values));
    }

    @Override
    public ObjectAnimator setDuration(long duration) {
        mAnimator.setDuration(duration);
        return this;
    }

    public void setInterpolator(Interpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
    }
}
