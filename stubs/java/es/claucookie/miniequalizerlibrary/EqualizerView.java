// Stand-in for the mini-equalizer library's EqualizerView (the library is not available here): a
// small working view of three coloured vertical bars that bounce while animating.
package es.claucookie.miniequalizerlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

public class EqualizerView extends LinearLayout {

    private static final int BAR_COUNT = 3;
    private static final int BAR_COLOR = Color.rgb(0xE5, 0x39, 0x35);
    private static final long[] DURATIONS = {400, 550, 470};
    private static final float MIN_SCALE = 0.2f;
    private static final float REST_SCALE = 0.5f;

    private final View[] bars = new View[BAR_COUNT];
    private final ValueAnimator[] animators = new ValueAnimator[BAR_COUNT];
    private boolean animating;

    public EqualizerView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Custom attributes are not read here. The library's EqualizerView takes its bar colour and
     * animation duration from XML attributes, while this one always uses BAR_COLOR and DURATIONS.
     */
    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        int gap = Math.max(1, Math.round(2 * context.getResources().getDisplayMetrics().density));
        for (int i = 0; i < BAR_COUNT; i++) {
            View bar = new View(context);
            bar.setBackgroundColor(BAR_COLOR);
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            if (i > 0) {
                lp.leftMargin = gap;
            }
            addView(bar, lp);
            bar.setScaleY(REST_SCALE);
            bars[i] = bar;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bars grow from the bottom edge.
        for (View bar : bars) {
            bar.setPivotY(h);
        }
    }

    /** Starts (or keeps) the bars moving. */
    public void animateBars() {
        animating = true;
        for (int i = 0; i < BAR_COUNT; i++) {
            if (animators[i] != null && animators[i].isStarted()) {
                continue;
            }
            final View bar = bars[i];
            ValueAnimator animator = ValueAnimator.ofFloat(MIN_SCALE, 1f, 0.4f, 0.9f, MIN_SCALE);
            animator.setDuration(DURATIONS[i] * 2);
            animator.setStartDelay(i * 90L);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    bar.setScaleY((Float) animation.getAnimatedValue());
                }
            });
            animators[i] = animator;
            animator.start();
        }
    }

    /** Stops the bars and leaves them at rest height. */
    public void stopBars() {
        animating = false;
        cancelAnimators();
        for (View bar : bars) {
            bar.setScaleY(REST_SCALE);
        }
    }

    private void cancelAnimators() {
        for (int i = 0; i < BAR_COUNT; i++) {
            if (animators[i] != null) {
                animators[i].cancel();
                animators[i] = null;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A recycled row keeps its animating state when it comes back on screen.
        if (animating) {
            animateBars();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimators();
        super.onDetachedFromWindow();
    }
}
