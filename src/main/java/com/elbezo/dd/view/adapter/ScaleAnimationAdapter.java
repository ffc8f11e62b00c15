package com.elbezo.dd.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.elbezo.dd.view.animation.AnimationAdapter;

/**
 * This {@link AnimationAdapter} subclass adapts an {@link android.widget.BaseAdapter} to scale each
 * item that is coming into view.
 */
public class ScaleAnimationAdapter extends AnimationAdapter {

    /**
     * The default delay used if none is set in milliseconds.
     */
    private static final long DEFAULTANIMATIONDELAYMILLIS = 100;

    /**
     * The default duration used if none is set in milliseconds.
     */
    private static final long DEFAULTANIMATIONDURATIONMILLIS = 250 ;

    /**
     * The initial scale factor for the animated item.
     */
    private float scaleFrom;

    /**
     * The duration for the scale animation in milliseconds.
     */
    private long animationDurationMillis;

    /**
     * The delay for each of the animations in milliseconds, so that not all views are transitioned at the same time.
     */
    private long animationDelayMillis;

    /**
     * Constructs a new {@code ScaleAnimationAdapter} wrapping the given {@code baseAdapter}. A scale factor of 0.8
     * and the default durations are set.
     *
     * @param baseAdapter the {@code BaseAdapter} to wrap.
     */
    public ScaleAnimationAdapter(BaseAdapter baseAdapter) {
        this(baseAdapter, 0.8f);
    }

    /**
     * Constructs a new {@code ScaleAnimationAdapter} wrapping the given {@code baseAdapter} using the given scale
     * factor and the default durations.
     *
     * @param baseAdapter the {@code BaseAdapter} to wrap.
     * @param scaleFrom the initial scale for the animated views.
     */
    public ScaleAnimationAdapter(BaseAdapter baseAdapter, float scaleFrom) {
        // Both shorter constructors end here with a 100 ms delay and a 250 ms duration.
        this(baseAdapter, scaleFrom, DEFAULTANIMATIONDELAYMILLIS, DEFAULTANIMATIONDURATIONMILLIS);
    }

    /**
     * Constructs a new {@code ScaleAnimationAdapter} wrapping the given {@code baseAdapter} using the given various
     * parameters.
     *
     * @param baseAdapter the {@code BaseAdapter} to wrap.
     * @param scaleFrom the initial scale for the animated views.
     * @param animationDelayMillis the delay for each of the animations in milliseconds, so that not all views are transitioned at the same time
     * @param animationDurationMillis the duration for the scale animation in milliseconds.
     */
    public ScaleAnimationAdapter(BaseAdapter baseAdapter, float scaleFrom, long animationDelayMillis, long animationDurationMillis) {
        super(baseAdapter);
        this.scaleFrom = scaleFrom;
        this.animationDelayMillis = animationDelayMillis;
        this.animationDurationMillis = animationDurationMillis;
    }

    @Override
    protected long getAnimationDelay() {
        return animationDelayMillis;
    }

    @Override
    protected long getAnimationDuration() {
        // Returns the duration given at construction, 250 ms unless another is passed.
        return animationDurationMillis;
    }

    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        // ObjectAnimator finds the setter from the property name, so "scaleX" and "scaleY" must
        // match the view's scale properties exactly. Each runs from scaleFrom to 1.0. With the
        // default 0.8 an item grows from 80% to full size, and a value above 1.0 shrinks it down
        // to full size instead.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[] {scaleFrom, 1.0f});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[] {scaleFrom, 1.0f});

        // X and Y share the same start and end values, so the item keeps its aspect ratio while
        // scaling.
        return new ObjectAnimator[] {scaleX, scaleY};
    }
}
