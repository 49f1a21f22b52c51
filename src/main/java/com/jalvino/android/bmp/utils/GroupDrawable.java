/*
 * Fills its bounds in one color with a shape chosen by type, so stacked rows can look like one
 * grouped block: CENTER fills the whole rectangle, TOP curves its upper end, BOTTOM curves its
 * lower end and ALONE curves both. Curves are sized from the bounds' width, so the bounds need to
 * be at least twice as tall as wide for every path point to stay inside them; any other type value
 * draws nothing.
 */
package com.jalvino.android.bmp.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

public class GroupDrawable extends Drawable {

    public static final int TOP = 1;
    public static final int CENTER = 2;
    public static final int BOTTOM = 3;
    public static final int ALONE = 4;

    private int type = TOP;
    private int color = Color.WHITE;

    public GroupDrawable(int type, int color) {

        this.type = type;
        this.color = color;
    }

    @Override
    public void draw(Canvas canvas) {
        int width = getBounds().width();
        int height = getBounds().height();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);

        Path myPath = new Path();
        switch (type)
        {
            case TOP:
                // With width 10 and height 100 the left edge runs from y=10 and the right edge
                // from y=20 down to the bottom, joined by a curve whose control point sits at
                // (10,10).
                myPath.moveTo(0, width);
                myPath.quadTo(width, width, width, 2*width);
                myPath.lineTo(width, height);
                myPath.lineTo(0, height);
                myPath.lineTo(0, width);
                canvas.drawPath(myPath, paint);
                break;
            case CENTER: canvas.drawRect(0, 0, width, height, paint); break;
            case BOTTOM:
                myPath.moveTo(0, 0);
                myPath.lineTo(width, 0);
                myPath.lineTo(width, height-2*width);
                myPath.quadTo(width, height-width, 0, height-width);
                myPath.lineTo(0, 0);
                canvas.drawPath(myPath, paint);
                break;
            case ALONE:
                myPath.moveTo(0, width);
                myPath.quadTo(width, width, width, 2*width);
                myPath.lineTo(width, height-2*width);
                myPath.quadTo(width, height-width, 0, height-width);
                myPath.lineTo(0, width);
                canvas.drawPath(myPath, paint);
                break;
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
