/*
 * A circular spinner that draws a background circle and then the indeterminate drawable on top.
 * initView gives it 8dp padding and a red ring with a 4dp round stroke. onMeasure sizes the ring
 * to the padded content area, and onDraw fills the circle under it. setStyle later swaps the
 * stroke, colours and background together.
 */
package telephony;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

/**
 * Indeterminate circular progress indicator drawn over a filled background circle.
 */
public final class ProgressCircle extends ProgressBar implements Styleable {

    // Paint used to draw the background.
    final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    IndeterminateDrawable progressDrawable;

    public ProgressCircle(Context context) {
        super(context);
        // Colour 0 is fully transparent, so no background shows until a colour is set.
        this.backgroundPaint.setColor(0);
        this.initView(context);
    }

    void initView(Context context) {
        // density converts the 4dp stroke to pixels.
        float density = getResources().getDisplayMetrics().density;
        int dp_8 = DisplayUtils.dpToPx(context, 8.0F);
        setPadding(dp_8, dp_8, dp_8, dp_8);

        progressDrawable = new IndeterminateDrawable(context);
        progressDrawable.setStrokeWidth(4f * density);
        progressDrawable.setColorSchemeColors(0xffff0000);// red
        progressDrawable.setStrokeCap(Paint.Cap.ROUND);
        setIndeterminateDrawable(progressDrawable);
        setIndeterminate(true);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        synchronized (this) {
            float f = 2f;
            float width = getWidth() / f;
            float height = getHeight() / f;
            // The circle fills the whole view, padding included; a 100×60 view gets radius 30
            // centred at (50, 30).
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(width, height, radius, this.backgroundPaint);
            // The background is drawn first so the spinner lands on top.
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        synchronized (this) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int pw = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int ph = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            // For example, a 48px view with 8px padding on each side leaves 32px, so the radius is
            // 16 minus the stroke; at density 2 the stroke is 8, which leaves a radius of 8.
            progressDrawable.setCenterRadius((Math.min(pw, ph) / 2f) - progressDrawable.getStrokeWidth());
        }
    }

    public void setColorSchemeColors(int... colors) {
        progressDrawable.setColorSchemeColors(colors);
    }

    public void setProgressBackgroundColor(int color) {
        this.backgroundPaint.setColor(color);
    }

    @Override
    public void setStyle(@NonNull ProgressStyle style) {
        progressDrawable.setStrokeWidth(style.getStrokeWidth(getContext()));
        progressDrawable.setColorSchemeColors(style.getColors());
        backgroundPaint.setColor(style.getBackgroundColor());
        // postInvalidate lets the redraw be requested from any thread.
        postInvalidate();
    }
}
