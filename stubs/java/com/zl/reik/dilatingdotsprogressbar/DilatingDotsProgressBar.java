/* Stand-in for DilatingDotsProgressBar (com.zl.reik.dilatingdotsprogressbar), which no registry
 * serves: a small working view that draws three dots in a row and, while shown, swells them one
 * after another. q and i are the obfuscated names the app calls for show and hide. */
package com.zl.reik.dilatingdotsprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class DilatingDotsProgressBar extends View {

    private static final int DOT_COUNT = 3;
    private static final long CYCLE_MS = 1200;
    private static final float MAX_RADIUS_DP = 4f;
    /**
     * A dot at rest has this share of the full radius.
     */
    private static final float REST_SCALE = 0.5f;
    private static final int DEFAULT_COLOR = 0xFF9E9E9E;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private final float maxRadius;
    /**
     * Position in the animation cycle, from 0 to 1.
     */
    private float phase;

    public DilatingDotsProgressBar(Context context) {
        this(context, null);
    }

    public DilatingDotsProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DilatingDotsProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxRadius = MAX_RADIUS_DP * context.getResources().getDisplayMetrics().density;
        paint.setColor(themeAccentColor(context));
        animator.setDuration(CYCLE_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    /**
     * Shows the dots and starts swelling them (show).
     */
    public void q() {
        setVisibility(VISIBLE);
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    /**
     * Stops the animation and hides the dots (hide).
     */
    public void i() {
        animator.cancel();
        phase = 0f;
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int diameter = (int) Math.ceil(2 * maxRadius);
        // Each dot gets a cell twice its diameter wide, so neighbours never touch.
        int width = getPaddingLeft() + getPaddingRight() + DOT_COUNT * 2 * diameter;
        int height = getPaddingTop() + getPaddingBottom() + diameter;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float innerWidth = getWidth() - left - getPaddingRight();
        float innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float cell = innerWidth / DOT_COUNT;
        float radius = Math.min(maxRadius, Math.min(cell / 4f, innerHeight / 2f));
        float centerY = getPaddingTop() + innerHeight / 2f;
        for (int dot = 0; dot < DOT_COUNT; dot++) {
            // Each dot swells a third of a cycle after the one before it.
            double wave = Math.sin(2 * Math.PI * (phase - (float) dot / DOT_COUNT));
            float scale = REST_SCALE + (1f - REST_SCALE) * (float) Math.max(0.0, wave);
            canvas.drawCircle(left + cell * (dot + 0.5f), centerY, radius * scale, paint);
        }
    }

    private static int themeAccentColor(Context context) {
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        try {
            return attributes.getColor(0, DEFAULT_COLOR);
        } finally {
            attributes.recycle();
        }
    }
}
